/*
 * Preview screen for the processed image held in AppConstants.processedBitmap, from which the user
 * saves it, moves on to changing the background, or goes back. onCreate loads a native ad and an
 * interstitial through AdManager, starts PreviewSetup, binds all four buttons to this activity's
 * onClick, and reads the output format from AppConstants.defaultFormat. onClick dispatches by view
 * id. Saving calls saveImage, which writes the bitmap to the shared Pictures/Background Eraser
 * folder, stores its location in AppConstants.imagePath and opens ShareActivity. The background
 * button may show the loaded interstitial before it opens BGChangedActivity.
 */
package com.renlenex.background.eraser.activity.se;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.renlenex.background.eraser.R;
import com.renlenex.background.eraser.bgch.BGChangedActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.AppConstants;
import unnamed.PreviewSetup;

public class PreviewActivity extends Activity implements View.OnClickListener {

    /**
     * Output format, read once in onCreate; "jpg" selects JPEG in saveImage, and any other value
     * selects PNG.
     */
    public String im_format;
    /**
     * Kept so onAdLoaded can check that the callback is for the current ad, and so onDestroy can
     * release it.
     */
    public NativeAd nativeAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview);

        loadNativeAd(); // Facebook...
        AdManager.loadInterstitialAd(this, AppConstants.interstitialAdId);
        new PreviewSetup(this).start();


        ImageView home = findViewById(R.id.home);
        ImageView image1 = findViewById(R.id.image1);
        ImageView imageback = findViewById(R.id.imageback);
        RelativeLayout share_psave = findViewById(R.id.share_psave);
        RelativeLayout share_bgch = findViewById(R.id.share_pcbsave);
        home.setOnClickListener(this);
        share_bgch.setOnClickListener(this);
        imageback.setOnClickListener(this);
        share_psave.setOnClickListener(this);
        im_format = AppConstants.defaultFormat;
        // The same shared bitmap is shown here and written out by saveImage, so it must be
        // non-null before the user saves.
        image1.setImageBitmap(AppConstants.processedBitmap);
    }

    /**
     * Creates a fresh ad on each call and replaces the field; onAdLoaded drops callbacks for any
     * ad that is no longer the current one, and errors and clicks are ignored.
     */
    public final void loadNativeAd() {
        nativeAd = new NativeAd(this, AppConstants.nativeAdId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd == null || nativeAd != ad) return;

                inflateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
    }

    /**
     * Fills native_ad_container with the inflated ad layout; unregisterView first clears earlier
     * bindings. The ad-choices container is looked up on the activity rather than on adView, so it
     * is found in the tree only after addView. The media view, the icon, and only the title and
     * call-to-action are registered for interaction.
     */
    public final void inflateNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native_ad_300, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Retry only dismisses the dialog; nothing is run again, so the user has to tap the button
     * once more.
     */
    public void showNoInternetDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("No Internet connected?");
        dialog.setCancelable(false);
        dialog.setMessage("Please check your internet connection!");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // share_pcbsave leads to background changing, share_psave saves, home opens StartActivity,
        // and imageback goes back.
        int id = view.getId();
        if (id == R.id.share_pcbsave) {
            // When offline, only the dialog appears and no screen opens.
            if (AppConstants.isOnline(PreviewActivity.this)) {
                // With no interstitial loaded, BGChangedActivity opens at once without an ad.
                if (AdManager.interstitialAd != null && AdManager.interstitialAd.isAdLoaded()) {
                    // A loaded but invalidated ad is not shown, and the next screen opens
                    // directly.
                    if (AdManager.interstitialAd.isAdInvalidated()) {
                        Intent intent = new Intent(PreviewActivity.this, BGChangedActivity.class);
                        Log.i("FBInterstitialAd", "Invalidate 6e...");
                        startActivity(intent);
                        return;
                    }
                    if (AdManager.interstitialAd.isAdLoaded()) {
                        // The non-cancelable progress dialog covers the 2000 ms delay before the
                        // ad is shown.
                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setMessage("Showing Ads...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Left or recreated within the delay: its window and dialog are gone.
                                if (isDestroyed()) return;
                                progressDialog.dismiss();
                                // BGChangedActivity is started before show() is called, so the
                                // user is sent there whether or not the ad appears.
                                startActivity(new Intent(PreviewActivity.this, BGChangedActivity.class));
                                AdManager.interstitialAd.show();
                            }
                        }, 2000);

                    }

                } else {
                    Log.i("FBInterstitialAd", "Load Nathi...");
                    startActivity(new Intent(this, BGChangedActivity.class));
                }
            } else {
                showNoInternetDialog();
            }
        } else if (id != R.id.share_psave) {
            // Ids other than home and imageback fall through with no action.
            switch (id) {
                case R.id.home:
                    startActivity(new Intent(this, StartActivity.class));
                    return;
                case R.id.imageback:
                    // The default back behavior finishes this activity.
                    onBackPressed();
                    break;
            }
        } else {
            saveImage(im_format);
        }
    }

    /**
     * Writes processedBitmap under a name built from the current time, for example
     * background_<millis>.jpg. There are four branches: format (JPEG for "jpg", otherwise PNG)
     * times SDK level. From Q on, the image is inserted through MediaStore into
     * Pictures/Background Eraser, and AppConstants.imagePath holds the Uri as text. Below Q, the
     * folder is created if missing, a FileOutputStream is opened, and imagePath holds the file
     * path. Each branch then broadcasts a media-scan request and opens ShareActivity; failing to
     * get a stream shows a toast and returns before that.
     */
    public final void saveImage(String im_format) {
        Intent intent = null;
        OutputStream outputStream = null;
        // The match is exact and case-sensitive, so "JPG" or "jpeg" take the PNG branch.
        if (im_format.contentEquals("jpg")) {
            String name = "background_" + System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                // RELATIVE_PATH places the entry under the shared Pictures collection; the column
                // exists only from Q on, which matches this branch's SDK check.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Background Eraser");

                ContentResolver resolver = getContentResolver();
                // insert returns null when the provider refuses the row; imagePath is still
                // assigned and then holds the text "null".
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                AppConstants.imagePath = String.valueOf(imageUri);

                try {
                    if (imageUri != null) {
                        outputStream = resolver.openOutputStream(imageUri);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A failed insert or open leaves no stream: nothing is saved and the preview stays.
                if (outputStream == null) {
                    Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Quality 100 is the maximum for JPEG.
                AppConstants.processedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(AppConstants.imagePath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                // Each branch that reaches this point sets intent; the early returns above skip
                // startActivity altogether.
                intent = new Intent(this, ShareActivity.class);
            } else {

                String path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString() +
                        File.separator + "Background Eraser";

                File fileFolder = new File(path);
                // mkdir creates only the final folder, not any missing parents.
                if (!fileFolder.exists())
                    fileFolder.mkdir();
                File outFile = new File(path, name);
                AppConstants.imagePath = String.valueOf(outFile);

                try {
                    // A FileNotFoundException here, for example when the file cannot be created,
                    // leaves outputStream null, and the check below handles that case.
                    outputStream = new FileOutputStream(outFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (outputStream == null) {
                    Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    return;
                }

                AppConstants.processedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Asks the media scanner to index the new file so it shows up in gallery apps.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(AppConstants.imagePath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                intent = new Intent(this, ShareActivity.class);
            }

            startActivity(intent);
        } else  {
            // Mirrors the JPEG branch with image/png and PNG compression; PNG is lossless, so the
            // quality value of 100 has no effect.
            String name = "background_" + System.currentTimeMillis() + ".png";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Background Eraser");

                ContentResolver resolver = getContentResolver();
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                AppConstants.imagePath = String.valueOf(imageUri);

                try {
                    if (imageUri != null) {
                        outputStream = resolver.openOutputStream(imageUri);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (outputStream == null) {
                    Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppConstants.processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(AppConstants.imagePath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                intent = new Intent(this, ShareActivity.class);
            } else {
                String path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString() +
                        File.separator + "Background Eraser";
                File fileFolder = new File(path);
                if (!fileFolder.exists())
                    fileFolder.mkdir();

                File outFile = new File(path, name);
                AppConstants.imagePath = String.valueOf(outFile);

                try {
                    outputStream = new FileOutputStream(outFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (outputStream == null) {
                    Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    return;
                }

                AppConstants.processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(AppConstants.imagePath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                intent = new Intent(this, ShareActivity.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Releases the native ad before the activity is torn down; the interstitial held by AdManager
     * is left as it is.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }
}
