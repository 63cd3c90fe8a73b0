// Stand-in for the VK sign-in client's token.
package com.prilano.auth;

public final class AccessToken {
    private final String value;

    public AccessToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
