/*
 * Holds a game's payment request as strings: product code, game order id, custom game parameter,
 * amount and currency. It has only getters, and its private constructor is reached only through
 * PayOrderBuilder.build, so the values are fixed once built.
 */
package com.dl.core.tool.entity;

/**
 * 支付参数信息封装基类
 */
public class PayOrder {

    /**
     * 商品Id
     */
    private String productCode;
    /**
     * CP订单号
     */
    private String gameOrderId;
    /**
     * CP自定义参数
     */
    private String gameExt;
    /**
     * 支付金额
     */
    private String amount;
    /**
     * 币种，例如:USD(美元)、EUR(欧元)、GBP(英镑)、CNY(人民币)
     */
    private String currency;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGameExt() {
        return gameExt;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getProductCode() {
        return productCode;
    }

    private PayOrder(PayOrderBuilder builder) {
        this.productCode = builder.productCode;
        this.gameOrderId = builder.gameOrderId;
        this.gameExt = builder.gameExt;
        this.amount = builder.amount;
        this.currency = builder.currency;
    }

    /**
     * Each setter stores one value and returns the builder for chaining. Fields never set are null
     * in the built order, and build can be called repeatedly to get separate orders with the
     * current values.
     */
    public final static class PayOrderBuilder {

        private String productCode;

        private String gameOrderId;

        private String gameExt;

        private String amount;

        private String currency;


        public PayOrderBuilder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public PayOrder build() {
            return new PayOrder(this);
        }

        public PayOrderBuilder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public PayOrderBuilder gameExt(String gameExt) {
            this.gameExt = gameExt;
            return this;
        }

        public PayOrderBuilder gameOrderId(String gameOrderId) {
            this.gameOrderId = gameOrderId;
            return this;
        }


        public PayOrderBuilder productCode(String productCode) {
            this.productCode = productCode;
            return this;
        }
    }
}
