// Stand-in for the Facebook SDK's error (obfuscated name the app uses).
package com.b.a;

public class h extends RuntimeException {
    public h(String message) {
        super(message);
    }
}
