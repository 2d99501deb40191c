/*
 * Template gallery where classic templates stay locked until the user is premium or has watched a
 * rewarded video in the last 24 hours. The rewarded ad is created and loaded in setupAds and
 * follows the activity's pause, resume and destroy. Lock state lives in each CurveState's filled
 * flag: getClassicItems sets it while no reward is active, and grantReward clears it after storing
 * the watch time in this activity's private preferences. openTemplate checks permission and the
 * lock, then starts the matching editor with a new output path.
 */
package app.selector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import app.photo.TemplateActivity;
import app.ads.InterstitialAdManager;
import app.blend.item.BlendItem;
import app.curve.CurveState;
import app.curve.impl.BorderStyle;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.selector.storage.AppStorage;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.support.assets.CollageAssets;
import com.velsavex.corephoto.view.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RewardedTemplateActivity extends TemplateActivity {
    private RewardedVideoAd rewardedAd;
    protected boolean resultRequested;

    final void showAd() {
        // If no rewarded video is ready, a loaded interstitial is shown when there is one and the
        // reward is granted anyway, so a missing ad never leaves the templates locked.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            Logger.log("TemplateActivity","showing interstitialAd()");
            if (InterstitialAdManager.peekInstance() != null && InterstitialAdManager.peekInstance().isAdLoaded()) {
                InterstitialAdManager.peekInstance().showAd();
            }
            grantReward();
        }
    }

    // Premium users, or a reward watched within the last 24 hours, unlock the classic templates.
    private boolean isRewardActive() {
        boolean premium = PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false);

        if (premium) return true;

        boolean rewarded = false;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Zero is the default when no watch was recorded and counts as not rewarded.
        long time = preferences.getLong("LAST_WATCH_TIME", 0);
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms; a watch 3,600,000 ms ago passes, one 90,000,000 ms
        // ago does not.
        if (time != 0 && (now - time) < 24 * 60 * 60 * 1000) {
            rewarded = true;
        }
        Logger.log("TemplateActivity", "isRewarded:"+rewarded);
        return rewarded;
    }

    final void grantReward() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The time is saved before getClassicItems runs below, so that call sees an active reward
        // and does not set the lock flags again.
        preferences.edit().putLong("LAST_WATCH_TIME", System.currentTimeMillis()).apply();
        // The double cast assumes every classic item is a CurveState; anything else throws
        // ClassCastException while iterating.
        for (CurveState state : (List<CurveState>) (List) getClassicItems()) {
            state.setFilled(false);
        }
        // The adapter redraws so the cleared lock flags show at once.
        templateAdapter.notifyDataSetChanged();
    }

    private void showRewardPrompt() {
        // The user's answer comes back through this Message to a ConfirmHandler bound to this
        // activity.
        Message message = Message.obtain(new ConfirmHandler(this));
        final MessageDialog fragment = new MessageDialog(this, R.string.reward_ad, R.string.reward_ad_msg, android.R.string.cancel, android.R.string.ok, message);
        fragment.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode==Activity.RESULT_OK){
            // Request 101 is the editor started by openTemplate; a true INTENT_DONE_TO_FINISH
            // extra closes this screen as well.
            if(requestCode==101){
                if(intent!=null){
                    boolean finish = intent.getBooleanExtra("INTENT_DONE_TO_FINISH",false);
                    if(finish){
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so openTemplate uses startActivityForResult and the editor's
        // result arrives here.
        resultRequested = true;
    }

    @Override
    public void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // rewardedAd is used without a null check, so setupAds must have run before the first
        // pause or resume.
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedAd.resume(this);
        super.onResume();
    }

    @Override
    public List<BlendItem> getClassicItems() {
        if (classicItems == null) {
            // Built once and cached. The lock flag is set again on every call while no
            // reward is active.
            classicItems = CollageAssets.loadClassicTemplates();
        }
        if(!isRewardActive()) {
            for (CurveState state : (List<CurveState>) (List) classicItems) {
                state.setFilled(true);
            }
        }
        return classicItems;
    }

    @Override
    public List<BlendItem> getGridItems() {
        // Loaded on first call and reused; unlike the classic list, no lock flags are set here.
        if (gridItems == null) {
            gridItems = CollageAssets.loadGridTemplates();
        }
        return gridItems;
    }

    @Override
    protected void setupAds() {
        super.setupAds();
        String id = getString(R.string.reward_ad_id);
        // Loading starts here with the id from R.string.reward_ad_id; showAd checks isLoaded
        // before showing.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardAdListener(this));
        rewardedAd.loadAd(id,new AdRequest.Builder().build());
    }

    @Override
    public void openTemplate(BlendItem data) {
        // Stored before the permission check, so the chosen template is recorded even when
        // permission has to be requested first.
        selectedItem = data;

        if (PermissionUtils.hasStoragePermission(this)) {
            if (data != null) {
                CurveState state = (CurveState) data;
                int numParts = state.getOrder();
                Class<?> editorClass;
                File file;
                int templateIndex;
                // Only BorderStyle (classic) templates are gated. Grid templates always open. The
                // index counts only items with the same order, in the list the editor reads.
                if (state instanceof BorderStyle) {
                    if (!isRewardActive()) {
                        showRewardPrompt();
                        return;
                    }
                    editorClass = resolveActivityClass(102);
                    templateIndex = indexInGroup(classicItems, numParts, state);
                } else {
                    editorClass = resolveActivityClass(101);
                    // The video collage lists the grid templates after the classic ones.
                    List<BlendItem> templates = new ArrayList<>(classicItems);
                    templates.addAll(gridItems);
                    templateIndex = indexInGroup(templates, numParts, state);
                }

                // Each opening gets a new .mp4 name in the shared output directory, passed to the
                // editor as INTENT_OUT_PATH.
                file = new File(AppStorage.getInstance().getOutputDir(), ToastUtils.newFileName() + ".mp4");

                Logger.log("TemplateActivity", "outputPath:" + file.getAbsolutePath());
                Intent intent = new Intent(this, editorClass);
                intent.putExtra("INTENT_NUM_OF_PARTS", numParts);
                intent.putExtra("INTENT_TEMPLATE_INDEX", templateIndex);
                intent.putExtra("INTENT_OUT_PATH", file.getAbsolutePath());

                if(resultRequested){
                    startActivityForResult(intent, 101);
                }else {
                    startActivity(intent);
                }
            }
        } else {
            // Without storage permission only the request is made and no editor starts on this
            // call.
            PermissionUtils.requestStoragePermission(this, false);
        }
    }
}
