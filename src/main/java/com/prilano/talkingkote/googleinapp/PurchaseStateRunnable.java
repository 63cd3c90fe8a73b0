/*
 * Carries one purchase update so that BillingCallback can post it to its handler. run hands the
 * captured values to the owner's onPurchaseStateChanged on the handler's thread.
 */
package com.prilano.talkingkote.googleinapp;

final class PurchaseStateRunnable implements Runnable {
    private BillingCallback owner;
    private PurchaseState state;
    private String itemId;
    private int requestCode;
    private long purchaseTime;
    private String signedData;

    PurchaseStateRunnable(BillingCallback owner, PurchaseState state, String itemId,
                          int requestCode, long purchaseTime, String signedData) {
        this.owner = owner;
        this.state = state;
        this.itemId = itemId;
        this.requestCode = 1;
        this.purchaseTime = purchaseTime;
        this.signedData = signedData;
    }

    @Override
    public final void run() {
        // The stored requestCode is not passed on; only state, item, time and signed data reach
        // the callback.
        owner.onPurchaseStateChanged(state, itemId, purchaseTime, signedData);
    }
}
