/*
 * Outcomes of creating an order, each a numeric code with an English description; NULL, with code
 * -1 and an empty description, stands for no result, and no lookup by code is offered.
 */
package com.dl.core.model;

public enum CreateOrderResult {
    /**
     * 200 创建订单成功
     */
    SUCCESS(200, "Create order successful!"),
    /**
     * 10400 创建订单失败
     */
    FAIL(10400, "Create order failed!"),

    /**
     * 服务器下单接口 返回签名错误
     */
    FAIL_SIGNATURE_ERROR(10401, "Signature error returned by creating order API!"),


    NULL(-1, "");

    private int    code;
    private String des;

    CreateOrderResult(int code, String des) {
        this.code = code;
        this.des = des;
    }

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }
}
