/*
 * Base for objects that carry a timestamp and a content signature and remember the outcome of
 * their last signature check.
 */
package com.dl.core.tool.entity;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

public abstract class SignedEntity {
    /**
     * 时间戳
     */
    protected long timestamp = 0;

    /**
     * 内容签名，用于内容校验
     */
    protected String sign = "";

    /**
     * 最近一次校验结果
     */
    protected transient boolean verified;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 最近一次校验结果
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * 设置签名，只有当之前值和新值不一致时报错
     *
     * @param newSign 新的签名
     */
    public void setSign(@NonNull String newSign) {
        // Only an empty current sign can be replaced. A different new value is logged under
        // "DLLogTag" and dropped, so the first non-empty sign stays.
        if (TextUtils.isEmpty(sign) || sign.equals(newSign)) {
            sign = newSign;
        } else {
            Log.e("DLLogTag", "Object:" + this + " instanceof " + SignedEntity.class + " old sign:" + sign + " new sign:" + newSign);
        }
    }

    /**
     * 校验签名
     *
     * @param signStr 用于校验字符串，一般是客户端本地基于相同的加签算法计算的签名
     */
    public void verify(String signStr) {
        // A null or empty signStr always gives false, even when sign is also empty.
        verified = !TextUtils.isEmpty(signStr) && signStr.equals(sign);
    }

}
