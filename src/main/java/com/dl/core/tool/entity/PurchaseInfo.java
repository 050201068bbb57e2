/*
 * Pairs an in-app purchase's data string with its signature string. Instances come only from
 * PurchaseInfoBuilder.build, which copies both values through the setters. The setters can replace
 * them later, and an unset value stays null.
 */
package com.dl.core.tool.entity;

/**
 * 应用内支付购买的支付凭证
 */
public class PurchaseInfo {

    private String purchaseData;

    private String purchaseSign;

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSign() {
        return purchaseSign;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setPurchaseSign(String purchaseSign) {
        this.purchaseSign = purchaseSign;
    }

    private PurchaseInfo(PurchaseInfoBuilder builder) {
        setPurchaseData(builder.purchaseData);
        setPurchaseSign(builder.purchaseSign);
    }



    /**
     * Chained setters return the builder, and each build call creates a new PurchaseInfo.
     */
    public static final class PurchaseInfoBuilder {
        private String purchaseData;
        private String purchaseSign;

        public PurchaseInfo build() {
            return new PurchaseInfo(this);
        }

        public PurchaseInfoBuilder purchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public PurchaseInfoBuilder purchaseSign(String purchaseSign) {
            this.purchaseSign = purchaseSign;
            return this;
        }
    }
}
