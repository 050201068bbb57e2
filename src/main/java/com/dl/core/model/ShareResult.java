/*
 * Share outcomes with codes and English descriptions, plus a lookup by code.
 */
package com.dl.core.model;

public enum ShareResult {
    /**
     * 200
     */
    SUCCESS(200, "Share successful!"),
    /**
     * 10700
     *
     * 取消分享
     */
    CANCEL(10700, "Share canceled by user!"),

    /**
     * 10400
     */
    FAIL(10400, "Share failed!"),

    NULL(-1, "Initialization state"),

    ;

    private int    code;
    private String des;

    ShareResult(int code, String des) {
        this.code = code;
        this.des = des;
    }

    /**
     * Returns the first constant whose code matches, for example 10700 gives CANCEL; any unmatched
     * code gives NULL.
     */
    public static ShareResult fromStatusCode(int code) {
        for (ShareResult item : ShareResult.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return NULL;
    }

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }
}
