// Stand-in for the Facebook Audience Network banner (com.facebook.ads.AdView): an ad service, so a
// plain view that loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // An empty banner's place
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd() {
    }

    /**
     * The banner's size (BANNER_320_50, the only one asked for), not all the room it is given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (320 * density), (int) (50 * density));
    }
}
