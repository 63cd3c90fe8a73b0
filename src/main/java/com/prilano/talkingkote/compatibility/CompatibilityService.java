/*
 * Copies purchase state into the product table of the provider whose authority equals the
 * package-name constant, working on the IntentService worker thread. createIntent builds the only
 * action it handles. onHandleIntent lazily builds its helpers and stops unless isAppInstalled
 * finds that provider; it then marks every paid animation and every product the catalog reports as
 * purchased. Only after both passes does it set the transfer flag in AppPreferences and broadcast
 * the completion action, so an exception from an update leaves the flag unset and a later
 * broadcast can retry.
 */
package com.prilano.talkingkote.compatibility;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.content.TalkingKoteContentProvider;
import com.prilano.talkingkote.feedback.FeedbackStorage;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.products.Product;
import com.prilano.talkingkote.products.ProductCatalog;

import java.util.HashMap;

public class CompatibilityService extends IntentService {
    private static final String TAG = CompatibilityService.class.getSimpleName();

    private AppPreferences settings;
    private ProductCatalog purchaseManager;
    private FeedbackStorage feedbackStorage;

    private static final String TALKINGKOTE_TABLET_PACKAGE_NAME = "com.prilano.talkingkote";
    public static final String ACTION_COMPATIBILITY_SERVICE = "com.prilano.talkingkote.compatibility.CompatibilityService";

    public CompatibilityService() {
        super("CompatibilityService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Helpers are kept in fields and built once per service instance; an IntentService handles
        // its queued intents one at a time, so later intents reuse them.
        if (settings == null) {
            settings = new AppPreferences(getApplicationContext());
        }

        if (purchaseManager == null) {
            purchaseManager = ProductCatalog.getInstance(getApplicationContext(), settings);
        }

        if (feedbackStorage == null) {
            feedbackStorage = new FeedbackStorage(getApplicationContext());
        }

        if (action.equalsIgnoreCase(ACTION_COMPATIBILITY_SERVICE)) {
            if (!isAppInstalled()) {
                return;
            }

            // Restore information

            // animations
            ContentResolver resolver = getContentResolver();
            // The two resource arrays are paired by index, so the flags array must be at least as
            // long as the sequences array or indexing it throws.
            String[] animTypeSequences = getResources().getStringArray(R.array.aux_animation_type_sequences);
            String[] animNoChargeFlags = getResources().getStringArray(R.array.aux_animation_available_at_no_charge_statuses);
            for (int i = 0; i < animTypeSequences.length; i++) {
                String animTypeSequence = animTypeSequences[i];
                // parseBoolean yields true only for the text true in any case, so any other or
                // malformed flag counts as paid and gets marked purchased.
                boolean isAnimFree = Boolean.parseBoolean(animNoChargeFlags[i]);
                if (!isAnimFree) {
                    // For sequence s the id is talkingkote.animation.s, and buildUri appends it as
                    // one encoded path segment under the product table.
                    final String productId = "talkingkote.animation." + animTypeSequence;
                    Uri animProductUri = TalkingKoteContentProvider.buildUri(TalkingKoteContentProvider.PRODUCTS, productId);
                    ContentValues values = new ContentValues();
                    values.put("purchased", true);
                    final int count = resolver.update(animProductUri, values, null, null);
                }
            }

            markProductsPurchased();

            // mark data transferred
            settings.markDataTransferPerformed();
            sendBroadcast(new Intent(CompatibilityReceiver.ACTION_DATA_TO_NEW_VERSION_TRANSFERRED));
        }
    }

    /**
     * True only when the package resolves and one of its declared providers has an authority
     * equal, ignoring case, to the package-name constant; a missing package or a null provider
     * list gives false.
     */
    private boolean isAppInstalled() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.prilano.talkingkote", PackageManager.GET_PROVIDERS);
            if (info == null) {
                return false;
            }
            if (info.providers == null) {
                return false;
            }
            for (ProviderInfo providerInfo : info.providers) {
                if (TALKINGKOTE_TABLET_PACKAGE_NAME.equalsIgnoreCase(providerInfo.authority)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        return false;
    }

    /**
     * Writes purchased=true for every key in the catalog's purchased map; an empty map updates
     * nothing, and the result is always true.
     */
    private boolean markProductsPurchased() {
        HashMap<String, Product> products = purchaseManager.getPurchasedProducts();
        ContentResolver resolver = getContentResolver();
        for (String productId : products.keySet()) {
            Uri uri = TalkingKoteContentProvider.buildUri(TalkingKoteContentProvider.PRODUCTS, productId);
            ContentValues values = new ContentValues();
            values.put("purchased", true);
            final int count = resolver.update(uri, values, null, null);
        }
        return true;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CompatibilityService.class);
        intent.setAction(CompatibilityService.ACTION_COMPATIBILITY_SERVICE);
        return intent;
    }
}
