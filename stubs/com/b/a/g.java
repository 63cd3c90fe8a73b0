// Stand-in for the Facebook SDK's login dialog listener (obfuscated name the app uses).
package com.b.a;

import android.os.Bundle;

public interface g {
    /** Login completed; values hold "access_token". */
    void a(Bundle values);

    /** The SDK reported an error. */
    void a(h e);

    /** The login dialog failed. */
    void a(d e);

    /** Login cancelled. */
    void a();
}
