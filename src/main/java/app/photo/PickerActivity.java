/*
 * Runs a picker editor screen that installs a PickerPresenter. It forwards successful results from
 * the screens it launched to that presenter by request code, and asks before quitting with unsaved
 * work.
 */
package app.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.activity.EditorActivity;
import app.presenter.editor.PickerPresenter;

import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.MessageDialog;

import com.velsavex.squarevideo.R;
public class PickerActivity extends EditorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createPresenter() {
        // One object fills both base fields, and the PickerPresenter casts below depend on this
        // assignment.
        presenter =  new PickerPresenter(this);
        controller = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped here, even for request codes the superclass
        // would otherwise handle.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The paths array is passed on as is, including null when the extra is missing.
                case 1003:
                {
                    String path[] = data.getStringArrayExtra("INTENT_PATHS");
                    ((PickerPresenter)presenter).loadImages(path);
                }
                break;
                // Both codes return one output path under INTENT_OUT_PATH.
                case 2001:
                case 1006:
                {
                    String path = data.getStringExtra("INTENT_OUT_PATH");
                    ((PickerPresenter)presenter).onImageEdited(path);
                }
                break;
                case 1005:
                {
                    String path[] = data.getStringArrayExtra("INTENT_PATHS");
                    // Exactly one path is required: a null array or, say, two paths shows a toast
                    // and leaves the presenter untouched.
                    if(path == null || path.length != 1) {
                        ToastUtils.showToast(this, "Error: Uri is empty, Please email us to fix it");
                    } else {
                        ((PickerPresenter) presenter).onImageCropped(path[0]);
                    }
                }
                break;
                default:
                    // Other successful results fall through to EditorActivity.
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onBackPressed() {
        // While fragments are on the back stack, back only pops one and never reaches the quit checks.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (presenter.canQuit()) {
            // A saved state finishes at once; otherwise a confirmation dialog decides, with its
            // message handled by ExitHandler.
            if(((PickerPresenter)presenter).isSaved()) {
                finish();
            } else {
                // Message.obtain binds the message to a fresh ExitHandler, and the dialog receives
                // it along with the cancel and OK labels.
                Message msg = Message.obtain(new ExitHandler(this));
                MessageDialog messageDialog = new MessageDialog(this, R.string.title_warning, R.string.str_quit_without_saving, android.R.string.cancel, android.R.string.ok, msg);
                messageDialog.show();
            }
        }
    }
}
