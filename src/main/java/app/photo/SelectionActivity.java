/*
 * Runs the selection editor screen with a SelectionPresenter as presenter and controller, and
 * passes successful results from launched screens to it by request code. It does not override
 * onBackPressed, so the back key keeps EditorActivity's behavior.
 */
package app.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.activity.EditorActivity;
import app.presenter.editor.SelectionPresenter;

import com.velsavex.corephoto.support.ToastUtils;

public class SelectionActivity extends EditorActivity {

    @Override
    protected void createPresenter() {
        presenter = new SelectionPresenter(this);
        controller = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are examined; all others reach neither the presenter nor the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                {
                    String path[] = data.getStringArrayExtra("INTENT_PATHS");
                    ((SelectionPresenter) presenter).loadImages(path);
                }
                break;
                case 2001:
                case 1006:
                {
                    String path = data.getStringExtra("INTENT_OUT_PATH");
                    // Unlike the picker and result screens, edited output goes through the base
                    // presenter's onEditResult, with no cast.
                    presenter.onEditResult(path);
                }
                break;
                case 1005:
                {
                    String path[] = data.getStringArrayExtra("INTENT_PATHS");
                    // A null array or any count other than one shows a toast instead of cropping.
                    if(path == null || path.length != 1) {
                        ToastUtils.showToast(this, "Error: Uri is empty, Please email us to fix it");
                    } else {
                        ((SelectionPresenter)presenter).onImageCropped(path[0]);
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
