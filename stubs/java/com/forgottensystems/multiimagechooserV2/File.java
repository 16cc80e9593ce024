// Stand-in for MultiImageChooser's File: one chosen image, by its path on the device.
package com.forgottensystems.multiimagechooserV2;

import java.io.Serializable;

public class File implements Serializable {

    private final String mPath;

    public File(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
