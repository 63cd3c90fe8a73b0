/*
 * Product categories matching the category attribute of the products XML; fromValue compares
 * case-sensitively and throws IllegalArgumentException for any other text, null included.
 */
package com.prilano.talkingkote.products;

public enum ProductType {
    
    VOICE("voice"), ANIMATIONS("animations");
    
    private String value;
    
    private ProductType(String s) {
        value = s; 
    }
    
    public final static ProductType fromValue(String s) {
        for (ProductType pt : ProductType.values()) {
            if (pt.value.equals(s)) {
                return pt;
            }
        }
        throw new IllegalArgumentException("unknown value " + s);
    }

    public final String getValue() {
        return value;
    }

}
