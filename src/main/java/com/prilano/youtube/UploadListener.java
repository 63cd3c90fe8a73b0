/*
 * Callback interface; in VideoUploader the bundle is null for every state except UPLOADED.
 */
package com.prilano.youtube;

import android.os.Bundle;

/**
 * Receives the states of an upload. UPLOADED comes with "key_watch_url" in the bundle.
 */
public interface UploadListener {
    void onStatusChanged(UploadStatus state, Bundle bundle);
}
