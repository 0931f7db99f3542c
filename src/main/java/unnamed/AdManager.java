package unnamed;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

/**
 * Holds the app's interstitial ad, shown between screens once it has loaded.
 */
public class AdManager {

    public static InterstitialAd interstitialAd;

    public static void loadInterstitialAd(Context context, String placementId) {
        // Each call replaces the held ad with a new one and starts it loading.
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.loadAd();
    }
}
