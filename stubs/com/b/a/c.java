// Stand-in for the Facebook SDK's asynchronous request listener (obfuscated name the app uses).
package com.b.a;

public interface c {
    /** The request answered with this body. */
    void a(String responseBody);

    /** Input/output failure. */
    void a();

    /** The address was malformed. */
    void b();

    /** The server answered with an error. */
    void c();
}
