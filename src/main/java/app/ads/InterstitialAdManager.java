/*
 * Process-wide holder of one AdMob interstitial. getInstance creates it on first use with the
 * application context and starts loading unless the premium flag is set. showAd shows a loaded ad,
 * or if none is ready starts a load so a later call can show it, and closing an ad loads the next
 * one. destroyInstance drops the ad and the singleton, so the next getInstance starts over.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velsavex.corephoto.support.PreferenceStore;

public class InterstitialAdManager extends AdListener {

    private static InterstitialAdManager instance;
    private Context context;
    private InterstitialAd interstitialAd;

    private InterstitialAdManager(Context context) {
        // Only the application context reaches here, so the singleton holds no activity.
        this.context = context;
        loadAdIfNotPremium();
    }

    /**
     * Double-checked: the outer test skips locking once the instance exists, and the inner test
     * keeps two racing first calls from building two managers.
     */
    public static InterstitialAdManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager(activity.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before the first getInstance or after destroyInstance.
     */
    public static InterstitialAdManager peekInstance() {
        return instance;
    }

    private void destroyAd() {
        Logger.log("MyInterstitialAd", "destroyInterstitialAd");
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Each call replaces the previous InterstitialAd with a new one and a new request; an empty ad
     * unit id skips loading and keeps the old reference. Errors are logged, not thrown.
     */
    private void loadAd() {
        String adUnit = context.getString(R.string.in_admob_id);
        if (!"".equals(adUnit)) {
            try {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(adUnit);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdListener(this);
                interstitialAd.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    private void loadAdIfNotPremium() {
        Logger.log("MyInterstitialAd", "loadInterstitialAd");
        boolean isPremium = PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false);
        if (!isPremium) {
            loadAd();
        }
    }

    public boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void showAd() {
        Logger.log("MyInterstitialAd", "showInterstitialAd");
        // The flag is read on every call, so turning premium on stops ads even when one is loaded.
        boolean isPremium = PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false);
        if (isPremium) {
            return;
        }
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                Logger.log("MyInterstitialAd", "showInterstitialAd Admob");
                interstitialAd.show();
            } else {
                Logger.log("MyInterstitialAd", "showInterstitialAd Reload");
                loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onAdClosed() {
        Logger.log("MyInterstitialAd", "Admob onAdClosed");
        // Queues the next ad so a later showAd finds one ready.
        this.loadAdIfNotPremium();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.log("MyInterstitialAd", "Admob onAdFailedToLoad:" + errorCode);
    }

    @Override
    public void onAdLoaded() {
        Logger.log("MyInterstitialAd", "Admob onAdLoaded");
    }

    @Override
    public void onAdOpened() {
        Logger.log("MyInterstitialAd", "Admob onAdOpened");
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.destroyAd();
            instance = null;
        }
    }
}
