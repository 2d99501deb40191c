/*
 * Process-wide pool of Facebook native ads for the gallery placement: the first getInstance by a
 * non-premium user creates it and starts loading 3 ads. getNativeAd hands out the next loaded ad
 * and starts a reload when the pool runs dry. destroyNativeAd releases an ad that was handed out.
 */
package app.ads.nativead;

import android.app.Activity;
import android.content.Context;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.velsavex.corephoto.support.PreferenceStore;

public class NativeAdManager {
    private static NativeAdManager instance;
    private NativeAdsManager nativeAdsManager;

    private NativeAdManager(Context context) {
        Logger.log("MyNativeAdManager", "MyNativeAdManager()");
        String placementId = context.getString(R.string.fb_native_gallery);
        nativeAdsManager = new NativeAdsManager(context, placementId, 3);
        try {
            nativeAdsManager.loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For premium users nothing is created, so this returns the existing instance, or null if none
     * was made before.
     */
    public static NativeAdManager getInstance(Activity activity) {
        boolean isPremium = PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false);
        if (!isPremium) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager(activity.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static NativeAdManager peekInstance() {
        return instance;
    }

    public NativeAd getNativeAd() {
        Logger.log("MyNativeAdManager", "getNativeA() Starts:" + nativeAdsManager.getUniqueNativeAdCount());
        boolean isPremium = PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false);
        NativeAd nativeAd = null;
        // Returns null unless the user is not premium, the manager has loaded and the next ad
        // reports loaded. A reload starts when nextNativeAd yields null or no unique ads remain,
        // and the ad just taken is still returned if loaded.
        if (!isPremium && nativeAdsManager.isLoaded()) {
            NativeAd ad = nativeAdsManager.nextNativeAd();
            if (ad == null || nativeAdsManager.getUniqueNativeAdCount() == 0) {
                nativeAdsManager.loadAds();
            }
            if (ad != null && ad.isAdLoaded()) {
                Logger.log("MyNativeAdManager", "\tgetNativeAd(): nativeId:" + ad.getId() + " headline:" + ad.getAdHeadline());
                nativeAd = ad;
            }
        } else {
            Logger.log("MyNativeAdManager", "\tgetNativeAd(): nativeAdsManager not loaded");
        }
        Logger.log("MyNativeAdManager", "getNativeA() Ends:" + nativeAdsManager.getUniqueNativeAdCount());
        return nativeAd;

    }

    /**
     * Only drops the singleton reference; ads already handed out are untouched and are released
     * through destroyNativeAd.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public static void destroyNativeAd(NativeAd nativeAd) {
        Logger.log("MyNativeAdManager", "destroyNativeAd(): nativeAd==null:" + (nativeAd == null));
        if (nativeAd != null) {
            Logger.log("MyNativeAdManager", "\tdestroyNativeAd() nativeId:" + nativeAd.getId() + " headline:" + nativeAd.getAdHeadline());
            // The view is unregistered and the listener cleared before destroy, so the ad no
            // longer tracks its view or calls back.
            nativeAd.unregisterView();
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }
    }
}
