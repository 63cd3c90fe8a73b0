/*
 * Decodes each item's local image on a dedicated HandlerThread, crops it, and caches it under a
 * weak reference so the bitmap can be reclaimed when memory runs short. requestThumbnail can be
 * called from any thread and queues an ADD_TO_CACHE message. handleMessage processes messages one
 * at a time, in order, and reports each outcome through ThumbnailListener on the worker thread.
 * stop queues STOP, which quits the looper only after all earlier requests have been handled.
 */
package com.prilano.talkingkote.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.prilano.feed.VideoItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailLoader implements Handler.Callback {
	
	private static final String TAG = ThumbnailLoader.class.getSimpleName();
	private ThumbnailListener listener;
	/**
	 * A null value means the thumbnail was requested or failed, and a cleared reference means the
	 * bitmap was collected; in both cases getBitmap returns null and callers request it again.
	 */
	private Map<VideoItem, WeakReference<Bitmap>> cache;
	private Handler workerHandler;
	
	public ThumbnailLoader(ThumbnailListener listener) {
		this.listener = listener;
		// Shared by the UI thread and the worker thread.
		this.cache = Collections.synchronizedMap(new HashMap<VideoItem, WeakReference<Bitmap>>());
		HandlerThread thread = new HandlerThread("thumbnail loading thread");
		thread.start();
		// The Handler is bound to the worker looper, so handleMessage always runs on that thread
		// and never on the caller's.
		this.workerHandler = new Handler(thread.getLooper(), this);
	}

	public final Bitmap getBitmap(VideoItem item) {
		Bitmap result = null;
		WeakReference<Bitmap> ref = this.cache.get(item);
		if (ref == null) {
			return null;
		} else if (ref.get() == null) {
			// bitmap was already collected
		} else {
			result = ref.get();
		}
		return result;
	}
	
	public final void requestThumbnail(VideoItem item) {
		if (this.cache.get(item) == null) {
			this.cache.put(item, null);
		}
		this.workerHandler.obtainMessage(MessageType.ADD_TO_CACHE, item).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MessageType.STOP) {
			this.workerHandler.getLooper().quit();
		} else {
			VideoItem item = (VideoItem) msg.obj;
			WeakReference<Bitmap> value = this.cache.get(item);
			if (value != null && value.get() != null) {
				//already in cache
				this.listener.onThumbnailLoaded(item);
			} else {
				File f = new File(item.getLocalImagePath());
				// A missing file and an image that cannot be decoded are handled the same way:
				// null is stored and the failure is reported.
				if (!f.exists()) {
					this.cache.put(item, null);
					this.listener.onThumbnailFailed(item);
				} else {
					Bitmap decoded = BitmapFactory.decodeFile(item.getLocalImagePath());
					if (decoded == null) {
						this.cache.put(item, null);
						this.listener.onThumbnailFailed(item);
					} else {
						// Keeps a 60 by 90 region of the decoded image, starting at x 30, y 0.
						Bitmap cropped = Bitmap.createBitmap(decoded, 30, 0, 60, 90);
						// createBitmap may return the source bitmap itself, so the decoded bitmap
						// is recycled only when a separate copy was made; otherwise the bitmap
						// being kept would be recycled.
						if (decoded != cropped) {
							decoded.recycle();
						}
						if (cropped == null) {
							this.cache.put(item, null);
							this.listener.onThumbnailFailed(item);
						} else {
							this.cache.put(item, new WeakReference<Bitmap>(cropped));
							this.listener.onThumbnailLoaded(item);
						}
					}
				}
			}
		}
		// Returning true tells the Looper that the message was handled here.
		return true;
	}
	
	public final void stop() {
		this.workerHandler.obtainMessage(MessageType.STOP).sendToTarget();
	}
	
	private final static class MessageType {
		public static final int ADD_TO_CACHE = 1;
		public static final int STOP = 2;
	}
}
