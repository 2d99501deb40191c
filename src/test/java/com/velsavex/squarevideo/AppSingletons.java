/*
 * Runs after each test: through reflection it sets the static field named instance to null in
 * every listed class, then empties FileProvider's static sCache map, so both are rebuilt from the
 * next test's Application.
 */
package com.velsavex.squarevideo;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app keeps process-wide singletons, while Robolectric makes a new Application for each test
 * in the same class loader. This rule drops them after each test, so the next Application's
 * onCreate makes them anew on its own context, as a fresh process would. FileProvider's cache of
 * the folders it shares goes too, as it names the last Application's folders.
 */
public class AppSingletons extends ExternalResource {
    /**
     * Each name must declare a static field called instance; a class that is absent or lacks that
     * field is passed over.
     */
    private static final String[] CLASSES = {
            "com.velsavex.corephoto.support.PreferenceStore",
            "com.velsavex.corephoto.support.ToastUtils",
            "app.selector.storage.AppStorage",
            "app.ads.InterstitialAdManager",
            "app.ads.nativead.NativeAdManager",
    };

    @Override
    protected void after() {
        for (String name : CLASSES) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                // Passing null as the target works only because the field is static.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                // not compiled yet
            }
        }
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
