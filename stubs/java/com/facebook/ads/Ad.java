package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service; no network here): any ad.
 */
public interface Ad {
    void loadAd();

    void destroy();
}
