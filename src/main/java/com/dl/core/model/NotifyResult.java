/*
 * Outcomes of notifying the server about a payment, as codes with English descriptions; NULL, with
 * code -1 and an empty description, stands for no result.
 */
package com.dl.core.model;

public enum NotifyResult {
    /**
     * 200 通知成功
     */
    SUCCESS(200, "Notify server successful!"),
    /**
     * 10400 通知失败
     */
    FAIL(10400, "Notify server failed!"),

    /**
     * 服务器支付通知接口 返回签名错误
     */
    FAIL_SIGNATURE_ERROR(10401, "Signature error returned by pay notify API!"),

    NULL(-1, "");

    private int    code;
    private String des;

    NotifyResult(int code, String des) {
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
