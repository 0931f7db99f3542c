/*
 * Drives BGChangedActivity, which places AppConstants.processedBitmap as a single StickerView in
 * stickerLayout over mainLayout. The tests check the sticker's centring, the layout's size when an
 * image was picked, and how drags and taps set its border. They also check the saved JPEG, the
 * failed-save path and the background tap that opens SearchActivity. setUp clears the picked Uri
 * and the interstitial and sets a 40 x 40 red bitmap. These static fields persist between tests
 * and are read when the activity starts.
 */
package com.renlenex.background.eraser.bgch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import com.renlenex.background.eraser.BackgroundEraserActivityTest;
import com.renlenex.background.eraser.R;
import com.renlenex.background.eraser.activity.se.ShareActivity;
import com.renlenex.background.eraser.bgch.onlineimage.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import unnamed.AdManager;
import unnamed.AppConstants;
import unnamed.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BGChangedActivityTest {

    @Before
    public void setUp() {
        // With no picked Uri the activity falls back on its own background; the first test only
        // requires a non-zero width.
        AppConstants.selectedImageUri = null;
        // Drops any interstitial left by an earlier test.
        AdManager.interstitialAd = null;
        AppConstants.processedBitmap = solid(40, 40, Color.RED);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static BGChangedActivity open() {
        BGChangedActivity activity = Robolectric.buildActivity(BGChangedActivity.class).setup().get();
        // Lets the posted layout and sticker placement finish before tests read positions.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static StickerView sticker(BGChangedActivity activity) {
        // Asserting the count first makes a wrong child count fail clearly instead of as a cast
        // error.
        assertEquals(1, activity.stickerLayout.getChildCount());
        return (StickerView) activity.stickerLayout.getChildAt(0);
    }

    private static void assertCentred(BGChangedActivity activity, StickerView sticker) {
        // A tolerance of 1 covers integer rounding: a sticker 41 wide at x 29 in a 100-wide layout
        // has its centre at 49.5 against 50.
        assertEquals(activity.mainLayout.getWidth() / 2f, sticker.getX() + sticker.getWidth() / 2f, 1);
        assertEquals(activity.mainLayout.getHeight() / 2f, sticker.getY() + sticker.getHeight() / 2f, 1);
    }

    private static void touch(StickerView sticker, int action, float x, float y) {
        // Event coordinates are relative to the sticker, since the event is dispatched to it
        // directly. Down time and event time are 0, with no meta state.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensWithOneBorderedCentredStickerThatItsDeleteHandleRemoves() {
        BGChangedActivity activity = open();
        StickerView sticker = sticker(activity);
        assertTrue(activity.mainLayout.getWidth() > 0);
        assertCentred(activity, sticker);
        assertTrue(sticker.getBorderVisibility());

        sticker.getChildAt(1).performClick(); // the delete handle
        assertEquals(0, activity.stickerLayout.getChildCount());
    }

    @Test
    public void pickedImageSizesTheLayoutAndTheStickerIsCentredInIt() throws Exception {
        // The host decodes every MediaStore bitmap as 100 x 100, so the picture is that size
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 100 x 100 PNG matches the size the existing comment says the host decodes to, so the
        // expected layout size below is 100.
        try (OutputStream out = new FileOutputStream(file)) {
            solid(100, 100, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppConstants.selectedImageUri = Uri.fromFile(file);
        BGChangedActivity activity = open();
        // The layout takes the picture's size rather than the screen's.
        assertEquals(100, activity.mainLayout.getWidth());
        assertEquals(100, activity.mainLayout.getHeight());
        assertCentred(activity, sticker(activity));
    }

    @Test
    public void dragMovesTheStickerAndClearsTheBordersWhileATapKeepsThem() {
        StickerView sticker = sticker(open());
        float x = sticker.getX();
        float y = sticker.getY();
        // Down at (60, 60) and move to (90, 100) is a shift of 30 right and 40 down, which the
        // position checks expect exactly.
        touch(sticker, MotionEvent.ACTION_DOWN, 60, 60);
        touch(sticker, MotionEvent.ACTION_MOVE, 90, 100);
        touch(sticker, MotionEvent.ACTION_UP, 90, 100);
        assertEquals(x + 30, sticker.getX(), 0.01);
        assertEquals(y + 40, sticker.getY(), 0.01);
        // A drag hides the borders.
        assertFalse(sticker.getBorderVisibility());

        // Down and up at the same point count as a tap, which shows the borders again.
        touch(sticker, MotionEvent.ACTION_DOWN, 60, 60);
        touch(sticker, MotionEvent.ACTION_UP, 60, 60);
        assertTrue(sticker.getBorderVisibility());
    }

    @Test
    public void saveWritesTheComposedLayoutAsJpegAndOpensShare() throws Exception {
        BGChangedActivity activity = open();
        StickerView sticker = sticker(activity);
        activity.findViewById(R.id.iv_save).performClick();
        // The two calls advance five seconds of looper time in total, within which the save must
        // finish and ShareActivity must start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver()
                .openInputStream(Uri.parse(AppConstants.imagePath)));
        // The saved image matches mainLayout, so the whole composition is written, not just the
        // sticker.
        assertEquals(activity.mainLayout.getWidth(), saved.getWidth());
        assertEquals(activity.mainLayout.getHeight(), saved.getHeight());
        // The cut-out in the middle, the pattern in the corner and under the hidden delete handle
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Thresholds instead of exact colours allow for JPEG loss. The red cut-out sits at the
        // centre.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
        for (int pixel : new int[]{saved.getPixel(2, 2),
                saved.getPixel((int) sticker.getX() + 5, (int) sticker.getY() + 5)}) {
            assertTrue(Color.green(pixel) > 200 && Color.red(pixel) > 200);
        }
        assertEquals(ShareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSaveThatCantWriteStaysOnThisScreen() throws Exception {
        BackgroundEraserActivityTest.whereNoSaveCanWrite(() -> {
            open().findViewById(R.id.iv_save).performClick();
            // The same five seconds as the successful save, so a late start would still be caught.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void backgroundAreaOpensSearchAndFinishes() {
        BGChangedActivity activity = open();
        // A tap on the background area opens SearchActivity and finishes this screen.
        activity.findViewById(R.id.rl_bg).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
