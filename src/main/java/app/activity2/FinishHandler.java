/*
 * Finishes the host editing activity when a message carries the positive dialog button in arg1. A
 * negative button or any other value leaves the activity open.
 */
package app.activity2;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class FinishHandler extends Handler {

    final BaseVideoEditActivity editor;

    FinishHandler(BaseVideoEditActivity host) {
        super();
        editor = host;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.arg1) {
        case DialogInterface.BUTTON_POSITIVE:
            editor.finish();
            break;
        case DialogInterface.BUTTON_NEGATIVE: break;
        }

    }
}
