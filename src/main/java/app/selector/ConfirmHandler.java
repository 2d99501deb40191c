/*
 * Handles the result of a confirmation dialog for the rewarded template activity, with the pressed
 * button in arg1. The positive button calls showAd; any other button does nothing.
 */
package app.selector;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

class ConfirmHandler extends Handler {
    final RewardedTemplateActivity activity;

    ConfirmHandler(RewardedTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case Dialog.BUTTON_POSITIVE:
                activity.showAd();
                break;
            case Dialog.BUTTON_NEGATIVE:
            default:

                break;
        }
    }
}
