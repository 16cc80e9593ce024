/*
 * Callback passed along with each video frame's byte array; releaseBuffer hands the array back.
 */
package com.torvotia.app.camera.ffmpeg;

public interface AsyncRelease
{
    void releaseBuffer(byte[] bytes);
}
