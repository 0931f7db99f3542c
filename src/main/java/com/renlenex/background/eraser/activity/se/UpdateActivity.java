/*
 * Compares the version code held in AppConstants with the installed package's version code. When
 * the listed one is not newer, the layout is never shown and the activity passes straight to
 * StartActivity. Otherwise it shows the listed name and description, with one button to open the
 * store and one to carry on.
 */
package com.renlenex.background.eraser.activity.se;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlenex.background.eraser.R;

import unnamed.AppConstants;

/**
 * Offers the store page when the update list names a newer version of this app; otherwise goes
 * straight to the start screen.
 */
public class UpdateActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 if the package lookup fails, so any positive listed version then counts as
        // newer.
        int installedVersion = 0;
        try {
            installedVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Equal or lower means there is nothing to offer; the return skips the layout.
        if (AppConstants.versionCode <= installedVersion) {
            openStartActivity();
            return;
        }
        setContentView(R.layout.activity_update);
        ((TextView) findViewById(R.id.update_name)).setText(AppConstants.appName);
        ((TextView) findViewById(R.id.update_description)).setText(AppConstants.appDescription);
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A market: URI opens the store app on this package's page; this screen stays open
                // behind it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStartActivity();
            }
        });
    }

    public final void openStartActivity() {
        startActivity(new Intent(this, StartActivity.class));
        // finish removes this screen, so back from the start screen does not return to the offer.
        finish();
    }
}
