// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): not served; does nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }
}
