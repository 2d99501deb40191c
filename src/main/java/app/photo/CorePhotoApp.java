/*
 * Captures device facts once at application start and serves them to activities through static
 * accessors. onCreate sets up the preference store, the toast helper and the ads SDK. It then
 * stores the memory class, display size, density and navigation bar height in fields. The static
 * getters cast an Activity's Application to CorePhotoApp, so the manifest must name this class as
 * the application. The display helpers work from any Context.
 */
package app.photo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.velsavex.squarevideo.R;

import com.google.android.gms.ads.MobileAds;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.support.ToastUtils;

public class CorePhotoApp extends MultiDexApplication {
    /**
     * Assigned only in onCreate and never refreshed by this class, so these fields keep the values
     * seen when the process started.
     */
    private float density;
    private int screenWidth;
    private int screenHeight;
    private int memoryClass;
    private int navigationBarHeight;

    /**
     * Converts dp to pixels with the stored density, e.g. 16 dp at density 2.75 gives 44.0 px.
     */
    private float scale(float value) {
        return value * density;
    }

    public static float scaleDensity(Activity activity, float dp) {
        return ((CorePhotoApp) activity.getApplication()).scale(dp);
    }

    public static int getScreenWidth(Activity activity) {
        return ((CorePhotoApp) activity.getApplication()).screenWidth;
    }

    public static int getScreenHeight(Activity activity) {
        return ((CorePhotoApp) activity.getApplication()).screenHeight;
    }

    public static int getNavigationBarHeight(Activity activity) {
        return ((CorePhotoApp) activity.getApplication()).navigationBarHeight;
    }

    /**
     * Thresholds are the megabytes reported by getMemoryClass: 96 makes only hasMediumMemory true,
     * and 33 to 63 satisfies none of the three checks.
     */
    public static boolean hasLargeMemory(Activity activity) {
        return ((CorePhotoApp) activity.getApplication()).memoryClass >= 128;
    }

    public static boolean hasMediumMemory(Activity activity) {
        return ((CorePhotoApp) activity.getApplication()).memoryClass >= 64;
    }

    public static boolean hasLowMemory(Activity activity) {
        return ((CorePhotoApp) activity.getApplication()).memoryClass <= 32;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log("CorePhotoApp", "onCreate()");
        // The store is created before any activity starts, so screens such as SettingsActivity can
        // reach it through PreferenceStore.peekInstance().
        PreferenceStore.getInstance(this);
        ToastUtils.init(this);
        MobileAds.initialize(this, getString(R.string.app_admob_id));

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        memoryClass = activityManager.getMemoryClass();
        long maxMemory = Runtime.getRuntime().maxMemory();
        Logger.log("CorePhotoApp", "memoryClass:" + memoryClass + " maxMemory:" + maxMemory);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
        Logger.log("CorePhotoApp", "screenWidth:"+ screenWidth +" screenHeight:"+ screenHeight + " density:"+density + " densityDpi:"+densityDpi);

        // Only y is kept; for a bottom bar, 2040 real rows minus 1920 usable rows gives 120.
        Point point = getNavigationBarSize(this);
        navigationBarHeight = point.y;
        Logger.log("CorePhotoApp", "navigationBarHeight:" + navigationBarHeight);
    }

    /**
     * A narrower usable width means a side bar, returned as (width gap, usable height). Otherwise
     * a shorter usable height means a bottom bar, returned as (usable width, height gap). Equal
     * sizes give (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealSize(context);

        // navigation bar on the side
        if(appUsableSize.x < realScreenSize.x){
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if(appUsableSize.y < realScreenSize.y){
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Full panel size in pixels, read directly from API 17 onward and through reflection on
     * getRawWidth and getRawHeight before that.
     */
    public static Point getRealSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealSize(realSize);
        } else {
            try {
                realSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return realSize;
    }

    /**
     * Unlike memoryClass, this reads the system-wide low-memory flag anew on every call.
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }
}
