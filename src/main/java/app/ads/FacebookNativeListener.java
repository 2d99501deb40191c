/*
 * Handles the load result of the manager's Facebook NativeAdsManager for one container and
 * activity. On success it builds a NativeAdScrollView over those ads, stores it on the manager and
 * makes it the container's only child. On error it logs the message and asks the manager to load
 * AdMob into the same container.
 */
package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import app.photo.Logger;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdsManager;

/**
 * Puts the Facebook ads of a RectAdManager in its container once they load. When Facebook fails,
 * the manager falls back to AdMob for the same container.
 */
class FacebookNativeListener implements NativeAdsManager.Listener {
    private final RectAdManager manager;
    private final ViewGroup container;
    private final Activity activity;

    FacebookNativeListener(RectAdManager manager, ViewGroup container, Activity activity) {
        this.manager = manager;
        this.container = container;
        this.activity = activity;
    }

    @Override
    public void onAdsLoaded() {
        Logger.log("MyRectAd", "Facebook onAdsLoaded");
        // Stored on the manager even when container is null, in which case the view exists but is
        // never shown.
        manager.nativeAdScrollView = new NativeAdScrollView(activity, manager.nativeAdsManager);
        if (container != null) {
            container.removeAllViews();
            container.addView(manager.nativeAdScrollView);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        Logger.log("MyRectAd", "Facebook onAdError:" + adError.getErrorMessage());
        manager.loadAdmobAds(activity, container);
    }
}
