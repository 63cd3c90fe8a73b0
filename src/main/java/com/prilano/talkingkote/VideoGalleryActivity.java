/*
 * Shows a list of videos in three categories chosen with top buttons. Loaded lists are kept per
 * category in a map, and one adapter is reused by swapping its items. Feeds that are not cached
 * are fetched by VideoCache, which calls onFeedLoaded or onFeedLoadFailed; only the selected
 * category reaches the list. Like and dislike buttons update the cache's favorites and the
 * in-memory favorites list. Tapping a video opens the YouTube app when it is installed, or the
 * video URL otherwise; on return the tapped row is marked.
 */
package com.prilano.talkingkote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.statistics.StatisticsManager;
import com.prilano.talkingkote.video.VideoGalleryAdapter;
import com.prilano.feed.FeedListener;
import com.prilano.feed.FeedType;
import com.prilano.feed.VideoCache;
import com.prilano.feed.VideoItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class VideoGalleryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        FeedListener {

    private static final String TAG = VideoGalleryActivity.class.getSimpleName();

    /**
     * Lists already loaded, by category; a category with no entry is fetched on demand.
     */
    private HashMap<FeedType, List<VideoItem>> videosByCategory;
    private VideoCache youtubeCache;

    ListView feedList;
    VideoGalleryAdapter adapter;
    private FeedType selectedCategory = FeedType.TOP;
    /**
     * Row last opened from the list; -1 means none, and onActivityResult then marks nothing.
     */
    private int selectedPosition = -1;

    private StatisticsManager statistics;
    private AppPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_gallery);

        settings = new AppPreferences(this);
        statistics = new StatisticsManager(getApplicationContext(), settings);
        statistics.start();

        feedList = (ListView) findViewById(R.id.video_feed_list);

        // Feed data is kept in a "youtube" folder under the external cache; onDestroy clears it.
        File cacheDir = new File(getApplicationContext().getExternalCacheDir(), "youtube");
        youtubeCache = new VideoCache(cacheDir);
        videosByCategory = new HashMap<FeedType, List<VideoItem>>();

        setupTopButtons();
        highlightTopButton(FeedType.TOP.getLabel());
        loadCategory(FeedType.TOP);
    }

    @Override
    protected void onDestroy() {
        youtubeCache.clearCache();
        if (adapter != null) {
            adapter.clearThumbnails();
        }
        super.onDestroy();
    }

    private void loadCategory(final FeedType type) {
        View progress = findViewById(R.id.progress);
        // Favorites are always read again, and the list returned by loadFeed is used directly; a
        // null result leaves the screen as it was.
        if (type.equals(FeedType.FAVORITES)) {
            List<VideoItem> items = youtubeCache.loadFeed(type, this, getResources().getStringArray(
                    R.array.youtube_video_search_keywords));
            if (items == null) {
                return;
            }
            videosByCategory.put(type, items);
        }
        List<VideoItem> items = videosByCategory.get(type);
        // With no cached list, the progress view replaces the list and the result arrives later
        // through onFeedLoaded.
        if (items == null) {
            progress.setVisibility(View.VISIBLE);
            feedList.setVisibility(View.GONE);
            youtubeCache.loadFeed(type, this, getResources().getStringArray(R.array.youtube_video_search_keywords));
        } else {
            progress.setVisibility(View.GONE);
            feedList.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new VideoGalleryAdapter(items, getApplicationContext(), youtubeCache, this);
            } else {
                adapter.setItems(items);
            }
            // List setup goes through runOnUiThread, the same path the feed callback uses.
            runOnUiThread(new GalleryListSetupRunnable(this));
        }
    }

    private void setupTopButtons() {
        ViewGroup topButtons = (ViewGroup) findViewById(R.id.top_buttons_container);
        int child = topButtons.getChildCount();
        for (int i = 0; i < child; i++) {
            View v = topButtons.getChildAt(i);
            if (v instanceof Button) {
                ((Button) v).setOnClickListener(this);
            }
        }
        ((ImageButton) findViewById(R.id.btn_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close and like/dislike are matched by view id; every other click is taken to be a
        // category button whose tag is a category label.
        if (v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.dislike_btn) {
            statistics.usersVideoDislike();
            // The like and dislike buttons carry their VideoItem as the view tag.
            VideoItem item = (VideoItem) v.getTag();
            youtubeCache.removeFavorite(item);
            List<VideoItem> favorites = videosByCategory.get(FeedType.FAVORITES);
            if (favorites != null) {
                favorites.remove(item);
            }
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.like_btn) {
            statistics.usersVideoLike();
            VideoItem item = (VideoItem) v.getTag();
            youtubeCache.addFavorite(item);
            List<VideoItem> favorites = videosByCategory.get(FeedType.FAVORITES);
            // The contains check keeps a video from appearing twice in favorites when it is liked
            // again.
            if (favorites != null && !favorites.contains(item)) {
                favorites.add(item);
            }
            adapter.notifyDataSetChanged();
        } else {
            String category = (String) v.getTag();
            FeedType type = FeedType.fromLabel(category);
            switch (type) {
            case NEW:
                statistics.usersVideoNew();
                break;
            case FAVORITES:
                statistics.usersVideoFavorites();
                break;
            case TOP:
                statistics.usersVideoBest();
            }
            selectedCategory = type;
            highlightTopButton(category);
            loadCategory(type);
        }
    }

    private void highlightTopButton(String category) {
        ViewGroup topButtons = (ViewGroup) findViewById(R.id.top_buttons_container);
        int child = topButtons.getChildCount();
        for (int i = 0; i < child; i++) {
            View v = topButtons.getChildAt(i);
            if (v instanceof Button) {
                Button btn = (Button) v;
                Object tag = v.getTag();
                // Each button's tag is compared with the label. The match gets 17sp opaque white
                // text with a shadow; the others get 13sp text and a zero-radius shadow, which
                // draws none.
                if (tag.equals(category)) {
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    btn.setTextColor(0xFFFFFFFF);
                    btn.setShadowLayer(2, 3, 3,
                            getResources().getColor(R.color.video_gallery_top_selected_button_text_shadow_color));
                } else {
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    btn.setTextColor(0xD5F3FDFF);
                    btn.setShadowLayer(0, 0, 0,
                            getResources().getColor(R.color.video_gallery_top_selected_button_text_shadow_color));
                }
            }
        }
    }

    @Override
    public final void onFeedLoaded(List<VideoItem> items, FeedType category) {
        videosByCategory.put(category, items);
        // Results for a category that is no longer selected are only cached. For example, if NEW
        // is tapped and then TOP before NEW arrives, NEW is stored and the TOP list stays on
        // screen.
        if (category == selectedCategory) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            feedList.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new VideoGalleryAdapter(items, getApplicationContext(), youtubeCache, this);
            } else {
                adapter.setItems(items);
            }
            runOnUiThread(new GalleryListSetupRunnable(this));
        }
    }

    @Override
    public final void onFeedLoadFailed(FeedType category) {
        // Only a toast is shown; the progress view stays as it was.
        runOnUiThread(new ShowNetworkErrorToast(this));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        statistics.usersVideoPlay();
        VideoItem item = (VideoItem) adapter.getItem(position);
        selectedPosition = position;
        String videoId = item.getId();

        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
        // The explicit component targets the YouTube app, and queryIntentActivities checks whether
        // it exists. When no activity matches, the video URL is opened with a plain view intent
        // instead.
        youtubeIntent.setData(Uri.parse("vnd.youtube:" + videoId));
        youtubeIntent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
        List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(youtubeIntent,
                PackageManager.GET_ACTIVITIES);
        if (list.isEmpty()) {
            youtubeIntent = null;
        }
        if (youtubeIntent == null) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getVideoUrl())), 33);
        } else {
            startActivityForResult(youtubeIntent, 33);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from a watched video, the tapped row is marked as selected.
        if (requestCode == 33) {
            if (adapter != null && selectedPosition != -1) {
                adapter.setSelectedPosition(selectedPosition);
                adapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
