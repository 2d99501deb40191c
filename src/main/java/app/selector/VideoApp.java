/*
 * Application class that installs MultiDex as soon as the base context is attached and initialises
 * the AppStorage singleton in onCreate before activities use it.
 */
package app.selector;

import android.content.Context;

import androidx.multidex.MultiDex;

import app.photo.CorePhotoApp;
import app.selector.storage.AppStorage;

public class VideoApp extends CorePhotoApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppStorage.init(this);
    }
}
