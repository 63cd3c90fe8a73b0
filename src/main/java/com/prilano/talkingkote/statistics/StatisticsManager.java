/*
 * Reports app usage events and purchases to Google Analytics from its own background thread. Each
 * public tracking method builds an AnalyticsEvent or a PurchaseInfo on the caller's thread and
 * posts it as a message. handleMessage runs on the HandlerThread and is the only code that touches
 * the tracker. start() must be called first, because only the START message gets the tracker and
 * opens a session; stop() posts STOP, which flushes, ends the session and quits the looper. The
 * selected animation sequence survives activity recreation through saveState and restoreState.
 */
package com.prilano.talkingkote.statistics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.common.util.Utility;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.log.AppInfo;

import java.util.HashMap;
import java.util.Map;

public class StatisticsManager implements Handler.Callback{
	private static final String TAG = StatisticsManager.class.getSimpleName();
	/**
	 * This static, empty map is shared by every event that has no parameters, and it is never
	 * written to here. trackEvent therefore finds no "length" key and reports value 0 for these
	 * events.
	 */
	private static Map<String, String> defaultParams = new HashMap<String, String>();
	private Handler handler;
	private GoogleAnalyticsTracker tracker;
	/**
	 * This value is sent as the "length" parameter of the video events. At -1 it becomes the
	 * string "-1", which trackEvent parses back into an event value of -1.
	 */
	private long videoLength = -1;
	private String productVersion;
	private String productName;
	private boolean trackingEnabled;
	/**
	 * "unknown" is the default. saveState treats it as "no selection" and does not persist it.
	 */
	private String animationSequence = "unknown";
	/**
	 * This flag is set as soon as stop() posts STOP, before the handler thread has actually
	 * processed that message.
	 */
	private boolean stopped = false;
	private HandlerThread handlerThread;
	private Context context;
	private AppPreferences preferences;
	private final String trackingCode;
	
	/**
	 * Both arguments are checked for null before any thread is created. The HandlerThread is
	 * started before getLooper() is called, because a Handler needs the looper of a running
	 * thread.
	 */
	public StatisticsManager(Context context, AppPreferences preferences) {
		if (context == null){
			throw new IllegalArgumentException("context null!!!");
		}
		this.context = context;
		if (preferences == null){
			throw new IllegalArgumentException("preferences null");
		}
		AppInfo appInfo = new AppInfo(context);
		this.preferences = preferences;
		handlerThread = new HandlerThread("StatisticsManager thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
		productVersion = appInfo.getVersionName();
		productName = appInfo.getPackageName();
		trackingEnabled = appInfo.isDebuggable();
		trackingCode = context.getString(R.string.ga_statistics_code);
	}

	/**
	 * This method runs on the handler thread in the order messages were posted. It returns false
	 * only for types it does not handle, which leaves the message to the Handler's default
	 * handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		EventType type = EventType.fromValue(msg.what);
		switch (type) {
		// The tracker gets a session with the dispatch interval argument 60. A stored referrer, if
		// any, is attached before the first page view is tracked and flushed.
		case START:
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setProductVersion(productName, productVersion);
			tracker.startNewSession(trackingCode, 60, context.getApplicationContext());
			String referrer = preferences.getReferrerString();
			if (referrer != null){
				tracker.setReferrer(referrer);
			}
			tracker.trackPageView("ApplicationUI");
			tracker.dispatch();
			// The install event is reported at most once. The preference is marked only after
			// REFERRER_EVENT is handled, so a stop before that point leaves it to be retried on
			// the next start.
			if (!preferences.isReferrerStringSent()){
				referrer = preferences.getReferrerString();
				if (Utility.isNullOrEmpty(referrer)){
					return true;
				}
				Map<String, String> eventParams = parseReferrer(referrer);
				AnalyticsEvent event = new AnalyticsEvent("System","Install",eventParams,"Install",referrer);
				// This is posted rather than tracked inline, so it runs after any messages that
				// were already queued behind START.
				handler.obtainMessage(EventType.REFERRER_EVENT.getValue(),event).sendToTarget();
			}
			return true;
		// After quit(), the looper handles no further messages, so tracking calls made after
		// stop() are never reported.
		case STOP:
			tracker.dispatch();
			tracker.stopSession();
			handler.getLooper().quit();
			return true;
		case EVENT:
			AnalyticsEvent analyticsEvent = (AnalyticsEvent)msg.obj;
			trackEvent(analyticsEvent);
			return true;
		// Each purchase becomes one transaction with zero shipping and zero tax. It holds one item
		// of quantity 1 whose price equals the transaction total, and both are linked by the same
		// transaction id.
		case TRANSACTION:
			PurchaseInfo purchaseInfo = (PurchaseInfo)msg.obj;
			Transaction.Builder builder = new Transaction.Builder(purchaseInfo.getTransactionId(), purchaseInfo.getPrice());
			builder.setShippingCost(0D);
			builder.setStoreName(purchaseInfo.getStoreName());
			builder.setTotalTax(0D);
			Transaction transaction = builder.build();
			tracker.addTransaction(transaction);
			Item.Builder itemBuilder = new Item.Builder(purchaseInfo.getTransactionId(),purchaseInfo.getSku(),purchaseInfo.getPrice(),1L);
			itemBuilder.setItemCategory(purchaseInfo.getCategory());
			itemBuilder.setItemName(purchaseInfo.getItemName());
			Item item = itemBuilder.build();
			tracker.addItem(item);
			tracker.trackTransactions();
			return true;
		// The referrer is marked as sent only after trackEvent returns, so a failure during
		// tracking does not mark it.
		case REFERRER_EVENT:
			analyticsEvent = (AnalyticsEvent)msg.obj;
			trackEvent(analyticsEvent);
			preferences.markReferrerStringSent();
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * The referrer is split into "&"-separated key=value pairs. For example,
	 * "src=a&med=b&flag&x=1=2" gives {src=a, med=b}: "flag" and "x=1=2" are skipped because they
	 * do not split into exactly two parts. A key that repeats keeps its last value.
	 */
	private static Map<String,String> parseReferrer(String referrer){
		Map<String, String> params = new HashMap<String, String>();
		String[] values = referrer.split("&");
		for (String value:values){
			try{
				String [] pair = value.split("=");
				if (pair.length == 2){
					params.put(pair[0], pair[1]);
				}
			}catch(Exception ex){
				//ignore
			}
		}
		return params;
	}
	
	/**
	 * The event is sent as category, action, label and value, where the value comes from the
	 * "length" parameter. For example, a "length" of "42" sends 42, and "abc" sends 0.
	 */
	private void trackEvent(AnalyticsEvent event){
		int length = 0;
		// The event value comes from a "length" param parsed as a long and truncated to int, and
		// is 0 when the param is absent or not a number.
		if (!event.getParams().isEmpty() && event.getParams().containsKey("length")){
			String value = event.getParams().get("length");
			try {
				length = Long.valueOf(value).intValue();
			} catch (NumberFormatException e) {
				// not a number: 0
			}
		}
		String label = event.getLabel();
		String action = event.getAction();
		tracker.trackEvent(event.getCategory(), action,label,length);
	}
	
	/**
	 * Stops Statistic manager
	 */
	public final void stop(){
		// The flag is set on the caller's thread, so isStopped() reports true at once, even while
		// earlier messages are still queued.
		stopped = true;
		handler.obtainMessage(EventType.STOP.getValue()).sendToTarget();
	}
	
	/**
	 * Starts Statistic manager
	 */
	public final void start(){
		// This must run before any tracking call, because EVENT and TRANSACTION handling use the
		// tracker that START assigns.
		handler.obtainMessage(EventType.START.getValue()).sendToTarget();
	}
	
	/**
	 * Track application launch
	 */
	public final void openApp(){
		// The label is empty and the parameters are the shared empty map, so the event value is 0.
		// Most of the simple events below follow the same pattern.
		AnalyticsEvent event = new AnalyticsEvent("System","Open_App",defaultParams,"Open_App","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Track animations download
	 */
	public final void trackAnimationDownload(ResultCode code){
		Map<String,String> params = new HashMap<String,String>();
		params.put("result", code.getText());
		AnalyticsEvent event = new AnalyticsEvent("System","Download_Animations",params,"Download_Animations",code.getText());
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Track animation usage
	 * @param name 
	 */
	public final void trackAnimation(String name){
		AnalyticsEvent event = new AnalyticsEvent("Animations",name,defaultParams,name,"");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks voice listening
	 */
	public final void listen(){
		AnalyticsEvent event = new AnalyticsEvent("Voice","Listen",defaultParams,"Listen","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks voice talking
	 */
	public final void talking(){
		AnalyticsEvent event = new AnalyticsEvent("Voice","Talking",defaultParams,"Talking","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Track video playback
	 */
	public final void videoPlay(){
		Map<String,String> params = new HashMap<String,String>();
		// The length is sent as a decimal string because trackEvent reads it back with
		// Long.valueOf and truncates it to an int.
		params.put("length", Long.toString(videoLength));
		AnalyticsEvent event = new AnalyticsEvent("Video","Video_play",params,"play","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Track video save
	 */
	public final void videoSave(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("length", Long.toString(videoLength));
		AnalyticsEvent event = new AnalyticsEvent("Video","Video_save",params,"save","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks send video by email
	 */
	public final void videoEmail(ResultCode resultCode){
		Map<String,String> params = new HashMap<String,String>();
		params.put("result", resultCode.getText());
		params.put("length", Long.toString(videoLength));
		AnalyticsEvent event = new AnalyticsEvent("Video","Video_email",params,"email",resultCode.getText());
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks send video to VK
	 */
	public final void videoVk(ResultCode resultCode){
		Map<String,String> params = new HashMap<String,String>();
		params.put("result", resultCode.getText());
		params.put("length", Long.toString(videoLength));
		AnalyticsEvent event = new AnalyticsEvent("Video","Video_VK",params,"VK",resultCode.getText());
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks send video to YouTube
	 */
	public final void videoYouTube(ResultCode resultCode){
		Map<String,String> params = new HashMap<String,String>();
		params.put("result", resultCode.getText());
		params.put("length", Long.toString(videoLength));
		AnalyticsEvent event = new AnalyticsEvent("Video","Video_YouTube",params,"YouTube",resultCode.getText());
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks send video to Facebook
	 */
	public final void videoFb(ResultCode resultCode){
		Map<String,String> params = new HashMap<String,String>();
		params.put("result", resultCode.getText());
		params.put("length", Long.toString(videoLength));
		AnalyticsEvent event = new AnalyticsEvent("Video","Video_FB",params,"FB",resultCode.getText());
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks share video link
	 */
	public final void videoShareLink(ResultCode resultCode){
		Map<String,String> params = new HashMap<String,String>();
		params.put("length", Long.toString(videoLength));
		params.put("result", resultCode.getText());
		AnalyticsEvent event = new AnalyticsEvent("Video","Video_share_link",params,"share_link",resultCode.getText());
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks "best" case in Users Video
	 */
	public final void usersVideoBest(){
		AnalyticsEvent event = new AnalyticsEvent("UsersVideo","UsersVideo_best",defaultParams,"best","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks "new" case in Users Video
	 */
	public final void usersVideoNew(){
		AnalyticsEvent event = new AnalyticsEvent("UsersVideo","UsersVideo_new",defaultParams,"new","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks "favorites" case in Users Video
	 */
	public final void usersVideoFavorites(){
		AnalyticsEvent event = new AnalyticsEvent("UsersVideo","UsersVideo_favorites",defaultParams,"favorites","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks Users video playback
	 */
	public final void usersVideoPlay(){
		AnalyticsEvent event = new AnalyticsEvent("UsersVideo","UsersVideo_play",defaultParams,"play","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks dislike of Users video
	 */
	public final void usersVideoDislike(){
		AnalyticsEvent event = new AnalyticsEvent("UsersVideo","UsersVideo_dislike",defaultParams,"dislike","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks like of Users video
	 */
	public final void usersVideoLike(){
		AnalyticsEvent event = new AnalyticsEvent("UsersVideo","UsersVideo_like",defaultParams,"like","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks "normal joke"
	 * @param joke - joke text
	 */
	public final void trackNormalJoke(String joke){
		// The joke text given by the caller is sent unchanged as the event label.
		AnalyticsEvent event = new AnalyticsEvent("jokes","jokes_normal_joke",defaultParams,"normal_joke",joke);
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Track "18+" joke
	 */
	public final void track18PlusJoke(){
		AnalyticsEvent event = new AnalyticsEvent("jokes","jokes_18+_joke",defaultParams,"18+_joke","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks banner usage
	 */
	public final void trackBanner(){
		AnalyticsEvent event = new AnalyticsEvent("Banner","Banner",defaultParams,"","");
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Sets animation sequence name 
	 * @param animationsSequence name of animation
	 */
	public final void setAnimationSequence(String animationsSequence){
		// Null and empty names are rejected, so buyAnimation always reports either a real name or
		// the default "unknown".
		if (Utility.isNullOrEmpty(animationsSequence)){
			throw new IllegalArgumentException("animationsSequence can't be null or empty");
		}
		this.animationSequence = animationsSequence; 
	}
	
	/**
	 * Tracks purchase of the selected animation sequence
	 * @param result purchase result
	 */
	public final void buyAnimation(String result){
		// The current animation sequence is used both as the "anim" parameter and as the event
		// label, so setAnimationSequence or restoreState must run first to report a real name.
		Map<String,String> params = new HashMap<String,String>();
		params.put("anim", animationSequence);
		params.put("result", result);
		AnalyticsEvent event = new AnalyticsEvent("Buy_anim","Buy_anim",params,animationSequence,result);
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks successful purchase  
	 */
	public final void buyAnimationSuccess(String email){
		Map<String,String> params = new HashMap<String,String>();
		params.put("result", email);
		AnalyticsEvent event = new AnalyticsEvent("Buy_anim_success","Buy_anim_success",params,"Buy_anim_success",email);
		handler.obtainMessage(EventType.EVENT.getValue(),event).sendToTarget();
	}
	
	/**
	 * Tracks transaction
	 */
	public final void trackTransaction(String storeName, double price,String sku, String itemName,String category) {
		// PurchaseInfo is built on the caller's thread, so an invalid price or an empty field
		// throws here, before anything is queued.
		PurchaseInfo info = new PurchaseInfo(storeName, price, sku, itemName, category);
		handler.obtainMessage(EventType.TRANSACTION.getValue(),info).sendToTarget();
	}
	
	/**
	 * saves the state of StatisticsManager
	 * @param bundle
	 */
	public final void saveState(Bundle bundle){
		// Only a sequence the user actually chose is saved. When the default "unknown" is left
		// unsaved, restoreState keeps whatever value it currently has.
		if (animationSequence != null && !animationSequence.equals("unknown")){
			bundle.putString("SELECTED_ANIMATION_SEQUENCE", animationSequence);
		}
	}
	
	/**
	 * restores the state of StatisticsManager
	 * @param bundle
	 */
	public final void restoreState(Bundle bundle){
		// The value is replaced only when the key is present, so a bundle that never went through
		// saveState leaves the current sequence unchanged.
		if (bundle.containsKey("SELECTED_ANIMATION_SEQUENCE")){
			animationSequence = bundle.getString("SELECTED_ANIMATION_SEQUENCE");
		}
	}
	
	/**
	 * Returns statistics manager state
	 * @return true if stopped
	 */
	public final boolean isStopped(){
		return stopped;
	}
}
