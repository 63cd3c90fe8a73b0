/*
 * Binds each VideoItem to a reusable row. A row shows either a detailed idle layout or, for the
 * selected position, a compact layout with like and dislike buttons. Thumbnails arrive in two
 * stages. bindThumbnail calls VideoCache.downloadImage, with this adapter as listener, when an
 * item has no local image path; onImageDownloaded then asks ThumbnailLoader to decode the image.
 * The loader's onThumbnailLoaded schedules a list refresh through the adapter's Handler.
 * ThumbnailLoader's worker thread keeps running until clearThumbnails stops it.
 */
package com.prilano.talkingkote.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilano.feed.DownloadListener;
import com.prilano.feed.VideoCache;
import com.prilano.feed.VideoItem;
import com.prilano.talkingkote.R;

import java.util.List;

public class VideoGalleryAdapter extends BaseAdapter implements DownloadListener, ThumbnailListener {
	
	private static final String TAG = VideoGalleryAdapter.class.getSimpleName();
	private List<VideoItem> items;
	/**
	 * INVALID_POSITION means no row is selected; setItems resets to it, because a position in the
	 * old list would now point at a different item.
	 */
	private int selectedPosition = ListView.INVALID_POSITION;
	private Context context;
	private LayoutInflater inflater;
	private VideoCache thumbnailFetcher;
	private ThumbnailLoader thumbnailLoader;
	private Handler handler;
	/**
	 * A single shared instance, so removeCallbacks in onThumbnailLoaded can cancel a pending
	 * refresh before posting a new one.
	 */
	private final Runnable notifyRunnable = new AdapterNotifier(this);
	private OnClickListener clickListener;
	private String viewCountFormat;
	
	public VideoGalleryAdapter(List<VideoItem> items, Context context, VideoCache thumbnailFetcher, OnClickListener clickListener) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.thumbnailFetcher = thumbnailFetcher;
		this.thumbnailLoader = new ThumbnailLoader(this);
		// Bound to the looper of the thread that builds the adapter, so the posted refresh runs
		// there even though thumbnail callbacks arrive on the loader's worker thread.
		this.handler = new Handler();
		this.clickListener = clickListener;
		this.viewCountFormat = context.getString(R.string.video_gallery_view_count_format_text);
	}
	
	public final void setItems(List<VideoItem> items) {
		this.items = items;
		this.selectedPosition = ListView.INVALID_POSITION;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids do not follow an item when the list is
		// replaced.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view;
		// When nothing is selected, every row takes the idle branch.
		boolean selected = this.selectedPosition != ListView.INVALID_POSITION && this.selectedPosition == position;
		
		// A recycled row is reused as it is, so each branch sets the visibility of both layouts
		// and of every child it toggles; otherwise state left over from another item would show.
		if (convertView == null) {
			view = (ViewGroup) this.inflater.inflate(R.layout.video_gallery_item, null);
		} else {
			view = (ViewGroup) convertView;
		}
		
		View idleItem = view.findViewById(R.id.idle_item);
		View selectedItem = view.findViewById(R.id.selected_item);
		
		if (selected) {
			// selected is true only when selectedPosition equals position, so this is the row's
			// own item.
			VideoItem item = this.items.get(this.selectedPosition);
			idleItem.setVisibility(View.GONE);
			selectedItem.setVisibility(View.VISIBLE);
			TextView selectedTitle = (TextView) view.findViewById(R.id.title_selected_text);
			VideoItem currentItem = this.items.get(this.selectedPosition);
			ImageButton like = (ImageButton) view.findViewById(R.id.like_btn);
			ImageButton dislike = (ImageButton) view.findViewById(R.id.dislike_btn);
			// The item is stored as each button's tag, so the shared clickListener can read from
			// the clicked view which video was pressed.
			like.setTag(currentItem);
			dislike.setTag(currentItem);
			like.setOnClickListener(this.clickListener);
			dislike.setOnClickListener(this.clickListener);
			
			selectedTitle.setText(currentItem.getTitle());
			view = bindThumbnail(view, item, R.id.selected_item_image, R.id.selected_item_image_progress);
		} else {
			idleItem.setVisibility(View.VISIBLE);
			selectedItem.setVisibility(View.GONE);
			VideoItem item = this.items.get(position);
			TextView title = (TextView) view.findViewById(R.id.title_text);
			TextView description = (TextView) view.findViewById(R.id.description_text);
			TextView author = (TextView) view.findViewById(R.id.author_text);
			TextView viewCount = (TextView) view.findViewById(R.id.view_count_text);
			title.setText(item.getTitle());
			description.setText(item.getDescription());
			author.setText(item.getAuthor());
			// A view count of -1 leaves the text blank instead of formatting it.
			if (item.getViewCount() == -1L) {
				viewCount.setText("");
			} else {
				viewCount.setText(String.format(this.viewCountFormat, item.getViewCount()));
			}
			// A like count of -1 hides both rating containers.
			if (item.getLikes() == -1) {
				view.findViewById(R.id.dislike_container).setVisibility(View.GONE);
				view.findViewById(R.id.like_container).setVisibility(View.GONE);
			} else {
				View dis = view.findViewById(R.id.dislike_container);
				View like = view.findViewById(R.id.like_container);
				// Only the larger share is shown, rounded. For example, 30 likes and 10 dislikes
				// give count 40, likeRaw 75 and dislikeRaw 25, so the like container reads "75%".
				// A tie also shows the like side.
				float count = item.getLikes() + item.getDislikes();
				float likeRaw = (float) item.getLikes() / count;
				float dislikeRaw = (float) item.getDislikes() / count;
				likeRaw *= 100;
				dislikeRaw *= 100;
				// With no votes, 0/0 makes both values NaN, so the comparison alone is false; the
				// count test picks the like side, and Math.round(NaN) gives 0, which is shown as
				// "0%".
				if (likeRaw >= dislikeRaw || count == 0) {
					dis.setVisibility(View.GONE);
					like.setVisibility(View.VISIBLE);
					TextView likeText = (TextView) like.findViewById(R.id.like_percent_text);
					likeText.setText(String.valueOf(Math.round(likeRaw)) + "%");
				} else {
					like.setVisibility(View.GONE);
					dis.setVisibility(View.VISIBLE);
					TextView disText = (TextView) dis.findViewById(R.id.dislike_percent_text);
					disText.setText(String.valueOf(Math.round(dislikeRaw)) + "%");
				}
			}
			
			TextView duration = (TextView) view.findViewById(R.id.duration_text);
			// The duration in seconds becomes minutes and zero-padded seconds, so 125 gives
			// "2:05"; minutes are not carried over into hours.
			int dur = item.getDuration();
			int min = dur / 60;
			int sec = dur % 60;
			duration.setText(min + ":" + (sec < 10 ? "0" + sec : Integer.toString(sec)));
			
			view = bindThumbnail(view, item, R.id.feed_image, R.id.feed_image_progress);
		}

		return view;
	}
	
	private ViewGroup bindThumbnail(ViewGroup view, VideoItem item, int imageViewId, int progressViewId) {
		ProgressBar progress = (ProgressBar) view.findViewById(progressViewId);
		ImageView image = (ImageView)view.findViewById(imageViewId);
		// no local image yet and no download result available
		boolean first = item.getLocalImagePath() == null && this.thumbnailFetcher.downloadImage(item, this) == null;
		// downloadImage is called only when there is no local path, because && short-circuits. In
		// this branch a cached bitmap is shown at once. A missing or collected bitmap shows the
		// spinner and queues a decode, and the resulting onThumbnailLoaded later refreshes the
		// list and rebinds this row.
		if (!first) {
			Bitmap bm = this.thumbnailLoader.getBitmap(item);
			if (bm == null) {
				progress.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				this.thumbnailLoader.requestThumbnail(item);
			} else {
				progress.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageBitmap(bm);
			}
		} else {
			// While the download is pending only the spinner shows; no decode is requested here,
			// because onImageDownloaded does that.
			progress.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		}
		return view;
	}
	
	public final void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public final void onImageDownloaded(VideoItem item) {
		// Callbacks for items that are no longer in the current list, for example after setItems,
		// are ignored.
		if (!this.items.contains(item)) {
			return;
		}
		this.thumbnailLoader.requestThumbnail(item);
	}

	@Override
	public final void onImageFailed(VideoItem item) {
	}

	@Override
	public final void onThumbnailLoaded(VideoItem item) {
		if (!this.items.contains(item)) {
			return;
		}
		// coalesce refreshes of several thumbnails into one
		this.handler.removeCallbacks(this.notifyRunnable);
		this.handler.postDelayed(this.notifyRunnable, 200L);
	}

	@Override
	public final void onThumbnailFailed(VideoItem item) {
	}

	/**
	 * Queues STOP on the loader's worker thread; requests already queued are handled first, and
	 * then its looper quits.
	 */
	public final void clearThumbnails() {
		this.thumbnailLoader.stop();
	}
}
