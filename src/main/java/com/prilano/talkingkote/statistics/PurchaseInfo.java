/*
 * Holds one validated purchase, which StatisticsManager reads when it reports a sale as an
 * analytics transaction with one item. The transaction id is built from the SKU and the creation
 * time.
 */
package com.prilano.talkingkote.statistics;

import com.common.util.Utility;

import java.util.Calendar;

public final class PurchaseInfo {
	private String storeName;
	private double price;
	private String transactionId;
	private String sku;
	private String itemName;
	private String category;
	
	public PurchaseInfo(String storeName, double price, String sku, String itemName, String category) {
		// Only negative prices are rejected, so a free item at 0.0 is accepted.
		if (price < 0.0){
			throw new IllegalArgumentException("invalid price "+price);
		}
		this.price = price;
		if (Utility.isNullOrEmpty(storeName, sku, itemName, category)){
			throw new IllegalArgumentException("one of the paramaters is empty or null ");
		}
		this.storeName = storeName;
		this.sku = sku;
		this.itemName = itemName;
		this.category = category;
		// For example, SKU "coins" created at 12345 ms gives "coins_12345". Two purchases of the
		// same SKU in the same millisecond get the same id.
		transactionId = sku+"_"+Long.toString(Calendar.getInstance().getTimeInMillis());
	}

	public final String getStoreName() {
		return storeName;
	}

	public final double getPrice() {
		return price;
	}

	public final String getTransactionId() {
		return transactionId;
	}

	public final String getSku() {
		return sku;
	}

	public final String getCategory() {
		return category;
	}

	public final String getItemName() {
		return itemName;
	}
}
