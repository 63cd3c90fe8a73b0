// Stand-in for the Facebook SDK's dialog error (obfuscated name the app uses).
package com.b.a;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
