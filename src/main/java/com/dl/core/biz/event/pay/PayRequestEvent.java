/*
 * Payment request event that carries the Activity, the game role info and the payment payload.
 * PayRequestBuilder collects these, and build calls the private constructor. The constructor tags
 * the event as DL_PAY_REQ and copies the values.
 */
package com.dl.core.biz.event.pay;

import android.app.Activity;

import com.dl.core.event.DLEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.entity.RoleInfo;

/**
 * <p>
 * Description:支付代理请求事件
 * <p>
 */
public class PayRequestEvent extends DLEvent {
    /**
     * Leaves every field null and sets no event type in this class; only the builder path assigns
     * DL_PAY_REQ.
     */
    private PayRequestEvent() {

    }


    public Activity getActivity() {
        return activity;
    }

    public RoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public DevPayload getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * activity 数据
     */
    private Activity activity;
    /**
     * 游戏用户信息
     */
    private RoleInfo gameRoleInfo;
    /**
     * 支付信息
     */
    private DevPayload paymentInfo;

    /**
     * 支付请求Builder
     */
    public static final class PayRequestBuilder {
        private Activity activity;
        private RoleInfo roleInfo;
        private DevPayload paymentInfo;

        public PayRequestBuilder() {
        }

        public PayRequestBuilder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PayRequestEvent build() {
            return new PayRequestEvent(this);
        }

        public PayRequestBuilder paymentInfo(DevPayload paymentInfo) {
            this.paymentInfo = paymentInfo;
            return this;
        }

        // 平台参数不被使用
        public PayRequestBuilder platform(String platform) {
            // Returns the builder unchanged so the call can stay in a chain.
            return this;
        }

        public PayRequestBuilder roleInfo(RoleInfo roleInfo) {
            this.roleInfo = roleInfo;
            return this;
        }
    }

    /**
     * 初始化支付请求事件
     *
     * @param builder 支付请求事件Builder
     */
    private PayRequestEvent(PayRequestBuilder builder) {
        // The builder's roleInfo is stored as gameRoleInfo, which getGameRoleInfo returns; builder
        // values never set stay null.
        setDLEventType(DLEventType.DL_PAY_REQ);
        activity = builder.activity;
        gameRoleInfo = builder.roleInfo;
        paymentInfo = builder.paymentInfo;
    }
}
