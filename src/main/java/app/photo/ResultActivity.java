/*
 * Runs the result editor screen with a ResultPresenter serving as presenter and controller.
 * Successful results from launched screens reach it by request code, and back navigation pops
 * fragments before the screen may quit.
 */
package app.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import app.activity.EditorActivity;
import app.presenter.editor.ResultPresenter;

import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.MessageDialog;

import com.velsavex.squarevideo.R;
public class ResultActivity extends EditorActivity {

    @Override
    protected void createPresenter() {
        // The same instance fills both base fields, and every ResultPresenter cast in this class
        // relies on it.
        presenter =  new ResultPresenter(this);
        controller = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored outright and never reach EditorActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 1003 hands the INTENT_PATHS array, which may be null, to loadImages.
                case 1003:
                {
                    String path[] = data.getStringArrayExtra("INTENT_PATHS");
                    ((ResultPresenter)presenter).loadImages(path);
                }
                break;
                // Codes 2001 and 1006 share one branch, reading a single INTENT_OUT_PATH string.
                case 2001:
                case 1006:
                {
                    String path = data.getStringExtra("INTENT_OUT_PATH");
                    ((ResultPresenter)presenter).onImageEdited(path);
                }
                break;
                case 1005:
                {
                    String path[] = data.getStringArrayExtra("INTENT_PATHS");
                    // Cropping must yield exactly one path; a missing or multi-entry array only
                    // raises a toast.
                    if(path == null || path.length != 1) {
                        ToastUtils.showToast(this, "Error: Uri is empty, Please email us to fix it");
                    }
                    else {
                        ((ResultPresenter) presenter).onImageCropped(path[0]);
                    }
                }
                break;
                default:
                    // Unmatched request codes that came back with RESULT_OK go to the base class.
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onBackPressed() {
        // While fragments are on the back stack, back pops one and quitting is not considered.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (presenter.canQuit()) {
            // Unsaved work asks first; the dialog's message is handled by ExitHandler, which
            // finishes only on BUTTON_POSITIVE.
            if(((ResultPresenter)presenter).isSaved()) {
                finish();
            } else {
                // The quit message targets a new ExitHandler bound to this activity and is handed
                // to MessageDialog.
                Message msg = Message.obtain(new ExitHandler(this));
                MessageDialog messageDialog = new MessageDialog(this, R.string.title_warning, R.string.str_quit_without_saving, android.R.string.cancel, android.R.string.ok, msg);
                messageDialog.show();
            }
        }
    }

}
