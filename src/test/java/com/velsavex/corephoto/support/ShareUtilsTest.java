/*
 * ShareUtils.showRatingOrShare inflates the ViewStub it is given into either a rating bar or a
 * share line. Which one it shows depends on a count kept in PreferenceStore. A 5-star rating
 * confirmed in the dialog raises the count to 1 and opens the store page, after which the next
 * call shows the share line. A 2-star rating cancelled in the dialog leaves the count at 0 and the
 * bar still visible.
 */
package com.velsavex.corephoto.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * Each call gets a fresh stub in a new content view, because a ViewStub inflates only once and
     * removes itself from its parent.
     */
    private static ViewStub addStub(AppCompatActivity activity) {
        FrameLayout root = new FrameLayout(activity);
        ViewStub stub = new ViewStub(activity);
        root.addView(stub);
        activity.setContentView(root);
        return stub;
    }

    @Test
    public void firstRatingAsksForStarsThenTheShareLineTakesItsPlace() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareUtils.showRatingOrShare(activity, addStub(activity));
        RatingBar ratingBar = activity.findViewById(R.id.rating_rb);
        assertNull(activity.findViewById(R.id.btn_share));

        // Calling the listener directly with fromUser set to true stands for the user tapping the
        // stars.
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 5f, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread tasks so that the count is saved and the store intent is started
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceStore.peekInstance().getInt("", 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent targets the app's own listing by its package name.
        assertEquals("market://details?id=com.velsavex.squarevideo", store.getDataString());

        // With the count now at 1, a new stub gets the share line and no rating bar.
        ShareUtils.showRatingOrShare(activity, addStub(activity));
        assertNotNull(activity.findViewById(R.id.btn_share));
        assertNull(activity.findViewById(R.id.rating_rb));
    }

    @Test
    public void lowRatingAsksForFeedbackAndCancelKeepsTheCount() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareUtils.showRatingOrShare(activity, addStub(activity));
        RatingBar ratingBar = activity.findViewById(R.id.rating_rb);
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 2f, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling writes nothing, so the count stays at its default of 0.
        assertEquals(0, PreferenceStore.peekInstance().getInt("", 0));
        assertEquals(View.VISIBLE, ratingBar.getVisibility());
    }
}
