package com.prilano.feed;

/**
 * Receives the outcome of VideoCache.downloadImage when the image was not already cached.
 */
public interface DownloadListener {

    /**
     *
     * Callback which is invoked when image for item has been downloaded
     *
     * @param item item
     */
    void onImageDownloaded(VideoItem item);

    /**
     *
     * Callback method which is invoked on image download failure
     *
     * @param item item
     */
    void onImageFailed(VideoItem item);
}
