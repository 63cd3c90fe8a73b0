/*
 * Adapts VK auth callbacks to FeedbackListener. On success it first stores the token on the
 * provider's package-private auth so a later send is authorized, and error codes are discarded.
 */
package com.prilano.talkingkote.feedback;

import com.prilano.auth.AccessToken;
import com.prilano.auth.AuthListener;

final class VkFeedbackListener implements AuthListener {

    private VkFeedbackProvider provider;
    private FeedbackListener listener;

    VkFeedbackListener(VkFeedbackProvider provider, FeedbackListener listener) {
        this.provider = provider;
        this.listener = listener;
    }

    @Override
    public final void onError(int errorCode) {
        listener.onError();
    }

    @Override
    public final void onSuccess(AccessToken token) {
        provider.auth.setToken(token);
        listener.onSuccess();
    }

    @Override
    public final void onCancel() {
        listener.onCancelled();
    }
}
