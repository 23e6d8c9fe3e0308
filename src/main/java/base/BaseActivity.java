/*
 * Every subclass gets its base context through LocaleHelper; attachBaseContext runs before
 * onCreate, so resources loaded later already use the saved language.
 */
package base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.notify.LocaleHelper;

/**
 * Base of the app's activities. The context it is attached to carries the language saved by
 * LocaleHelper, so every screen inflates its layouts and strings in the chosen language.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }
}
