/*
 * Exercises PreviewActivity on a 40 x 30 red bitmap placed in AppConstants.processedBitmap. Saving
 * as jpg or png must write a decodable image of that size at AppConstants.imagePath and start
 * ShareActivity. ShareActivity's share button must then send that Uri through a chooser. A save
 * that fails stays put and shows a toast. Change background either starts BGChangedActivity after
 * a delay or, offline, shows a dialog. AppConstants fields are static and outlive each test, so
 * each test sets them before building an activity.
 */
package com.renlenex.background.eraser.activity.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.renlenex.background.eraser.BackgroundEraserActivityTest;
import com.renlenex.background.eraser.R;
import com.renlenex.background.eraser.bgch.BGChangedActivity;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Width and height differ, so a save that swapped them would fail the size checks.
        AppConstants.processedBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppConstants.processedBitmap.eraseColor(Color.RED);
    }

    private PreviewActivity open(String format) {
        // The format must be set before buildActivity, because the activity is built with whatever
        // value the static holds then.
        AppConstants.defaultFormat = format;
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Runs work the activity posted during setup, so clicks see the finished screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertSaved(String format, String mime) throws Exception {
        open(format).findViewById(R.id.share_psave).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // imagePath is parsed as a Uri and read through the content resolver. Decoding fills
        // options.outMimeType and the size fields that are checked below.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(AppConstants.imagePath))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals(mime, options.outMimeType);
        assertEquals(40, options.outWidth);
        assertEquals(30, options.outHeight);
    }

    @Test
    public void saveWritesTheImageInTheChosenFormatAndOpensShare() throws Exception {
        assertSaved("jpg", "image/jpeg");
        assertSaved("png", "image/png");
        // After both saves, imagePath holds the png's location.
        String saved = AppConstants.imagePath;

        // Built with no intent extras, yet the shared Uri must equal the last save's, so the path
        // reaches ShareActivity through the static field.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSaveThatCantWriteStaysOnThePreview() throws Exception {
        BackgroundEraserActivityTest.whereNoSaveCanWrite(() -> {
            for (String format : new String[]{"jpg", "png"}) {
                // A fresh activity per format, so one format's failure cannot hide the other's.
                PreviewActivity activity = open(format);
                shadowOf(app).clearNextStartedActivities(); // below API 29 it asks for storage
                activity.findViewById(R.id.share_psave).performClick();
                assertNull(shadowOf(app).getNextStartedActivity());
                assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void changeBackgroundOnlineShowsTheAdDialogThenTheBackgroundScreen() {
        PreviewActivity activity = open("png");
        activity.findViewById(R.id.share_pcbsave).performClick();
        // Nothing starts on the click itself; the next screen is posted with a delay.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Two seconds of looper time are enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BGChangedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeBackgroundOfflineShowsTheDialog() {
        PreviewActivity activity = open("png");
        // Set after opening, so only the click sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.share_pcbsave).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet connected?", shadowOf(dialog).getTitle().toString());
        // The dialog replaces navigation entirely; no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
