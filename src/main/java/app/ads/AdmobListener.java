/*
 * Receives AdMob load callbacks for a RectAdManager; it handles only onAdFailedToLoad, writing the
 * error code under the MyRectAd log tag.
 */
package app.ads;

import app.photo.Logger;

import com.google.android.gms.ads.AdListener;

/**
 * Listens to the AdMob native ad of a RectAdManager. A failure is only logged, so the container
 * keeps what it held.
 */
class AdmobListener extends AdListener {
    final RectAdManager manager;

    AdmobListener(RectAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.log("MyRectAd", "Admob onAdFailedToLoad:" + errorCode);
    }
}
