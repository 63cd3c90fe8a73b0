// Stand-in for a Google Analytics transaction (an analytics service is not rebuilt).
package com.google.android.apps.analytics;

public class Transaction {
    private final Builder b;

    private Transaction(Builder b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "transaction:" + b.orderId + "/" + b.storeName + "/" + b.totalCost;
    }

    public static class Builder {
        private final String orderId;
        private final double totalCost;
        private String storeName;

        public Builder(String orderId, double totalCost) {
            this.orderId = orderId;
            this.totalCost = totalCost;
        }

        public Builder setStoreName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         * Ignores its argument in this stub, and setShippingCost does too; the Analytics builder
         * keeps both values for the transaction.
         */
        public Builder setTotalTax(double tax) {
            return this;
        }

        public Builder setShippingCost(double cost) {
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
