/*
 * Robolectric tests for the activity's surroundings: the ad banner, statistics hits recorded by
 * the tracker, install-referrer handling, the crash-report session, data transfer to a newer app,
 * and fonts. Each test starts from a fresh process, lets any leftover statistics finish, clears
 * the recorded hits and installs the pack. Tests then move time forward with AppHost.run and
 * runUntil and compare the tracker's hit strings with expected ones.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prilano.talkingkote.compatibility.CompatibilityReceiver;
import com.prilano.talkingkote.compatibility.CompatibilityService;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.products.PaymentSource;
import com.prilano.talkingkote.statistics.ReferrerReceiver;
import com.prilano.talkingkote.statistics.StatisticsManager;
import com.prilano.talkingkote.view.CheckButton;
import com.prilano.talkingkote.view.RobotoBlackTextView;
import com.prilano.talkingkote.view.RobotoLightTextView;
import com.prilano.talkingkote.view.RobotoRegularTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AroundTheCatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tracker is a shared singleton, and setUp clears its hits so each test sees only the hits
     * it causes.
     */
    private final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        // The previous test's statistics end their sessions before this test's hits are counted.
        AppHost.run(300);
        tracker.clearHits();
        AppHost.installPack(app);
    }

    @Test
    public void theBannerShowsUnlessAGooglePurchaseCountsTouchesAndComesBackAfterAPause() throws Exception {
        ActivityController<TalkingKoteActivity> controller = AppHost.launch();
        TalkingKoteActivity activity = controller.get();
        View banner = activity.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertSame(activity, ((AdWhirlLayout) activity.findViewById(R.id.adwhirl_layout)).getAdWhirlInterface());
        long now = SystemClock.uptimeMillis();
        // A single down event at (5, 5) on the interceptor is enough to count one banner touch;
        // the expected hit names Banner, leaves the other fields empty and has value 0.
        activity.findViewById(R.id.banner_touch_interceptor).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(AppHost.runUntil(() -> tracker.getHits().contains("event:Banner///0"), 2000));

        controller.pause();
        assertEquals(View.GONE, banner.getVisibility());
        controller.resume();
        // The banner must still be hidden 3000 ms after resume and be visible by 4500 ms, so its
        // return delay lies between those two times.
        AppHost.run(3000);
        assertEquals(View.GONE, banner.getVisibility());
        AppHost.run(1500);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The purchase only takes effect in a new process, so freshProcess must run before the
        // launch that checks the banner.
        new AppPreferences(app).recordPurchase(PaymentSource.GOOGLE, "fullpack_jokes");
        AppHost.freshProcess();
        assertEquals(View.GONE, AppHost.launch().get().findViewById(R.id.banner_container).getVisibility());
    }

    @Test
    public void statisticsOpenASessionTrackEventsInOrderAndEndTheSession() {
        StatisticsManager statistics = new StatisticsManager(app, new AppPreferences(app));
        statistics.start();
        statistics.openApp();
        statistics.trackAnimation("idle_idle1");
        statistics.listen();
        statistics.trackTransaction("Google Play", 0.69, "fullpack_jokes", "Full jokes pack", "animations");
        statistics.stop();
        // Hits from this manager begin at its session marker; indexOf finds the first such marker,
        // and the slice starts there.
        String session = "session:" + app.getString(R.string.ga_statistics_code);
        // Waits up to 2000 ms for a stop hit after the marker, because hits arrive asynchronously.
        assertTrue(AppHost.runUntil(() -> tracker.getHits().indexOf(session) >= 0 && tracker.getHits()
                .subList(tracker.getHits().indexOf(session), tracker.getHits().size()).contains("stop"), 2000));
        List<String> all = tracker.getHits();
        List<String> hits = all.subList(all.indexOf(session), all.size());
        // Index 0 is the session marker itself, followed by the page view and then the three
        // events in call order.
        assertEquals("page:ApplicationUI", hits.get(1));
        assertEquals(List.of("event:System/Open_App//0", "event:Animations/idle_idle1//0", "event:Voice/Listen//0"),
                hits.subList(2, 5));
        // The transaction and its item share one order id made of the product and a time.
        String order = hits.get(5).replaceAll("^transaction:(fullpack_jokes_\\d+)/Google Play/0.69$", "$1");
        assertEquals("item:" + order + "/fullpack_jokes/Full jokes pack/animations/0.69/1", hits.get(6));
        assertEquals("stop", hits.get(7));
        assertTrue(statistics.isStopped());
    }

    /** A statistics session that lasts until its page view and its events are tracked. */
    private void startAndStopStatistics() {
        StatisticsManager statistics = new StatisticsManager(app, new AppPreferences(app));
        statistics.start();
        // A condition that is never true makes runUntil simply advance time by 500 ms, which gives
        // the session time to send its hits before stop.
        AppHost.runUntil(() -> false, 500);
        statistics.stop();
        assertTrue(AppHost.runUntil(() -> tracker.getHits().contains("stop"), 2000));
    }

    @Test
    public void anInstallReferrerWithANonNumericLengthIsSentWithValueZero() {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad&length=long");
        new ReferrerReceiver().onReceive(app, referral);
        startAndStopStatistics();
        assertTrue(tracker.getHits().contains("event:System/Install/utm_source=ad&length=long/0"));
        assertTrue(new AppPreferences(app).isReferrerStringSent());
    }

    @Test
    public void theInstallReferrerIsSentOnceWithItsParameters() {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad&length=3");
        new ReferrerReceiver().onReceive(app, referral);
        startAndStopStatistics();
        assertTrue(tracker.getHits().contains("referrer:utm_source=ad&length=3"));
        assertTrue(tracker.getHits().contains("event:System/Install/utm_source=ad&length=3/3"));
        assertTrue(new AppPreferences(app).isReferrerStringSent());
        tracker.clearHits();
        startAndStopStatistics();
        assertFalse(tracker.getHits().stream().anyMatch(h -> h.startsWith("event:System/Install")));
    }

    @Test
    public void crashReportsOpenAndCloseTheSessionWithTheReleaseKey() {
        assertEquals(app.getString(R.string.bugsense_key), BugSenseHandler.getSessionKey());
        app.onTerminate();
        assertNull(BugSenseHandler.getSessionKey());
    }

    /** Plays the newer app's provider: it records the updates it gets. */
    public static class NewerAppProvider extends ContentProvider {
        /**
         * Static, so the test can read it after Robolectric creates the provider; it outlives each
         * test and must be cleared before use.
         */
        static final List<String> updates = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Stores the uri and the purchased value joined by a space, and reports one changed
            // row for every update.
            updates.add(uri + " " + values.getAsBoolean("purchased"));
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Broadcasts the transfer action, lets the receiver start CompatibilityService, checks that it
     * did, and then runs the service's intent synchronously, because Robolectric only records
     * started services.
     */
    private void transfer() {
        app.sendBroadcast(new Intent(CompatibilityReceiver.ACTION_TRANSFER_DATA_TO_NEW_VERSION));
        AppHost.run(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CompatibilityService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(CompatibilityService.class, started).create().handleIntent();
    }

    @Test
    public void dataGoesToTheNewerAppWhenItIsThereAndTheActivityStopsAskingOnceDone() throws Exception {
        NewerAppProvider.updates.clear();
        transfer();
        // Without the newer app's provider, nothing is sent and the transfer is not marked as
        // done.
        assertTrue(NewerAppProvider.updates.isEmpty());
        assertFalse(new AppPreferences(app).isDataTransferPerformed());

        // Registers the provider under its authority in the package manager and has Robolectric
        // create it, so content resolver calls reach NewerAppProvider.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.prilano.talkingkote";
        provider.name = NewerAppProvider.class.getName();
        provider.packageName = app.getPackageName();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        info.providers = new ProviderInfo[] {provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(NewerAppProvider.class, "com.prilano.talkingkote");
        new AppPreferences(app).recordPurchase(PaymentSource.GET_JAR, "saltpack_jokes");
        new AppPreferences(app).saveProductSource(PaymentSource.GET_JAR, "saltpack_jokes");
        // Launching while the transfer is still undone starts CompatibilityService.
        AppHost.launch();
        assertEquals(CompatibilityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        transfer();
        // Expected order: the full pack and the salt pack under the animation prefix, then the
        // salt pack under its plain id, all with purchased true.
        assertEquals(List.of("content://com.prilano.talkingkote/product/talkingkote.animation.fullpack_jokes true",
                "content://com.prilano.talkingkote/product/talkingkote.animation.saltpack_jokes true",
                "content://com.prilano.talkingkote/product/saltpack_jokes true"), NewerAppProvider.updates);
        assertTrue(new AppPreferences(app).isDataTransferPerformed());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> CompatibilityReceiver.ACTION_DATA_TO_NEW_VERSION_TRANSFERRED.equals(i.getAction())));
        // With the flag set, a fresh launch no longer starts the service.
        AppHost.freshProcess();
        AppHost.launch();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void textViewsTakeTheirFontsFromAssetsAndTheRecordButtonShowsItsState() throws Exception {
        TalkingKoteActivity activity = AppHost.launch().get();
        assertEquals("fonts/Roboto-Black.ttf", fontOf((TextView) activity.findViewById(R.id.btn_gallery)));
        assertEquals("fonts/Roboto-Black.ttf", fontOf(new RobotoBlackTextView(activity)));
        assertEquals("fonts/Roboto-Light.ttf", fontOf(new RobotoLightTextView(activity)));
        assertEquals("fonts/Roboto-Regular.ttf", fontOf(new RobotoRegularTextView(activity)));
        CheckButton record = (CheckButton) activity.findViewById(R.id.btn_record);
        record.setChecked(true);
        // getCreatedFromResId tells which drawable resource the background was made from, so the
        // checked and unchecked states map to the act icon and the plain icon.
        assertEquals(R.drawable.talking_kote_icon_rec_movie_act, shadowOf(record.getBackground()).getCreatedFromResId());
        record.setChecked(false);
        assertEquals(R.drawable.talking_kote_icon_rec_movie, shadowOf(record.getBackground()).getCreatedFromResId());
    }

    /**
     * Returns the family name Robolectric recorded for the view's typeface; for fonts loaded from
     * assets this is the asset path.
     */
    private static String fontOf(TextView view) {
        Typeface typeface = view.getTypeface();
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }
}
