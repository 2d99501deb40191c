/*
 * Runs the home screen: a navigation drawer, a content fragment, and buttons that route by numeric
 * id through getActivityClass to camera, picker, editor, template and more screens. Camera ids 201
 * to 204 go through the splash screen (302), and editing ids 101 to 107 through the picker (301)
 * with the target class forwarded as an extra; 303 and 304 start directly. On first creation it
 * handles incoming intents: local paths open the editor, while URLs are downloaded to the cache by
 * DownloadImageTask and then fed back through openPath. It also starts the ad managers and
 * billing, whose listener records product details and the premium flag, and releases all of these
 * in onDestroy.
 */
package app.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ads.InterstitialAdManager;
import app.ads.nativead.NativeAdManager;
import app.photo.billing.BillingHelper;
import app.selector.storage.AppStorage;
import com.velsavex.squarevideo.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.navigation.NavigationView;
import com.velsavex.corephoto.support.AppLauncher;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.support.ShareUtils;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.AboutFragment;
import com.velsavex.corephoto.view.BillFragment;
import com.velsavex.corephoto.view.SettingsFragment;
import com.velsavex.videolib.fragment.HostFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.homeStatusBarColor));
        }
        // Launch counter kept in preferences, raised by one each time the activity is created.
        int numOfOpened = PreferenceStore.peekInstance().getInt("PREF_NUM_OF_OPENED", 0);
        PreferenceStore.peekInstance().putInt("PREF_NUM_OF_OPENED", numOfOpened + 1);
        drawerLayout = findViewById(R.id.home_dl);
        NavigationView navigationView = findViewById(R.id.home_nv);
        if (navigationView != null) {
            int screenWidth = CorePhotoApp.getScreenWidth(HomeActivity.this);
            ViewGroup.LayoutParams params = navigationView.getLayoutParams();
            // The drawer takes 80% of the screen width and its header keeps a 16:9 shape: on a
            // 1080 px screen the drawer is 864 px wide and the header 864 * 9 / 16 = 486 px tall.
            double drawerWidth = screenWidth * 0.8;
            params.width = (int) drawerWidth;
            navigationView.setLayoutParams(params);
            // The first header view is cast to RelativeLayout, so the header layout's root must be
            // one.
            RelativeLayout relativeLayout = (RelativeLayout) navigationView.getHeaderView(0);
            ViewGroup.LayoutParams headerParams = relativeLayout.getLayoutParams();
            double headerHeight = drawerWidth * 9.0 / 16.0;
            headerParams.height = (int) headerHeight;
            relativeLayout.setLayoutParams(headerParams);
            TextView versionView = relativeLayout.findViewById(R.id.header_version_tv);
            versionView.setText(ToastUtils.getPackageInfo(HomeActivity.this).versionName);
            // Routes every drawer item to onMenuItemClick.
            configureMenu(navigationView.getMenu());
        }

        Fragment homeFragment = createContentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The base content fragment replaces whatever the container holds; panels shown later by
        // showFragment are added on top of it in the same container.
        transaction.replace(R.id.content_frame, homeFragment);
        transaction.commit();
        // Incoming intents are handled before services and billing start, once: a recreated
        // activity has handled its intent already. openEditorFor may already have called finish.
        if (savedInstanceState == null) handleIncomingIntent();
        initServices();
        initBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the busy indicator that was shown before leaving for the store, social pages,
        // feedback or sharing, once the user comes back.
        hideBusy();
    }

    protected Fragment createContentFragment() {
        return new HostFragment();
    }

    private void initServices() {
        // Both ad managers are obtained here; onDestroy releases them with destroyInstance.
        InterstitialAdManager.getInstance(this);
        NativeAdManager.getInstance(this);
    }

    public void onBtnClick(View v) {
        onButtonClicked(v.getId());
    }

    public void onButtonClicked(int id) {
        // Clicks within 500 ms of the last accepted click are dropped: after one accepted at 1000
        // ms, a click at 1300 ms is ignored and one at 1600 ms goes through. lastClickTime only
        // moves on accepted clicks, and since it starts at 0 the first click always passes.
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 500) {
            return;
        }
        lastClickTime = current;
        if (id == R.id.btn_home_drawer) {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        } else if (id == R.id.btn_home_back) {
            onBackPressed();
        } else if (id == R.id.btn_home_rate) {
            showBusy();
            ShareUtils.openPlayStore(this);
        } else if (id == R.id.btn_home_instagram) {
            showBusy();
            ShareUtils.openInstagram(this);
        } else if (id == R.id.btn_follow_facebook) {
            showBusy();
            ShareUtils.openFacebook(HomeActivity.this);
        } else if (id == R.id.btn_follow_twitter) {
            showBusy();
            ShareUtils.openTwitter(HomeActivity.this);
        } else if (id == R.id.btn_home_camera) {
            // Camera targets go through the splash screen, which receives the camera class.
            openSplash(201);
        } else if (id == R.id.btn_shape_camera) {
            openSplash(204);
        } else if (id == R.id.btn_blender_camera) {
            openSplash(202);
        } else if (id == R.id.btn_collage_camera) {
            openSplash(203);
        } else if (id == R.id.btn_home_editor) {
            // Editing tools start from the picker; openPicker passes the tool's class along with
            // it.
            openPicker(101);
        } else if (id == R.id.btn_home_filters) {
            openPicker(107);
        } else if (id == R.id.btn_home_crop) {
            openPicker(106);
        } else if (id == R.id.btn_shape_editor) {
            openPicker(102);
        } else if (id == R.id.btn_home_pip) {
            openPicker(104);
        } else if (id == R.id.btn_home_square) {
            openPicker(103);
        } else if (id == R.id.btn_home_collage) {
            openCollagePicker();
        } else if (id == R.id.btn_blender_editor) {
            openBlenderEditor();
        } else if (id == R.id.btn_home_template) {
            // The template and more screens start directly, with no picker or splash step.
            startActivity(new Intent(this, getActivityClass(303)));
        } else if (id == R.id.btn_home_more) {
            startActivity(new Intent(this, getActivityClass(304)));
        }
    }

    protected void openBlenderEditor() {
        // The blender takes one or two images from the multiple picker, with class 105 passed as
        // the forward target.
        Intent intent = new Intent(this, getActivityClass(301));
        intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 2);
        intent.putExtra("ACTION_FORWARD_ACTIVITY", getActivityClass(105));
        intent.setAction("ACTION_MULTIPLE_PICK");
        startActivity(intent);
    }

    private void openCollagePicker() {
        // The collage picker takes one to fifteen images and, unlike the blender, names no forward
        // activity.
        Intent intent = new Intent(this, getActivityClass(301));
        intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 15);
        intent.setAction("ACTION_MULTIPLE_PICK_FOR_COLLAGE");
        startActivity(intent);
    }

    private void handleIncomingIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Compared with launchAction; while that field is null this branch never matches,
            // since String.equals(null) is false. The path arrives inside a nested bundle under
            // INTENT_FILE.
            if (action.equals(launchAction)) {
                Bundle bundle = intent.getBundleExtra("INTENT_BUNDLE");
                if (bundle != null) {
                    String path = bundle.getString("INTENT_FILE");
                    openEditorFor(path);
                }
            } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_EDIT.equals(action) || Intent.ACTION_VIEW.equals(action)) {
                // Shared, edited or viewed content is turned into a path, which openPath handles
                // as either a URL or a local file.
                String path = FileUtils.getPathFromIntent(HomeActivity.this, getIntent());
                openPath(path);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then pops a panel added by showFragment, and only then
        // leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // Popping a panel brings back the drawer button in place of the back button.
            setToolbarBackMode(false);
        } else {
            super.onBackPressed();
        }
    }

    protected void configureMenu(final Menu menu) {
        for (int index = 0; index < menu.size(); index++) {
            menu.getItem(index).setOnMenuItemClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log("HomeBaseActivity", "onDestroy()");
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // billingHelper stays null when initBilling failed, so the check is needed.
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        InterstitialAdManager.destroyInstance();
        NativeAdManager.destroyInstance();
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Closes the drawer before any action, so a panel or another screen does not open behind
        // it.
        drawerLayout.closeDrawers();
        if (id == R.id.menu_premium) {
            showPremium();
        } else if (id == R.id.menu_feedback) {
            showBusy();
            ShareUtils.sendFeedbackEmail(HomeActivity.this);
        } else if (id == R.id.menu_share) {
            showBusy();
            ShareUtils.shareApp(HomeActivity.this);
        } else if (id == R.id.menu_info) {
            showInfo();
        } else if (id == R.id.menu_settings) {
            showSettings();
        } else {
            // Items not matched above are handed to AppLauncher with their menu id.
            AppLauncher.launchApp(HomeActivity.this, null, item.getItemId());
        }
        // Returns false, so the click is not reported as consumed.
        return false;
    }

    /**
     * Product details from billing, or null until onSkuDetailsLoaded delivers them.
     */
    public List<SkuDetails> getPurchases() {
        return billingPurchases;
    }

    private Fragment settingsFragment;

    private void showSettings() {
        // Each panel is created once and reused; showFragment skips it while it is already added.
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        showFragment(settingsFragment);
    }

    private Fragment infoFragment;

    private void showInfo() {
        if (infoFragment == null) {
            infoFragment = new AboutFragment();
        }
        showFragment(infoFragment);
    }

    private BillFragment premiumFragment;

    private void showPremium() {
        if (premiumFragment == null) {
            premiumFragment = new BillFragment();
        }
        showFragment(premiumFragment);
    }

    private void showFragment(Fragment fragment) {
        try {
            // The isAdded check stops a second tap from adding the same instance twice. Each panel
            // goes on the back stack, which onBackPressed pops.
            if (!fragment.isAdded()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                setToolbarBackMode(true);
            }
        } catch (Exception e) {
            // A commit can throw, for example after the activity state has been saved; the panel
            // is then not shown.
            e.printStackTrace();
        }
    }

    private void openSplash(int id) {
        Class<?> activityClass = getActivityClass(id);
        Intent intent = new Intent(HomeActivity.this, getActivityClass(302));
        // The splash screen receives the real destination as the Class extra "SplashScreen".
        intent.putExtra("SplashScreen", activityClass);
        startActivity(intent);
    }

    private void openPicker(int id) {
        Class<?> activityClass = getActivityClass(id);
        Intent intent = new Intent(HomeActivity.this, getActivityClass(301));
        intent.setAction("ACTION_PICK");
        // The destination activity is passed as ACTION_FORWARD_ACTIVITY.
        intent.putExtra("ACTION_FORWARD_ACTIVITY", activityClass);
        startActivity(intent);
    }

    private void initBilling() {
        try {
            // The helper gets the application context, and the listener holds this activity only
            // weakly. If construction throws, billingHelper stays null.
            billingHelper = new BillingHelper(getApplicationContext(), new BillingListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolbarBackMode(boolean toBackMode) {
        View toolbar = findViewById(R.id.toolbar);
        if (toBackMode) {
            toolbar.findViewById(R.id.btn_home_drawer).setVisibility(View.GONE);
            toolbar.findViewById(R.id.btn_home_back).setVisibility(View.VISIBLE);
        } else {
            toolbar.findViewById(R.id.btn_home_drawer).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.btn_home_back).setVisibility(View.GONE);
        }
    }

    public void onPurchaseSelected(SkuDetails details) {
        // Needs billingHelper to exist; the purchase flow is launched with this activity.
        billingHelper.launchPurchaseFlow(this, details);
    }

    protected void openPath(String path) {
        // A null path is ignored. A valid URL is downloaded first; anything else is treated as a
        // local file path.
        if (path != null) {
            if (URLUtil.isValidUrl(path)) {
                // The progress dialog stays up until onDownloadFinished dismisses it.
                progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading), true);
                try {
                    new DownloadImageTask(this).execute(new URL(path));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                File file = new File(path);
                if (file.exists()) {
                    Class<?> editor = getActivityClass(101);
                    Intent intent = new Intent(this, editor);
                    // Opens the main editor (101) on the single file and saves to a new JPEG in
                    // the app's output directory, named by ToastUtils.newFileName().
                    intent.putExtra("INTENT_PATHS", new String[]{path});
                    intent.putExtra("INTENT_OUT_PATH", new File(AppStorage.getInstance().getOutputDir(), ToastUtils.newFileName() + ".jpg").getAbsolutePath());
                    startActivity(intent);
                } else {
                    // A missing file produces a toast with its path and opens nothing.
                    ToastUtils.showToast(this, "File not exists:" + path);
                }
            }
        }
    }

    /**
     * Downloads one image URL into the cache on a background thread. It holds the activity through
     * a weak reference, so a closed activity is not kept alive and simply gets no callback.
     */
    private static class DownloadImageTask extends AsyncTask<URL, Void, Boolean> {
        private WeakReference<HomeActivity> activityReference;

        DownloadImageTask(HomeActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(URL... urls) {
            boolean isOk = false;
            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = urls[0].openStream();
                // If the activity is gone, no file is written and the result stays false.
                if (activityReference.get() != null) {
                    // Uses a 51,200-byte buffer; each pass writes exactly the bytes read, until
                    // read returns -1 at end of stream.
                    byte[] byteChunk = new byte[5120 * 10];
                    // The cache file name is fixed, so each download overwrites the previous one.
                    File toSave = new File(activityReference.get().getCacheDir() + "/.online_temp.jpg");
                    os = new FileOutputStream(toSave);
                    int n;
                    while ((n = is.read(byteChunk, 0, byteChunk.length)) >= 0) {
                        os.write(byteChunk, 0, n);
                    }
                    os.close();
                    // True only when the whole stream was copied; any exception leaves it false.
                    isOk = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Also closed when the read or write fails; a second close does nothing.
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean isDownloadOk) {
            // Runs on the main thread; a destroyed activity gets no callback.
            if (activityReference != null && activityReference.get() != null) {
                activityReference.get().onDownloadFinished(isDownloadOk);
            }
        }
    }

    /**
     * Opens the editor on an existing file, with the same path as the output and
     * INTENT_DONE_TO_FINISH set, then finishes this activity. A null or missing path does nothing.
     */
    protected void openEditorFor(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                Class<?> editor = getActivityClass(101);
                Intent intent = new Intent(this, editor);
                intent.putExtra("INTENT_PATHS", new String[]{path});
                intent.putExtra("INTENT_OUT_PATH", file.getAbsolutePath());
                intent.putExtra("INTENT_DONE_TO_FINISH", true);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Called from DownloadImageTask. On success the cached file's path is not a URL, so openPath
     * takes its local-file branch and opens the editor on it; on failure only the dialog is
     * closed.
     */
    public void onDownloadFinished(boolean onlineDownloadOk) {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (onlineDownloadOk) {
            String outPath = new File(getCacheDir() + "/.online_temp.jpg").getAbsolutePath();
            openPath(outPath);
        }
    }

    private ProgressDialog progressDialog;
    /**
     * Time in milliseconds of the last accepted button click, used by onButtonClicked.
     */
    protected long lastClickTime;
    /**
     * Action that handleIncomingIntent checks for an editor request; this class never assigns it.
     */
    protected String launchAction;
    protected DrawerLayout drawerLayout;
    private BillingHelper billingHelper;
    private List<SkuDetails> billingPurchases;

    /**
     * Maps the numeric ids used above to activity classes; this class returns null for every id.
     */
    protected Class<?> getActivityClass(int id) {
        return null;
    }

    protected void showBusy() {
        // The busy indicator is optional in the layout; without it these calls do nothing.
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
        }
    }

    protected void hideBusy() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.GONE);
        }
    }

    /**
     * Billing callbacks for HomeActivity, held weakly so the helper does not keep the activity
     * alive; each callback does nothing once the activity is gone.
     */
    private static class BillingListener implements BillingHelper.Listener {
        private WeakReference<HomeActivity> activityReference;

        BillingListener(HomeActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {
            if (activityReference.get() != null) {
                // Stored for getPurchases and passed to the premium panel on purchase updates.
                activityReference.get().billingPurchases = skuDetailsList;
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            if (activityReference.get() != null) {
                boolean hasPurchase = false;
                // The state follows Purchase.PurchaseState: 0 unspecified, 1 purchased, 2 pending.
                // A purchased entry wins and stops the scan; pending is kept only while none is
                // purchased. States [2, 1] give 1 and premium, [2] gives 2 and no premium, and a
                // null or empty list gives 0.
                int state = 0;
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == 1) {
                            hasPurchase = true;
                            state = 1;
                            break;
                        } else if (purchase.getPurchaseState() == 2) {
                            state = 2;
                        }
                    }
                }
                // Written on every update, so a list with no purchased entry clears the premium
                // flag.
                PreferenceStore.peekInstance().putBoolean("IS_PREMIUM_USER", hasPurchase);
                BillFragment fragment = activityReference.get().premiumFragment;
                // The panel is refreshed only while it is added; otherwise the new state is not
                // delivered to it.
                if (fragment != null && fragment.isAdded()) {
                    fragment.bindState(state, activityReference.get().billingPurchases);
                }
            }
        }
    }
}
