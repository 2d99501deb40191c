package app.photo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the quit dialog's message for an editor screen.
 */
public class ExitHandler extends Handler {
    final Activity activity;

    public ExitHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message response) {
        // Only BUTTON_POSITIVE in arg1 finishes the activity; any other value leaves it open.
        if (response.arg1 == DialogInterface.BUTTON_POSITIVE) {
            activity.finish();
        }
    }
}
