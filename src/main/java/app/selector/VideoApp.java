package app.selector;

import android.content.Context;

import b.p.a_2;

import app.photo.CorePhotoApp;
import app.core.selector.storage.AppStorage;

public class VideoApp extends CorePhotoApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before onCreate.
        a_2.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppStorage.init(this);
    }
}
