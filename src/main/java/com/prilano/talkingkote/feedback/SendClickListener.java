/*
 * Handles the form's send button: it reads the current input text, even when empty, and passes it
 * to the form listener, which begins the provider's login. It then dismisses the dialog.
 */
package com.prilano.talkingkote.feedback;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class SendClickListener implements View.OnClickListener {

    private FeedbackFormListener listener;
    private EditText input;
    private Dialog dialog;

    SendClickListener(FeedbackFormListener feedbackFormListener,
                      EditText input, Dialog dialog) {
        this.listener = feedbackFormListener;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String text = input.getText().toString();
        listener.onTextEntered(text);
        dialog.dismiss();
    }
}
