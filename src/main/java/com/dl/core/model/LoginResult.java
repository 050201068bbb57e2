/*
 * Login, logout and authorization outcomes, each with a code and an English description;
 * fromStatusCode maps a numeric code back to a constant.
 */
package com.dl.core.model;

public enum LoginResult {
    /**
     * 200
     */
    SUCCESS(200, "Login successful!"),

    /**
     * 10201
     * 注销成功
     */
    LOGOUT_SUCCESS(10201, "Logout successful!"),


    CANCEL(10700, "Login canceled by user!"),
    FAIL(10400, "Login failed!"),
    /**
     * 服务器登录接口 返回签名错误
     */
    FAIL_SIGNATURE_ERROR(10401, "Signature error returned by account API!"),
    /**
     * 登录接口返回值为空
     */
    FAIL_NORESPONE(10402, "The server did not return data or could not connect to the server!"),
    AUTHORIZED(10100, "Authorized success!"),
    AUTHFAIL(10101, "Authorization failure!"),
    /**
     * 10102
     * 重新授权
     */
    REAUTH(10102, "Need to reauthorize!"),

    /**
     * Also returned by fromStatusCode when no code matches.
     */
    NULL(-1, "Initialization state"),

    ;

    private int    code;
    private String des;

    LoginResult(int code, String des) {
        this.code = code;
        this.des = des;
    }

    /**
     * Scans values() in order; the codes are distinct, so at most one constant matches. For
     * example, 10401 gives FAIL_SIGNATURE_ERROR, and an unknown code such as 0 falls back to NULL.
     */
    public static LoginResult fromStatusCode(int code) {
        for (LoginResult item : LoginResult.values()) {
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
