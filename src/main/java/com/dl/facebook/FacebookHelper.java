/*
 * Connects the app's event bus to the Facebook SDK for login, logout, sharing and analytics. A
 * single instance registers with EventManager when first obtained. It then receives GameLifeEvent,
 * BindRequest, ShareEvent and DLAppEventsEvent on the main thread and answers by posting
 * LoginResultEvent or ShareResultEvent. Login and share dialogs report through one shared
 * CallbackManager, which only gets results when onGameLifeEvent forwards activity results to it.
 * Those lifecycle events must therefore be posted for asynchronous outcomes to arrive. The SDK
 * itself is initialised when the application-create life event arrives.
 */
package com.dl.facebook;

import static com.dl.facebook.login.FacebookLoginConstants.SP_FLAG_LOGIN;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.ShareEvent;
import com.dl.core.event.ShareResultEvent;
import com.dl.core.biz.event.login.BindRequest;
import com.dl.core.biz.event.login.LoginResultEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.model.LoginResult;
import com.dl.core.model.Platform;
import com.dl.core.model.ShareResult;
import com.dl.core.share.ShareInfo;
import com.dl.core.tool.entity.ResultInfo;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.PrefUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.widget.LoadingDialog;
import com.dl.core.widget.ToastUtil;
import com.dl.core.widget.ViewDialog;
import com.dl.core.widget.BaseDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacebookHelper {

    /**
     * Reused across share calls and rebuilt by initShareDialog whenever shareActivity differs from
     * the calling activity.
     */
    private ShareDialog shareDialog;

    /**
     * The activity the current shareDialog was built for, compared by reference to decide whether
     * the dialog can be reused.
     */
    private Activity shareActivity;

    /**
     * Created lazily by getCallbackManager and shared by the login callback and every share dialog
     * callback.
     */
    private CallbackManager callbackManager;

    /**
     * Registration happens here, so the helper receives no bus events until getInstance has been
     * called once.
     */
    private FacebookHelper() {
        EventManager.register(this);
    }

    /**
     * Holder-class idiom: the instance, and with it the event registration, is created on the
     * first call.
     */
    public static FacebookHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Creates the manager on first use and returns that same one afterwards, so the callbacks
     * registered by login and initShareDialog are the ones fed by handleActivityResult.
     */
    private CallbackManager getCallbackManager() {
        if (this.callbackManager == null) {
            synchronized (FacebookHelper.class) {
                this.callbackManager = CallbackManager.Factory.create();
            }
        }
        return callbackManager;
    }

    /**
     * 初始化
     *
     * @param application
     */
    private void initSdk(Application application) {
        // Reached only from onGameLifeEvent when the application-create event arrives.
        FacebookSdk.sdkInitialize(application);
    }

    /**
     * 获取Activity生命周期回调 处理回调到Facebook
     *
     * @param activity
     */
    private void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the result to the shared manager, which dispatches it to the registered login or
        // share callback. The activity argument is not used.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    //-------------------------------Login Start-------------------------------------------------------------------------------------------------------------------------------//

    /**
     * 登录
     *
     * @param bindId
     */
    public void login(final Activity activity, final Fragment fragment, final String bindId, final boolean ignoreCache) {
        // Outcome handlers: cancel and error clear the stored login flag and success with a token
        // sets it. Each of these posts a DL_LOGIN_RES event carrying the caller's bindId.
        final FacebookCallback<com.facebook.login.LoginResult> loginResultFacebookCallback = new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onCancel() {
                PrefUtil.setBoolean(SP_FLAG_LOGIN, false);
                EventManager.postEvent(new LoginResultEvent.LoginResultEventBuilder(DLEventType.DL_LOGIN_RES)
                        .res(new ResultInfo(LoginResult.CANCEL.getCode(), LoginResult.CANCEL.getDes()))
                        .loginPlatform(Platform.FB)
                        .bindId(bindId)
                        .build());
            }

            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // A success without an access token posts nothing and leaves the flag unchanged.
                if (accessToken != null) {
                    PrefUtil.setBoolean(SP_FLAG_LOGIN, true);
                    LogUtil.d("FB登录成功,UserId:" + accessToken.getUserId());
                    EventManager.postEvent(new LoginResultEvent.LoginResultEventBuilder(DLEventType.DL_LOGIN_RES)
                            .res(new ResultInfo(LoginResult.AUTHORIZED.getCode(), LoginResult.AUTHORIZED.getDes()))
                            .loginPlatform(Platform.FB)
                            .platformUid(accessToken.getUserId())
                            .platformToken(accessToken.getToken())
                            .bindId(bindId)
                            .build());
                }
            }

            @Override
            public void onError(FacebookException exception) {
                PrefUtil.setBoolean(SP_FLAG_LOGIN, false);
                LogUtil.d("FB登录失败,exception:" + exception.getLocalizedMessage());
                EventManager.postEvent(new LoginResultEvent.LoginResultEventBuilder(DLEventType.DL_LOGIN_RES)
                        .res(new ResultInfo(LoginResult.AUTHFAIL.getCode(), LoginResult.AUTHFAIL.getDes()))
                        .des(exception.getLocalizedMessage())
                        .loginPlatform(Platform.FB)
                        .bindId(bindId)
                        .build());
            }
        };
        // Registers the handler on the shared manager before either path runs, so a login result
        // forwarded through handleActivityResult reaches it.
        LoginManager.getInstance().registerCallback(getCallbackManager(), loginResultFacebookCallback);
        List<String> permissions = Arrays.asList("public_profile");
        // When ignoreCache is false and the cached token is still active, success is reported at
        // once from that token with no UI. Otherwise the SDK login flow starts, asking only for
        // public_profile.
        if (!ignoreCache && AccessToken.isCurrentAccessTokenActive()) {
            loginResultFacebookCallback.onSuccess(new com.facebook.login.LoginResult(AccessToken.getCurrentAccessToken(), null, null));
        } else {
            // A non-null fragment is used to start the flow; the activity is used only when no
            // fragment is given.
            if (fragment == null) {
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
            }
        }
    }

    /**
     * 注销
     */
    public void logout() {
        // Clears the flag and the SDK session, then always posts DL_LOGOUT_RES with
        // LOGOUT_SUCCESS. No bindId is attached.
        PrefUtil.setBoolean(SP_FLAG_LOGIN, false);
        LoginManager.getInstance().logOut();
        EventManager.postEvent(new LoginResultEvent.LoginResultEventBuilder(DLEventType.DL_LOGOUT_RES)
                .res(new ResultInfo(LoginResult.LOGOUT_SUCCESS.getCode(), LoginResult.LOGOUT_SUCCESS.getDes()))
                .loginPlatform(Platform.FB).build());
    }

    //-------------------------------Login End-------------------------------------------------------------------------------------------------------------------------------//

    //-------------------------------EventManager Start------------------------------------------------------------------------------------------------------------------------------//

    /**
     * 数据统计
     *
     * @param evt
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLAppEventsEvent(DLAppEventsEvent evt) {
        // Builds an analytics event from the bus event and hands it to logEvent. Each field is
        // added to the parameters only when it is non-empty.
        Context context = evt.getContext();
        String targetPlatform = evt.getPlatforms();
        String channelId = evt.getChannelId();
        String platformUId = evt.getUserId();
        String roleId = evt.getRoleId();
        String eventName = evt.getEventName();
        String orderId = evt.getOrderId();
        String strValueToSum = evt.getAmount();
        String currencyCode = evt.getCurrencyCode();
        Map<String, String> extendParams = evt.getExtendParams();
        // A substring check on the platforms string: the event is dropped unless it contains the
        // FB platform name.
        if (!targetPlatform.contains(Platform.FB.getPlatformName())) {
            return;
        }
        Bundle eventParameters = new Bundle();
        if (!TextUtils.isEmpty(channelId)) {
            eventParameters.putString("channelId", channelId);
        }
        if (!TextUtils.isEmpty(platformUId)) {
            eventParameters.putString("platformUId", platformUId);

        }
        if (!TextUtils.isEmpty(roleId)) {
            eventParameters.putString("roleId", roleId);

        }
        if (!TextUtils.isEmpty(orderId)) {
            eventParameters.putString("orderId", orderId);

        }
        Double valueToSum = null;
        if (!TextUtils.isEmpty(strValueToSum)) {
            // The amount is kept as a string parameter and also parsed into the value to sum. For
            // example, "9.99" gives valueToSum 9.99, while "abc" stays only as the string.
            eventParameters.putString("amount", strValueToSum);
            // An amount that Double.parseDouble does not accept is printed and leaves the value
            // out, so the event is still logged.
            try {
                valueToSum = Double.parseDouble(strValueToSum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(currencyCode)) {
            eventParameters.putString("currencyCode", currencyCode);

        }
        // Extend params are put after the fixed keys, so an extend key such as "orderId" replaces
        // the value set above. The log line joins entries with no separator, so a=1 and b=2 give
        // "a:1b:2" in map iteration order.
        if (extendParams != null && !extendParams.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = extendParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                stringBuilder.append(entry.getKey()).append(":").append(entry.getValue());
                eventParameters.putString(entry.getKey(), entry.getValue());
            }
            LogUtil.d(stringBuilder.toString());

        }
        logEvent(context, eventName, valueToSum, eventParameters);
    }

    /**
     * 打日志接口
     *
     * @param context
     * @param eventName
     * @param parameters
     */
    private void logEvent(Context context, String eventName, Double valueToSum, Bundle parameters) {
        // Picks the logEvent overload by whether an amount was parsed. Any exception from creating
        // or calling the logger is printed and swallowed, so it never reaches the subscriber.
        try {
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
            if (valueToSum == null) {
                appEventsLogger.logEvent(eventName, parameters);
            } else {
                appEventsLogger.logEvent(eventName, valueToSum, parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏申命周期处理 & 登录相关
     *
     * @param gameLifeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameLifeEvent(GameLifeEvent gameLifeEvent) {
        // Only application creation and the two activity-result types are acted on; every other
        // life event is ignored.
        GameLifeEventType lifeEventEnum = gameLifeEvent.getGameLifeEventType();
        switch (lifeEventEnum) {
            case onGameApplicationCreate:
                initSdk(gameLifeEvent.getApplication());
                break;
            // Both activity-result sources feed the same CallbackManager, so either host activity
            // can complete a login or share.
            case onMainActivityResult:
            case onDlSdkActivityResult:
                handleActivityResult(gameLifeEvent.getActivity(), gameLifeEvent.getRequestCode(), gameLifeEvent.getResultCode(), gameLifeEvent.getData());
                break;
            default:
                break;
        }
    }

    /**
     * 处理第三方登录相关
     *
     * @param bindRequest
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginEvent(BindRequest bindRequest) {
        // Requests for any other platform are ignored here.
        if (bindRequest.getAccountPlatform() != Platform.FB) return;
        DLEventType eventType = bindRequest.getDLEventType();
        switch (eventType) {
            // A login request passes its activity, fragment, bindId and ignoreCache flag straight
            // to login.
            case DL_LOGIN_REQ:
                Activity activity = bindRequest.getActivity();
                Fragment fragment = bindRequest.getFragment();
                String bindId = bindRequest.getBindId();
                boolean ignoreCache = bindRequest.isIgnoreCache();
                login(activity, fragment, bindId, ignoreCache);
                break;
            case DL_LOGOUT_REQ:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * 分享公共
     *
     * @param shareEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLShareEvent(ShareEvent shareEvent) {
        // Shows a loading dialog that postShareResult later hides. The platform is compared
        // case-insensitively. A URL takes precedence over an image path, and a missing ShareInfo
        // or two empty fields fails at once.
        String platform = shareEvent.getPlatform();
        if (platform.equalsIgnoreCase("FB")) {
            Activity activity = shareEvent.getActivity();
            LoadingDialog.showDialog(activity, null, null);
            ShareInfo shareInfo = shareEvent.getDLShareObject();
            if (shareInfo != null) {
                String shareUrl = shareInfo.getShareUrl();
                String imgPath = shareInfo.getImgPath();
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareUrl(activity, shareUrl);
                } else if (!TextUtils.isEmpty(imgPath)) {
                    shareImage(activity, imgPath);
                } else {
                    postShareResult(ShareResult.FAIL);
                }
            } else {
                postShareResult(ShareResult.FAIL);
            }
        }
    }

    //-------------------------------Facebook Start------------------------------------------------------------------------------------------------------------------------------//

    /**
     * 分享图片
     *
     * @param activity
     * @param path
     */
    public void shareImage(final Activity activity, String path) {
        // Requires the Facebook app package to be installed. Without it a tip dialog is shown, and
        // either button posts FAIL, which is also when the loading dialog is hidden.
        LogUtil.d("分享图片path：" + path);
        boolean facebookInstalled = ResourceUtil.isAppInstalled(activity, "com.facebook.katana");
        if (!facebookInstalled) {
            BaseDialog.DialogListener dialogListener = new BaseDialog.DialogListener() {
                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    postShareResult(ShareResult.FAIL);
                }

                @Override
                public void onDialogPositiveClick(DialogInterface dialog) {
                    postShareResult(ShareResult.FAIL);
                }
            };
            ViewDialog viewDialog = ViewDialog.newInstance(ResourceUtil.findStringByName("tips_fb_share_needfbclient"), "Yes",
                    null, dialogListener);
            viewDialog.showDialog(activity);
            return;
        }
        // The dialog is bound to the activity passed. Later calls from that activity reuse it; a
        // call from another activity gets a new one.
        if (shareDialog == null || shareActivity != activity) {
            initShareDialog(activity);
        }
        // When photo content can be shown and the bitmap decodes, the result arrives later through
        // the dialog callback. Every other path falls through to FAIL.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            Bitmap bitmap = ResourceUtil.decodeBitmap(path, null);
            if (bitmap != null) {
                SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                photoBuilder.setBitmap(bitmap);
                SharePhoto sharePhoto = photoBuilder.build();

                SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                builder.addPhoto(sharePhoto);
                SharePhotoContent sharePhotoContent = builder.build();
                shareDialog.show(sharePhotoContent);
                return;
            } else {
                LogUtil.e("读取图片失败");
            }
        }
        postShareResult(ShareResult.FAIL);
    }

    /**
     * 分享链接
     *
     * @param activity
     * @param url
     */
    public void shareUrl(Activity activity, String url) {
        // Unlike shareImage, no install check is made. If link content cannot be shown, a toast
        // with the same tip string appears and FAIL is posted.
        LogUtil.d("分享链接url：" + url);
        if (shareDialog == null || shareActivity != activity) {
            initShareDialog(activity);
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(url));
            ShareLinkContent shareLinkContent = builder.build();
            // The outcome is reported later by the callback registered in initShareDialog, not
            // here.
            shareDialog.show(shareLinkContent);
            return;
        }
        ToastUtil.showLongTimeToast(activity, ResourceUtil.findStringByName(activity, "tips_fb_share_needfbclient"));
        postShareResult(ShareResult.FAIL);
    }

    /**
     * Builds a dialog bound to the given activity and registers a callback that maps success,
     * cancel and error to the matching ShareResult.
     */
    private void initShareDialog(Activity activity) {
        shareDialog = new ShareDialog(activity);
        shareActivity = activity;
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.d("Facebook分享成功");
                postShareResult(ShareResult.SUCCESS);
            }

            @Override
            public void onCancel() {
                LogUtil.d("Facebook分享取消");
                postShareResult(ShareResult.CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e("Facebook分享异常:" + error.getLocalizedMessage());
                postShareResult(ShareResult.FAIL);
            }
        });
    }

    /**
     * Every share outcome passes through here, which hides the loading dialog before posting a
     * ShareResultEvent tagged "FB".
     */
    private void postShareResult(ShareResult shareResult) {
        LoadingDialog.hiddenDialog();
        ResultInfo resultInfo = new ResultInfo(shareResult.getCode(), shareResult.getDes());
        EventManager.postEvent(new ShareResultEvent.ShareResultEventBuilder().platform("FB").res(resultInfo).build());
    }

    /**
     * Loaded only on the first getInstance call, so class initialisation gives lazy, once-only
     * creation.
     */
    private static class SingletonHolder {
        private static final FacebookHelper instance = new FacebookHelper();
    }
}
