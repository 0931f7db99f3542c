package com.renlenex.background.eraser.bgch;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import android.content.ContentValues;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import java.io.OutputStream;
import unnamed.*;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BgDbgTest {
    @Test public void dbg() throws Exception {
        ShadowLog.stream = System.out;
        AppConstants.processedBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png"); Uri uri = Uri.fromFile(f); AppConstants.selectedImageUri = uri;
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Bitmap r = MediaStore.Images.Media.getBitmap(RuntimeEnvironment.getApplication().getContentResolver(), uri);
        System.out.println("DBG decoded " + r.getWidth() + "x" + r.getHeight() + " density " + RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        BGChangedActivity a = Robolectric.buildActivity(BGChangedActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("DBG bgimg " + ((android.widget.ImageView)a.findViewById(com.renlenex.background.eraser.R.id.background_img)).getDrawable()); System.out.println("DBG main " + a.mainLayout.getWidth() + "x" + a.mainLayout.getHeight() + " hw " + a.mainLayout.isHardwareAccelerated());
        a.mainLayout.setDrawingCacheEnabled(true);
        System.out.println("DBG cache " + a.mainLayout.getDrawingCache() + " max " + android.view.ViewConfiguration.get(a).getScaledMaximumDrawingCacheSize());
    }
}
