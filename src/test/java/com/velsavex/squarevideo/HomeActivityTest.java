/*
 * Drives the home screen under Robolectric and checks where each button, drawer item and incoming
 * share leads by reading the intents the activity starts, without starting them. Helpers build the
 * home, tap past its debounce, pick drawer items and let the drawer's slide finish. The
 * AppSingletons rule resets process-wide state so each test begins with fresh singletons. The
 * shadow queues started intents and getNextStartedActivity takes them off one at a time, so each
 * assertion reads the intent the latest tap produced.
 */
package com.velsavex.squarevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.activity2.CaptureActivity;
import app.selector.storage.AppStorage;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.navigation.NavigationView;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.view.AboutFragment;
import com.velsavex.corephoto.view.BillFragment;
import com.velsavex.videolib.GalleryActivity;
import com.velsavex.videolib.MultiPhotoSelectorActivity;
import com.velsavex.videolib.MultiPhotoVideoSelectorActivity;
import com.velsavex.videolib.ShapeEditorActivity;
import com.velsavex.videolib.SplashScreen;
import com.velsavex.videolib.SquareEditorActivity;
import com.velsavex.videolib.TemplateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * Idles the main looper after setup so work the activity posted during creation, such as
     * forwarding an incoming intent, has already run.
     */
    private static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps past the home's 500 ms debounce of the wall clock. */
    private static Intent tap(HomeActivity home, int id) throws InterruptedException {
        // Sleeping 510 ms, 10 ms past the window, makes every tap count even when taps follow back
        // to back.
        Thread.sleep(510);
        home.findViewById(id).performClick();
        // Returns null when the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private static Fragment drawerItem(HomeActivity home, int id) {
        Menu menu = ((NavigationView) home.findViewById(R.id.home_nv)).getMenu();
        // Selecting the item runs its handler, which must also close the drawer; the assert then
        // checks that the drawer really closed.
        menu.performIdentifierAction(id, 0);
        assertFalse(settle(home).isDrawerOpen(GravityCompat.START));
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Ends the drawer's slide as the host's next frames would. */
    private static DrawerLayout settle(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = home.findViewById(R.id.home_dl);
        // computeScroll advances the drawer's settling step that a real frame would call; without
        // it the drawer stays mid-slide and isDrawerOpen does not report the final state.
        drawer.computeScroll();
        // A second idle runs whatever the finished slide posted.
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private static void assertRoute(Intent started, Class<?> screen, String action, Class<?> forward) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
        // Passing null for action or forward asserts that the intent carries none.
        assertEquals(forward, started.getSerializableExtra("ACTION_FORWARD_ACTIVITY"));
    }

    @Test
    public void eachHomeButtonStartsTheScreenItsRouteNames() throws Exception {
        // The controller is kept so the test can pause and resume the home at the end.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Intent videos = tap(home, R.id.btn_video_square);
        assertRoute(videos, MultiPhotoVideoSelectorActivity.class, "ACTION_MULTIPLE_PICK_FOR_VIDEO", SquareMediaActivity.class);
        // The limit passed to the video picker is 10; the collage picker below gets 15.
        assertEquals(10, videos.getIntExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 0));

        Intent camera = tap(home, R.id.btn_home_camera);
        assertRoute(camera, SplashScreen.class, null, null);
        // The camera goes through SplashScreen, which receives the screen to open next as the
        // extra keyed SplashScreen.
        assertEquals(CaptureActivity.class, camera.getSerializableExtra("SplashScreen"));
        assertRoute(tap(home, R.id.btn_clips), GalleryActivity.class, null, null);
        Intent collage = tap(home, R.id.btn_home_collage);
        assertRoute(collage, MultiPhotoSelectorActivity.class, "ACTION_MULTIPLE_PICK_FOR_COLLAGE", null);
        assertEquals(15, collage.getIntExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 0));
        assertRoute(tap(home, R.id.btn_home_square), MultiPhotoSelectorActivity.class, "ACTION_PICK", SquareEditorActivity.class);
        assertRoute(tap(home, R.id.btn_shape_editor), MultiPhotoSelectorActivity.class, "ACTION_PICK", ShapeEditorActivity.class);
        // No sleep precedes this click, so it lands inside the debounce window.
        home.findViewById(R.id.btn_shape_editor).performClick();
        assertNull("a second tap within 500 ms is dropped", shadowOf(home).getNextStartedActivity());
        assertRoute(tap(home, R.id.btn_home_template), TemplateActivity.class, null, null);
        assertEquals("com.velsavex.videolib.RewardedVideoActivity",
                tap(home, R.id.btn_video_mixer).getComponent().getClassName());

        // Rating opens the store listing as a market URI for the app's own package.
        assertEquals("market://details?id=com.velsavex.squarevideo", tap(home, R.id.btn_home_rate).getDataString());
        // The rate tap leaves the busy indicator showing; pausing and resuming the home hides it
        // again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.busy_pb).getVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.busy_pb).getVisibility());
    }

    @Test
    public void drawerItemsShowSettingsAndAboutAndShareTheApp() throws Exception {
        HomeActivity home = home(null);
        tap(home, R.id.btn_home_drawer);
        // The drawer button's tap is judged only once the slide has settled.
        assertTrue(settle(home).isDrawerOpen(GravityCompat.START));
        assertEquals("1.0", ((TextView) home.findViewById(R.id.header_version_tv)).getText().toString());

        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawerItem(home, R.id.menu_settings);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_home_back).getVisibility());
        settings.findPreference("PREF_SEG_CAPTURE").performClick();
        // The default passed is true, so reading false proves the click stored false.
        assertFalse(PreferenceStore.peekInstance().getBoolean("PREF_SEG_CAPTURE", true));
        assertEquals("720p", settings.findPreference("PREF_OUTPUT_VIDEO_RESO").getSummary().toString());
        // Back removes the settings fragment and brings the drawer button back.
        tap(home, R.id.btn_home_back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_home_drawer).getVisibility());
        assertFalse(settings.isAdded());

        assertTrue(drawerItem(home, R.id.menu_info) instanceof AboutFragment);

        drawerItem(home, R.id.menu_share);
        // The share and feedback intents come wrapped in a chooser, so the real intent is read
        // from EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.velsavex.squarevideo"));

        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "com.google.android.gm";
        // Registering one package that answers plain-text sends lets the feedback handler aim its
        // mail at that package.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailer);
        drawerItem(home, R.id.menu_feedback);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("feedback@velsavex.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void purchaseCheckAndPlansThroughHomeLeaveTheUserUnpaid() {
        HomeActivity home = home(null);
        // Starting home writes the premium flag into the default preferences; the default of true
        // in the next read shows the stored value is false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).contains("IS_PREMIUM_USER"));
        assertFalse(PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", true));

        BillFragment bill = (BillFragment) drawerItem(home, R.id.menu_premium);
        View monthly = home.findViewById(R.id.monthly_cv);
        // Before any plans are bound, the monthly card and the premium label stay hidden.
        assertEquals(View.GONE, monthly.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.premium_tv).getVisibility());

        // Binds two fake plans; the P1M one fills the monthly card.
        bill.bindState(0, Arrays.asList(plan("P1M"), plan("P1Y")));
        assertEquals("Monthly Subscription", ((TextView) monthly.findViewById(R.id.type_tv)).getText().toString());
        assertEquals("Price:$2", ((TextView) monthly.findViewById(R.id.price_tv)).getText().toString());
        // The tap alone must not grant premium.
        monthly.findViewById(R.id.sub_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", true));
        assertEquals(View.GONE, home.findViewById(R.id.premium_tv).getVisibility());
    }

    private static SkuDetails plan(String period) {
        // The proxy answers getSubscriptionPeriod with the given period and every other call with
        // $2, which is why the price reads Price:$2.
        return (SkuDetails) Proxy.newProxyInstance(SkuDetails.class.getClassLoader(), new Class<?>[]{SkuDetails.class},
                (proxy, method, args) -> method.getName().equals("getSubscriptionPeriod") ? period : "$2");
    }

    @Test
    public void aSharedVideoOpensTheSquareEditorWithItsPaths() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // createNewFile returns false if the file is already there, so the test needs a cache
        // folder without clip.mp4.
        assertTrue(video.createNewFile());
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, send).setup().get();
        // 150 ms of looper time lets SplashScreen pass the share on to the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();
        // The home forwards the shared video to SquareMediaActivity as soon as it is set up.
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(SquareMediaActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getPath(), editor.getStringExtra("INTENT_VIDEO_PATH"));
        File out = new File(editor.getStringExtra("INTENT_OUT_PATH"));
        assertEquals(AppStorage.getInstance().getOutputDir(), out.getParentFile());
        // Only a path is handed over; the home creates no file for it.
        assertTrue(out.getName().endsWith(".mp4") && !out.exists());
        assertFalse(home.isFinishing());
        // recreate rebuilds the activity from saved state, and it must not forward the same share
        // a second time.
        assertNull("a rotation opens no second editor", shadowOf(controller.recreate().get()).getNextStartedActivity());

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_FILE", video.getPath());
        // The app's own SEND action carries the file path inside a bundle, and the output then
        // goes beside the input file instead of in the output folder.
        Intent own = new Intent("com.velsavex.squarevideo.action.SEND").putExtra("INTENT_BUNDLE", bundle);
        home = home(own);
        editor = shadowOf(home).getNextStartedActivity();
        assertEquals(video.getParentFile(), new File(editor.getStringExtra("INTENT_OUT_PATH")).getParentFile());
        assertTrue(editor.getBooleanExtra("INTENT_FROM_OTHER_APP", false));
        // A share from this action finishes the home once the editor is started.
        assertTrue(home.isFinishing());

        bundle.putString("INTENT_FILE", new File(video.getParentFile(), "gone.mp4").getPath());
        home = home(own.putExtra("INTENT_BUNDLE", bundle));
        // When the file named in the bundle is missing, no editor starts and the home stays open.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
