/*
 * Serves video feeds and thumbnails and keeps images under a cache directory that is new for each
 * instance. Favorites are read at once from a FavoritesStore. Other feeds and image downloads run
 * as background tasks that report through the given listeners, so those calls return null right
 * away. downloadedImages maps item ids to local image paths, so both favorites and repeat
 * downloads reuse a file that is already stored.
 */
package com.prilano.feed;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.prilano.log.Log;

public class VideoCache {
    final static String TAG = VideoCache.class.getSimpleName();
	final Map<String, String> downloadedImages = new HashMap<String, String>();
	private final File cacheDir;
	private final FavoritesStore favorites;

	public VideoCache(File dataDir) {
		// Named by the current time in milliseconds, so each instance gets its own directory
		// beside the favorites folder.
		cacheDir = new File(dataDir, Long.toString(System.currentTimeMillis()));
		cacheDir.mkdirs();
		File favoritesDir = new File(dataDir, "favorites");
		favorites = FavoritesStore.load(favoritesDir.getAbsolutePath());
	}
	
	public final List<VideoItem> loadFeed(FeedType feedType, FeedListener listener, String[] loaderParams) {
		if (feedType == FeedType.FAVORITES) {
			// The copy keeps callers from changing the store's list, though the items are the same
			// objects and get their image paths set below.
			List<VideoItem> favoriteVideos = new LinkedList<VideoItem>();
			List<VideoItem> items = favorites.getItems();
			if (items != null) {
				favoriteVideos.addAll(items);
			}

			// recalculate image paths for cached images
			for (VideoItem item : favoriteVideos) {
				String localImagePath = downloadedImages.get(item.getId());
				if (localImagePath != null) {
                    Log.logFormatted("Added already downloaded image %s for favorites", localImagePath);
					item.setLocalImagePath(localImagePath);
				}
			}
			
			return favoriteVideos;
		}
		
		SearchTask feedTask = new SearchTask(feedType, new SearchResultNotifier(this, listener), cacheDir);
		feedTask.execute(loaderParams);
		
		return null;
	}
	
	public final VideoItem downloadImage(VideoItem video, DownloadListener listener) {
        String localPath = downloadedImages.get(video.getId());

		if (localPath != null) {
            video.setLocalImagePath(localPath);
            Log.logFormatted("image for %s already downloaded %s", video.getId(), localPath);

            return video;
        }

		ScreenshotDownloadTask imageDownloader = new ScreenshotDownloadTask(new SearchCallbacks(this, listener), cacheDir);
		imageDownloader.execute(video);

		return null;
	}
	
	public final void clearCache() {
		new DirectoryDeleteTask(cacheDir).execute();
	}

    public final void addFavorite(VideoItem video) {
        favorites.addItem(video);
    }

    public final boolean removeFavorite(VideoItem video) {
        return favorites.removeItem(video);
    }
}
