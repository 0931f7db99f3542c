package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK, no network: a banner that stays blank.
 */
public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    // A banner is 50 dp tall, whatever room its container leaves.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fetches nothing, unlike the real banner's loadAd.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
