// Stand-in for the Facebook SDK session. Sign-in is not rebuilt:
// nobody is signed in unless a test calls signIn, and then authorize hands out that account's token.
// Posts made with a valid token are kept here and answered with the id given to them.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {

    /** Listener of the login dialog. */
    public interface DialogListener {
        /** Login completed; values hold "access_token". */
        void onComplete(Bundle values);

        /** The SDK reported an error. */
        void onFacebookError(FacebookError e);

        /** The login dialog failed. */
        void onError(DialogError e);

        /** Login cancelled. */
        void onCancel();
    }

    private static String signedInToken;
    private static final List<Bundle> posts = new ArrayList<Bundle>();

    private final String appId;
    private String accessToken;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Test hook: signs an account in, so the next login succeeds with this token. */
    public static synchronized void signIn(String token) {
        signedInToken = token;
    }

    /** The posts accepted so far, each with its "graphPath" and "id". */
    public static synchronized List<Bundle> getPosts() {
        return new ArrayList<Bundle>(posts);
    }

    /** Login: reports cancel when nobody is signed in. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Answers at once, on the calling thread, and never shows a dialog or uses the activity or
        // permissions, unlike the SDK, which reports after a login dialog.
        String token;
        synchronized (Facebook.class) {
            token = signedInToken;
        }
        if (token == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", token);
        listener.onComplete(values);
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Graph request; a post with a valid token is stored and answered with its id. */
    public String request(String graphPath, Bundle params, String method) throws IOException {
        synchronized (Facebook.class) {
            if (accessToken == null || !accessToken.equals(signedInToken)) {
                return "{\"error\":{\"message\":\"invalid access token\",\"type\":\"OAuthException\"}}";
            }
            Bundle post = new Bundle(params);
            String id = appId + "_" + (posts.size() + 1);
            post.putString("graphPath", graphPath);
            post.putString("method", method);
            post.putString("id", id);
            posts.add(post);
            return "{\"id\":\"" + id + "\"}";
        }
    }

    /** Logout. */
    public String logout(Context context) throws IOException {
        accessToken = null;
        return "true";
    }
}
