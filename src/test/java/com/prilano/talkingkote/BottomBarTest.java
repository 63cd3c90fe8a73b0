/*
 * Robolectric tests for the bottom bar's paid-animation buttons. Each test launches the installed
 * app, waits until the bar is visible and the character is idle, and taps buttons by position.
 * Unlocking is driven through the store feedback link, Facebook and VK posts, Google billing
 * notifications and a GetJar reward. tearDown signs both networks out and turns billing off, so
 * the next test starts from that state.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.facebook.android.Facebook;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.prilano.auth.VkAuth;
import com.prilano.talkingkote.feedback.FeedbackController;
import com.prilano.talkingkote.feedback.FeedbackStorage;
import com.prilano.talkingkote.feedback.FeedbackTarget;
import com.prilano.talkingkote.googleinapp.BillingNotifier;
import com.prilano.talkingkote.googleinapp.PurchaseState;
import com.prilano.talkingkote.offerwall.getjar.RewardsReceiver;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.products.PaymentSource;
import com.prilano.talkingkote.products.ProductCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    private ActivityController<TalkingKoteActivity> controller;
    private TalkingKoteActivity activity;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        controller = AppHost.launchInstalled();
        activity = controller.get();
        prefs = new AppPreferences(activity);
        // Allows up to 20000 ms for the bar to appear and the idle animation to become current;
        // every test starts from that state.
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.bottom_aux_buttons_container).getVisibility() == View.VISIBLE
                && "idle".equals(activity.characterAnimation.getCurrentName()), 20000));
    }

    @After
    public void tearDown() {
        // These sign-ins and the billing availability are set through static calls, so without
        // this reset they would carry over into the next test.
        Facebook.signIn(null);
        VkAuth.signIn(null);
        MarketBillingService.setBillingAvailable(false, null);
    }

    /**
     * number is 1-based, so 1 means btn_paid_animation_1; after each click 100 ms of run time lets
     * its effects happen.
     */
    private void tapButton(int number) {
        int[] ids = {R.id.btn_paid_animation_1, R.id.btn_paid_animation_2, R.id.btn_paid_animation_3, R.id.btn_paid_animation_4};
        activity.findViewById(ids[number - 1]).performClick();
        AppHost.run(100);
    }

    /**
     * Increments until the maximum is reached, so the next jokes tap is over the free limit; a
     * counter already at the maximum is left unchanged.
     */
    private void fillJokesCounter() {
        while (prefs.getJokesCounter() < prefs.getJokesCounterMax()) {
            prefs.incrementJokesCounter();
        }
    }

    /** Leaves the app and comes back, as after the Play Store or the feedback form. */
    private void comeBack() {
        // Pausing and resuming runs the activity's resume-time refresh, and the 200 ms that follow
        // let it finish.
        controller.pause().resume();
        AppHost.run(200);
    }

    /**
     * The latest dialog counts as the payment dialog only if it is showing and has a
     * pay-via-Google button.
     */
    private Dialog paymentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_pay_via_google));
        return dialog;
    }

    private void postFeedback(String text) {
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.feedback_content)).setText(text);
        form.findViewById(R.id.btn_feedback_send).performClick();
        // Advances 1000 ms so the post and its outcome complete before the caller checks storage.
        AppHost.runUntil(() -> false, 1000);
    }

    @Test
    public void freeButtonsPlayTheirAnimations() {
        tapButton(1);
        // The first button plays paw and then moves on to tail within 5000 ms.
        assertTrue(AppHost.runUntil(() -> "paw".equals(activity.characterAnimation.getCurrentName()), 2000));
        assertTrue(AppHost.runUntil(() -> "tail".equals(activity.characterAnimation.getCurrentName()), 5000));
    }

    @Test
    public void aSoundButtonPlaysItsSoundWithFramesAndASecondTapStopsIt() {
        tapButton(2);
        assertTrue(AppHost.runUntil(() -> "sing".equals(activity.characterAnimation.getCurrentName()), 3000));
        // The sound path shows which asset the second button plays, and the second tap stops
        // playback at once.
        assertTrue(activity.auxAnimations.getCurrentSoundPath().endsWith("sounds/song.wav"));
        assertTrue(activity.auxAnimations.isPlaying());
        tapButton(2);
        assertFalse(activity.auxAnimations.isPlaying());
    }

    @Test
    public void theJokesButtonPlaysFreeJokesUntilTheCounterIsFullThenAsksToPay() {
        tapButton(3);
        // The first free tap plays a joke_free sound with a single digit and raises the counter to
        // 1.
        assertTrue(activity.auxAnimations.getCurrentSoundPath().matches(".*sounds/joke_free_\\d\\.wav"));
        assertEquals(1, prefs.getJokesCounter());
        fillJokesCounter();
        // With the counter full, these taps end in the payment dialog titled for normal jokes.
        tapButton(3);
        tapButton(3);
        TextView title = (TextView) paymentDialog().findViewById(R.id.title_text);
        assertEquals(activity.getString(R.string.payment_for_normal_jokes_dialog_title), title.getText().toString());
    }

    @Test
    public void aLockedButtonAsksToPayAndPayingViaGoogleTellsBillingIsUnavailable() {
        // Button 4 is locked from the start, so its first tap asks for payment under the pepper
        // jokes title.
        tapButton(4);
        Dialog payment = paymentDialog();
        TextView title = (TextView) payment.findViewById(R.id.title_text);
        assertEquals(activity.getString(R.string.payment_for_pepper_jokes_dialog_title), title.getText().toString());
        payment.findViewById(R.id.btn_pay_via_google).performClick();
        AppHost.run(200);
        AlertDialog unavailable = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.payment_can_not_start_google_in_dialog_message),
                shadowOf(unavailable).getMessage().toString());
        // The first recorded billing request is the support check, and the product is never marked
        // as bought.
        assertEquals("CHECK_BILLING_SUPPORTED", MarketBillingService.getRequests().get(0).getString("BILLING_REQUEST"));
        assertFalse(prefs.isProductBought("saltpack_jokes"));
    }

    @Test
    public void aPlayStoreFeedbackUnlocksTheFullJokesPackAndTheBarShowsIt() {
        View jokes = activity.findViewById(R.id.btn_paid_animation_3);
        // No lock mark: the button's background alone tells locked from unlocked.
        ImageView mark = (ImageView) jokes.findViewById(R.id.tb_item_image);
        assertTrue(mark.getBackground() == null && mark.getDrawable() == null);
        assertNotEquals(R.drawable.talking_aux_animation_icon3_unlock,
                shadowOf(jokes.findViewById(R.id.tb_button).getBackground()).getCreatedFromResId());
        fillJokesCounter();
        tapButton(3);
        paymentDialog().findViewById(R.id.btn_unlock_via_feedback).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The feedback button opens the app's own store page.
        assertEquals("market://details?id=com.prilano.talkingkote", market.getDataString());
        comeBack();
        View button = activity.findViewById(R.id.btn_paid_animation_3).findViewById(R.id.tb_button);
        // The unlock background appears only after coming back, when the bar is refreshed.
        assertEquals(R.drawable.talking_aux_animation_icon3_unlock, shadowOf(button.getBackground()).getCreatedFromResId());
        tapButton(3);
        // After the unlock, a tap may play either a free or a full joke.
        assertTrue(activity.auxAnimations.getCurrentSoundPath().matches(".*sounds/joke_(free|full)_\\d\\.wav"));
    }

    @Test
    public void aFacebookPostUnlocksOnlyWithAnAccountSignedIn() {
        // The post list is static and may hold earlier posts, so its size is taken first and
        // get(before) is this test's post.
        int before = Facebook.getPosts().size();
        tapButton(4);
        paymentDialog().findViewById(R.id.btn_unlock_via_feedback).performClick();
        postFeedback("Meow");
        // While signed out, a post neither stores a feedback status nor adds a post.
        assertFalse(new FeedbackStorage(activity).hasStatus("saltpack_jokes"));
        assertEquals(before, Facebook.getPosts().size());

        Facebook.signIn("token-of-anna");
        tapButton(4);
        paymentDialog().findViewById(R.id.btn_unlock_via_feedback).performClick();
        postFeedback("My cat tells jokes");
        assertTrue(new FeedbackStorage(activity).hasStatus("saltpack_jokes"));
        assertEquals("My cat tells jokes", Facebook.getPosts().get(before).getString("message"));
        comeBack();
        View lock = activity.findViewById(R.id.btn_paid_animation_4).findViewById(R.id.tb_item_image);
        // Once the status is stored and the bar is refreshed, button 4's lock image is gone.
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void aVkPostUnlocksOnlyWithAnAccountSignedIn() {
        // Starts the controller directly for VK instead of going through the payment dialog.
        new FeedbackController(activity, activity.statistics).start("saltpack_jokes", FeedbackTarget.VK);
        postFeedback("Meow");
        assertFalse(new FeedbackStorage(activity).hasStatus("saltpack_jokes"));
        VkAuth.signIn("token-of-boris");
        new FeedbackController(activity, activity.statistics).start("saltpack_jokes", FeedbackTarget.VK);
        postFeedback("Meow meow");
        assertTrue(new FeedbackStorage(activity).hasStatus("saltpack_jokes"));
        assertEquals("Meow meow", VkAuth.getPosts().get(0).getString("message"));
    }

    @Test
    public void aGooglePurchaseUnlocksAndRefreshesTheBarAndItsRefundClearsIt() {
        // The notified item carries the package prefix, while preferences store it without that
        // prefix, as fullpack_jokes.
        String item = "com.prilano.talkingkote.fullpack_jokes";
        BillingNotifier.notifyPurchase(activity, PurchaseState.PURCHASED, item, 0L, null);
        AppHost.run(200);
        assertTrue(prefs.isProductBought("fullpack_jokes"));
        assertEquals(PaymentSource.GOOGLE, prefs.getPurchaseSource());
        View button = activity.findViewById(R.id.btn_paid_animation_3).findViewById(R.id.tb_button);
        assertEquals(R.drawable.talking_aux_animation_icon3_unlock, shadowOf(button.getBackground()).getCreatedFromResId());

        BillingNotifier.notifyPurchase(activity, PurchaseState.REFUNDED, item, 0L, null);
        // The refund resets the source at once, with no run time in between.
        assertEquals(PaymentSource.NONE, prefs.getPurchaseSource());
    }

    @Test
    public void aGetJarPurchaseAppliesItsProduct() {
        RewardsReceiver receiver = new RewardsReceiver(activity, ProductCatalog.getInstance(activity, prefs), activity.statistics) {
        };
        Bundle result = new Bundle();
        result.putSerializable("response", new PurchaseSucceededResponse(100, "getjar_saltpack_jokes", "18+", "t-1"));
        // A succeeded response for getjar_saltpack_jokes marks saltpack_jokes as bought, records
        // GetJar as the source and shows the new-animations toast.
        receiver.send(0, result);
        assertTrue(prefs.isProductBought("saltpack_jokes"));
        assertEquals(PaymentSource.GET_JAR, prefs.getPurchaseSource());
        assertEquals(activity.getString(R.string.payment_new_animations_available), ShadowToast.getTextOfLatestToast());
    }
}
