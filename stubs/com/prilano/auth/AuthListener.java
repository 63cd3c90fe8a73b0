// Stand-in for the VK sign-in client's listener (sign-in is not rebuilt).
package com.prilano.auth;

public interface AuthListener {
    void onSuccess(AccessToken token);

    void onError(int errorCode);

    void onCancel();
}
