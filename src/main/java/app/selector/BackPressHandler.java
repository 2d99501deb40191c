/*
 * Handles a dialog button choice that arrives as a Message whose arg1 is the button. Positive
 * calls the generator activity's onBackPressed, and negative does nothing.
 */
package app.selector;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class BackPressHandler extends Handler {

    final VideoGeneratorActivity generator;

    BackPressHandler(VideoGeneratorActivity activity) {
        generator=activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int button = msg.arg1;
        if (button == DialogInterface.BUTTON_NEGATIVE) {
        } else if (button == DialogInterface.BUTTON_POSITIVE) {
            generator.onBackPressed();
        }
    }
}
