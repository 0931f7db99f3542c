package com.renlenex.background.eraser.activity.se;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.renlenex.background.eraser.R;

import java.io.File;

import unnamed.AppConstants;

/**
 * Shows the image just saved (AppConstants.imagePath: a content URI string on API 29+, a file
 * path before) and shares it through the system chooser.
 */
public class ShareActivity extends Activity {

    public Uri imageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // A plain file path parses with no scheme, while a content URI keeps its own.
        imageUri = Uri.parse(AppConstants.imagePath);
        if (imageUri.getScheme() == null) {
            // A file in the public Pictures folder is handed on through the app's FileProvider.
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(AppConstants.imagePath));
        }
        ((ImageView) findViewById(R.id.share_image)).setImageURI(imageUri);

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the app picked in the chooser read the URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share image"));
            }
        });
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so it stays in the back stack under the new start
                // screen.
                startActivity(new Intent(ShareActivity.this, StartActivity.class));
            }
        });
    }
}
