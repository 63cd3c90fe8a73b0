/*
 * Posts the entered text through the controller's provider off the UI thread, showing a
 * non-cancelable progress dialog meanwhile. It then records the status and statistics on success
 * or toasts an error, and resets the controller in every case.
 */
package com.prilano.talkingkote.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.dialogs.FullscreenDialog;

final class FeedbackPostTask extends AsyncTask {
    private FeedbackController controller;
    private Dialog progressDialog;

    FeedbackPostTask(FeedbackController controller) {
        this.controller = controller;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The single parameter is the String array built in FeedbackController.onSuccess.
        final String text = ((String[]) params)[0];
        return controller.provider.send(text);
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean success = (Boolean) result;
        progressDialog.dismiss();
        // A missing status key or target is treated like a failed post, so nothing is saved unless
        // both are set.
        if (!success || controller.statusKey == null || controller.target == null) {
            Toast.makeText(controller.activity, controller.activity.getString(R.string.feedback_post_error), Toast.LENGTH_LONG)
                .show();
        } else {
            controller.storage.saveStatus(controller.statusKey, controller.target.getValue());
            controller.statistics.buyAnimationSuccess(controller.target.getValue());
        }
        // onPostExecute runs after onPreExecute has set progressDialog, and reset comes last
        // because it nulls the activity used by the toast.
        controller.reset();
    }

    @Override
    protected final void onPreExecute() {
        Activity activity = controller.activity;
        String message = controller.activity.getString(R.string.feedback_please_wait);
        Dialog dialog = new FullscreenDialog(activity);
        dialog.setContentView(R.layout.dialog_indeterminate_progress);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        ((ImageButton) dialog.findViewById(R.id.close_button)).setVisibility(View.INVISIBLE);
        dialog.setCancelable(false);
        this.progressDialog = dialog;
        this.progressDialog.show();
    }
}
