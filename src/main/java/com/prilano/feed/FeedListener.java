package com.prilano.feed;

import java.util.List;

/**
 * Notified by feed loads that VideoCache runs in the background. FAVORITES loads return directly
 * and never call it.
 */
public interface FeedListener {

    /**
     * Receives notification that feed load has failed or was cancelled
     *
     * @param type feed type
     */
    void onFeedLoadFailed(FeedType type);

    /**
     * Receives notification that feed has been loaded
     *
     * @param entries feed entries
     * @param type feed type
     */
	void onFeedLoaded(List<VideoItem> entries, FeedType type);
}
