// Stand-in for a GetJar SDK response type (the offer wall is not rebuilt): a value of the
// Bundle GetJar hands to the app's ResultReceiver.
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseResponse implements Serializable {
    private final long amount;
    private final String productId;
    private final String productName;
    private final String transactionId;

    public PurchaseResponse(long amount, String productId, String productName, String transactionId) {
        this.amount = amount;
        this.productId = productId;
        this.productName = productName;
        this.transactionId = transactionId;
    }

    public long getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
