/*
 * Outcomes of SDK initialization, each with a numeric code and a description.
 */
package com.dl.core.model;

import com.dl.core.tool.util.ResourceUtil;

public enum InitResult {

    SUCCESS(200, "Init successful!"),

    FAIL(10400, "Init failed!"),

    /**
     * 服务器返回签名错误
     */
    FAIL_SIGNATURE_ERROR(10401, "Signature error returned by init API!"),
    /**
     * 无网
     */
    FAIL_NONETWORK(10404, ResourceUtil.findStringByName("tips_init_failed_nonetwork")),;



    private int    code;
    private String des;

    InitResult(int code, String des) {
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
