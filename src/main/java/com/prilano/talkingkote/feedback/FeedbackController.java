/*
 * Drives one feedback request from the chosen target to a stored status. For the market target it
 * opens the store page directly. For Facebook and VK it shows a form whose buttons call back here,
 * keeps the entered text in a field and starts the provider's login. On login success it hands
 * that text to FeedbackPostTask, which reads the package-private fields and saves the status.
 * Every path ends in reset, which clears the provider, activity and statistics.
 */
package com.prilano.talkingkote.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.dialogs.FullscreenDialog;
import com.prilano.talkingkote.statistics.StatisticsManager;

public class FeedbackController implements FeedbackListener, FeedbackFormListener {
    private static final String TAG = FeedbackController.class.getSimpleName();

    FeedbackProvider provider;

    Activity activity;
    private String text;
    FeedbackStorage storage;
    String statusKey;
    FeedbackTarget target;
    StatisticsManager statistics;

    public FeedbackController(Activity activity, StatisticsManager statistics) {
        this.activity = activity;
        this.storage = new FeedbackStorage(activity.getApplicationContext());
        this.statistics = statistics;
    }

    public final void start(String statusKey, FeedbackTarget target) {
        switch (target) {
        case FACEBOOK:
            provider = new FacebookFeedback(activity);
            break;
        case VK:
            provider = new VkFeedbackProvider(activity.getPackageName());
            break;
        case MARKET:
            String url = String.format("market://details?id=%s", activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Status and statistics are recorded only when startActivity returns; if no app can
            // open the market link, the request is silently dropped.
            try {
                activity.startActivity(intent);
                storage.saveStatus(statusKey, FeedbackTarget.MARKET.getValue());
                statistics.buyAnimationSuccess(FeedbackTarget.MARKET.getValue());
            } catch (ActivityNotFoundException ex) {
                // no activity can open the market link
            }
            break;
        }

        // Only these two targets set provider above, so only they reach getTitle and the form.
        if (target == FeedbackTarget.FACEBOOK || target == FeedbackTarget.VK) {
            this.statusKey = statusKey;
            this.target = target;
            // show dialog
            String title = provider.getTitle(activity);
            Dialog dialog = new FullscreenDialog(activity);
            dialog.setContentView(R.layout.feedback_form);
            ((TextView) dialog.findViewById(R.id.feedback_title)).setText(title);
            EditText input = (EditText) dialog.findViewById(R.id.feedback_content);
            Button sendButton = (Button) dialog.findViewById(R.id.btn_feedback_send);
            ((ImageButton) dialog.findViewById(R.id.close_button)).setOnClickListener(new CancelClickListener(this, dialog));
            // Send routes the text to onTextEntered and close routes to onCancel, both through
            // FeedbackFormListener.
            sendButton.setOnClickListener(new SendClickListener(this, input, dialog));
            dialog.show();
        }
    }

    @Override
    public final void onSuccess() {
        // Posting runs in an AsyncTask because send makes a network call; the text comes from
        // onTextEntered, which always precedes the login.
        new FeedbackPostTask(this).execute(new String[] { this.text });
    }

    @Override
    public final void onCancelled() {
        reset();
    }

    @Override
    public final void onError() {
        if (activity != null) {
            // Scans all networks and shows the no-internet toast only when none is connected or
            // connecting; with a connection, the error passes without a message.
            final ConnectivityManager service = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            if (service != null) {
                loop: {
                    final NetworkInfo[] networkInfo = service.getAllNetworkInfo();
                    if (networkInfo != null) {
                        for (NetworkInfo info : networkInfo) {
                            if (info != null && info.isConnectedOrConnecting()) {
                                isConnected = true;
                                break loop;
                            }
                        }
                    }
                }
            }
            if (!isConnected) {
                Toast.makeText(activity, R.string.internet_error_message, Toast.LENGTH_LONG).show();
            }
        }
        reset();
    }

    final void reset() {
        // Releasing lets the provider drop its listener or log out before the references are
        // cleared; reset relies on provider still being set.
        provider.release();
        provider = null;
        activity = null;
        statistics = null;
    }

    @Override
    public final void onTextEntered(String text) {
        this.text = text;
        // The text is saved before start because the provider's success callback leads to
        // onSuccess, which posts this field.
        provider.start(activity, this);
    }

    @Override
    public final void onCancel() {
        reset();
    }
}
