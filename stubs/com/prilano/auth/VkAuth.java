// Stand-in for the VK sign-in and API client. Sign-in is not rebuilt: nobody is signed in unless a
// test calls signIn, and authorize then hands out that account's token. wall.post with a valid
// token is kept here and answered with the id given to it.
package com.prilano.auth;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class VkAuth {

    private static String signedInToken;
    private static final List<Bundle> posts = new ArrayList<Bundle>();

    private final String appId;
    private AccessToken token;

    public VkAuth(String appId) {
        this.appId = appId;
    }

    /** Test hook: signs an account in, so the next authorize succeeds with this token. */
    public static synchronized void signIn(String token) {
        signedInToken = token;
    }

    /** The wall posts accepted so far, each with its "post_id". */
    public static synchronized List<Bundle> getPosts() {
        return new ArrayList<Bundle>(posts);
    }

    public void authorize(Activity activity, AuthListener listener) {
        String current;
        synchronized (VkAuth.class) {
            current = signedInToken;
        }
        if (current == null) {
            listener.onCancel();
        } else {
            listener.onSuccess(new AccessToken(current));
        }
    }

    public void setToken(AccessToken token) {
        this.token = token;
    }

    public String callApi(String method, Bundle params) throws AuthException {
        synchronized (VkAuth.class) {
            if (token == null || !token.getValue().equals(signedInToken)) {
                throw new AuthException("not authorized");
            }
            if (!"wall.post".equals(method)) {
                return "{\"error\":{\"error_code\":3,\"error_msg\":\"Unknown method passed\"}}";
            }
            Bundle post = new Bundle(params);
            int id = posts.size() + 1;
            post.putInt("post_id", id);
            posts.add(post);
            return "{\"response\":{\"post_id\":" + id + "}}";
        }
    }

    public void logout() {
        token = null;
    }
}
