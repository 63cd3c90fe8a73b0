// Stand-in for the Google Analytics tracker (an analytics service is not rebuilt). It sends
// nothing: it keeps each hit it is given, as text, so that the hits can be read back.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private final List<String> hits = new ArrayList<String>();
    private final List<Object> pending = new ArrayList<Object>();
    private String referrer;

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    /** The hits kept so far, oldest first. */
    public synchronized List<String> getHits() {
        return new ArrayList<String>(hits);
    }

    public synchronized void clearHits() {
        hits.clear();
    }

    public synchronized void setProductVersion(String product, String version) {
        hits.add("version:" + product + "/" + version);
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        hits.add("session:" + accountId);
    }

    public synchronized boolean setReferrer(String referrer) {
        this.referrer = referrer;
        hits.add("referrer:" + referrer);
        return true;
    }

    public synchronized void trackPageView(String page) {
        hits.add("page:" + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void addTransaction(Transaction transaction) {
        pending.add(transaction);
    }

    public synchronized void addItem(Item item) {
        pending.add(item);
    }

    public synchronized void trackTransactions() {
        for (Object o : pending) {
            hits.add(o.toString());
        }
        pending.clear();
    }

    /**
     * Sends nothing and always returns true, while the Analytics tracker sends its queued hits to
     * Google's servers.
     */
    public synchronized boolean dispatch() {
        return true;
    }

    public synchronized void stopSession() {
        hits.add("stop");
    }
}
