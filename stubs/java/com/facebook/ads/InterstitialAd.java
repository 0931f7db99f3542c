package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK, no network: an interstitial is loaded as soon
 * as loadAd() is called, and show() shows nothing.
 */
public class InterstitialAd implements Ad {

    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    @Override
    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Never expires here, unlike real interstitials.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        return loaded;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
