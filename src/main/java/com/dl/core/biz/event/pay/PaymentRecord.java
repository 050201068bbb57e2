/*
 * Mutable record of one purchase: the payload, the order id, two flags and the three ResultInfo
 * outcomes of order creation, payment and server notification. It holds the same data as
 * PayResultEvent, but every field, including testOrder, has a public setter. A record can
 * therefore be filled in one field at a time.
 */
package com.dl.core.biz.event.pay;

import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.entity.ResultInfo;

/**
 * <p/>
 * Description:支付记录
 * <p/>
 */
public class PaymentRecord {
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

    public String getPurchaseOrderId() {
        return purchaseOrderId;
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

    //记录该订单是否是测试订单
    private boolean testOrder;

    //标记该订单是否是SDK掉单补单
    private boolean supplementary;

    /**
     * False until setSupplementary(true) is called, so a new record is neither supplementary nor a
     * test order.
     */
    public boolean isSupplementary() {
        return supplementary;
    }

    public void setSupplementary(boolean supplementary) {
        this.supplementary = supplementary;
    }

    //购买订单Id
    private String purchaseOrderId;

    /**
     * Stored as given without validation, so a null or empty id is accepted.
     */
    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public void setPaymentInfo(DevPayload paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setCreateOrderResult(ResultInfo createOrderResult) {
        this.createOrderResult = createOrderResult;
    }

    public void setPaymentResult(ResultInfo paymentResult) {
        this.paymentResult = paymentResult;
    }

    public boolean isTestOrder() {
        return testOrder;
    }

    public void setNotifyServerResult(ResultInfo notifyServerResult) {
        this.notifyServerResult = notifyServerResult;
    }

    /**
     * Unlike in PayResultEvent, the test flag here can be changed at any time after creation.
     */
    public void setTestOrder(boolean testOrder) {
        this.testOrder = testOrder;
    }
}
