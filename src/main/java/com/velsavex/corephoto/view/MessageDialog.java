/*
 * Builds themed alert dialogs of two kinds: a simple one whose OK button just dismisses it, and a
 * confirm one. The confirm dialog reports which button was pressed by setting arg1 of a
 * caller-supplied Message to BUTTON_POSITIVE or BUTTON_NEGATIVE and sending it to its handler.
 */
package com.velsavex.corephoto.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.velsavex.squarevideo.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.crashlytics.android.Crashlytics;

public class MessageDialog extends MaterialAlertDialogBuilder {

    /**
     * Set after the first successful send, so the single Message is dispatched at most once, since
     * a Message cannot be sent twice.
     */
    private boolean handled;
    private Message resultMessage;

    public MessageDialog(Context context, String title, String msg, String okBtn) {
        super(context, R.style.AppDialogTheme);
        setTitle(title);
        setMessage(msg);
        // A null listener makes the button only close the dialog.
        setPositiveButton(okBtn, null);
    }

    public MessageDialog(Context context, int title, int msg, int cancelBtn, int okBtn, Message resultMessage) {
        super(context, R.style.AppDialogTheme);
        setTitle(title);
        setMessage(context.getString(msg));
        setPositiveButton(okBtn, (dialog, which) -> {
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
        setNegativeButton(cancelBtn, (dialog, which) -> {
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
        // The listeners read this field only when a button is clicked, so assigning it after they
        // are built still works.
        this.resultMessage = resultMessage;
    }
}
