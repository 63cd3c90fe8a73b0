// Stand-in for the Facebook SDK session (obfuscated name the app uses). Sign-in is not rebuilt:
// nobody is signed in unless a test calls signIn, and then login hands out that account's token.
// Posts made with a valid token are kept here and answered with the id given to them.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class e {

    private static String signedInToken;
    private static final List<Bundle> posts = new ArrayList<Bundle>();

    private final String appId;
    private String accessToken;

    public e(String appId) {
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
    public void a(Activity activity, String[] permissions, g listener) {
        String token;
        synchronized (e.class) {
            token = signedInToken;
        }
        if (token == null) {
            listener.a();
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", token);
        listener.a(values);
    }

    public void a(String token) {
        accessToken = token;
    }

    public String b() {
        return accessToken;
    }

    /** Graph request; a post with a valid token is stored and answered with its id. */
    public String a(String graphPath, Bundle params, String method) throws IOException {
        synchronized (e.class) {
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
    public String a(Context context) throws IOException {
        accessToken = null;
        return "true";
    }
}
