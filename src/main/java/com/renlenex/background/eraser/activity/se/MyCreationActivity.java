/*
 * Gallery screen that lists the images saved in the public Pictures folder under the app-name
 * subdirectory, newest first, in a two-column grid, along with a native banner ad. onCreate starts
 * the ad load, wires the two navigation buttons, then builds the path list with loadCreationPaths
 * and hands it to CreationAdapter. The ad arrives asynchronously: the listener set up in
 * loadBannerAd calls inflateBannerAd only for the current, still valid ad, and onDestroy releases
 * it. Both navigation buttons lead to StartActivity.
 */
package com.renlenex.background.eraser.activity.se;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.renlenex.background.eraser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppConstants;
import unnamed.CreationAdapter;

public class MyCreationActivity extends Activity {

    /**
     * Full file paths of the listed images, sorted in reverse string order in onCreate and shared
     * with the adapter.
     */
    public ArrayList<String> creation_path;
    /**
     * Held so onAdLoaded can compare the loaded ad against it and onDestroy can free it.
     */
    public NativeBannerAd nativeBannerAd;

    /**
     * Creates a new ad object on each call and replaces the field, so a callback that still
     * arrives for an earlier ad fails the identity check in onAdLoaded and is dropped. Errors,
     * clicks, media downloads and impressions are ignored.
     */
    public final void loadBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, AppConstants.nativeBannerAdId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Skips an ad that was replaced, or that has been invalidated, by the time the
                // callback runs.
                if (nativeBannerAd == null || nativeBannerAd != ad) return;
                else if (nativeBannerAd.isAdInvalidated()) return;

                inflateBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    /**
     * Builds the banner into native_banner_ad_container. unregisterView first detaches the ad from
     * any views it was bound to. The layout is inflated without attaching and then added, the
     * ad-choices view is put at index 0 of its container, and only the title and the
     * call-to-action button are registered as clickable.
     */
    public final void inflateBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        NativeAdLayout bannerContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(MyCreationActivity.this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native_banner_120, bannerContainer, false);
        bannerContainer.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(MyCreationActivity.this, nativeBannerAd, bannerContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView adTitle = adView.findViewById(R.id.native_ad_title);
        TextView adSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the row keeps its
        // position when there is no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adTitle.setText(nativeBannerAd.getAdvertiserName());
        adSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(nativeAdCallToAction);

        // Registering the view holder with ad icon and clickable views
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);
        loadBannerAd();
        ImageView home = findViewById(R.id.home);
        ImageView imageback = findViewById(R.id.imageback);
        // home goes through onBackPressed, which starts StartActivity in a new task; imageback
        // starts it without that flag.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imageback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyCreationActivity.this, StartActivity.class));
            }
        });
        creation_path = loadCreationPaths();
        // listFiles gives the directory's order; the names carry their save time
        // (background_<millis>), so a reverse sort puts the newest first.
        Collections.sort(creation_path, Collections.reverseOrder());
        RecyclerView recyclerView = findViewById(R.id.rv_mycreation);
        CreationAdapter adapter = new CreationAdapter(MyCreationActivity.this, creation_path);
        // Two columns, vertical, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off, so the grid does not pass nested scroll events on to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Back does not finish this screen; it opens StartActivity on top of it with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onBackPressed() {
        Intent startIntent = new Intent(MyCreationActivity.this, StartActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }

    /**
     * Lists Pictures/<app_name> and keeps regular files whose name contains .jpg, .jpeg, .png or
     * .gif anywhere and whose size exceeds 1024 bytes. For example, a 900-byte photo.png is left
     * out, while a 5000-byte a.png.bak is kept. A missing or unreadable folder makes listFiles
     * return null, and the result is then empty. Both SDK branches apply the same filter.
     */
    public ArrayList<String> loadCreationPaths() {
        ArrayList<String> filePaths = new ArrayList<>();
        File listFile[];
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getResources().getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listFile = directory.listFiles();
            if (listFile != null) {
                for (File file : listFile) {
                    if (file.isFile()
                            && (file.getName().contains(".jpg")
                            || file.getName().contains(".jpeg")
                            || file.getName().contains(".png")
                            || file.getName().contains(".gif"))) {
                        if (file.length() > 1024) {
                            filePaths.add(file.getPath());
                        }
                    }
                }
            }
        } else {
            listFile = directory.listFiles();
            if (listFile != null) {
                for (File file : listFile) {
                    if (file.isFile()
                            && (file.getName().contains(".jpg")
                            || file.getName().contains(".jpeg")
                            || file.getName().contains(".png")
                            || file.getName().contains(".gif"))) {
                        if (file.length() > 1024) {
                            filePaths.add(file.getPath());
                        }
                    }
                }
            }
        }
        return filePaths;
    }

    /**
     * Releases the banner ad before the activity is torn down; the field is null only if onCreate
     * never reached loadBannerAd.
     */
    @Override
    public void onDestroy() {
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        super.onDestroy();
    }
}
