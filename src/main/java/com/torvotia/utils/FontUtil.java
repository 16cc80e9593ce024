/*
 * Keeps one Typeface per asset path in a lazily created singleton, so each font file is read from
 * assets only once.
 */
package com.torvotia.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Sets asset fonts on text views, loading each font file once.
 */
public class FontUtil {

    private static FontUtil fontUtil = null;

    /**
     * Keyed by the asset path, so views given the same path share one Typeface object.
     */
    private final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

    private FontUtil() {

    }

    public static FontUtil getInstance() {
        if (fontUtil == null)
            fontUtil = new FontUtil();
        return fontUtil;
    }

    public void setFont(Context context, String assetPath, TextView textView) {
        Typeface font = mFonts.get(assetPath);
        // Only a path not seen before reaches the assets; every later call reuses the cached font.
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), assetPath);
            mFonts.put(assetPath, font);
        }
        textView.setTypeface(font);
    }
}
