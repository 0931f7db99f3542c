/*
 * Tests the editor activity through its package-visible fields and views. open() builds it, and
 * the touch helpers place each synthetic event on a chosen bitmap pixel by inverting the drawing
 * view's zoom and translation. Results are read from the mask bitmap: an alpha of 0 means erased,
 * and kept() means the mask still shows the scaled source. Media answers gallery queries for the
 * pick and save tests, and whereNoSaveCanWrite runs a save check under two SDK levels. The last
 * test checks TouchImageView's view-to-bitmap mapping on its own.
 */
package com.renlenex.background.eraser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.renlenex.background.eraser.activity.se.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import unnamed.AppConstants;

/** The editor: brush, lasso, auto fill, history, session, save, gallery pick, image mapping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundEraserActivityTest {

    /**
     * Set by open(). Every helper reads it, so each test has to call open() before touching or
     * checking anything.
     */
    private BackgroundEraserActivity a;

    /**
     * setup() runs create, start and resume. Idling the main looper then lets posted layout and
     * loading work finish before fields such as maskBitmap are read. The controller is returned so
     * that a test can tear the activity down and reopen it.
     */
    private ActivityController<BackgroundEraserActivity> open() {
        ActivityController<BackgroundEraserActivity> c = Robolectric.buildActivity(BackgroundEraserActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        a = c.get();
        return c;
    }

    // A touch whose effect lands on bitmap pixel (bx, by): the finger is off pixels below it.
    private void touch(int action, float bx, float by, float off) {
        // This inverts view = t + b * z, aiming at the pixel's centre with +.5. For example, bx 15
        // at zoom 2 with t.x 10 gives view x 41. The offset is added to y because the effect lands
        // that far above the finger.
        float z = a.drawingView.getCurrentZoom();
        PointF t = a.drawingView.getTransForm();
        a.drawingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, t.x + (bx + .5f) * z, t.y + (by + .5f) * z + off, 0));
    }

    // A stroke through the given bitmap points, made the offset above the finger.
    private void stroke(float... p) {
        // Points are (x, y) pairs: DOWN goes at the first, MOVE at each of the others, and UP
        // repeats the last so the stroke ends where it last moved.
        touch(MotionEvent.ACTION_DOWN, p[0], p[1], a.offsetDistance);
        for (int i = 2; i < p.length; i += 2) touch(MotionEvent.ACTION_MOVE, p[i], p[i + 1], a.offsetDistance);
        touch(MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], a.offsetDistance);
    }

    private int alpha(Bitmap b, int x, int y) {
        return Color.alpha(b.getPixel(x, y));
    }

    /**
     * A pixel counts as kept when the mask pixel exactly equals the scaled source pixel, so it was
     * neither erased nor recoloured.
     */
    private boolean kept(int x, int y) {
        return a.maskBitmap.getPixel(x, y) == a.scaledBitmap.getPixel(x, y);
    }

    @Test
    public void eraseUndoRedoHistoryAndSession() {
        ActivityController<BackgroundEraserActivity> c = open();
        // The narrowest brush keeps the erased band close to row 15, which leaves row 40
        // untouched.
        a.widthSeekBar.setProgress(0);
        stroke(10, 15, 15, 15, 20, 15);
        assertEquals(0, alpha(a.maskBitmap, 15, 15));
        assertTrue(kept(15, 40));
        a.undoButton.performClick();
        assertTrue(kept(15, 15));
        a.redoButton.performClick();
        assertEquals(0, alpha(a.maskBitmap, 15, 15));

        // Ten more short strokes on row 15 + 40 * (i / 4), starting at x 10 + 40 * (i % 4): i = 1
        // gives 50..60 on row 15, i = 4 gives 10..20 on row 55, and i = 10 gives 90..100 on row
        // 95. That makes eleven strokes, yet history is expected to hold ten. The oldest stroke is
        // expected in baseBitmap (15,15 is cleared there), while the stroke at 55,15 is not yet in
        // it.
        for (int i = 1; i < 11; i++) stroke(10 + 40 * (i % 4), 15 + 40 * (i / 4), 20 + 40 * (i % 4), 15 + 40 * (i / 4));
        assertEquals(10, a.pathHistory.size());
        assertEquals(0, alpha(a.baseBitmap, 15, 15));
        assertEquals(255, alpha(a.baseBitmap, 55, 15));

        // A full teardown and a fresh open must restore the session, showing both the strokes
        // folded into the base and the latest stroke (95,95) from history.
        c.pause().stop().destroy();
        open();
        assertEquals(0, alpha(a.maskBitmap, 15, 15));
        assertEquals(0, alpha(a.maskBitmap, 95, 95));
        assertTrue(kept(15, 40));
    }

    /**
     * Counts the cleared mask pixels. Along the way it asserts that every pixel matching the
     * source colour at (0,0) is among them.
     */
    private int clearCount() {
        int n = 0;
        for (int x = 0; x < a.maskBitmap.getWidth(); x++)
            for (int y = 0; y < a.maskBitmap.getHeight(); y++) {
                // every pixel of the plain ground is cleared, edge columns included
                if (a.scaledBitmap.getPixel(x, y) == a.scaledBitmap.getPixel(0, 0)) assertEquals(0, alpha(a.maskBitmap, x, y));
                if (alpha(a.maskBitmap, x, y) == 0) n++;
            }
        return n;
    }

    @Test
    public void autoFillClearsTheGroundAndToleranceReleaseRerunsIt() {
        open();
        // Auto mode seeds a fill at pixel (2,2). The seed is placed with topOffset rather than
        // offsetDistance, and 300 ms of looper time lets the fill's posted work complete.
        a.autoButton.performClick();
        touch(MotionEvent.ACTION_DOWN, 2, 2, a.topOffset);
        touch(MotionEvent.ACTION_UP, 2, 2, a.topOffset);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        int at25 = clearCount();
        int w = a.maskBitmap.getWidth(), h = a.maskBitmap.getHeight();
        assertTrue(kept(w / 2, h / 2));

        SeekBar bar = a.thresholdSeekBar;
        // setProgress alone is not expected to refill, because the rerun is tied to releasing the
        // bar. The stop-tracking callback is therefore invoked by hand.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // from the same seed, with a tolerance of 0 the near-ground edge pixels stay
        assertTrue(clearCount() < at25);
        assertTrue(kept(w / 2, h / 2));
        // The rerun replaces the earlier fill instead of stacking a second history entry.
        assertEquals(1, a.pathHistory.size());
    }

    /**
     * Renders the brush view and counts its pure blue pixels, which are taken to be the lasso line
     * as drawn.
     */
    private int lassoPixels() {
        Bitmap b = Bitmap.createBitmap(a.brushView.getWidth(), a.brushView.getHeight(), Bitmap.Config.ARGB_8888);
        a.brushView.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == Color.BLUE) n++;
        return n;
    }

    @Test
    public void lassoKeepsTheInsideAndRestorePaintsTheSourceBack() {
        open();
        a.lassoButton.performClick();
        a.offsetSeekBar.setProgress(40); // keeps the finger's own spot in the view too
        // a lasso that a second finger cancels adds nothing to the next one
        touch(MotionEvent.ACTION_DOWN, 10, 40, a.offsetDistance);
        touch(MotionEvent.ACTION_MOVE, 50, 40, a.offsetDistance);
        touch(MotionEvent.ACTION_MOVE, 50, 80, a.offsetDistance);
        // Pointer index 1 goes down and up at (200,200) partway through the first lasso, which
        // cancels it.
        a.drawingView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 5, 200, 200));
        a.drawingView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 5, 200, 200));
        a.drawingView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
        // A closed square from (60,90) to (140,170) that ends at (60,95), just short of where it
        // started.
        float[] p = {60, 90, 140, 90, 140, 170, 60, 170, 60, 95};
        touch(MotionEvent.ACTION_DOWN, p[0], p[1], a.offsetDistance);
        for (int i = 2; i < p.length; i += 2) touch(MotionEvent.ACTION_MOVE, p[i], p[i + 1], a.offsetDistance);
        assertTrue(lassoPixels() > 0);
        touch(MotionEvent.ACTION_UP, 60, 95, a.offsetDistance);
        assertEquals(0, lassoPixels()); // no lasso line left once it ends
        // The inside is kept, while points outside the square, (50,100) and (150,180), are
        // cleared. (40,50) lies inside the cancelled lasso's outline, so its being cleared shows
        // that the cancelled path was not joined to this one.
        assertTrue(kept(100, 130) && kept(70, 100));
        assertEquals(0, alpha(a.maskBitmap, 50, 100));
        assertEquals(0, alpha(a.maskBitmap, 150, 180));
        assertEquals(0, alpha(a.maskBitmap, 40, 50));

        // In restore mode, a stroke along row 40 near x 40 paints the source back in. Switching
        // back to erase must not undo it, and (40,100) outside the stroke stays cleared.
        a.restoreButton.performClick();
        stroke(30, 40, 40, 40, 50, 40);
        a.eraseButton.performClick();
        assertTrue(kept(40, 40));
        assertEquals(0, alpha(a.maskBitmap, 40, 100));
    }

    /**
     * Presses the given button in the share dialog, then polls up to 2000 times at 5 ms (about ten
     * seconds) for the started activity. Returns null if nothing starts.
     */
    private Intent save(int button) throws InterruptedException {
        a.shareButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Intent next = null;
        for (int i = 0; i < 2000 && next == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void saveAsPngOrJpgOpensThePreview() throws InterruptedException {
        open();
        // The statics are cleared first so that the checks can only see values written by this
        // save.
        AppConstants.processedBitmap = null;
        AppConstants.defaultFormat = null;
        stroke(20, 30, 60, 30, 100, 30);
        // the sample is shown scaled down; the export has the source's size
        int sw = a.sourceBitmap.getWidth(), sh = a.sourceBitmap.getHeight();
        // Scales mask pixel (60,30) up to source coordinates. For example, a source 1000 wide
        // behind a 500-wide mask gives x 120.
        int x = 60 * sw / a.maskBitmap.getWidth(), y = 30 * sh / a.maskBitmap.getHeight();

        // The neutral button exports PNG and keeps erased pixels transparent. The negative button
        // below exports JPG, which has no alpha, so the same pixel comes out white.
        Intent next = save(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("png", AppConstants.defaultFormat);
        assertEquals(sw, AppConstants.processedBitmap.getWidth());
        assertEquals(0, alpha(AppConstants.processedBitmap, x, y));
        // An untouched centre pixel must match the source exactly at full size.
        assertEquals(a.sourceBitmap.getPixel(sw / 2, sh / 2), AppConstants.processedBitmap.getPixel(sw / 2, sh / 2));

        next = save(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jpg", AppConstants.defaultFormat);
        assertEquals(Color.WHITE, AppConstants.processedBitmap.getPixel(x, y));
    }

    /** The host's MediaStore for the picked image: the path and orientation columns asked for. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] cols, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{cols[0].equals(MediaStore.Images.Media.DATA) ? "/sdcard/DCIM/p.png" : 90});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] args) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
    }

    /**
     * Runs a save where it can't write: on API 29+ the gallery refuses the insert; below API 29
     * (as 28) a file stands where the "Background Eraser" folder would be.
     */
    public static void whereNoSaveCanWrite(Runnable saveAndCheck) throws Exception {
        // Registers Media as the MediaStore authority, so that inserts into the gallery come back
        // null.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // A plain file with the folder's name blocks creating a directory there. createNewFile
        // returns false if the file already exists, which would fail this assertion.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Background Eraser").createNewFile());
        for (int sdk : new int[]{35, 28}) {
            // SDK_INT is set by reflection for each run. The finally block restores 35 so that a
            // failing check does not leave 28 in place for later code.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            try {
                saveAndCheck.run();
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
        }
    }

    @Test
    public void galleryPickLoadsTheImageTurnedByItsOrientation() {
        open();
        // A 120x90 image whose left half (x < 60) is red and whose right half is blue.
        Bitmap picked = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        new Canvas(picked).drawColor(Color.RED);
        for (int x = 60; x < 120; x++) for (int y = 0; y < 90; y++) picked.setPixel(x, y, Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Only uri 7 gets a stream. Uri 8 below has none, which makes it unreadable.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        a.newButton.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // a picked uri that can't be read keeps the image being edited
        Bitmap shown = a.maskBitmap;
        shadowOf(a).receiveResult(pick, BackgroundEraserActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // The same bitmap object must still be current and not recycled.
        assertSame(shown, a.maskBitmap);
        assertFalse(shown.isRecycled());
        a.newButton.performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, BackgroundEraserActivity.RESULT_OK, new Intent().setData(uri));

        assertEquals("/sdcard/DCIM/p.png", a.imagePath);
        // turned a quarter clockwise: the left half is now on top
        assertEquals(90, a.maskBitmap.getWidth());
        assertEquals(Color.RED, a.maskBitmap.getPixel(45, 10));
        assertEquals(Color.BLUE, a.maskBitmap.getPixel(45, 110));
        // Loading a new image starts with an empty history.
        assertEquals(0, a.pathHistory.size());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void aLowDensityScreenLaysOutTheEditorByItsOwnDensity() {
        open();
        // ldpi has density 0.75, so an offset of 66 dp is expected to be 49.5 px.
        assertEquals(0.75f * 66, a.topOffset, 0.01f);
        assertTrue(a.canvasHeight > 0);
    }

    /**
     * Builds an event from (x, y) pairs, giving each pointer the id of its index. For the
     * POINTER_DOWN and POINTER_UP calls, the pointer index is OR-ed into the action bits.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // The view point p shows bitmap pixel (int) ((p - t) / zoom): checked at each view pixel whose
    // centre falls near a bitmap pixel's centre (the image is drawn filtered).
    private void assertMapping(TouchImageView v, Bitmap b) {
        // 300x200 matches the size the view is laid out at in the test.
        Bitmap shown = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shown));
        float z = v.getCurrentZoom();
        PointF t = v.getTransForm();
        int seen = 0;
        for (int vx = 0; vx < 300; vx++)
            for (int vy = 0; vy < 200; vy++) {
                // This inverts view = t + b * z. Only samples within .1 of a bitmap pixel's centre
                // are checked, because filtering blends colours near pixel edges, and each channel
                // may differ by less than 3.
                float bx = (vx + .5f - t.x) / z, by = (vy + .5f - t.y) / z;
                if (bx < 0 || by < 0 || bx >= b.getWidth() || by >= b.getHeight()
                        || Math.abs(bx % 1 - .5f) > .1f || Math.abs(by % 1 - .5f) > .1f) continue;
                int e = b.getPixel((int) bx, (int) by), s = shown.getPixel(vx, vy);
                assertTrue(Math.abs(Color.red(e) - Color.red(s)) < 3 && Math.abs(Color.green(e) - Color.green(s)) < 3
                        && Math.abs(Color.blue(e) - Color.blue(s)) < 3);
                seen++;
            }
        // Requiring more than 50 samples keeps an image that is mostly off screen from passing
        // with nothing checked.
        assertTrue(seen > 50);
    }

    @Test
    public void imagePixelUnderAViewPointAfterFitZoomAndPan() {
        TouchImageView v = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // Measuring and laying out first gives the view a size to fit the image to.
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 300, 200);
        // smaller than the view, with pixels of distinct colours
        Bitmap b = Bitmap.createBitmap(25, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 25; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, Color.rgb(x * 10, y * 12, 255 - x * 5));
        v.setImageBitmap(b);
        // Fitting 25x20 into 300x200 gives zoom min(12, 10) = 10. At that zoom the image is 250
        // wide, which centres it at x = (300 - 250) / 2 = 25.
        assertEquals(10f, v.getCurrentZoom(), 1e-4);
        assertEquals(25f, v.getTransForm().x, 1e-4);
        assertMapping(v, b);

        v.onTouchEvent(event(MotionEvent.ACTION_DOWN, 120, 100));
        // The two fingers start 60 px apart (120 and 180) and move to 120 px apart (100 and 220),
        // so the zoom doubles from 10 to 20.
        v.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 100, 180, 100));
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 110, 220, 110));
        v.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 110, 220, 110));
        v.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 110));
        assertEquals(20f, v.getCurrentZoom(), 1e-4);
        assertMapping(v, b);

        PointF before = v.getTransForm();
        // With pan off, a one-finger drag must leave the translation unchanged. With pan on, the
        // same drag moves it by (40,30).
        v.setPan(false);
        v.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, 90, 80));
        assertEquals(before, v.getTransForm());
        v.setPan(true);
        v.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, 90, 80));
        v.onTouchEvent(event(MotionEvent.ACTION_UP, 90, 80));
        assertEquals(new PointF(before.x + 40, before.y + 30), v.getTransForm());
        assertMapping(v, b);
    }
}
