/*
 * Robolectric tests of how BannerAd treats the container it is given. For an ordinary user, the ad
 * view replaces whatever the container held, and it is removed once the main looper runs and no ad
 * has loaded. A premium flag in the shared preference store makes the banner leave the container
 * empty and hidden.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.squarevideo.AppSingletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    @Test
    public void bannerTakesTheContainerAndLeavesItEmptyWhenNoAdLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The placeholder child shows that the banner clears the container before adding its ad
        // view, so the count is 1 rather than 2.
        container.addView(new View(activity));

        new BannerAd(activity, container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);

        // Running the queued main-looper work lets the ad load end without an ad under the test
        // host, and the ad view is then taken out while the container stays visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void premiumUserGetsNoBannerAndAHiddenContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The flag is written before the banner is built, because the assertions follow
        // construction directly with no looper run in between.
        PreferenceStore.peekInstance().putBoolean("IS_PREMIUM_USER", true);

        new BannerAd(activity, container);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }
}
