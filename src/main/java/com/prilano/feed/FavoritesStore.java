/*
 * load queues the file read on the shared worker before it returns the store, so any save that a
 * later addItem or removeItem queues runs after that read. Adding and removing change items under
 * the store's monitor and then queue a save. A save copies the list under that same monitor, turns
 * each item into JSON with toJson and writes the array. Reading goes from readFile to parseJson,
 * then parseVideoItems, then parseVideoItem. Duplicates are found with VideoItem.equals, which
 * compares ids, both when adding and when the loaded list is merged with items added in the
 * meantime.
 */
package com.prilano.feed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilano.log.Log;

/**
 * Keeps favorite videos in memory and mirrors them to a JSON array file at filePath. Loading and
 * every save run in turn on one worker thread.
 */
public class FavoritesStore {
    static final String logTag = FavoritesStore.class.getSimpleName();
    /**
     * Static and single-threaded, so every store in the process shares one queue, and its tasks
     * run one at a time in the order they were submitted.
     */
    private static final Executor worker = Executors.newSingleThreadExecutor();

    /**
     * Guarded by the store's monitor. It is null until a load succeeds or an item is added, and
     * the loader may replace it with a new list.
     */
    List<VideoItem> items;

    final String filePath;

    /**
     * Returns at once. items stays null until the reader finishes, and stays null for good if the
     * file is missing or unreadable and nothing was added. Items added before the file was read
     * follow the loaded ones.
     */
    public static FavoritesStore load(final String filePath) {
        final FavoritesStore store = new FavoritesStore(filePath);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The file is read and parsed outside the lock, so adds and removes are not
                // blocked while that happens.
                List<VideoItem> loaded = readFile(store.filePath);
                synchronized (store) {
                    // Loaded order comes first, then items added during the read that the file
                    // does not already hold. Example: the file holds A and B, and the user added C
                    // and B in the meantime; the result is A, B, C.
                    if (loaded != null && store.items != null) {
                        for (VideoItem item : store.items) {
                            if (!loaded.contains(item)) {
                                loaded.add(item);
                            }
                        }
                    }
                    // When loading fails, items stays as it is, which keeps anything added in the
                    // meantime. A save queued by such an add runs after this task, so it writes
                    // the merged list.
                    if (loaded != null) {
                        store.items = loaded;
                    }
                }
            }
        });
        return store;
    }

    private FavoritesStore(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the internal list itself, not a copy, or null before anything has been loaded or
     * added.
     */
    public final List<VideoItem> getItems() {
        return items;
    }

    /**
     * The list is created here if needed, so an add that comes before the load finishes still has
     * a list to go into. An item equal to one already present is ignored and queues no save.
     */
    public final synchronized void addItem(VideoItem item) {
        if (items == null) {
            items = new LinkedList<VideoItem>();
        }
        if (!items.contains(item)) {
            items.add(item);
            saveInBackground();
        }
    }

    /**
     * Returns true only when an equal item was found and removed, and only then is a save queued.
     * With no list, or no match, nothing is written.
     */
    public final synchronized boolean removeItem(VideoItem item) {
        boolean result = false;
        if (items != null) {
            if (items.remove(item)) {
                result = true;
                saveInBackground();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Each change queues its own write. The copy is taken when the task runs, not when it is
     * queued, so a quick run of changes can write the same final list several times.
     */
    private void saveInBackground() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = null;
                List<VideoItem> itemsCopy = null;
                // The copy is taken under the lock that adding and removing hold.
                synchronized (FavoritesStore.this) {
                    if (items != null) {
                        itemsCopy = new LinkedList<VideoItem>(items);
                    }
                }
                // A list where no item serializes writes nothing and leaves the existing file as
                // it is; an empty list is saved as an empty array.
                if (itemsCopy != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (VideoItem item : itemsCopy) {
                        // An item that fails to convert is left out, and the rest of the save goes
                        // on.
                        JSONObject jsonObject = toJson(item);
                        if (jsonObject != null) {
                            jsonArray.put(jsonObject);
                        }
                    }
                    if (jsonArray.length() > 0 || itemsCopy.isEmpty()) {
                        // Encoded with the platform default charset, the same one that parseJson
                        // uses to decode.
                        bytes = jsonArray.toString().getBytes();
                    }
                }
                if (bytes != null) {
                    OutputStream outStream = null;
                    try {
                        // FileOutputStream replaces the previous contents of the file from the
                        // start.
                        outStream = new BufferedOutputStream(new FileOutputStream(filePath));
                        outStream.write(bytes);
                        outStream.flush();
                    } catch (Exception e) {
                        Log.logFailure();
                    } finally {
                        if (outStream != null) {
                            try {
                                outStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when the file does not exist, cannot be opened or read, or does not hold a JSON
     * array. An array with no usable entries gives an empty list.
     */
    private static List<VideoItem> readFile(String filePath) {
        List<VideoItem> result = null;
        File favoritesFile = new File(filePath);
        if (favoritesFile.exists()) {
            InputStream inStream = null;
            try {
                inStream = new BufferedInputStream(new FileInputStream(favoritesFile));
            } catch (FileNotFoundException e) {
                Log.logWarningFormatted("unable to fine favorites file %s", filePath);
            }
            if (inStream != null) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The whole file is gathered in memory in 1024-byte chunks, because JSONArray
                // parses from a complete string.
                byte[] buffer = new byte[1024];
                int read;
                byte[] fileBytes = null;
                try {
                    while ((read = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, read);
                    }
                    fileBytes = outStream.toByteArray();
                } catch (IOException e) {
                    Log.logFailure();
                } finally {
                    try {
                        inStream.close();
                        outStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fileBytes != null) {
                    result = parseJson(fileBytes);
                }
            }
        }
        return result;
    }

    /**
     * These key names must match the ones parseVideoItem reads. localImagePath, likes, dislikes
     * and viewCount are not saved.
     */
    private static final JSONObject toJson(VideoItem item) {
        JSONObject object = new JSONObject();
        JSONObject result = null;
        try {
            object.put("id", item.getId());
            object.put("title", item.getTitle());
            object.put("description", item.getDescription());
            object.put("duration", item.getDuration());
            object.put("videoUrl", item.getVideoUrl());
            object.put("imageUrl", item.getImageUrl());
            object.put("published", item.getPublished());
            object.put("author", item.getAuthor());
            result = object;
        } catch (JSONException e) {
            Log.logFailure();
        }
        return result;
    }

    private static List<VideoItem> parseJson(byte[] jsonBytes) {
        List<VideoItem> result = null;
        String jsonString = new String(jsonBytes);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            // Text that is not a JSON array gives null, so load leaves items unchanged.
            Log.logWarningFormatted("unable construct json array from string %s", jsonString);
        }
        if (jsonArray != null) {
            result = parseVideoItems(jsonArray);
        }
        return result;
    }

    /**
     * Entries that are not objects, or that lack a required key, are dropped one at a time; the
     * others keep their order.
     */
    private static List<VideoItem> parseVideoItems(JSONArray jsonArray) {
        List<VideoItem> videoItems = new LinkedList<VideoItem>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject current = null;
            try {
                current = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                Log.logTrace();
            }
            if (current != null) {
                VideoItem item = parseVideoItem(current);
                if (item != null) {
                    videoItems.add(item);
                }
            }
        }
        return videoItems;
    }

    /**
     * Every key read here but published is required. getString and getInt throw when a key is
     * missing, and the whole item is then discarded.
     */
    private static VideoItem parseVideoItem(JSONObject json) {
        VideoItem item = new VideoItem();
        VideoItem result = null;
        try {
            item.setId(json.getString("id"));
            item.setAuthor(json.getString("author"));
            item.setTitle(json.getString("title"));
            item.setDescription(json.getString("description"));
            item.setDuration(json.getInt("duration"));
            item.setVideoUrl(json.getString("videoUrl"));
            item.setImageUrl(json.getString("imageUrl"));
            // A missing published key becomes -1, the same value VideoItem uses when the date is
            // unknown.
            item.setPublished(json.optLong("published", -1));
            result = item;
        } catch (JSONException e) {
            Log.logFailure();
        }
        return result;
    }
}
