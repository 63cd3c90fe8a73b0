/*
 * Handles the form's close button by telling the form listener the entry was cancelled, then
 * dismissing the dialog it was built with.
 */
package com.prilano.talkingkote.feedback;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private FeedbackFormListener listener;
    private Dialog dialog;

    CancelClickListener(FeedbackFormListener feedbackFormListener,
                        Dialog dialog) {
        this.listener = feedbackFormListener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        listener.onCancel();
        dialog.dismiss();
    }
}
