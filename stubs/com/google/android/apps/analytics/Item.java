// Stand-in for a Google Analytics transaction item (an analytics service is not rebuilt).
package com.google.android.apps.analytics;

public class Item {
    private final Builder b;

    private Item(Builder b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "item:" + b.orderId + "/" + b.sku + "/" + b.name + "/" + b.category + "/" + b.price + "/" + b.count;
    }

    public static class Builder {
        private final String orderId;
        private final String sku;
        private final double price;
        private final long count;
        private String name;
        private String category;

        public Builder(String orderId, String sku, double price, long count) {
            this.orderId = orderId;
            this.sku = sku;
            this.price = price;
            this.count = count;
        }

        public Builder setItemName(String name) {
            this.name = name;
            return this;
        }

        public Builder setItemCategory(String category) {
            this.category = category;
            return this;
        }

        public Item build() {
            return new Item(this);
        }
    }
}
