/*
 * Fetches a feed of up to 50 videos for the given path segments, ordered by publish date or by
 * rating. It saves the raw XML to a cache file for that order and parses the file into VideoItems.
 * In the background, buildSearchUrl, openConnection, copyStream and FeedParser.parse run in turn.
 * On the UI thread, onPostExecute attaches images already downloaded and hands the list to the
 * listener. A null result, or cancellation, is reported through notifyResult instead.
 */
package com.prilano.feed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import com.prilano.log.Log;

public class SearchTask extends AsyncTask<String, Void, List<VideoItem>> {
    private static final String logTag = SearchTask.class.getSimpleName();

    /**
     * Chooses both the orderby value in the query and the cache file name.
     */
    private final FeedType order;
    private SearchResultNotifier listener;
    private final File cacheDir;

    @Override
    protected List<VideoItem> doInBackground(String... params) {
        return fetchResults(params);
    }

    @Override
    protected void onPostExecute(List<VideoItem> result) {
        if (result != null) {
            if (listener != null) {
                SearchResultNotifier callback = listener;
                FeedType order = this.order;

                for (VideoItem item : result) {
                    // Items are matched by id against the paths ScreenshotDownloadTask recorded,
                    // so images fetched for an earlier feed are reused without a new download.
                    String localImagePath = callback.store.downloadedImages.get(item.getId());
                    if (localImagePath != null) {
                        Log.logFormatted("Added already downloaded image to %s", order.toString());
                        item.setLocalImagePath(localImagePath);
                    }

                }
                callback.callback.onFeedLoaded(result, order);
            }
        } else {
            // Null comes from a bad URL, a connection or I/O error, cancellation noticed in the
            // background, or a parser that could not be set up.
            if (listener != null) {
                listener.notifyResult(order);
            }
        }
    }

    public SearchTask(
            FeedType order,
            SearchResultNotifier listener,
            File cacheDir) {
        this.order = order;
        this.listener = listener;
        this.cacheDir = cacheDir;
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.notifyResult(order);
        }
    }

    private List<VideoItem> fetchResults(String... params) {
        List<VideoItem> result = null;
        List<VideoItem> items = null;
        HttpURLConnection urlConnection = openConnection(params);
        if (!isCancelled()) {
            // NEW uses the published file; every other order uses the rating file. Each successful
            // download overwrites that file.
            File rssFile = new File(cacheDir, this.order == FeedType.NEW ?
                    "search_result_published.xml" :
                    "search_result_rating.xml");
            if (urlConnection != null) {
                try {
                    urlConnection.connect();
                    // When the status is not 200, the copy is skipped and parsing reads whatever
                    // rssFile already holds. If the file does not exist, FileInputStream throws
                    // and the result is null.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        copyStream(
                                new BufferedInputStream(urlConnection.getInputStream()),
                                new BufferedOutputStream(new FileOutputStream(rssFile)));
                    }
                    if (!isCancelled()) {
                        items = FeedParser.parse(
                                new BufferedInputStream(new FileInputStream(rssFile)));
                    } else {
                        items = null;
                    }
                } catch (IOException e) {
                    Log.logExceptionTrace();
                } finally {
                    urlConnection.disconnect();
                }
                // items is still null after an IOException, so result is null.
                result = items;
            }
        }
        return result;
    }

    private HttpURLConnection openConnection(String[] params) {
        HttpURLConnection result = null;
        URL url = buildSearchUrl(params);
        if (!isCancelled()) {
            if (url != null) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The GData-Version header asks for version 2 of the feed format.
                    connection.setRequestProperty("GData-Version", "2");
                    result = connection;
                } catch (IOException e) {
                    Log.logExceptionTrace();
                }
            }
        }
        return result;
    }

    private URL buildSearchUrl(String[] params) {
        String line = "http://gdata.youtube.com/feeds/api/videos/-";
        for (String param: params) {
            // Each non-empty parameter is added, as given, as its own path segment; null and empty
            // ones are skipped. Example: music, an empty string and live give .../-/music/live.
            if (param != null && param.length() > 0) {
                line += "/" + param;
                if (isCancelled()) {
                    return null;
                }
            }
        }
        line += "?";
        // Any order other than NEW or TOP adds no orderby, so the query becomes ?&max-results=50.
        if (this.order == FeedType.NEW) {
            line += "orderby=published";
        } else if (this.order == FeedType.TOP) {
            line += "orderby=rating";
        }
        line += "&max-results=50";
        URL result = null;
        try {
            result = new URL(line);
        } catch (MalformedURLException e) {
            Log.logExceptionTrace();
        }
        return result;
    }

    /**
     * Behaves like the copy in ScreenshotDownloadTask: it stops within one 10240-byte chunk after
     * cancellation and closes both streams.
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
