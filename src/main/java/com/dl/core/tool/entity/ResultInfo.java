/*
 * Pairs an integer result code with a message; the fields are protected, so subclasses can read
 * and change them directly.
 */
package com.dl.core.tool.entity;

/**
 * 返回码对象
 */
public class ResultInfo {
    /**
     * 返回码
     */
    protected int code;
    /**
     * 提示信息
     */
    protected String msg;

    public ResultInfo(int resultCode, String message) {
        this.code = resultCode;
        this.msg = message;
    }

    public String getMessage() {
        return msg;
    }

    public int getResultCode() {
        return code;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    public void setResultCode(int resultCode) {
        this.code = resultCode;
    }

    @Override
    public String toString() {
        // For code 0 and message "ok" this yields " code:0 msg:ok", with a leading space.
        return " code:" + code +
                " msg:" + msg;
    }
}
