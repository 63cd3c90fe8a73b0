/*
 * Callbacks from ThumbnailLoader, called on its worker thread once a requested thumbnail is cached
 * or has failed.
 */
package com.prilano.talkingkote.video;

import com.prilano.feed.VideoItem;

public interface ThumbnailListener {
	void onThumbnailLoaded(VideoItem item);
	void onThumbnailFailed(VideoItem item);
}
