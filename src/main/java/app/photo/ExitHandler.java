package app.photo;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the quit dialog's message for ResultActivity.
 */
class ExitHandler extends Handler {
    final ResultActivity activity;

    ExitHandler(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message response) {
        // Only arg1 == -1 finishes the activity; any other value leaves it open.
        if (response.arg1 == -1) {
            activity.finish();
        }
    }
}
