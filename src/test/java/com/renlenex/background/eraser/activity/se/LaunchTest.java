/*
 * Tests the launch screens. LoadingActivity shows an exit dialog when offline, and goes to
 * StartActivity when the app-list request fails. applyAppInfo takes the version from the list's
 * entries for this package, and UpdateActivity either shows the newer entry with a store link or
 * goes home. The tests share one Application whose shadow queues the activities started. The last
 * test checks where the home screen's two buttons lead.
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
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.renlenex.background.eraser.BackgroundEraserActivity;
import com.renlenex.background.eraser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConstants;
import unnamed.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Its shadow queues each started intent, and every getNextStartedActivity call removes the
     * next one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The description is the name plus " notes", so the update screen's text can be matched
     * against the entry.
     */
    private static AppInfo entry(String packageName, String version, String name) {
        AppInfo info = new AppInfo();
        info.packageName = packageName;
        info.versionCode = version;
        info.appName = name;
        info.newDescription = name + " notes";
        return info;
    }

    @Test
    public void offlineShowsTheDialogWhoseExitEndsTheApp() {
        // With no active network, LoadingActivity takes the offline path during setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Internet connected?", shadowOf(dialog).getTitle().toString());
        // Offline, no list is created at all, so apps stays null rather than empty.
        assertNull(activity.apps);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineAFailedListRequestSkipsTheUpdateCheckAndGoesHome() throws InterruptedException {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times at 50 ms (about five seconds) for the list request to fail and the
        // next screen to start.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.apps.isEmpty());
    }

    @Test
    public void theLastEntryForThisPackageLeadsToTheUpdatePrompt() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        loading.apps.add(entry(app.getPackageName(), "5", "First"));
        loading.apps.add(entry("com.example.other", "9", "Other"));
        // This entry has the package name in upper case and version 7. Expecting 7 below shows
        // that matching ignores case and that the later match wins over 5.
        loading.apps.add(entry(app.getPackageName().toUpperCase(), "7", "Newest"));
        loading.applyAppInfo();
        assertEquals(7, AppConstants.versionCode);
        loading.openUpdateActivity();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        assertEquals("Newest", ((TextView) update.findViewById(R.id.update_name)).getText().toString());
        assertEquals("Newest notes", ((TextView) update.findViewById(R.id.update_description)).getText().toString());
        // The update button opens this package's page with a market: ACTION_VIEW intent.
        update.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void aVersionNotNewerGoesHome() {
        // Version 1 counts as not newer, so UpdateActivity starts StartActivity and finishes
        // during setup.
        AppConstants.versionCode = 1;
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }

    @Test
    public void homeOpensTheEditorAndMyCreation() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        assertEquals(BackgroundEraserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.btn_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
