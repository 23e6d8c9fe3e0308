package app.sample.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import h0.MemoryCache;

import j0.CacheConfig;
import j0.ImageCache;

import app.notify.LocaleHelper;

public class MainApplication extends Application {

    public static ImageCache imageCache;

    CacheConfig cacheConfig = null;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. The L suffix makes the product a long.
     */
    Long maxCacheBytes = 100 * 1024 * 1024L;
    MemoryCache memoryCache;

    /**
     * Wraps the base context before any resources are resolved, so the saved language applies from
     * the start.
     */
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
        if (cacheConfig == null) {
            cacheConfig = new CacheConfig(maxCacheBytes);
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache(this);
        }
        if (imageCache == null) {
            imageCache = new ImageCache(this.getCacheDir(),
                    this.cacheConfig, this.memoryCache);
        }
    }

    private void applyLocale() {
        String saved = LocaleHelper.getSavedLanguage(this);
        // With no saved language, the current configuration is left unchanged.
        if (saved != null) {
            LocaleHelper.persistAndApplyLanguage(this, saved);
        }
    }
}
