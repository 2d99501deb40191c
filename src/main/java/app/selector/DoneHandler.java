/*
 * Handles a "done" choice that arrives as a Message whose arg1 is the dialog button. Positive
 * sends the cancel intent, sets RESULT_OK with INTENT_DONE_TO_FINISH true, and finishes the
 * generator activity. Negative changes nothing.
 */
package app.selector;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class DoneHandler extends Handler {
    final VideoGeneratorActivity generator;

    DoneHandler(VideoGeneratorActivity activity){
        super();
        generator=activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int button = msg.arg1;
        if (button == DialogInterface.BUTTON_NEGATIVE) {
        } else if (button == DialogInterface.BUTTON_POSITIVE) {
            generator.sendCancelIntent();
            Intent intent = new Intent();
            intent.putExtra("INTENT_DONE_TO_FINISH", true);
            generator.setResult(Activity.RESULT_OK, intent);
            generator.finish();
        }
    }
}
