/*
 * Handles an exit confirmation choice that arrives as a Message whose arg1 is the dialog button.
 * Positive sends the generator's cancel intent and then finishes it, and negative leaves it open.
 */
package app.selector;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class ConfirmExitHandler extends Handler {
    final VideoGeneratorActivity generator;

    ConfirmExitHandler(VideoGeneratorActivity activity) {
        generator=activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int button = msg.arg1;
        if (button == DialogInterface.BUTTON_NEGATIVE) {
        } else if (button == DialogInterface.BUTTON_POSITIVE) {
            generator.sendCancelIntent();
            generator.finish();
        }
    }
}
