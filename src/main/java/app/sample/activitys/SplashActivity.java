/*
 * Waits for the intro animation, then picks the next screen from the saved login state and closes
 * itself. The choice is made inside the callback, so the login state is read when the animation
 * ends, not when the screen is created.
 */
package app.sample.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import app.sample.R;

import base.BaseActivity;

import app.notify.AnimationPlayer;
import app.notify.UserPrefs;

/**
 * The launcher. It plays the intro animation on the logo, then opens the menu for a logged-in user
 * and the language choice, the start of sign-in, for everybody else.
 */
public class SplashActivity extends BaseActivity {
    ImageView logoImage;
    UserPrefs session;
    AnimationPlayer animationPlayer;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_splash);
        logoImage = (ImageView) findViewById(R.id.splash_logo_iv);
        session = new UserPrefs(this);
        animationPlayer = new AnimationPlayer(this);
        // The callback is set before the animation starts, because its end calls it unchecked.
        animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
            @Override
            public void onFinished(boolean flag) {
                Intent intent;
                if (session.isLoggedIn()) {
                    intent = new Intent(SplashActivity.this, MenuActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, SelectLanguageActivity.class);
                }
                startActivity(intent);
                // Finished, so Back from the next screen does not return to the splash.
                finish();
            }
        });
        // AnimationPlayer gets the animation by name, and the end of the animation triggers the
        // callback set above.
        animationPlayer.startAnimation(logoImage, "scale_intro");
    }
}
