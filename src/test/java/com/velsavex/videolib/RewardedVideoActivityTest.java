/*
 * Exercises the template chooser. A grid tile opens the video collage editor with a part count, a
 * template index and an mp4 output path, while the locked classic tile at position 2 asks first.
 * The editor is then built from the forwarded intent to check that its cells fall in the same
 * regions as the tapped template. The rewarded-ad listener, reached by reflection, is driven by
 * hand to show which callback unlocks the tile and that a watch time 25 hours old locks it again.
 */
package com.velsavex.videolib;

import static com.velsavex.squarevideo.MediaStoreHost.views;
import static com.velsavex.squarevideo.MediaStoreHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.blend.item.BlendItem;
import app.curve.CurveState;
import app.curve.impl.BorderStyle;
import app.selector.storage.AppStorage;
import app.selector.util.BorderStyleFactory;
import app.split.layout.SplitLayout;
import app.video.trim.AssetPickerFragment;

/**
 * The fixed 640x360 dp screen keeps the layout of the pages the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class RewardedVideoActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    private RewardedVideoActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(RewardedVideoActivity.class).setup().get();
        // Write access is granted before the screen is created; the tests start only once
        // getItemsPerPage reports more than zero.
        waitFor(() -> activity.getItemsPerPage() > 0);
    }

    /** Taps the tile at position of the first page of the pager and gives the started intent, if any. */
    private Intent tap(int pagerId, int position) {
        waitFor(() -> true);
        View pager = activity.findViewById(pagerId);
        // Only the first GridView found is used, so positions must lie on the first page.
        GridView page = (GridView) views(pager, v -> v instanceof GridView).get(0);
        page.performItemClick(page.getChildAt(position), position, position);
        waitFor(() -> true);
        // Gives null when the tap started nothing, which assertAsks relies on for the locked tile.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertEditor(Intent intent, int parts, int index) {
        assertEquals(SecondaryRouterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(parts, intent.getIntExtra("INTENT_NUM_OF_PARTS", -1));
        assertEquals(index, intent.getIntExtra("INTENT_TEMPLATE_INDEX", -1));
        File out = new File(intent.getStringExtra("INTENT_OUT_PATH"));
        assertEquals(AppStorage.getInstance().getOutputDir(), out.getParentFile());
        assertTrue(out.getName().endsWith(".mp4"));
    }

    /** Taps a locked classic tile: no editor starts, the prompt shows. */
    private AlertDialog assertAsks() {
        assertNull(tap(R.id.layout_classic_vp, 2));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return (AlertDialog) prompt;
    }

    @Test
    public void gridTemplatesOpenTheVideoCollageLaidOutAsTheirThumbnailsShow() {
        // ThreeRegionLayoutA, then FiveRegionLayoutC, each after the classic templates of its count
        int[][] tiles = {{0, 3, 2}, {4, 5, 4}};
        // Kept after the loop so the last editor intent can receive the done result that finishes
        // the chooser.
        Intent editor = null;
        for (int[] tile : tiles) {
            SplitLayout template = (SplitLayout) activity.getGridItems().get(tile[0]);
            editor = tap(R.id.layout_grid_vp, tile[0]);
            assertEditor(editor, tile[1], tile[2]);
            SecondaryRouterActivity collage = Robolectric.buildActivity(SecondaryRouterActivity.class, editor).setup().get();
            AssetPickerFragment picker = ReflectionHelpers.getField(collage, "assetPickerFragment");
            int layoutIndex = ReflectionHelpers.callInstanceMethod(collage, "getLayoutIndex");
            // the layout the editor shows, and the one its export draws
            for (BlendItem layout : new BlendItem[]{picker.getSelectedAsset(), BorderStyleFactory.create(layoutIndex, 0, 0)}) {
                ((BorderStyle) layout).setDimensions(100, 100);
                // After sizing to 100x100, the normalized centre of cell i must fall in region i
                // of the tapped SplitLayout, for both the picker's layout and the factory's.
                for (int i = 0; i < tile[1]; i++) {
                    RectF cell = ((BorderStyle) layout).getNormalizedBounds(i);
                    assertEquals(i, template.regionAt(cell.centerX(), cell.centerY()));
                }
            }
        }
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("INTENT_DONE_TO_FINISH", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedClassicTemplateAsksAndOkWithNoAdLoadedUnlocksIt() {
        // Cancelling the prompt leaves the tile reporting isFilled, so it stays locked.
        assertAsks().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertTrue(((CurveState) activity.getClassicItems().get(2)).isFilled());
        // Accepting with no ad loaded unlocks the tile: the next tap opens the editor with 2 parts
        // as template 1.
        assertAsks().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEditor(tap(R.id.layout_classic_vp, 2), 2, 1);
    }

    @Test
    public void onlyTheAdsRewardUnlocksAndItLastsADay() {
        // The listener is read from a private field of the rewardedAd object, so the callbacks
        // below reach the screen without any ad being loaded.
        RewardedVideoAdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "rewardedAd"), "listener");
        assertAsks().dismiss();
        // Opening, starting, completing and closing the ad unlock nothing; the prompt still shows
        // afterwards.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoAdClosed();
        assertAsks().dismiss();

        // Only onRewarded unlocks; a null reward is enough for it.
        listener.onRewarded(null);
        assertEditor(tap(R.id.layout_classic_vp, 2), 2, 1);

        // 25 * 60 * 60 * 1000 = 90,000,000 ms, a watch 25 hours old, which must lock the tile
        // again.
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong("LAST_WATCH_TIME", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).apply();
        assertAsks();
    }
}
