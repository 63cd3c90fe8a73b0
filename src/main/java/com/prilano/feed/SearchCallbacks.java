/*
 * Pairs the shared VideoCache with the DownloadListener that ScreenshotDownloadTask reports to.
 */
package com.prilano.feed;

public final class SearchCallbacks {
    final VideoCache store;
    final DownloadListener callback;

    SearchCallbacks(VideoCache store, DownloadListener callback) {
        this.store = store;
        this.callback = callback;
    }
}
