package com.velsavex.corephoto.support;

import android.content.Context;

/**
 * Toasts, file names and bitmaps for every screen; one instance for the application.
 */
public class ToastUtils {
    private static ToastUtils instance;

    private final Context context;

    private ToastUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ToastUtils(context);
        }
    }

    public static ToastUtils getInstance() {
        return instance;
    }
}
