/*
 * Payment outcomes with codes and English descriptions; by its description, FINISH only reports
 * that the flow ended and leaves the real result to server notification.
 */
package com.dl.core.model;

public enum PayResult {
    /**
     * 10100
     */
    FINISH(10100, "Payment process has been completed, but payment results should be based on server notification."),
    /**
     * 200
     */
    SUCCESS(200, "Payment successful!"),

    /**
     * 10400
     */
    FAIL(10400, "Payment failed!"),

    /**
     * 10404
     * 不支持的支付渠道或不是请求的支付渠道
     */
    UNSUPPORT(10404, "Client does not support store payment!"),

    /**
     * 10405
     */
    NOPRODUCT(10405, "%s product does not exist!"),

    NOTIFYSTOREFAIL(10406, "Failed to notify store!"),

    /**
     * 10500
     */
    NOTCONNECT(10500, "Not connected to Google Payments yet!"),

    /**
     * 10700
     * 取消支付
     */
    CANCEL(10700, "Payment was cancelled by the user!"),

    NULL(-1, "Initialization state");

    /**
     * Codes are meaningful only within this enum: 10404 means an unsupported store here but no
     * network in InitResult.
     */
    private int    code;
    private String des;

    PayResult(int code, String des) {
        this.code = code;
        this.des = des;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returned as is; the NOPRODUCT text still contains its %s placeholder for String.format.
     */
    public String getDes() {
        return des;
    }
}
