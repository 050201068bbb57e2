/*
 * Payment result event holding the payload, a test-order flag and three ResultInfo outcomes: order
 * creation, payment and server notification. PayResultBuilder collects these values, and build
 * hands them to the private constructor. The event type defaults to DL_PAY_RES but can be replaced
 * through the builder. The payload and the three results have public setters, so they can still
 * change after the event is built, while testOrder can only be set from the builder.
 */
package com.dl.core.biz.event.pay;

import com.dl.core.event.DLEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.entity.ResultInfo;

/**
 * <p/>
 * Description:支付结果事件
 * <p/>
 */
public class PayResultEvent extends DLEvent {

    public ResultInfo getCreateOrderResult() {
        return createOrderResult;
    }

    public ResultInfo getNotifyServerResult() {
        return notifyServerResult;
    }

    public DevPayload getPaymentInfo() {
        return paymentInfo;
    }

    public ResultInfo getPaymentResult() {
        return paymentResult;
    }

    /**
     * 支付信息
     */
    private DevPayload paymentInfo;
    /**
     * 创建订单结果
     */
    private ResultInfo createOrderResult;

    /**
     * 支付结果
     */
    private ResultInfo paymentResult;
    /**
     * 通知服务器结果
     */
    private ResultInfo notifyServerResult;
    /**
     * False unless the builder's isTestOrder(true) was called; with no setter, it is fixed once
     * the event is built.
     */
    private boolean testOrder;

    public void setPaymentInfo(DevPayload paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setCreateOrderResult(ResultInfo createOrderResult) {
        this.createOrderResult = createOrderResult;
    }

    public void setPaymentResult(ResultInfo paymentResult) {
        this.paymentResult = paymentResult;
    }

    public void setNotifyServerResult(ResultInfo notifyServerResult) {
        this.notifyServerResult = notifyServerResult;
    }

    public boolean isTestOrder() {
        return testOrder;
    }

    /**
     * Routes the builder values through the public setters and passes DL_PAY_RES as the type
     * unless eventType was called; results left unset arrive as null.
     */
    private PayResultEvent(PayResultBuilder builder) {
        setDLEventType(builder.eventType);
        setPaymentInfo(builder.paymentInfo);
        setCreateOrderResult(builder.createOrderResult);
        setPaymentResult(builder.paymentResult);
        setNotifyServerResult(builder.notifyServerResult);
        testOrder = builder.testOrder;
    }

    public static final class PayResultBuilder {
        /**
         * Default type, so a plain builder yields a DL_PAY_RES event.
         */
        private DLEventType eventType = DLEventType.DL_PAY_RES;
        private DevPayload paymentInfo;
        private ResultInfo createOrderResult;
        private ResultInfo paymentResult;
        private ResultInfo notifyServerResult;
        private boolean testOrder;

        public PayResultBuilder() {
        }

        public PayResultEvent build() {
            return new PayResultEvent(this);
        }

        public PayResultBuilder createOrderResult(ResultInfo createOrderResult) {
            this.createOrderResult = createOrderResult;
            return this;
        }

        public PayResultBuilder eventType(DLEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        /**
         * Despite its name this is a builder setter, not a query; it records the flag and returns
         * the builder.
         */
        public PayResultBuilder isTestOrder(boolean testOrder) {
            this.testOrder = testOrder;
            return this;
        }

        public PayResultBuilder notifyServerResult(ResultInfo notifyServerResult) {
            this.notifyServerResult = notifyServerResult;
            return this;
        }

        public PayResultBuilder paymentInfo(DevPayload paymentInfo) {
            this.paymentInfo = paymentInfo;
            return this;
        }

        public PayResultBuilder paymentResult(ResultInfo paymentResult) {
            this.paymentResult = paymentResult;
            return this;
        }
    }
}
