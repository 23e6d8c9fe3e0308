/*
 * Stores a language code in the default shared preferences and builds a context whose resources
 * use that language. Reads fall back to a given default or the device language. Each apply call
 * saves the resolved code first and then builds the locale context, so the stored value matches
 * the language last applied.
 */
package app.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static Configuration updateConfiguration(Context context, Configuration configuration) {
        // Below API 26, the passed configuration is overwritten with the context's current one
        // while keeping its own uiMode; on API 26 and up, or for null, it is returned untouched.
        if (configuration != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            int uiMode = configuration.uiMode;
            configuration.setTo(context.getResources().getConfiguration());
            configuration.uiMode = uiMode;
        }
        return configuration;
    }

    public static String getSavedLanguage(Context context) {
        return readSavedLanguage(context, Locale.getDefault().getLanguage());
    }

    private static String readSavedLanguage(Context context, String defaultLanguage) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("SELECTED_LANGUAGE", defaultLanguage);
    }

    public static Context applySavedLanguage(Context context) {
        String defaultLanguage = Locale.getDefault().getLanguage();
        String currentLanguage = readSavedLanguage(context, defaultLanguage);
        return persistAndApplyLanguage(context, currentLanguage);
    }

    public static Context applyLanguage(Context context, String defaultLanguage) {
        String currentLanguage = readSavedLanguage(context, defaultLanguage);
        return persistAndApplyLanguage(context, currentLanguage);
    }

    private static void saveLanguage(Context context, String newLanguage) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("SELECTED_LANGUAGE", newLanguage);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static Context persistAndApplyLanguage(Context context, String newLanguage) {
        saveLanguage(context, newLanguage);
        return createLocaleContext(context, newLanguage);
    }

    public static Context createLocaleContext(Context context, String newLanguage) {
        Locale newLocale = new Locale(newLanguage);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             LocaleList localeList = new LocaleList(newLocale);
            // On API 24 and up this also changes the process-wide default locale list, not just
            // this configuration.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = newLocale;
        }

        configuration.setLayoutDirection(newLocale);

        // From API 25 a new context carrying the configuration is returned and the caller must use
        // it; older versions update the resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context;
        }
    }
}
