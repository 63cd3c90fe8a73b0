/*
 * Immutable description of one purchasable item, built from a product element of the products XML
 * by parseProduct. It holds the catalog id, the category, the Google Play product id and price,
 * the id used inside its category, and the GetJar id, name and cost. The constructor rejects
 * missing strings, an unknown category, a missing GetJar cost and a null market price, so every
 * Product that exists has all of these set.
 */
package com.prilano.talkingkote.products;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.lib.facebook.FacebookRequest;

import java.math.BigDecimal;

public final class Product {

    private final String id;
    private final ProductType category;

    private final String marketProductId;
    
    // a price in Google Play Market
    private BigDecimal marketProductCost;

    // product id used in its category (voice or animation)
    private final String productIdInCategory;
    
    // product parameters for GetJar
    private final String getjarProductId;
    private final String getjarProductName;
    // a price in GetJar payments
    private final int getjarProductCost;
    
    /**
     * Strings are checked with FacebookRequest.isAnyNullOrEmpty before any field is set, and the
     * GetJar description is part of that check; -666 is the value parseProduct passes when the
     * getjarProductCost attribute is absent, so it is rejected here.
     */
    private Product(String id, String category, String marketProductId, BigDecimal marketProductCost,
            String productIdInCategory, String getjarProductId, String getjarProductName, String getjarProductDescription,
            int getjarProductCost) {
        if (FacebookRequest.isAnyNullOrEmpty(id, category, marketProductId, productIdInCategory,
                getjarProductId, getjarProductName, getjarProductDescription)) {
            throw new IllegalArgumentException("some of the product parameters are missing");
        }

        this.id = id;
        // Throws IllegalArgumentException unless the text is exactly "voice" or "animations".
        this.category = ProductType.fromValue(category);
        
        this.marketProductId = marketProductId;
        this.productIdInCategory = productIdInCategory;
        
        this.getjarProductId = getjarProductId;
        this.getjarProductName = getjarProductName;
        if (getjarProductCost == -666) {
            throw new IllegalArgumentException("incorrent cost " + getjarProductCost); 
        }
        this.getjarProductCost = getjarProductCost;
        
        if (marketProductCost == null)  {
            throw new IllegalArgumentException("marketProductCost can't be null");
        }
        this.marketProductCost = marketProductCost;
    }

    public static Product parseProduct(XmlResourceParser parser, Context context) {
        // mandatory attributes
        String id = parser.getAttributeValue(null, "id");
        String category = parser.getAttributeValue(null, "category");
        String marketProductId = parser.getAttributeValue(null, "marketProductId");
        String productIdInCategory = parser.getAttributeValue(null, "productIdInCategory");
        String getjarProductId = parser.getAttributeValue(null, "getjarProductId");
        // The XML attribute holds a string resource name; FacebookRequest.getResourceId is given
        // it with type "string" and Context.getString loads the text, so the Product receives the
        // resolved name, not the resource name.
        String getjarProductName = context.getString(FacebookRequest.getResourceId(context, "string",
                parser.getAttributeValue(null, "getjarProductName")));
        String getjarProductDescription = context.getString(FacebookRequest.getResourceId(context, "string",
                parser.getAttributeValue(null, "getjarProductDescription")));

        // -666 is returned when the attribute is missing, and the constructor then rejects it.
        int getjarProductCost = parser.getAttributeIntValue(null, "getjarProductCost", -666);

        String cost = parser.getAttributeValue(null, "marketProductCost");
        // new BigDecimal throws NumberFormatException on malformed text and NullPointerException
        // when the attribute is absent; otherwise the price keeps the exact decimal written in the
        // XML.
        BigDecimal marketProductCost = new BigDecimal(cost);

        return new Product(id, category, marketProductId, marketProductCost, productIdInCategory, getjarProductId,
                getjarProductName, getjarProductDescription, getjarProductCost);
    }

    public final String getId() {
        return id;
    }
    
    public final String getGetjarProductId() {
        return getjarProductId;
    }
    
    public final String getGetjarProductName() {
        return getjarProductName;
    }

    /**
     * Widens the stored int to long.
     */
    public final long getGetjarProductCost() {
        return getjarProductCost;
    }
    
    public final String getMarketProductId() {
        return marketProductId;
    }
    
    public final BigDecimal getMarketProductCost() {
        return marketProductCost;
    }
    
    public final ProductType getCategory() {
        return category;
    }
    
    public final String getProductIdInCategory() {
        return productIdInCategory;
    }
    
}
