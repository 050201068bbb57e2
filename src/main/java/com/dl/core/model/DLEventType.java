/*
 * SDK event kinds, mostly in request/response pairs such as DL_LOGIN_REQ and DL_LOGIN_RES; DL_EXIT
 * and OPEN_DLUSERCENTER_REQ have no response partner.
 */
package com.dl.core.model;

public enum DLEventType {

    /**
     * 初始化
     */
    DL_INIT_REQ("DL_INIT_REQ"), DL_INIT_RES("DL_INIT_RES"),
    /**
     * 检查权限
     */

    DL_CHECK_PERMISSIONS_REQ("DL_CHECK_PERMISSIONS_REQ"), DL_CHECK_PERMISSIONS_RES("DL_CHECK_PERMISSIONS_RES"),
    /**
     * 登录
     */

    DL_LOGIN_REQ("DL_LOGIN_REQ"), DL_LOGIN_RES("DL_LOGIN_RES"),
    /**
     * 退出登录
     */

    DL_LOGOUT_REQ("DL_LOGOUT_REQ"), DL_LOGOUT_RES("DL_LOGOUT_RES"),
    /**
     * 退出游戏
     */
    DL_EXIT("DL_EXIT"),
    /**
     * SDK 付款
     */
    DL_PAY_REQ("DL_PAY_REQ"), DL_PAY_RES("DL_PAY_RES"),
    /**
     * 查询SDK订单
     */
    QUERY_DLORDER_REQ("QUERY_DLORDER_REQ"), QUERY_DLORDER_RES("QUERY_DLORDER_RES"),
    /**
     * 查询SDK商品
     */
    QUERY_DLSKULIST_REQ("QUERY_DLSKULIST_REQ"), QUERY_DLSKULIST_RES("QUERY_DLSKULIST_RES"),
    /**
     * 查询订阅状态
     */
    QUERY_DLSUBSSTATUS_REQ("QUERY_DLSUBSSTATUS_REQ"), QUERY_DLSUBSSTATUS_RES("QUERY_DLSUBSSTATUS_RES"),

    /**
     * 分享
     */
    DL_SHARE_REQ("DL_SHARE_REQ"), DL_SHARE_RES("DL_SHARE_RES"),


    /**
     * 用户中心
     */

    OPEN_DLUSERCENTER_REQ("OPEN_DLUSERCENTER_REQ");


    /**
     * Each constant passes its own name here, so getTypeName returns the same text as name(), for
     * example "DL_PAY_REQ".
     */
    private String typeName;

    DLEventType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
