/*
 * Runs a chain of at most ten screens. Each step turns the current intent into an activity class,
 * builds it and sets it up, then gives the main looper a few seconds of idle time so that posted
 * work can finish before the window is captured. The next intent comes from the shadow
 * application's queue of started activities. Intents with no component are printed and then
 * dropped. lastDialog persists across steps, so a dialog is written only on the step where it
 * first becomes the latest one.
 */
package com.renlenex.background.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a test: starts the app as a launcher does (or the activity named by
 * -Dstart, as `am start -n` does) with Robolectric as the host, follows each activity it starts,
 * and prints each screen's class and writes its screenshot (and an open dialog's) to
 * target/screens/. -Doffline=true starts it with no network.
 * Run: mvn -q test -Dtest=AppStart [-Doffline=true]
 *      [-Dstart=com.renlenex.background.eraser.activity.se.StartActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * ShadowDialog.getLatestDialog keeps returning the same dialog until a newer one opens, so
     * this reference prevents one dialog from being saved again on every later screen.
     */
    private Dialog lastDialog;

    /**
     * Draws the decor view at its laid-out size into an ARGB bitmap and writes that bitmap as a
     * PNG. The file is returned so that the caller can print it. A decor with zero width or height
     * makes createBitmap throw.
     */
    private static File shot(Window window, File png) throws Exception {
        View decor = window.getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("offline")) {
            // With no active network, the app's connectivity checks see it as offline from the
            // first screen.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The empty default means that no -Dstart was given, so the launcher intent is used.
        // Otherwise the name is taken as a class inside this app's own package.
        String named = System.getProperty("start", "");
        Intent intent = named.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, named));
        File screens = new File("target/screens");
        screens.mkdirs();
        // The loop stops after ten screens or as soon as nothing else has been started. A null
        // launch intent means no screen is captured.
        for (int n = 1; intent != null && n <= 10; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Sixty rounds of idle plus 50 ms of sleep give about three seconds for background
            // threads to post their results back to the main looper.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Step 2 showing StartActivity, for example, gives 2-StartActivity.png, so the files
            // sort in the order they were visited.
            String name = n + "-" + activity.getClass().getSimpleName();
            System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + shot(activity.getWindow(), new File(screens, name + ".png")));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
                System.out.println("  dialog -> " + shot(dialog.getWindow(), new File(screens, name + "-dialog.png")));
                lastDialog = dialog;
            }
            // getNextStartedActivity removes each intent from the queue as it returns it. An
            // intent without a component cannot be built as an activity class, so it is only
            // reported.
            intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("outside the app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }
}
