package com.dl.core.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dl.core.model.Platform;
import com.dl.core.share.ShareInfo;
import com.dl.core.sdk.callback.AdListener;
import com.dl.core.sdk.callback.SdkListener;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.entity.PayOrder;
import com.dl.core.tool.entity.RoleInfo;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.AppUtil;
import com.dl.core.tool.util.ScreenTool;
import com.dl.core.widget.DLSplashView;
import com.dl.core.widget.webview.JsBridge;
import com.dl.core.widget.webview.WebDialog;

import java.util.List;
import java.util.Map;

/**
 * Abstract SDK entry point for the game. Subclasses implement login, payment, ads and lifecycle
 * hooks. Shared helpers are implemented here.
 */
public abstract class SdkBase 
{
	/**
	 * Set by setGameActivity and null until then. Being static, it holds one game activity class
	 * per process.
	 */
	public static Class GAMEACTIVITYCLAZZ;
	
	/**
	 * Initialize SDK
	 * 
	 * @param act
	 * 				Game activity
	 * @param callback
	 * 				Callback for sdk
	 * @param dlAdListener
	 * 				Callback for dl ad
	 */
	public abstract void initSDK(Activity act, SdkListener callback, AdListener dlAdListener);

	
	/**
	 * Called when the game loading is finished
	 */
	public void onGameLoaded() {
		// Overrides should call super to keep this splash notification.
		DLSplashView.onGameLoad();
	}

	
	/**
	 * Login using the specified platform
	 * 
	 * @param act
	 * 			game activity
	 * @param platform
	 * 			login platform
	 * @see com.dl.core.sdk.callback.SdkListener
	 * 			onLogin(String userInfo, String signature)
	 */
	public abstract void login(Activity act, Platform platform);
	
	
	/**
	 * Called to request full screen
	 * 
	 * @param act
	 * 			game activity
	 */
	public void requestFullScreen(final Activity act){
		ScreenTool.getInstance(act).requestFullScreen(act);
	}

	
	/**
	 * Called after binding role information.
	 * 
	 * @param roleInfo 
	 * 				roleInfo
	 */
	public abstract void onLoginGameServerSuc(RoleInfo roleInfo);

	
	/**
	 * open dl user center
	 */
	public abstract void openUserCenter();


	/**
	 * Called during the game login process, and login failure.
	 * 
	 * @param errorNo
	 * 				error number
	 * @param errorMsg
	 * 				error message
	 */
	public abstract void onLoginGameServerFail(final String errorNo, final String errorMsg);


	/**
	 * Called after creating role information.
	 * 
	 * @param roleInfo
	 */
	public abstract void onCreateGameRoleSuc(RoleInfo roleInfo);


	/**
	 * Called to update the role information of the game, such as getting more levels, etc.
	 * 
	 * @param roleInfo
	 */
	public abstract void updateGameRoleInfo(RoleInfo roleInfo);


	/**
	 * Called during the create/login role process, and create/login failed.
	 * 
	 * @param errorNo
	 * 				error number
	 * @param errorMsg
	 * 				error message
	 */
	public abstract void onCreateGameRoleFail(String errorNo, String errorMsg);


	/**
	 * DL user's logout
	 * 
	 */
	public abstract void dlLogout();


	/**
	 * Share
	 * 
	 * @param act
	 * @param shareInfo
	 * 				info
	 * @see com.dl.core.sdk.callback.SdkListener
	 * 			onShareSuccess(String message)
	 * 			onShareError(String message)
	 * 			onShareCancel(String message)
	 */
	public abstract void share(final Activity act, final ShareInfo shareInfo);

	
	/**
	 * Show the dl splash view
	 * 
	 * @param act
	 * @param listener
	 */
	public abstract void showDLSplashView(Activity act, DLSplashView.SplashFinishListener listener);


	/**
	 * Exit game
	 */
	public void exitGame() {
		ActivityTracker.exitGame();
	}

	/**
	 * Records both the activity's class and the instance for ActivityTracker. Call this with the
	 * game activity before using features that rely on it.
	 */
	public void setGameActivity(Activity act) {
		GAMEACTIVITYCLAZZ = act.getClass();
		ActivityTracker.setGameAct(act);
	}

	
	/**
	 * Pay
	 * 
	 * @param act
	 * @param order
	 * 
	 * @see com.dl.core.sdk.callback.SdkListener
	 * 		onPaySuccess(String orderNo)
	 * 		onPayFail(String orderNo, int code, String message)
	 */
	public abstract void pay(final Activity act, final PayOrder order, final String payPlatform);
	
	
	/**
	 * 
	 * 获取basicinfo
	 * @return 信息
	 */
	public DLGameInfo getBasicInfo() {
		return DLGameInfo.getInstance();
	}

	/**
	 * Jump to email
	 */
	public void mailto(final Activity act, String senderName, String senderMail, String content){
		AppUtil.sendMail(act, senderName, senderMail, content);
	}


	/**
	 * Send buriedpoint event
	 * 
	 * @param eventName
	 * @param eventToken
	 * @param eventProperties
	 */
	public abstract void trackEvent(String eventName, String eventToken, Map<String, String> eventProperties);


	public interface UpdateListener
	{
		void onUpdate();
	}

	public abstract void setVerifiedDLSubsOrderUpdateListener(UpdateListener updateListener);

	public abstract List<Object> getVerifiedDLSubsOrders();

	/**
	 * 查询历史dl订阅订单
	 * @param act
	 */
	public abstract void queryHistoryDLOrder(Activity act);

	/**
	 * Receives the safe insets as an int[4] in the order left, top, right, bottom.
	 */
	public interface CutoutChangeListener
	{
		void onCutoutChange(int[] value);
	}

	public void setOnDLCutoutChangeListener(Activity act, final CutoutChangeListener listener){
		// Below API 28, which has no cutout data, the listener is called immediately, once, with all
		// four values 0.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			listener.onCutoutChange(new int[]{0,0,0,0});
			return;
		}
		// This replaces any earlier insets listener on the decor view. It runs each time insets
		// are applied, so the callback may fire many times.
		ViewCompat.setOnApplyWindowInsetsListener(act.getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				if(insets != null){
					DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
					// When no cutout is reported, the listener is not called at all; it does not
					// receive zeros.
					if(displayCutout!=null) {
						// Safe insets are in pixels and follow the same order as the zero case
						// below API 28.
						listener.onCutoutChange(new int[]{displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom()});
					}
				}
				// Insets are returned unchanged, so this listener only observes them.
				return insets;
			}
		});
	}

	/**
	 *	Get the height of the notch
	 */
	public int getDLNotchHeight(Activity act){
		return ScreenTool.getInstance(act).getNotchHeight();
	}

	public abstract void liked(Activity act);

	public abstract void showDLPrivacyPolicy(Activity act);

	public abstract void showDLTermsOfService(Activity act);

	/**
	 * Create a web dialog with the js bridge attached
	 */
	public WebDialog createWebDialog(Activity act, String title, String url, DialogInterface.OnDismissListener listener) {
		// The bridge is bound to this dialog's own web view and dialog before it is returned, so
		// the caller can show it directly.
		WebDialog dialog = new WebDialog(act, title, url);
		dialog.addJavascriptInterface(new JsBridge(act, dialog.getWebView(), dialog));
		dialog.setOnDismissListener(listener);
		return dialog;
	}

	/**
	 * display interstitial ad
	 * @param entrypoint
	 */
	public abstract void showDLInterstitial(String entrypoint);

	/**
	 * display banner
	 * @param act
	 * @param adContainerWidth
	 * @param placementName
	 * @param gravity
	 */
	public abstract void createDLBanner(Activity act, int adContainerWidth, String placementName, int gravity);

	/**
	 * destroy banner
	 */
	public abstract void destroyDLBanner();

	/**
	 * display rewarded video
	 * @param entrypoint
	 */
	public abstract void showDLRewardedVideo(String entrypoint);

	/**
	 * display ad offerwall
	 * @param entrypoint
	 */
	public abstract void showDLOfferwall(String entrypoint);

	/**
	 * goto store
	 * @param act
	 */
	public abstract void openMarketDetailPage(Activity act);

	public abstract void onRequestPermissionsResult(final Activity act, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

	public abstract Context attachBaseContext(Context context);
	public abstract void onBackPressed(Activity act);
	public abstract void onWindowFocusChanged(Activity act, boolean hasFocus);
	public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
	public abstract void setAdUserProperty(ArrayMap<String, String> userProperties);
	public abstract Object getConfig(String sectionName, String paramName, Object defaultValue);
	public abstract void showExitDialog(Activity act);
	public abstract void sensorsTrack(String eventName, Map<String, String> properties);
}
