/*
 * Wraps one private SharedPreferences file and exposes typed getters and setters for referrer
 * tracking, a username and an XOR-encoded secret, joke sequences and their positions per stage, a
 * joke counter, and purchase records. Every setter uses its own editor and commit(), so each call
 * is written synchronously by itself and several changes cannot be grouped into one write.
 * Purchases are kept in two forms: per-product boolean flags plus the latest payment source code,
 * and a JSON map from product id to payment source code that saveProductSource rewrites in full on
 * each call.
 */
package com.prilano.talkingkote.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lib.facebook.FacebookRequest;
import com.prilano.talkingkote.products.PaymentSource;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains all saved preferences of the application.
 */
public class AppPreferences {

    private static final String LOG_TAG = AppPreferences.class.getSimpleName();

    /**
     * Opened once in the constructor; every method reads and writes this same file.
     */
    private SharedPreferences prefs;

    public AppPreferences(Context c) {
        if (c == null) {
            throw new IllegalArgumentException("Context is null");
        }
        // The file name is the package name with the suffix appended directly, with no separator;
        // MODE_PRIVATE limits access to this app.
        prefs = c.getSharedPreferences(c.getPackageName() + "talking_kote_preferences", Context.MODE_PRIVATE);
    }

    public final void setReferrerString(String referrerString) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("referrer_string", referrerString);
        e.commit();
    }

    public final boolean isReferrerStringSent() {
        return prefs.getBoolean("referrer_string_sent", false);
    }

    public final String getReferrerString() {
        return prefs.getString("referrer_string", null);
    }

    public final void markReferrerStringSent() {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("referrer_string_sent", true);
        e.commit();
    }

    public final String getYtUsername() {
        return prefs.getString("key_yt_username", null);
    }    
    
    /**
     * Compares against the latest recorded payment source by enum identity; if the stored code has
     * no PaymentSource constant, getPurchaseSource throws and the exception reaches the caller
     * here.
     */
    public final boolean hasPurchaseSource(PaymentSource psrc) {
        return getPurchaseSource() == psrc;
    }

    public final void setOldUser(boolean oldUser) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("KEY_IS_OLD_USER", oldUser);
        e.commit();
    }
    
    /**
     * Checks only that the key exists, so it is true even when false was stored; this tells an
     * unset flag apart from an explicit false.
     */
    public final boolean hasOldUserFlag() {
        return prefs.contains("KEY_IS_OLD_USER");
    }

    public final String getCurrentVoice() {
        return prefs.getString("key_current_voice", null);
    }
    
    /**
     * Writes the source code and the bought flag in one commit; the source key keeps only the
     * latest purchase, so a second purchase replaces the first one's source while both bought
     * flags stay true.
     */
    public final void recordPurchase(PaymentSource purchaseType, String productIdInCategory) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("KEY_PURCH_T", purchaseType.getCode());
        e.putBoolean("key_product_bought_" + productIdInCategory, true);
        e.commit();
    }

    /**
     * The id becomes part of the key, so matching is case-sensitive; a product never recorded
     * reads as false.
     */
    public final boolean isProductBought(String productIdInCategory) {
        return prefs.getBoolean("key_product_bought_" + productIdInCategory, false);
    }

    /**
     * Removing the source key makes getPurchaseSource fall back to NONE; the per-product bought
     * flags and the JSON product map are left in place.
     */
    public final void clearPurchases() {
        SharedPreferences.Editor e = prefs.edit();
        e.remove("KEY_PURCH_T");
        e.remove("KEY_AN_P");
        e.commit();
    }

    /**
     * Stages 1 to 3 select the free, full and salty sequence; any other stage, like a stage with
     * nothing stored, yields null.
     */
    public final String getJokeSequence(int stage) {
        String seq = null;
        switch (stage) {
        case 1: // retrieve free sequence
            seq = prefs.getString("key_joke_sequence_free", null);
            break;
        case 2: // retrieve full sequence
            seq = prefs.getString("key_joke_sequence_full", null);
            break;
        case 3: // retrieve salty sequence
            seq = prefs.getString("key_joke_sequence_salt", null);
            break;
        }
        return seq;
    }

    /**
     * An unknown stage returns -1, while a known stage with no stored index returns 0, so callers
     * can tell a bad stage from a fresh start.
     */
    public final int getJokeSequenceIndex(int stage) {
        int idx = -1;
        switch (stage) {
        case 1: // retrieve free sequence index
            idx = prefs.getInt("key_joke_sequence_free_idx", 0);
            break;
        case 2: // retrieve full sequence index
            idx = prefs.getInt("key_joke_sequence_full_idx", 0);
            break;
        case 3: // retrieve salty sequence index
            idx = prefs.getInt("key_joke_sequence_salt_idx", 0);
            break;
        }
        return idx;
    }

    /**
     * For a stage outside 1 to 3 nothing is put, and the empty edit is still committed.
     */
    public final void setJokeSequence(int stage, String sequence) {
        SharedPreferences.Editor e = prefs.edit();
        switch (stage) {
        case 1: // store free sequence
            e.putString("key_joke_sequence_free", sequence);
            break;
        case 2: // store full sequence
            e.putString("key_joke_sequence_full", sequence);
            break;
        case 3: // store salty sequence
            e.putString("key_joke_sequence_salt", sequence);
            break;
        }
        e.commit();
    }

    public final void setJokeSequenceIndex(int stage, int index) {
        SharedPreferences.Editor e = prefs.edit();
        switch (stage) {
        case 1: // store free sequence index
            e.putInt("key_joke_sequence_free_idx", index);
            break;
        case 2: // store full sequence index
            e.putInt("key_joke_sequence_full_idx", index);
            break;
        case 3: // store salty sequence index
            e.putInt("key_joke_sequence_salt_idx", index);
            break;
        }
        e.commit();
    }

    /**
     * A missing key reads as -1, which PaymentSource.fromCode maps to NONE; a stored code with no
     * matching constant throws IllegalArgumentException.
     */
    public final PaymentSource getPurchaseSource() {
        // NONE if no purchase was made
        return PaymentSource.fromCode(prefs.getInt("KEY_PURCH_T", -1));
    }

    // this will return yt secret decrypted by key
    public final String getYtSecret(String key) {
        // The key must be the same one passed to setYtSecret, because XOR-ing twice with one key
        // is what restores the text.
        String s = prefs.getString("key_yt_secret", null);
        // A value accepted by FacebookRequest.isNullOrEmpty is returned unchanged, which covers
        // the empty string setYtSecret stores for a null secret.
        if (!FacebookRequest.isNullOrEmpty(s)) {
            s = xorWithKey(key, s);
        }
        return s;
    }

    public final void setYtUsername(String newUsername) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_yt_username", newUsername);
        edit.commit();
    }
    
    // jokes counter
    
    public final int getJokesCounter() {
        return prefs.getInt("KEY_JOKES_COUNTER", 0);
    }
    
    /**
     * Reads the current value and stores it plus one, so a missing counter (read as 0) becomes 1
     * and a stored 4 becomes 5.
     */
    public final void incrementJokesCounter() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("KEY_JOKES_COUNTER", getJokesCounter() + 1);
        edit.commit();
    }
    
    public final void resetJokesCounter() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("KEY_JOKES_COUNTER", 0);
        edit.commit();
    }
    
    /**
     * Falls back to 20 when no maximum is stored; this class never writes that key.
     */
    public final int getJokesCounterMax() {
        return prefs.getInt("KEY_JOKES_COUNTER_MAX", 20);
    }

    /**
     * Sets the counter to 10 whatever its value was; with the default maximum of 20 that leaves 10
     * increments before reaching it.
     */
    public final void resetJokesCounterToTen() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("KEY_JOKES_COUNTER", 10);
        edit.commit();
    }

    // stores the secret XOR-ed with the key, an empty string for no secret
    public final void setYtSecret(String key, String secret) {
        // getYtSecret hands back that empty string unchanged, so a cleared secret reads as empty
        // rather than null.
        secret = secret == null ? "" : xorWithKey(key, secret);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_yt_secret", secret);
        edit.commit();
    }

    /**
     * XORs each secret char with the key cycled from its start, k wrapping to 0 on reaching klen;
     * for key "ab" and secret "xyz" the pairs are x^a, y^b, z^a. The result has the secret's
     * length, and applying it again with the same key gives back the input. The key must be
     * non-empty whenever the secret is, since charAt(0) on an empty key throws
     * StringIndexOutOfBoundsException.
     */
    private static String xorWithKey(String key, String secret) {
        int klen = key.length();
        int plen = secret.length();

        StringBuilder sb = new StringBuilder();
        for (int i = 0, k = 0; i < plen; i++) {
            sb.append((char) (key.charAt(k++) ^ secret.charAt(i)));
            if (k == klen) {
                k = 0;
            }
        }
        return sb.toString();
    }

    /**
     * The stored JSON object maps product ids to payment source codes; with nothing stored the map
     * is empty. On a JSONException the entries read before it are kept and the rest dropped, while
     * an unknown code makes fromCode throw IllegalArgumentException, which is not caught here.
     */
    public final HashMap<String, PaymentSource> getBoughtProducts() {
        // get previously saved map
        String json = prefs.getString("key_nopirktas_products", null);
        HashMap<String, PaymentSource> map = new HashMap<String, PaymentSource>();

        if (json != null) {
            try {
                JSONObject jobj = new JSONObject(json);

                // iterate over all keys
                Iterator<String> it = jobj.keys();
                while (it.hasNext()) {
                    String s = it.next();
                    int r = jobj.getInt(s);
                    PaymentSource psrc = PaymentSource.fromCode(r);
                    map.put(s, psrc);
                }

            } catch (JSONException e) {
                // nothing we can do
            }
        }

        return map;
    }

    /**
     * Loads the whole map, adds or replaces this product's entry, then rebuilds and stores the
     * full JSON, so saving the same id twice keeps only the later source.
     */
    public final void saveProductSource(PaymentSource paymentSource, String productId) {
        // add this record to map
        HashMap<String, PaymentSource> map = getBoughtProducts();
        map.put(productId, paymentSource);

        // build JSON object
        JSONObject json = new JSONObject();
        for (String key : map.keySet()) {
            try {
                json.put(key, map.get(key).getCode());
            } catch (JSONException e) {
                // JSONObject.put with an int value fails only for a null name, so a null product
                // id would end up here as an Error.
                throw new Error(e);
            }
        }

        // save generated JSON
        SharedPreferences.Editor e = prefs.edit();
        e.putString("key_nopirktas_products", json.toString());
        e.commit();
    }

    public final void markDownloadAttempted() {
        prefs.edit().putBoolean("triedToDownloadBefore", true).commit();
    }

    public final boolean hasTriedDownload() {
        return prefs.getBoolean("triedToDownloadBefore", false);
    }

    public final boolean isDataTransferPerformed() {
        return prefs.getBoolean("key_data_transfer_performed", false);
    }

    public final boolean markDataTransferPerformed() {
        // Returns commit()'s result, which is true only when the flag reached storage.
        return prefs.edit().putBoolean("key_data_transfer_performed", true).commit();
    }

}
