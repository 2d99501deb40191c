package com.velsavex.corephoto.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import app.core.photo.StyleIds;

import c.b.b.b.h.b_2;

import com.crashlytics.android.Crashlytics;

/**
 * This dialog reports the pressed button by sending resultMessage with arg1 set to the button
 * constant.
 */
public class MessageDialog extends b_2 {

    private boolean handled;
    private Message resultMessage;

    /**
     * The OK button has no listener here, so pressing it only dismisses the dialog.
     */
    public MessageDialog(Context context, String title, String msg, String okBtn) {
        super(context, StyleIds.AppDialogTheme);
        b(title);
        a(msg);
        b(okBtn, null);
    }

    public MessageDialog(Context context, int title, int msg, int cancelBtn, int okBtn, Message resultMessage) {
        super(context, StyleIds.AppDialogTheme);
        a(title);
        a(context.getString(msg));
        b(okBtn, (dialog, which) -> {
            // The handled flag means the Message is sent at most once, since a Message cannot be
            // sent again once delivered. handled is set only after a send succeeds.
            if (!handled) {
                try {
                    MessageDialog.this.resultMessage.arg1 = DialogInterface.BUTTON_POSITIVE;
                    MessageDialog.this.resultMessage.sendToTarget();
                    handled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
        a(cancelBtn, (dialog, which) -> {
            if (!handled) {
                try {
                    MessageDialog.this.resultMessage.arg1 = DialogInterface.BUTTON_NEGATIVE;
                    MessageDialog.this.resultMessage.sendToTarget();
                    handled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
        // The listeners read this field when a button is clicked, so assigning it after them still
        // works.
        this.resultMessage = resultMessage;
    }
}
