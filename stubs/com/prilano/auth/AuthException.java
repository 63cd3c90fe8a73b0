// Stand-in for the VK API client's failure.
package com.prilano.auth;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
