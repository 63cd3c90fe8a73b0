/*
 * Posts feedback to the user's VK wall using a VkAuth session: start authorizes and reports
 * through VkFeedbackListener, send calls wall.post, and release logs out.
 */
package com.prilano.talkingkote.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.prilano.auth.AuthException;
import com.prilano.auth.VkAuth;
import com.prilano.talkingkote.R;

public final class VkFeedbackProvider implements FeedbackProvider {
    private final String appPackageName;
    VkAuth auth = new VkAuth("YOUR_VK_APP_ID");

    public VkFeedbackProvider(String packageName) {
        this.appPackageName = packageName;
    }

    @Override
    public final void start(Activity activity, FeedbackListener listener) {
        auth.authorize(activity, new VkFeedbackListener(this, listener));
    }

    @Override
    public final boolean send(String text) {
        Bundle bundle = new Bundle();
        // The attachments value is a comma-separated pair of a photo reference and this app's
        // store link with a referrer.
        bundle.putString("attachments", "photo-43460617_290285616," + "https://play.google.com/store/apps/details?id="
                + appPackageName + "&referrer=utm_source%3Dvkontakte%26utm_medium%3Dvkontakte%26utm_campaign%3Dreview");

        bundle.putString("message", text);
        try {
            String result = auth.callApi("wall.post", bundle);
            // Success means the reply text contains response anywhere; an AuthException is printed
            // and gives false.
            boolean success = result.contains("response");
            return success;
        } catch (AuthException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.vkontakte_feedback_title);
    }

    @Override
    public final void release() {
        // Logging out ends the session after each request, since the controller always calls
        // release through reset.
        auth.logout();
    }
}
