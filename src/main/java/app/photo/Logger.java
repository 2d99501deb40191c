/*
 * Static wrappers over android.util.Log: log writes at info level, debug at debug, warn and error
 * at their own levels, and only log and debug have forms that fall back to TAG.
 */
package app.photo;

import android.util.Log;

/**
 * The app's one log, on android.util.Log. Messages without a tag go under the app's tag.
 */
public final class Logger {
    private static final String TAG = "SquareVideo";

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
