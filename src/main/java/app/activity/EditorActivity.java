/*
 * Photo editor screen that needs only storage permission and builds an EditorOperation as its
 * controller. Results from other screens, the back key and the D-pad center key are routed to it:
 * results either load a path or make the presenter refresh or reload.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.velsavex.squarevideo.R;
import app.editor.ui.EditorOperation;
import app.photo.ExitHandler;

import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.MessageDialog;

public class EditorActivity extends BaseActivity {

	protected EditorOperation presenter;

	@Override
	protected void ensurePermissions() {
		PermissionUtils.requestStoragePermission(this, true);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped without reaching super; OK results with unhandled codes go to
        // BaseActivity, which handles request code 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 1001 returns one path in INTENT_OUT_PATH; code 1002 returns an array in
                // INTENT_PATHS, and only a one-element array is loaded, anything else shows the
                // error toast.
                case 1001:
                    String presentPath = data.getStringExtra("INTENT_OUT_PATH");
                    presenter.loadPath(presentPath);
                    break;

                case 1002:
                    String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                    if (paths != null && paths.length == 1) {
                        presenter.loadPath(paths[0]);
                    } else {
                        ToastUtils.showToast(this, "Error: Uri is empty, Please email us to fix it");
                    }
                    break;

                case 1004:
                    presenter.refreshFromResult();
                    break;

                case 1006:
                    presenter.reloadFromResult();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
	@SuppressLint("HandlerLeak")
	public void onBackPressed() {
		// Open fragments are popped one per press before the presenter is consulted. With a
		// presenter, back never finishes the screen here: it only shows the quit dialog when
		// confirmQuitNeeded returns true.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();// pop fragments
		} else {

			if (presenter != null) {
				if (presenter.confirmQuitNeeded()) {
					// The dialog gets a Message targeted at an ExitHandler built for this
					// activity.
					Message msg = Message.obtain(new ExitHandler(this));
					MessageDialog dialog = new MessageDialog(EditorActivity.this, R.string.title_warning,
							R.string.str_quit_without_saving, android.R.string.cancel,
							android.R.string.ok,
							msg);
					dialog.show();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// D-pad center key
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// The key is consumed only when a presenter exists; otherwise default handling
			// applies.
			if (presenter != null) {
				presenter.onCenterKeyPressed();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void createPresenter() {
		presenter = new EditorOperation(this);
		controller = presenter;
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_editor_photo);
	}

	@Override
	protected boolean hasPermissions() {
		return PermissionUtils.hasStoragePermission(this);
	}

}
