/*
 * A single retry button starts MenuActivity again and closes this screen; nothing else is kept.
 */
package app.sample.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.sample.R;

import base.BaseActivity;

/**
 * Shown when MenuActivity could not load the shop or user data at start-up. MenuActivity has
 * finished by then, so Back leaves the app and retry starts the menu, and its start-up chain,
 * again.
 */
public class FailedFillSharedprefActivity extends BaseActivity {
    Button retryButton;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_failed_fill_sharedpref);
        retryButton = (Button) findViewById(R.id.retry_btn);
        // getColor with a theme exists from API 23; on older versions the status bar keeps the
        // theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FailedFillSharedprefActivity.this, MenuActivity.class);
                startActivity(intent);
                // Finished, so Back from the menu does not return here.
                finish();
            }
        });
    }
}
