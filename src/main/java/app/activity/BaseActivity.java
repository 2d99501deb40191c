/*
 * Base screen that sets a layout, checks permissions and only then builds the controller that gets
 * button clicks and lifecycle events. onCreate sets the layout, caches the busy overlay, then
 * builds content or asks for permissions. Subclasses supply the layout, permission check,
 * permission request and controller through the protected hooks; the defaults here do nothing and
 * report no permissions. Until a controller exists, clicks, pause, resume and memory callbacks
 * skip it, and the busy overlay also blocks clicks.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.ads.BannerAd;
import app.editor.ui.BaseEditorHelper;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until createPresenter runs, which happens only once hasPermissions returns true;
     * subclasses set it alongside their own typed reference.
     */
    protected BaseEditorHelper controller;
    private BannerAd bannerAd;
    /**
     * Time of the last accepted click in ms; rejected clicks don't update it, so clicks at 1000
     * and 1200 leave it at 1000, and a click at 1310 passes (310 >= 300).
     */
    private long lastClickTime;
    private View busyView;

	private void initContent() {
		if (hasPermissions()) {
			createPresenter();
		} else {
			ensurePermissions();
		}
	}

    public void hideBusyLayer() {
		// Posted to the UI thread so any thread may call it; with no overlay in the layout this
		// and showBusyLayer do nothing.
		runOnUiThread(() -> {
			if (busyView != null && busyView.getVisibility() == View.VISIBLE) {
				busyView.setVisibility(View.GONE);
			}
		});
	}

    public void showBusyLayer() {
		runOnUiThread(() -> {
			if (busyView != null && busyView.getVisibility() == View.GONE) {
				busyView.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void createPresenter() {
    }

    protected void ensurePermissions() {
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are looked at here: a child started with request code 1 that returns
		// INTENT_DONE_TO_FINISH closes this screen too and passes the flag up, so a chain of
		// screens unwinds. OK results with other codes don't reach super.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (data != null) {
					if (data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
						Intent intent = new Intent();
						intent.putExtra("INTENT_DONE_TO_FINISH", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    public void onBtnClick(View v) {
		long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastClickTime;
		// ignore clicks that follow too quickly
		if (timeDelta < 300) {
			return;
		}
		lastClickTime = currentTime;
        View busyView = findViewById(R.id.busy_pb);
        if (busyView.getVisibility() == View.VISIBLE) {
			Logger.log("BaseEditorAndCameraActivity", "Busy layer showing: return");
			return;
		}
		// Without the permissions no presenter was made, and the click is dropped.
		if (controller == null) {
			return;
		}
		controller.onButtonClick(v.getId());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before busy_pb is looked up, or busyView stays null and the busy
		// layer methods do nothing.
		setContentLayout();
		busyView = findViewById(R.id.busy_pb);
		initContent();
	}

	@Override
	protected void onDestroy() {
        if (findViewById(R.id.adv_ll) != null) {
            ((ViewGroup) findViewById(R.id.adv_ll)).removeAllViews();
        }
        if (bannerAd != null) {
			bannerAd.destroy();
			bannerAd = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (this.controller != null) {
			this.controller.onPause();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Content is built only when the hook now reports the needed permissions; after a denial
		// the controller stays null.
		if (hasPermissions()) {
			initContent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (controller != null) {
			controller.onResume();
		}
	}

	@Override
	public void onTrimMemory(int level) {
        super.onTrimMemory(level);
		Logger.log("BaseEditorAndCameraActivity", "onTrimMemory() level:" + level);
        if (controller != null) {
			controller.setStage(level);
		}

	}

    /**
     * Puts view over the screen's content, unless it is already shown.
     */
    public void attachView(View view) {
        // addView throws for a view that already has a parent, so repeat calls are ignored.
        if (view.getParent() == null) {
            ((ViewGroup) findViewById(R.id.root_rl)).addView(view);
        }
    }

    /**
     * The busy layer laid over the content.
     */
    public View getBusyView() {
        return busyView;
    }

    public void loadBannerAd() {
        createBannerAd();
    }

	protected void createBannerAd() {
        bannerAd = new BannerAd(this, R.id.adv_ll);
	}

	protected boolean hasPermissions() {
		return false;
	}

	protected void setContentLayout() {
	}
}
