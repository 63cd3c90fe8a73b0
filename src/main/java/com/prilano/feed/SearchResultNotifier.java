/*
 * Pairs the shared VideoCache with the FeedListener used by SearchTask. notifyResult passes the
 * given feed type to onFeedLoadFailed.
 */
package com.prilano.feed;

public final class SearchResultNotifier {
    final VideoCache store;
    final FeedListener callback;

    SearchResultNotifier(VideoCache store, FeedListener callback) {
        this.store = store;
        this.callback = callback;
    }

    public final void notifyResult(FeedType order) {
        callback.onFeedLoadFailed(order);
    }
}
