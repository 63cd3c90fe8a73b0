// Stand-in for a GetJar SDK response type (the offer wall is not rebuilt).
package com.getjar.sdk.response;

public class PurchaseSucceededResponse extends PurchaseResponse {
    public PurchaseSucceededResponse(long amount, String productId, String productName, String transactionId) {
        super(amount, productId, productName, transactionId);
    }
}
