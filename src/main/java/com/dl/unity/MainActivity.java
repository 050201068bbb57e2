/*
 * Bridges a Unity game and the GameHelper SDK. Unity calls the public dl* methods, and most of
 * them post work to the UI thread and forward it to gameHelper. SDK and ad callbacks become
 * strings, usually JSON, sent to the "dlBridge" Unity object through callUnity. onCreate sets up
 * the helper, splash, listeners and starts SDK init, and a successful init starts a guest login by
 * itself. Init and login results that arrive before dlOnGameLoadFinish are stored and only
 * delivered when Unity next calls dlInitSdk or dlLogin. Input events are dropped until the splash
 * finishes.
 */
package com.dl.unity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.collection.ArrayMap;

import com.dl.core.sdk.SdkBase;
import com.dl.core.sdk.callback.AdListener;
import com.dl.core.sdk.callback.SdkListener;
import com.dl.core.model.AdType;
import com.dl.core.model.Platform;
import com.dl.core.share.ShareInfo;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.entity.PayOrder;
import com.dl.core.tool.entity.RoleInfo;
import com.dl.core.tool.http.DLGsonTool;
import com.dl.core.tool.util.DLVibTool;
import com.dl.core.tool.util.DebugTool;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.NetworkUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;
import com.dl.core.tool.util.StringMap;
import com.dl.core.tool.util.ThreadUtils;
import com.dl.core.widget.DLSplashView;
import com.dl.core.widget.ToastUtil;
import com.dl.sdk.GameHelper;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
  /**
   * Set by dlOnGameLoadFinish. While false, init and login results go into the pending fields
   * instead of to Unity.
   */
  private boolean gameLoaded;

  private SdkBase gameHelper;

  private SdkListener sdkCallback;

  private AdListener adCallback;

  /**
   * Holds "0" for a successful init or the failure code as a string. dlInitSdk sends it and clears
   * it; null or empty means nothing is waiting.
   */
  private String pendingInitResult;

  /**
   * Holds login result JSON until the next dlLogin sends it. onInitSuccess checks it so that no
   * new guest login starts over a result that has not been sent yet.
   */
  private String pendingLoginResult;

  /**
   * Set when the splash finishes. Until then, key, touch and generic motion handlers return false
   * without passing events on.
   */
  private boolean sdkReady;
  /**
   * Set by dlInitSdk, dlLogin and dlQueryHistoryOrders before they call the SDK, and cleared in
   * the matching callbacks. A repeat call while a flag is set returns with no callback to Unity.
   */
  private boolean initSdkInProgress;
  private boolean loginInProgress;
  private boolean queryOrdersInProgress;
  
  /**
   * Every result for Unity passes through here as one string argument to the method named
   * functionName on the "dlBridge" object.
   */
  public void callUnity(String functionName, String args) {
	    UnityPlayer.UnitySendMessage("dlBridge", functionName, args);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	// These calls run before super.onCreate, so the helper holds this activity and full screen is
	// requested before UnityPlayerActivity builds its player.
	gameHelper = GameHelper.getInstance();
	gameHelper.setGameActivity(this);
	gameHelper.requestFullScreen(this);
    super.onCreate(savedInstanceState);
	// The splash's finish listener sets sdkReady and later sends "onSdkReady" to Unity.
	gameHelper.showDLSplashView(this, this.createSplashFinishListener());
	// Unity only gets an empty signal here and can then read the orders through
	// getVerifiedSubsOrders.
	gameHelper.setVerifiedDLSubsOrderUpdateListener(new SdkBase.UpdateListener() {
	      public void onUpdate() {
	        callUnity("OnSubsOrderUpdated", "");
	      }
	    });
	
	  // The vibration helper is initialised 3500 ms after onCreate instead of right away.
	  ThreadUtils.postDelayed(new Runnable() {
          public void run() {
            DLVibTool.getInstance().init(MainActivity.this);
          }
        }, 3500L);

    // Must come before dlInitSdk so that sdkCallback and adCallback are set before initSDK
    // receives them.
    registerCallbacks();
    
    dlInitSdk();
 
    // The int array is sent as a JSON array, so {10, 20} reaches Unity as "[10,20]".
    gameHelper.setOnDLCutoutChangeListener(this, new SdkBase.CutoutChangeListener() {
      @Override
      public void onCutoutChange(int[] params) {
        String cutoutJson = DLGsonTool.getInstance().toJson(params);
        LogUtil.debug("OnCutoutChange:" + cutoutJson);
        callUnity("OnCutoutChange", cutoutJson);
      }
    });
  }
  
  /**
   * Parses role JSON from Unity with Gson. Role creation, game-server login and role updates all
   * use it.
   */
  public RoleInfo buildGameRoleInfo(String roleInfoJson) {
    return DLGsonTool.getInstance().fromJson(roleInfoJson, RoleInfo.class);
  } 
  
  private void createSdkListener() {
    this.sdkCallback = new SdkListener() {
        @Override
        public void onGameExit(int code) {
          // The exit code goes to Unity as a decimal string, for example 2 becomes "2".
          LogUtil.debug("------onGameExit------");
          MainActivity.this.callUnity("OnExitCallBack", "" + code);
        }

        @Override
        public void onInitFail(int code, String msg) {
          // Clearing the flag lets a later dlInitSdk go through, but that call first delivers the
          // stored result if there is one.
          initSdkInProgress = false;
          String result = "" + code;
          if (MainActivity.this.gameLoaded) {
            MainActivity.this.callUnity("SdkInitCallBack", result);
          } else {
            MainActivity.this.pendingInitResult = result;
          }
          LogUtil.debug("code:" + code + " des:" + msg);
        }

        @Override
        public void onInitSuccess() {
          initSdkInProgress = false;
          // After a successful init a guest login starts by itself, unless a login is already
          // running or a login result is still waiting to be sent. This runs before Unity hears
          // about the init.
          if (!loginInProgress && TextUtils.isEmpty(MainActivity.this.pendingLoginResult)) {
            dlLogin(Platform.GUEST.getPlatformName());
          }
          if (MainActivity.this.gameLoaded) {
            MainActivity.this.callUnity("SdkInitCallBack", "0");
          } else {
            MainActivity.this.pendingInitResult = "0";
          }
        }

        @Override
        public void onLogin(String userId, String token) {
          loginInProgress = false;
          // For userId "u1" and token "t", Unity receives statusCode "0", userId "u1" and token
          // "t" as one JSON object.
          ArrayMap<String, String> result = new ArrayMap<>();
          result.put("statusCode", "0");
          result.put("userId", userId);
          result.put("token", token);
          String resultJson = DLGsonTool.getInstance().toJson(result);
          if (MainActivity.this.gameLoaded) {
            MainActivity.this.callUnity("LoginCallBack", resultJson);
          } else {
            MainActivity.this.pendingLoginResult = resultJson;
          }
          LogUtil.debug(" userId:" + userId);
        }

        @Override
        public void onLoginFail(int code, String msg) {
          loginInProgress = false;
          // Failure uses the same LoginCallBack method as success, with the SDK code as a string
          // in statusCode and the message in desc.
          Map<String, String> resultMap = new ArrayMap<>();
          resultMap.put("statusCode", "" + code);
          resultMap.put("desc", msg);
          String resultJson = DLGsonTool.getInstance().toJson(resultMap);
          if (MainActivity.this.gameLoaded) {
            MainActivity.this.callUnity("LoginCallBack", resultJson);
          } else {
            MainActivity.this.pendingLoginResult = resultJson;
          }
          LogUtil.debug("------onDLLoginFail------");
        }

        @Override
        public void onLogoutFail() {
          LogUtil.debug("------onDLLogoutFail------");
          // Logout results bypass gameLoaded and are sent at once: "-1" for failure, "0" for
          // success.
          MainActivity.this.callUnity("LogoutCallBack", "-1");
        }

        @Override
        public void onLogoutSuccess() {
          LogUtil.debug("------onDLLogoutSuccess------");
          MainActivity.this.callUnity("LogoutCallBack", "0");
        }

        @Override
        public void onPayFail(String gameExtra, int code, String msg) {
          LogUtil.debug(gameExtra + " code:" + code + " des:" + msg);
          // Pay outcomes go through sendPayResult. Success uses code 0 and an empty description.
          sendPayResult(code, msg, gameExtra);
        }

        @Override
        public void onPaySuccess(String gameExtra) {
          LogUtil.debug(gameExtra);
          sendPayResult(0, "", gameExtra);
        }

        @Override
        public void onQueryOrderFail() {
          // Failure sends an empty string, while success always sends a JSON array, with a null
          // list turned into "[]". This lets Unity tell a failure from a list with no orders.
          queryOrdersInProgress = false;
          MainActivity.this.callUnity("QueryOrderCallBack", "");
        }

        @Override
        public void onQueryOrderSuccess(List<Object> orderList) {
          if (orderList == null) {
            orderList = new ArrayList<>();
          }
          queryOrdersInProgress = false;
          MainActivity.this.callUnity("QueryOrderCallBack", DLGsonTool.getInstance().toJson(orderList));
        }

        @Override
        public void onShareCancel(String platform) {
          Map<String, String> resultMap = new ArrayMap<>();
          // Share status codes sent to Unity: 0 success, 1 cancelled, 2 error.
          resultMap.put("statusCode", "1");
          resultMap.put("platform", platform);
          MainActivity.this.callUnity("ShareCallBack", DLGsonTool.getInstance().toJson(resultMap));
          LogUtil.debug("platform:" + platform);
        }

        @Override
        public void onShareError(String platform) {
          Map<String, String> resultMap = new ArrayMap<>();
          resultMap.put("statusCode", "2");
          resultMap.put("platform", platform);
          MainActivity.this.callUnity("ShareCallBack", DLGsonTool.getInstance().toJson(resultMap));
          LogUtil.debug("platform:" + platform);
        }

        @Override
        public void onShareSuccess(String platform) {
          Map<String, String> resultMap = new ArrayMap<>();
          resultMap.put("statusCode", "0");
          resultMap.put("platform", platform);
          MainActivity.this.callUnity("ShareCallBack", DLGsonTool.getInstance().toJson(resultMap));
          LogUtil.debug("platform:" + platform);
        }
      };
  }

  /**
   * sdkReady is set at once, so input works straight away, and the Unity "onSdkReady" message is
   * sent 100 ms later.
   */
  private DLSplashView.SplashFinishListener createSplashFinishListener() {
    return new DLSplashView.SplashFinishListener() {
          @Override
          public void onFinish() {
            MainActivity.this.sdkReady = true;
            ThreadUtils.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    MainActivity.this.callUnity("SdkLife", "onSdkReady");
                  }
                }, 100L);
          }
        };
  }

  /**
   * Maps each ad event to a callbackType code for Unity: 1 opened, 2 open failed, 3 closed, 4
   * offerwall credited, 5 clicked. Credit fields are zero for every event except offerwall
   * crediting.
   */
  private void createAdListener() {
    this.adCallback = new AdListener() {
        @Override
        public void onAdClicked(AdType adType, String placementId) {
          LogUtil.debug("AD callback ->" + adType.toString() + " placementName:" + placementId);
          MainActivity.this.sendDLAdCallbackInfo(adType, placementId, 5, false,
              0, 0, false);
        }

        @Override
        public void onAdClosed(AdType adType, String placementId, boolean rewarded) {
          LogUtil.debug(
              "AD callback ->" + adType.toString() + " placementName:" + placementId + " rewarded:"
                  + rewarded);
          // Only the close event passes on the SDK's rewarded flag; the other events send false.
          MainActivity.this.sendDLAdCallbackInfo(adType, placementId, 3,
              rewarded, 0, 0, false);
        }

        @Override
        public void onAdOpenFailed(AdType adType, String placementId, int errorCode,
            String errorMessage) {
          LogUtil.debug(
              "AD callback ->" + adType.toString() + " placementName:" + placementId + " code:"
                  + errorCode + " msg:" + errorMessage);
          MainActivity.this.sendDLAdCallbackInfo(adType, placementId, 2, false,
              0, 0, false);
        }

        @Override
        public void onAdOpened(AdType adType, String placementId) {
          LogUtil.debug("AD callback ->" + adType.toString() + " placementName:" + placementId);
          MainActivity.this.sendDLAdCallbackInfo(adType, placementId, 1, false,
              0, 0, false);
        }

        @Override
        public void onOfferwallAdCredited(int eatenCredits, int totalCredits,
            boolean totalCreditsFlag, String placementName) {
          LogUtil.debug(
              "AD callback ->"
                  + "credits:"
                  + eatenCredits
                  + " totalCredits:"
                  + totalCredits
                  + "totalCreditsFlag:"
                  + totalCreditsFlag
                  + " placementName:"
                  + placementName);
          // The credit callback carries no ad type, so OFFERWALL is filled in here.
          MainActivity.this.sendDLAdCallbackInfo(AdType.OFFERWALL, placementName,
              4, false, eatenCredits, totalCredits, totalCreditsFlag);
        }
      };
  }

  private void registerCallbacks() {
    createSdkListener();
    createAdListener();
  }

  /**
   * Builds PayCallBack JSON. For example, sendPayResult(1, "No network!", "x") sends statusCode
   * "1", gameExtra "x" and des "No network!".
   */
  private void sendPayResult(int code, String errorMsg, String extras) {
    Map<String, String> payResult = new ArrayMap<>();
    payResult.put("statusCode", code + "");
    payResult.put("gameExtra", extras);
    payResult.put("des", errorMsg);
    this.callUnity("PayCallBack", DLGsonTool.getInstance().toJson(payResult));
  }
   
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Only logs and does not call super, so the back key does not close the activity. Leaving the
   * game goes through dlShowExitDialog or dlCloseGame.
   */
  @Override
  public void onBackPressed() {
    Log.d("DLLogTag", "------onBackPressed-----");
  }

  /**
   * Before sdkReady, key events are not dispatched at all, so the key handlers below never see
   * them either.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    return this.sdkReady ? super.dispatchKeyEvent(event) : false;
  }

  public void dlCancelVibrate() {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          DLVibTool.getInstance().cancel(MainActivity.this);
        }
      });
  }

  public void dlCloseGame() {
    // exitGame runs 100 ms after the call rather than at once.
    ThreadUtils.postDelayed(new Runnable() {
          @Override
          public void run() {
            MainActivity.this.gameHelper.exitGame();
          }
        }, 100L);
  }

  public void dlCreateBanner(String blockId, int align) {
	  // The banner is sized to the full screen width from ScreenTool. blockId and align are passed
	  // on as given.
	  gameHelper.createDLBanner(this, ScreenTool.getInstance(this).getScreenWidth(), blockId, align);
  }

  public void dlCreateRoleFail(final String errCode, final String errMsg) {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.onCreateGameRoleFail(errCode, errMsg);
        }
      });
  }

  public void dlCreateRoleSuc(final String roleInfoJson) {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.onCreateGameRoleSuc(MainActivity.this.buildGameRoleInfo(roleInfoJson));
        }
      });
  }

  public void dlDestroyBanner() {
	  gameHelper.destroyDLBanner();
  }

  public String dlGetBasicInfo() {
    // Serialises the DLGameInfo singleton with Gson.
    return DLGsonTool.getInstance().toJson(DLGameInfo.getInstance());
  }

  public String dlGetConfig(final String key, Object defValue) {
    // Reads a config value as type "STRING" and casts it to String. dlShare passes the share URL
    // from Unity as defValue.
    return (String) gameHelper.getConfig(key, "STRING", defValue);
  }

  public int dlGetFlavors() {
    // Looked up by resource name, not through a generated R constant.
    return ResourceUtil.findIntegerByName("app_flavors");
  }

  public int dlGetNotchHeight() {
    return gameHelper.getDLNotchHeight(this);
  }

  public String dlGetSdkEnvironment() {
    return ResourceUtil.findStringByName("sdk_environment");
  }

  public void dlH5CashShowView(String serviceUrl, String partner, int innerId) {
  }

  /**
   * There are three cases. If an init is running, the call does nothing. If a result is stored, it
   * is sent and cleared without starting a new init. Otherwise the in-progress flag is set and
   * initSDK runs on the UI thread.
   */
  public void dlInitSdk() {
    LogUtil.debug("start initSdk ->");
    if (initSdkInProgress) {
      return;
    }
    if (!TextUtils.isEmpty(pendingInitResult)) {
      callUnity("SdkInitCallBack", pendingInitResult);
      pendingInitResult = null;
      return;
    }
    initSdkInProgress = true;
    this.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.initSDK(MainActivity.this,
              MainActivity.this.sdkCallback,
              MainActivity.this.adCallback);
        }
      });
  }

  /**
   * Follows the same three cases as dlInitSdk. An empty platform selects GUEST; any other name is
   * upper-cased before lookup, so "guest" maps through "GUEST".
   */
  public void dlLogin(final String platform) {
    if (loginInProgress) {
      return;
    }
    if (!TextUtils.isEmpty(pendingLoginResult)) {
      callUnity("LoginCallBack", pendingLoginResult);
      pendingLoginResult = null;
      return;
    }
    loginInProgress = true;
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          LogUtil.debug("start login platformName:" + platform);
          gameHelper.login(MainActivity.this, TextUtils.isEmpty(platform) ? Platform.GUEST
              : Platform.getPlatformDefByName(platform.toUpperCase()));
        }
      });
  }

  public void dlLoginServerFail(final String errCode, final String errMsg) {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.onLoginGameServerFail(errCode, errMsg);
        }
      });
  }

  public void dlLoginServerSuc(final String roleInfoJson) {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.onLoginGameServerSuc(MainActivity.this.buildGameRoleInfo(roleInfoJson));
        }
      });
  }

  public void dlLogout() {
	runOnMainThread(new Runnable() {
	  @Override
	  public void run() {
	    gameHelper.dlLogout();
	  }
	});
  }

  public void dlMailto(final String to, final String title, final String body) {
	runOnMainThread(new Runnable() {
	  @Override
	  public void run() {
	    gameHelper.mailto(MainActivity.this, to, title, body);
	  }
	});
  }

  public void dlOnGameLoadFinish() {
    // The flag is set on the calling thread before onGameLoaded is posted. Later init and login
    // results then go straight to Unity, but results stored earlier still wait for dlInitSdk or
    // dlLogin.
    this.gameLoaded = true;
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.onGameLoaded();
        }
      });
  }

  public void dlOnVibrate(final long[] timings, final int[] amplitudes,
      final int repeat) {
	// The timings, amplitudes and repeat index go to DLVibTool unchanged, on the UI thread.
	runOnMainThread(new Runnable() {
	  @Override
	  public void run() {
	    DLVibTool.getInstance().vibrate(MainActivity.this, timings,
	        amplitudes, repeat);
	  }
	});
  }

  public void dlOpenMarketDetailPage() {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.openMarketDetailPage(MainActivity.this);
        }
      });
  }

  public void dlQueryHistoryOrders() {
    LogUtil.debug("start queryHistoryOrders ->");
    // A second call while a query is running is dropped. The flag is cleared by either
    // QueryOrderCallBack path.
    if (queryOrdersInProgress) {
      return;
    }
    queryOrdersInProgress = true;
    runOnMainThread(new Runnable() {
      @Override public void run() {
        MainActivity.this.gameHelper.queryHistoryDLOrder(MainActivity.this);
      }
    });
  }

  public void dlRateUs() {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.liked(MainActivity.this);
        }
      });
  }

  public void dlSensorsTrack(String sensorsEventJson) {
    // The JSON is parsed on the calling thread. The "eventId" string and "properties" map are read
    // when the UI-thread task runs.
    final StringMap sensorsEvent = DLGsonTool.getInstance().fromJson(sensorsEventJson,
        new TypeToken<StringMap>() {
        }.getType());
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.sensorsTrack(sensorsEvent.getString("eventId"), sensorsEvent.getMap("properties"));
        }
      });
  }

  public void dlSetUserProperty(String propertiesJson) {
    // Parses the JSON into a string map and hands it to the SDK on the calling thread, without
    // posting to the UI thread.
    ArrayMap<String, String> properties = DLGsonTool.getInstance().fromJson(propertiesJson,
            new TypeToken<ArrayMap<String, String>>() {
            }.getType());
    gameHelper.setAdUserProperty(properties);
  }
  
  public void dlShare(final String shareInfoJson) {
    LogUtil.debug("start shareWithFb ->");
    final StringMap shareParams = DLGsonTool.getInstance().fromJson(shareInfoJson,
        new TypeToken<StringMap>() {
        }.getType());
    // The "sdk_shareurl" config value is used when present; otherwise the shareUrl supplied by
    // Unity is passed as the default.
    String shareUrl = dlGetConfig("sdk_shareurl", shareParams.getString("shareUrl"));
    final ShareInfo shareInfo = ShareInfo.newBuilder()
        .sharePlatform(shareParams.getString("sharePlatform"))
        .shareUrl(shareUrl)
        .templateId(shareParams.getString("templateId"))
        .imgPath(shareParams.getString("imgPath"))
        .extra(shareParams.getMap("extra"))
        .build();
	
    runOnMainThread(new Runnable() {
	    @Override public void run() {
	      MainActivity.this.gameHelper.share(MainActivity.this,
	          shareInfo);
	    }
    });
  }

  public void dlShowExitDialog() {
    // Calls runOnUiThread directly, which is the same thing runOnMainThread does.
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.showExitDialog(MainActivity.this);
        }
      });
  }

  public void dlShowInterstitial(String blockId) {
	  // The show calls for interstitial, offerwall and rewarded video run on the calling thread,
	  // and their results come back through adCallback.
	  gameHelper.showDLInterstitial(blockId);
  }

  public void dlShowOfferwall(String blockId) {
	  gameHelper.showDLOfferwall(blockId);
  }

  public void dlShowPrivacyPolicy() {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.showDLPrivacyPolicy(MainActivity.this);
        }
      });
  }

  public void dlShowRewardedVideo(String blockId) {
	  gameHelper.showDLRewardedVideo(blockId);
  }

  public void dlShowTermsOfService() {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.showDLTermsOfService(MainActivity.this);
        }
      });
  }

  public void dlShowToast(final String text) {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          ToastUtil.showShortTimeToast(MainActivity.this, text);
        }
      });
  }

  public void dlShowWebDialog(final String title, final String url) {
    MainActivity.this.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // Creates the web dialog with null as the last argument and shows it right away.
          MainActivity.this.gameHelper.createWebDialog(MainActivity.this, title, url, null).show();
        }
      });
  }

  public void dlStartPay(String productId, String price, String currency, String gameOrderId,
      String gameExtra) {
    LogUtil.debug("start startPay ->");
    // With no network, Unity gets status 1 with "No network!" and the SDK is never called.
    if (!NetworkUtil.isNetworkAvailable(this)) {
      LogUtil.debug("networkAvailable ->");
      sendPayResult(1, "No network!", gameExtra);
      return;
    }
    // Every PayCallBack echoes gameExtra back.
    final PayOrder orderInfo = new PayOrder.PayOrderBuilder().gameOrderId(gameOrderId).gameExt(gameExtra).productCode(productId) .amount(price).currency(currency).build();
    
    runOnMainThread(new Runnable() {
	    @Override public void run() {
	      // The payment channel is always "googlepay".
	      MainActivity.this.gameHelper.pay(MainActivity.this, orderInfo, "googlepay");
	    }
    });
  }

  public void dlTrackEvent(final String eventName, final String eventToken) {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.trackEvent(eventName, eventToken, null);
        }
      });
  }

  public void dlUnityLog(String message) {
    LogUtil.debug(message);
  }

  public void dlUpdateRoleInfo(final String roleInfoJson) {
    runOnMainThread(new Runnable() {
        @Override
        public void run() {
          MainActivity.this.gameHelper.updateGameRoleInfo(buildGameRoleInfo(roleInfoJson));
        }
      });
  }

  public String getVerifiedSubsOrders() {
    // Serialises the SDK's verified subscription orders, which Unity reads after an
    // OnSubsOrderUpdated signal.
    return DLGsonTool.getInstance().toJson(gameHelper.getVerifiedDLSubsOrders());
  }

  public boolean isAppInstalled(String pkgName) {
    return ResourceUtil.isAppInstalled(getApplicationContext(), pkgName);
  }

  public boolean isEnableLog() {
    return DebugTool.getInstance().isEnableLog();
  }

  public boolean isMobileContected() {
    // Returns true only when a network is available and it is not Wi-Fi.
    return isNetworkConnected() && !NetworkUtil.isWifiNetwork(getApplication());
  }

  public boolean isNetworkConnected() {
    return NetworkUtil.isNetworkAvailable(getApplication());
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded to the SDK after the Unity activity handles them.
    this.gameHelper.onActivityResult(this, requestCode, resultCode, data);
  }

  protected void onStart() {
    super.onStart();
  }

  protected void onStop() {
    super.onStop();
  }

  public boolean onGenericMotionEvent(MotionEvent event) {
    // Like the key handlers, touch and generic motion events are dropped and return false until
    // sdkReady is set.
    return this.sdkReady ? super.onGenericMotionEvent(event) : false;
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return this.sdkReady ? super.onKeyDown(keyCode, event) : false;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return this.sdkReady ? super.onKeyUp(keyCode, event) : false;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission results are forwarded to the SDK after the default handling.
    this.gameHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  public boolean onTouchEvent(MotionEvent event) {
    return this.sdkReady ? super.onTouchEvent(event) : false;
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Focus changes are forwarded to the SDK after the Unity activity handles them.
    gameHelper.onWindowFocusChanged(this, hasFocus);
  }

  /**
   * Sends all seven fields every time, with booleans as 1 or 0. For example, a rewarded close
   * sends callbackType 3, rewarded 1 and zero credits.
   */
  public void sendDLAdCallbackInfo(AdType adType, String placementName, int callbackType, boolean rewarded, int eatenCredits, int totalCredits, boolean totalCreditsFlag) {
    Map<String, Object> adInfo = new StringMap();
    adInfo.put("adType", adType.type);
    adInfo.put("placementName", placementName);
    adInfo.put("callbackType", callbackType);
    adInfo.put("rewarded", rewarded ? 1 : 0);
    adInfo.put("credits", eatenCredits);
    adInfo.put("totalCredits", totalCredits);
    adInfo.put("totalCreditsFlag", totalCreditsFlag ? 1 : 0);
    callUnity("AdCallBack", DLGsonTool.getInstance().toJson(adInfo));
  }

  /**
   * runOnUiThread runs the task at once when called on the UI thread, and otherwise queues it
   * there.
   */
  private void runOnMainThread(Runnable run) {
	runOnUiThread(run);
  }
}
