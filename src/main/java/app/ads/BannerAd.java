/*
 * Places an AdMob banner in a given container unless the stored premium flag is set, in which case
 * the container is hidden. This object is the ad listener: a failed load empties the container,
 * and destroy releases the AdView.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velsavex.corephoto.support.PreferenceStore;

public class BannerAd extends AdListener {

	private AdView adView;
	private ViewGroup container;

	public BannerAd(Activity activity, ViewGroup container) {
		Logger.log("MyBannerAd", "MyBannerAd()");
		this.container = container;
        if (activity==null){
            return;
        }
		// Read once at construction; a later change of the flag doesn't affect this banner.
		boolean isPremium = PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false);
		if (this.container != null) {
			if (!isPremium) {
				adView = new AdView(activity.getApplication());
				adView.setAdUnitId(activity.getString(R.string.banner_admob_id));
				adView.setAdSize(AdSize.BANNER);
				adView.setAdListener(this);

                // Earlier children are removed so the container holds only this banner.
                this.container.removeAllViews();
				this.container.addView(adView);

				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} else {
				this.container.setVisibility(View.GONE);
			}
		} else {
			Logger.log("MyBannerAd", "MyBannerAd adv container is NULL");
		}
	}

	public BannerAd(Activity activity, int containerResID) {
		this(activity, activity.findViewById(containerResID));
	}

	public void destroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Logger.log("MyBannerAd", "onAdFailedToLoad() errorCode:" + errorCode);
		if (container != null) {
			container.removeAllViews();
		}
	}

}
