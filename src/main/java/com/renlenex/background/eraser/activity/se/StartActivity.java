/*
 * Home screen that opens one of two screens on top of itself, one for each button, and stays in
 * the back stack beneath them.
 */
package com.renlenex.background.eraser.activity.se;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlenex.background.eraser.BackgroundEraserActivity;
import com.renlenex.background.eraser.R;

/**
 * Home screen: opens the background eraser or the list of saved images.
 */
public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor on top of this screen, so back returns here.
                startActivity(new Intent(StartActivity.this, BackgroundEraserActivity.class));
            }
        });
        findViewById(R.id.btn_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the saved-images list in the same way.
                startActivity(new Intent(StartActivity.this, MyCreationActivity.class));
            }
        });
    }
}
