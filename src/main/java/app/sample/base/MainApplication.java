/*
 * Sets up process-wide state. The saved language is applied when the base context attaches, when
 * the app is created and on every configuration change. A single shared SimpleCache for media data
 * is kept in the app cache directory, with least-recently-used eviction.
 */
package app.sample.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.media3.database.StandaloneDatabaseProvider;

import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import app.notify.LocaleHelper;

public class MainApplication extends Application {

    public static SimpleCache videoCache;

    LeastRecentlyUsedCacheEvictor cacheEvictor = null;
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes; past this size the evictor removes the least recently
     * used entries.
     */
    Long maxCacheBytes = 100 * 1024 * 1024L;
    StandaloneDatabaseProvider databaseProvider;

    @Override
    protected void attachBaseContext(Context base) {
        // Apply saved locale to application context
        String code = LocaleHelper.getSavedLanguage(base);
        super.attachBaseContext(LocaleHelper.applyLanguage(base, code));
    }

    /**
     * Apply saved locale when configuration changes so new configurations keep the app's language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applyLocale();

        // Initialization of application resources.
        if (cacheEvictor == null) {
            cacheEvictor = new LeastRecentlyUsedCacheEvictor(maxCacheBytes);
        }
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(this);
        }
        // The cache is static and built only when it is null, so the cache directory gets one
        // SimpleCache instance for the whole process.
        if (videoCache == null) {
            videoCache = new SimpleCache(this.getCacheDir(),
                    this.cacheEvictor, this.databaseProvider);
        }
    }

    /**
     * If no language has been saved, the current locale is left unchanged.
     */
    private void applyLocale() {
        String saved = LocaleHelper.getSavedLanguage(this);
        if (saved != null) {
            LocaleHelper.persistAndApplyLanguage(this, saved);
        }
    }
}
