package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The app's shared state: the update list's answer for this package, the image handed from the
 * editor to the preview and the background screen, the saved image, the picked background, and
 * the ad placement ids.
 */
public class AppConstants {

    /**
     * Stays 0 until it is set, and UpdateActivity treats 0 as no newer version.
     */
    public static int versionCode;
    public static String appName;
    public static String appDescription;

    // The editor's result and its chosen format, "png" or "jpg".
    public static Bitmap processedBitmap;
    public static String defaultFormat;

    // The last saved image: a content URI string on API 29+, a file path before.
    public static String imagePath;

    // The online background picked in the search, or null for the pattern.
    public static Uri selectedImageUri;
    public static String stickerTag;

    public static final String nativeAdId = "native_ad";
    public static final String nativeBannerAdId = "native_banner_ad";
    public static final String bannerPlacementId = "banner_ad";
    public static final String interstitialAdId = "interstitial_ad";

    /**
     * True only when there is an active network and it is connected. Reading the network state
     * needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
