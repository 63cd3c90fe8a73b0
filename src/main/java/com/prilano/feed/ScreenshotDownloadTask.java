/*
 * Downloads one video's thumbnail into its own folder under the cache directory on a background
 * thread. Back on the UI thread, onPostExecute records the local path in the shared VideoCache and
 * tells the DownloadListener. fetchScreenshot builds the target path, checks that it stays inside
 * the cache directory, streams the HTTP response to disk, and sets localImagePath only after a 200
 * response. onPostExecute chooses success or failure only by whether the item has a local path.
 */
package com.prilano.feed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.prilano.log.Log;

public class ScreenshotDownloadTask extends AsyncTask<VideoItem, Void, VideoItem> {
    private static final String logTag = ScreenshotDownloadTask.class.getSimpleName();

    private SearchCallbacks callbacks;
    private File cacheDir;

    public ScreenshotDownloadTask(
            SearchCallbacks callbacks,
            File cacheDir) {
        this.callbacks = callbacks;
        this.cacheDir = cacheDir;
    }

    @Override
    protected VideoItem doInBackground(VideoItem ... params) {
        // Only the first item passed to execute is fetched.
        return fetchScreenshot(params);
    }
    
    @Override
    protected void onPostExecute(VideoItem result) {
        if (result.getLocalImagePath() != null) {
            if (callbacks != null) {
                // downloadedImages maps a video id to its file path. SearchTask reads it to attach
                // images to later feed results.
                callbacks.store.downloadedImages.put(result.getId(), result.getLocalImagePath());
                callbacks.callback.onImageDownloaded(result);
            }
        } else {
            if (callbacks != null) {
                callbacks.callback.onImageFailed(result);
            }
        }
    }

    private VideoItem fetchScreenshot(VideoItem ... params) {
        VideoItem item = params[0];
        final URL imageUrl;

        String screenShotUrl = item.getImageUrl();
        if (screenShotUrl != null) {
            URL url = null;
            try {
                url = new URL(screenShotUrl);
            } catch (MalformedURLException e) {
                Log.logFailure();
            }
            imageUrl = url;
        } else {
            imageUrl = null;
        }

        // The id becomes a path segment. isInsideDirectory checks that the result still resolves
        // under cacheDir; if it does not, no folder is made and no download is tried.
        File videoCacheDir = new File(cacheDir, item.getId());
        final boolean inCacheDir = isInsideDirectory(cacheDir, videoCacheDir);
        if (inCacheDir) {
            videoCacheDir.mkdirs();
        }
        File imageFile = new File(videoCacheDir, "screenshot.jpg");

        if (imageUrl != null && inCacheDir) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) imageUrl.openConnection();
                urlConnection.connect();
                // On any status other than 200, nothing is written and the item comes back without
                // a new path.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    copyStream(
                            new BufferedInputStream(urlConnection.getInputStream()),
                            new BufferedOutputStream(new FileOutputStream(imageFile)));
                    item.setLocalImagePath(imageFile.getAbsolutePath());
                }
            } catch (IOException e) {
                Log.logFailure();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return item;
    }

    /**
     * Canonical paths resolve '..' and symbolic links. Adding a trailing separator stops a sibling
     * such as /cache2 from matching the base /cache. Example: base /c and file /c/../d give /d,
     * which does not start with /c/, so the result is false.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            Log.logFailure();
            return false;
        }
    }

    /**
     * Cancellation is checked after each read and after each write, so a cancelled task stops
     * within one 10240-byte chunk. Both streams are closed even when an exception is thrown.
     */
    private final void copyStream(InputStream src, OutputStream dest) throws IOException {
        try {
            byte[] buffer = new byte[10240];
            int length;
            while ((length = src.read(buffer)) != -1) {
                if (isCancelled()) {
                    break;
                }
                dest.write(buffer, 0, length);
                if (isCancelled()) {
                    break;
                }
            }
        } finally {
            src.close();
            dest.close();
        }
    }
}
