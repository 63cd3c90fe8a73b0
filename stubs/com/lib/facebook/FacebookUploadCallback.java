// Stand-in for a Facebook SDK callback type; the app only holds a field of it.
package com.lib.facebook;

public interface FacebookUploadCallback {
}
