/*
 * Shows the picked background image, or a pattern if none is picked, under a layer of touchable
 * stickers, and saves the whole composition as a JPEG in the shared Pictures collection before
 * opening the share screen. It reads AppConstants.selectedImageUri when it starts and writes
 * AppConstants.imagePath when it saves, so other screens exchange data with it through those
 * static fields. Saving happens in a set order. The click starts loading an interstitial ad and
 * hides sticker borders, then waits three seconds behind a dialog, then captures the main layout.
 * saveAndShare then decides from the ad's state whether to open ShareActivity at once or after a
 * two-second ad dialog.
 */
package com.renlenex.background.eraser.bgch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.renlenex.background.eraser.R;
import com.renlenex.background.eraser.activity.se.ShareActivity;
import com.renlenex.background.eraser.bgch.onlineimage.SearchActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.AppConstants;
import unnamed.AdManager;
import unnamed.StickerInfo;
import unnamed.DimensionUtils;
import unnamed.StickerView;

/**
 * Each StickerView added here gets this activity as its touch listener. Only touch-up, through
 * handleBorderEvent, and onDelete change anything; the rotate, scale and move callbacks go to
 * empty handlers.
 */
public class BGChangedActivity extends Activity implements StickerView.TouchCallback {

    public RelativeLayout mainLayout;
    public RelativeLayout stickerLayout;

    /**
     * Passed as the colour of every sticker created by addTextSticker.
     */
    public String colorMode = "colored";

    /**
     * Read once in onCreate from the background ImageView and handed to each new sticker through
     * setBackgroundSize; never updated afterwards.
     */
    public float backgroundWidth,backgroundHeight;

    /**
     * Kept as a field so onDestroy can release the banner.
     */
    public AdView adView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_bgchange);

        setupBannerAd();

        RelativeLayout centermain = findViewById(R.id.center_rel);
        mainLayout = findViewById(R.id.main_rel);
        stickerLayout = findViewById(R.id.txt_stkr_rel);


        ImageView bghintview = findViewById(R.id.imageback);

        RelativeLayout rl_bg = findViewById(R.id.rl_bg);

        ImageView backgroundimg = findViewById(R.id.background_img);


        bghintview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BGChangedActivity.this.onBackPressed();
            }
        });

        ImageView iv_save = findViewById(R.id.iv_save);


        backgroundWidth = backgroundimg.getWidth();
        backgroundHeight = backgroundimg.getHeight();
        // With a picked image, the main layout is asked to take the bitmap's pixel size, because
        // saveAndShare captures this layout. For example, a 1080 by 1920 px image requests a 1080
        // by 1920 px layout.
        if (AppConstants.selectedImageUri != null) {
            backgroundimg.setImageURI(AppConstants.selectedImageUri);

            try {
                mainLayout.getLayoutParams().width = MediaStore.Images.Media.getBitmap(getContentResolver(), AppConstants.selectedImageUri).getWidth();
                mainLayout.getLayoutParams().height = MediaStore.Images.Media.getBitmap(getContentResolver(), AppConstants.selectedImageUri).getHeight();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The layout params were changed in place, so a new layout pass must be requested for
            // the new size to apply.
            mainLayout.postInvalidate();
            mainLayout.requestLayout();
        }else {
            backgroundimg.setImageDrawable(getResources().getDrawable(R.drawable.pattern));
        }

        // One sticker with empty text and an empty tag is always added when the screen opens. It
        // is created once the main layout has been laid out, so it is centred in it.
        addTextSticker("", "");


        // A tap on the empty centre area hides every sticker's border.
        centermain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerBorders();
            }
        });

        // Opens the search screen and finishes this one, so Back from search does not return here.
        rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BGChangedActivity.this, SearchActivity.class));
                finish();
            }
        });

        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Loading starts now, so the ad has the three-second wait below to load before
                // saveAndShare checks it.
                AdManager.loadInterstitialAd(BGChangedActivity.this, AppConstants.interstitialAdId);

                // Borders are hidden before the capture so they do not appear in the saved JPEG.
                clearStickerBorders();

                // The dialog cannot be cancelled, so the user cannot act during the fixed
                // three-second wait.
                ProgressDialog progressDialog = new ProgressDialog(BGChangedActivity.this);
                progressDialog.setMessage("Saving...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Left or recreated within the delay: its window and dialog are gone.
                        if (isDestroyed()) return;
                        progressDialog.dismiss();
                        BGChangedActivity.this.saveAndShare();
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void onStickerTouchDown(View v, MotionEvent event) {
        // Touch-down and move pass "viewboder", which handleBorderEvent ignores, so a border is
        // not shown here.
        handleBorderEvent(v, "viewboder");
    }

    @Override
    public void onStickerTouchUp(View v, MotionEvent event) {
        // After any touch-up on a sticker, every border is hidden, including the one on the
        // touched sticker.
        handleBorderEvent(v, "hideboder");
    }

    @Override
    public void onStickerTouchMove(View v, MotionEvent event) {
        handleBorderEvent(v, "viewboder");
    }

    @Override
    public void onRotateDown(View v, MotionEvent event) {
        // Rotate, scale and move gestures all end in onTouchDown or onTouchUp, which do nothing.
        onTouchDown(v, event);
    }

    @Override
    public void onRotateUp(View v, MotionEvent event) {
        onTouchUp(v, event);
    }

    @Override
    public void onScaleDown(View v, MotionEvent event) {
        onTouchDown(v, event);
    }

    @Override
    public void onScaleUp(View v, MotionEvent event) {
        onTouchUp(v, event);
    }

    @Override
    public void onMoveDown(View v, MotionEvent event) {
        onTouchDown(v, event);
    }

    @Override
    public void onMoveUp(View v, MotionEvent event) {
        onTouchUp(v, event);
    }

    // Removes the stickers whose border is currently shown
    @Override
    public void onDelete() {
        int childCount = stickerLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayout.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).getBorderVisibility()) {
                stickerLayout.removeView(child);
            }
        }
    }

    /**
     * The alignment and click callbacks are required by the interface but have no effect on this
     * screen.
     */
    @Override
    public void onXY(View v) {
    }

    @Override
    public void onMidX(View v) {
    }

    @Override
    public void onMidY(View v) {
    }

    @Override
    public void onMidXY(View v) {
    }

    @Override
    public void onTouchMoveUpClick(View v) {
    }

    /**
     * Adds a 140 dp square sticker centred in the main layout with no rotation, full alpha and no
     * shadow. All existing borders are cleared first, and only the new sticker's border is shown.
     * The work is posted to the main layout, so from onCreate it runs after the first layout.
     */
    public void addTextSticker(final String text, final String tag) {
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                clearStickerBorders();

                StickerInfo stickerInfo = new StickerInfo();
                // The centre comes from the laid-out size. For example, a 1080 by 1920 px layout
                // gives a centre of (540, 960).
                stickerInfo.setCenterX(mainLayout.getWidth() / 2.0f);
                stickerInfo.setCenterY(mainLayout.getHeight() / 2.0f);
                stickerInfo.setWidth(DimensionUtils.dpToPx(BGChangedActivity.this, 140.0f));
                stickerInfo.setHeight(DimensionUtils.dpToPx(BGChangedActivity.this, 140.0f));
                stickerInfo.setRotation(0.0f);
                stickerInfo.setText(text);
                stickerInfo.setFontPath(AppConstants.stickerTag);
                stickerInfo.setColor(colorMode);

                stickerInfo.setType("STICKER");
                stickerInfo.setAlpha(255);
                stickerInfo.setShadow(0);
                stickerInfo.setTag(tag);
                stickerInfo.setGravity(1);
                stickerInfo.setPosition("0,0");

                StickerView view = new StickerView(BGChangedActivity.this);
                view.setBackgroundSize(backgroundWidth, backgroundHeight);
                view.setLayoutSize(mainLayout.getWidth(), mainLayout.getHeight());

                view.setFromAddText(true);
                view.setComponentInfo(stickerInfo);
                // A generated id keeps each sticker's id unique among the views.
                view.setId(View.generateViewId());
                stickerLayout.addView(view);
                // Set after addView, so each sticker reports its touches and deletes to this
                // activity.
                view.setOnTouchCallbackListener(BGChangedActivity.this);

                // Shown last, after clearStickerBorders at the start of run, so the new sticker is
                // the only one with a visible border.
                view.setBorderVisibility(true);
            }
        });

    }

    //-------------------------------------------------------------- Facebook banner ad

    public final void setupBannerAd() {
        // A 50 dp high banner is placed into banner_container and starts loading at once.
        adView = new AdView(this, AppConstants.bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        // adView is set only in setupBannerAd, so this check covers an activity destroyed before
        // that call ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void clearStickerBorders() {
        if (stickerLayout != null) {  // Make sure stickerLayout is initialized
            int childCount = stickerLayout.getChildCount();
            // Non-sticker children are skipped. Each StickerView has its border turned off whether
            // or not it was showing.
            for (int i = 0; i < childCount; i++) {
                View child = stickerLayout.getChildAt(i);
                if (child instanceof StickerView) {
                    ((StickerView) child).setBorderVisibility(false);
                }
            }
        }
    }

    // save data to gallery
    public void saveAndShare() {
        //Take Screen Shot
        mainLayout.setDrawingCacheEnabled(true);
        // The cache is copied into a new bitmap because disabling the cache on the next line
        // releases it.
        Bitmap b = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false);

        File imagePath;

        // Save The File
        String fileName = "background_" + System.currentTimeMillis() + ".jpg";
        File image = null;
        OutputStream fileOutputStream = null;

        // From Q on, the image is inserted through MediaStore under Pictures/Background Eraser.
        // Earlier versions write straight into the same public folder on external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Background Eraser");

            // insert returns null when the row cannot be created; the null check below handles
            // that case.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            // On Q and later, imagePath holds the content URI as a string. On older versions it
            // holds a file path. Code reading it must handle both forms.
            AppConstants.imagePath = String.valueOf(imageUri);


            if (imageUri != null) {
                try {
                    fileOutputStream = resolver.openOutputStream(imageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // A failed insert or open leaves no stream: nothing is saved and this screen stays.
            if (fileOutputStream == null) {
                Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                return;
            }

            b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Scan The Saved File to Gallery
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            imagePath = new File(AppConstants.imagePath);
            intent.setData(Uri.fromFile(imagePath));
            sendBroadcast(intent);

        } else {
            // This is the same folder name as the RELATIVE_PATH used on Q and later, so saves land
            // in one place on every version.
            String pathString = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString() + File.separator + "Background Eraser";
            File file = new File(pathString);
            if (!file.exists()) {
                // mkdir creates only the last folder level, so the public Pictures directory must
                // already exist.
                file.mkdir();
            }

            image = new File(pathString, fileName);
            // On these versions imagePath is a plain file path.
            AppConstants.imagePath = String.valueOf(image);

            try {
                fileOutputStream = new FileOutputStream(image);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the file cannot be opened for writing, nothing is saved, a toast is shown and
            // this screen stays.
            if (fileOutputStream == null) {
                Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                return;
            }

            b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Scan The Saved File to Gallery
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            imagePath = new File(AppConstants.imagePath);
            intent.setData(Uri.fromFile(imagePath));
            sendBroadcast(intent);
        }

        // If the ad is loaded and not invalidated, ShareActivity opens after a two-second dialog.
        // If it is not loaded, or has been invalidated, ShareActivity opens at once.
        InterstitialAd ad = AdManager.interstitialAd;
        if (ad != null && ad.isAdLoaded()) {
            if (!AdManager.interstitialAd.isAdInvalidated()) {
                if (AdManager.interstitialAd.isAdLoaded()) {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Showing Ads...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have been left during the two-second wait. In that
                            // case neither the share screen nor the ad is started.
                            if (isDestroyed()) return;
                            progressDialog.dismiss();
                            Intent intent = new Intent(BGChangedActivity.this, ShareActivity.class);
                            startActivity(intent);
                            // The ad is shown after ShareActivity has been started, so the share
                            // screen is already open beneath it.
                            AdManager.interstitialAd.show();
                        }
                    }, 2000);
                }
            } else {
                Log.i("FBInterstitialAd", "Invalidate 6e...");
                startActivity(new Intent(this, ShareActivity.class));
            }
        } else {
            Log.i("FBInterstitialAd", "Load Nathi...");
            startActivity(new Intent(this, ShareActivity.class));
        }
    }

    /**
     * Only "hideboder" does anything; any other value, including "viewboder", is ignored. The
     * event string must not be null, because equals is called on it.
     */
    public final void handleBorderEvent(View view, String event) {
        if (event.equals("hideboder")) {
            this.clearStickerBorders();
        }
    }

    /**
     * Empty, so the rotate, scale and move callbacks routed here have no effect.
     */
    public final void onTouchDown(View view, MotionEvent motionEvent) {
    }

    public final void onTouchUp(View view, MotionEvent motionEvent) {
    }
}
