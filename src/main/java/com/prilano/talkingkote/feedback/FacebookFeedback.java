/*
 * Posts feedback to the user's Facebook wall through a small state machine. start authorizes the
 * session, moving IDLE to AUTH. The login callbacks then move to SENDING_FEED, ERROR or CANCEL and
 * notify the FeedbackListener. send posts the stored message and ends in FINISHED or ERROR.
 * changeState allows only forward steps, while ERROR and CANCEL can be entered from any state, so
 * one instance serves a single login and post.
 */
package com.prilano.talkingkote.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.prilano.talkingkote.R;
import com.prilano.log.AppInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedback implements Facebook.DialogListener, FeedbackProvider {
    private static final String TAG = FacebookFeedback.class.getSimpleName();

    private static String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access", "video_upload" };

    private final Facebook session;
    private final String appId;
    private Activity activity;
    private FeedbackListener listener;

    private String message;
    private FeedbackState state;

    public FacebookFeedback(Activity activity) {
        state = FeedbackState.IDLE;
        // Debuggable builds use the test app id resource, others the release one.
        this.appId = activity.getString(new AppInfo(activity).isDebuggable() ?
            R.string.test_facebook_app_id : R.string.facebook_app_id);
        session = new Facebook(appId);
        this.activity = activity;
        message = null;
    }

    private void advance() {
        // Only IDLE and SENDING_FEED have work; calling start or send in any other state, such as
        // a second start, throws IllegalArgumentException.
        switch (state) {
        case IDLE:
            // The state changes before authorize so that the login callbacks, which need AUTH to
            // move to SENDING_FEED, see a valid transition.
            changeState(FeedbackState.AUTH);
            session.authorize(activity, PERMISSIONS, this);
            break;
        case SENDING_FEED:
            final Bundle bundle = new Bundle();
            bundle.putString("message", message);
            final String talkingKoteUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName()
                + "&referrer=utm_source%3Dfacebook%26utm_medium%3Dfacebook%26utm_campaign%3Dreview";
            bundle.putString("link", talkingKoteUrl);
            bundle.putString("picture", "http://sphotos-d.ak.fbcdn.net/hphotos-ak-ash4/314163_270612249707909_1536082658_n.jpg");
            final String response;
            try {
                // The request is a blocking network call, which is why send is driven from
                // FeedbackPostTask's background thread.
                response = session.request("me/feed", bundle, "POST");
            } catch (IOException ex) {
                changeState(FeedbackState.ERROR);
                // A network failure and an empty body both end in ERROR and leave the switch
                // before the logout below runs.
                break;
            }
            if (TextUtils.isEmpty(response)) {
                changeState(FeedbackState.ERROR);
                break;
            }
            boolean success = isSuccessResponse(response);
            if (success) {
                changeState(FeedbackState.FINISHED);
            } else {
                changeState(FeedbackState.ERROR);
            }
            // Logout runs only after a non-empty response, whether the post succeeded or not, and
            // its own failure is ignored.
            try {
                session.logout(activity);
            } catch (IOException ex) {
                // ignored
            }
            break;
        default:
            throw new IllegalArgumentException("unexpected state=" + state);
        }
    }

    /**
     * For example {"id":"1_2"} passes, while {"error":{}} fails, and plain text fails because it
     * is not a JSON object.
     */
    private static boolean isSuccessResponse(String response) {
        // an unparsable response, an error_code/error_msg pair or an error object means failure
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error_code") && jsonObject.has("error_msg")) {
                return false;
            }
        } catch (JSONException ignored) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                return false;
            }
        } catch (JSONException ignored) {
            return false;
        }

        return true;
    }

    // login failed
    @Override
    public final void onFacebookError(FacebookError e) {
        changeState(FeedbackState.ERROR);
        if (listener != null) {
            listener.onError();
        }
    }

    // login completed
    @Override
    public final void onComplete(Bundle values) {
        // The token from the login result is stored on the session before SENDING_FEED, so the
        // later post is authorized.
        String accessToken = values.getString("access_token");
        session.setAccessToken(accessToken);
        changeState(FeedbackState.SENDING_FEED);
        // The listener is null-checked because release clears it; with a listener set, onSuccess
        // is where the controller starts posting.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    // login dialog failed
    @Override
    public final void onError(DialogError e) {
        changeState(FeedbackState.ERROR);
        if (listener != null) {
            listener.onError();
        }
    }

    // login cancelled
    @Override
    public final void onCancel() {
        changeState(FeedbackState.CANCEL);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * Accepts AUTH only from IDLE, SENDING_FEED only from AUTH and FINISHED only from
     * SENDING_FEED; ERROR and CANCEL are accepted from anywhere, and IDLE never.
     */
    private void changeState(FeedbackState newState) {
        boolean valid;
        switch (newState) {
        case AUTH:
            valid = (state == FeedbackState.IDLE);
            break;
        case SENDING_FEED:
            valid = (state == FeedbackState.AUTH);
            break;
        case FINISHED:
            valid = (state == FeedbackState.SENDING_FEED);
            break;
        case ERROR:
            valid = true;
            break;
        case CANCEL:
            valid = true;
            break;
        default:
            throw new IllegalArgumentException("invalid transition from " + state + " to " + newState);
        }
        if (!valid) {
            throw new IllegalArgumentException("invalid transition from " + state + " to " + newState);
        }
        state = newState;
    }

    @Override
    public final void start(Activity activity, FeedbackListener listener) {
        this.activity = activity;
        this.listener = listener;
        advance();
    }

    @Override
    public final boolean send(String message) {
        this.message = message;
        advance();
        // True for FINISHED and false for ERROR; the post result is only known after advance
        // returns.
        return state != FeedbackState.ERROR;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.facebok_feedback_title);
    }

    @Override
    public final void release() {
        // Only drops the listener, so later login callbacks notify nobody.
        listener = null;
    }
}
