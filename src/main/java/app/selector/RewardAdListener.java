/*
 * Receives rewarded video ad events for the rewarded template activity. Only onRewarded acts, by
 * calling grantReward on the activity. Every other callback, including a load failure with its
 * error code, only logs its own name under the TemplateActivity tag.
 */
package app.selector;

import app.photo.Logger;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class RewardAdListener implements RewardedVideoAdListener {
    final RewardedTemplateActivity activity;

    RewardAdListener(RewardedTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Logger.log("TemplateActivity", "onRewarded()");
        // Granting happens only here. onRewardedVideoCompleted and onRewardedVideoAdClosed just
        // log, so neither grants anything on its own.
        activity.grantReward();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger.log("TemplateActivity", "onRewardedVideoAdLeftApplication()");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger.log("TemplateActivity", "onRewardedVideoAdClosed()");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Logger.log("TemplateActivity", "onRewardedVideoAdFailedToLoad()");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logger.log("TemplateActivity", "onRewardedVideoAdLoaded()");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger.log("TemplateActivity", "onRewardedVideoAdOpened()");
    }

    @Override
    public void onRewardedVideoStarted() {
        Logger.log("TemplateActivity", "onRewardedVideoStarted()");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.log("TemplateActivity", "onRewardedVideoCompleted()");
    }
}
