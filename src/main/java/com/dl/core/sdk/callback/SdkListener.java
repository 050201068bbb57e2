/*
 * Callbacks through which the SDK reports the results of init, login, logout, payment, order
 * queries, sharing and game exit. Most operations have a success and a failure method, and
 * failures carry an error number and message where these are given.
 */
package com.dl.core.sdk.callback;

import java.util.List;

public interface SdkListener
{
	/**
	 * 初始状态回调
	 */
	void onInitSuccess();
	void onInitFail(final int errorNo, final String errorMsg);
	
	/**
	 * 登录回调，失败返回code，与message
	 */
	void onLogin(final String userInfo, final String signature);
	void onLoginFail(final int errorNo, final String errorMsg);

	/**
	 * 登出回调
	 */
	void onLogoutSuccess();
	void onLogoutFail();

	/**
	 * 支付回调
	 */
	void onPaySuccess(String orderNo);
	void onPayFail(String orderNo, int payRstCode, String msg);
	void onQueryOrderSuccess(List<Object> orders);
	void onQueryOrderFail();

	/**
	 * 分享回调
	 */
	void onShareSuccess(final String message);
	void onShareError(final String message);
	void onShareCancel(final String message);

	/**
	 * 退出游戏的回调
	 */
	void onGameExit(int level);

}
