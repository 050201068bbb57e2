/*
 * Wraps the IronSource mediation SDK in one singleton that shows rewarded videos, interstitials,
 * offerwalls and banners, and relays the SDK's callbacks to an AdListener supplied by the caller.
 * init must run first. It stores the wrapped listener, registers this object as the SDK's
 * rewarded, interstitial and offerwall listener, and starts the SDK. Each show method records its
 * placement name in a field for that ad type, and later callbacks read that field back. The
 * wrapper built in setListener posts an analytics event through reportEvent before forwarding, and
 * reportEvent hands chosen type and action pairs on to trackAdEvent.
 */
package com.dl.ironsource;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.dl.appevents.events.EventConfig;
import com.dl.core.sdk.callback.AdListener;
import com.dl.core.event.EventManager;
import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.biz.event.message.EventMessage;
import com.dl.core.model.AdType;
import com.dl.core.model.EventKind;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.AppUtil;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ThreadUtils;
import com.dl.core.tool.util.TrialRunner;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Locale;
import java.util.Map;

public class IronSourceHelper implements RewardedVideoListener, InterstitialListener, OfferwallListener, BannerListener {

    /**
     * Holds the wrapper built by setListener, not the caller's listener itself. It stays null
     * until init runs, so the fail hooks and the SDK callbacks that call it depend on init having
     * run first.
     */
    private AdListener listener;
    private String appKey;
    /**
     * Each placement field keeps the name from the latest show or create call of its type.
     * Callbacks read it, so a callback that arrives after a newer call reports the newer name. A
     * null or empty name means the SDK default placement.
     */
    private String interstitialPlacement;
    private String rewardedPlacement;
    private String bannerPlacement;
    private String offerwallPlacement;

    /**
     * The one banner currently attached to the decor view, or null after destroyDLBanner; the
     * delayed banner reload checks this for null.
     */
    private IronSourceBannerLayout bannerLayout;
    /**
     * Set when a reward callback arrives and consumed by the next rewarded close. If the close
     * comes first, that close reports no reward and rewardedClosed marks it, so the reward that
     * follows is reported with a second close at once instead of carrying over to the next ad.
     */
    private boolean rewardGranted;
    private boolean rewardedClosed;

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, so the
     * instance is created lazily and exactly once without locking.
     */
    private static class InstanceHolder {
        private static final IronSourceHelper instance = new IronSourceHelper();
    }

    public static IronSourceHelper getInstance() {
        return InstanceHolder.instance;
    }
    private IronSourceHelper() {
    }

    /**
     * The listener wrapper and the SDK listeners are set before IronSource.init, so callbacks
     * raised during startup already reach the wrapper. The appKey parameter only becomes the SDK
     * user id. The key passed to IronSource.init comes from getAppKey, which reads the appkey_is
     * resource, because this parameter shadows the field. The first interstitial load is posted
     * 500 ms later.
     */
    public void init(Activity activity, String appKey, AdListener listener) {
        // Adapter debug logging follows the debug_is bool resource, with false passed as the
        // fallback.
        IronSource.setAdaptersDebug(ResourceUtil.findBoolByName("debug_is", false));

        setListener(listener);
        registerListeners();

        // A null or empty key leaves the SDK user id unset.
        if (!TextUtils.isEmpty(appKey)) {
            IronSource.setUserId(appKey);
            IronSource.setDynamicUserId(appKey);
        }

        // The consent passed to the SDK is the opposite of what AppUtil.isCOUNTRY returns for the
        // default locale's country code.
        if (AppUtil.isCOUNTRY(Locale.getDefault().getCountry())) {
            IronSource.setConsent(false);
        } else {
            IronSource.setConsent(true);
        }
        IronSource.shouldTrackNetworkState(activity, true);

        // Client-side callbacks are switched on before IronSource.init, so the setting is in place
        // when the SDK starts.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        IronSource.init(activity, getAppKey());

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        }, 500L);
    }

    /**
     * Forwards the activity's pause and resume to the SDK; nothing else is tracked here.
     */
    public void onDLADPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void onDLADResume(Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * Builds a user segment from short keys: age and lvl parse as int, iapt as double, ucd as
     * long, pay as a boolean, gen as gender text, and any other key becomes a custom field.
     * Entries with empty values are skipped. A non-numeric age, lvl, iapt or ucd throws
     * NumberFormatException out of this method before setSegment runs, so no segment is applied.
     * Example: {age 25, pay yes, club red} gives age 25, paying false (parseBoolean only accepts a
     * case-insensitive "true") and custom club=red.
     */
    public void setDLIronSourceSegment(ArrayMap<String, String> ironSourceSegment) {
        // A null or empty map logs an error and returns without touching the current segment.
        if (null == ironSourceSegment || ironSourceSegment.isEmpty()) {
            LogUtil.e("segment \u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        IronSourceSegment segment = new IronSourceSegment();
        for (Map.Entry<String, String> entry : ironSourceSegment.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) continue;
            if ("age".equals(entry.getKey())) {
                segment.setAge(Integer.parseInt(entry.getValue()));
            } else if ("gen".equals(entry.getKey())) {
                segment.setGender(entry.getValue());
            } else if ("lvl".equals(entry.getKey())) {
                segment.setLevel(Integer.parseInt(entry.getValue()));
            } else if ("pay".equals(entry.getKey())) {
                segment.setIsPaying(Boolean.parseBoolean(entry.getValue()));
            } else if ("iapt".equals(entry.getKey())) {
                segment.setIAPTotal(Double.parseDouble(entry.getValue()));
            } else if ("ucd".equals(entry.getKey())) {
                segment.setUserCreationDate(Long.parseLong(entry.getValue()));
            } else {
                segment.setCustom(entry.getKey(), entry.getValue());
            }
        }
        // Device details from DLGameInfo are always added as custom fields after the caller's
        // entries; the channel id becomes a string by concatenation.
        DLGameInfo gameInfo = DLGameInfo.getInstance();
        segment.setCustom("osVersion", gameInfo.getOsVersion());
        segment.setCustom("phoneModel", gameInfo.getModel());
        segment.setCustom("channelId", "" + gameInfo.getChannelId());
        segment.setCustom("packageName", gameInfo.getPackageName());

        IronSource.setSegment(segment);
    }

    /**
     * Loads the key lazily from the appkey_is string resource and caches it in the field; while
     * the lookup yields an empty value it is repeated on every call.
     */
    public String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            appKey = ResourceUtil.findStringByName("appkey_is");
        }
        return appKey;
    }

    /**
     * Only one banner exists at a time, because any previous one is destroyed first. The new
     * layout is sized by getBannerSize and added straight to the window's decor view at full width
     * and wrapped height with the given gravity. It gets this object as its listener before
     * loading, so load results reach onBannerAdLoaded or onBannerAdLoadFailed. The request event
     * (action 1) is reported after the load call.
     */
    public void createDLBanner(final Activity activity, int adContainerWidth, final String placementName, int gravity) {
        destroyDLBanner();
        bannerPlacement = placementName;

        bannerLayout = IronSource.createBanner(activity, getBannerSize(activity, adContainerWidth));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bannerLayout, layoutParams);
        bannerLayout.setBannerListener(this);
        loadBanner(placementName);

        reportEvent(AdType.BANNER, 1, placementName, null, null);
    }

    /**
     * With no banner this does nothing. Destroy and detach share one try block, so a throw from
     * either is printed and the rest of that block is skipped. The field is nulled in every case,
     * which also makes a pending 30 second reload do nothing.
     */
    public void destroyDLBanner() {
        if (null != bannerLayout) {
            try {
                IronSource.destroyBanner(bannerLayout);
                ViewParent viewParent = bannerLayout.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(bannerLayout);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            bannerLayout = null;
        }
    }

    /**
     * The placement is stored before the runner starts, so callbacks raised by the show use it. In
     * the runner, the request event is reported only when prepare gets key 1, and measure checks
     * rewarded availability. success shows the ad with the named placement, or with the SDK
     * default when the name is empty. fail reports an open failure with code -1 through the
     * wrapper, which posts action 2.
     */
    public void showDLRewardedVideo(String placementName) {
        rewardedPlacement = placementName;

        new TrialRunner(false, 500, 12, false) {
            @Override
            public void prepare(int key) {
                if (1 == key) {
                    reportEvent(AdType.REWARDEDVIDEO, 1, placementName, null, null);
                }
            }

            @Override
            public boolean measure() {
                return IronSource.isRewardedVideoAvailable();
            }

            @Override
            public void success() {
                if (TextUtils.isEmpty(placementName)) {
                    IronSource.showRewardedVideo();
                } else {
                    IronSource.showRewardedVideo(placementName);
                }
            }

            @Override
            public void fail() {
                listener.onAdOpenFailed(AdType.REWARDEDVIDEO, placementName, -1, "Not ready yet");
            }
        }.start();
    }

    /**
     * Same hooks as showDLRewardedVideo with a different runner configuration. On key 1 it also
     * starts a load when no interstitial is ready, so a later readiness check can succeed, and
     * then reports the request event.
     */
    public void showDLInterstitial(final String placementName) {
        interstitialPlacement = placementName;

        new TrialRunner(false, 500, 5, false) {
            @Override
            public void prepare(int key) {
                if (1 == key) {
                    if (!IronSource.isInterstitialReady()) { // load again in case ad not ready yet
                        loadInterstitial();
                    }
                    reportEvent(AdType.INTERSTITIAL, 1, placementName, null, null);
                }
            }

            @Override
            public boolean measure() {
                return IronSource.isInterstitialReady();
            }

            @Override
            public void success() {
                if (TextUtils.isEmpty(placementName)) {
                    IronSource.showInterstitial();
                } else {
                    IronSource.showInterstitial(placementName);
                }
            }

            @Override
            public void fail() {
                listener.onAdOpenFailed(AdType.INTERSTITIAL, placementName, -1, "Not ready yet");
            }
        }.start();
    }

    /**
     * Shows the offerwall without any readiness check, then asks the SDK for credits. Credits
     * arrive through onOfferwallAdCredited; a failure is only logged in
     * onGetOfferwallCreditsFailed.
     */
    public void showDLOfferwall(String placementName) {
        offerwallPlacement = placementName;

        if (TextUtils.isEmpty(placementName)) {
            IronSource.showOfferwall();
        } else {
            IronSource.showOfferwall(placementName);
        }

        getDLOfferwallCredits();
    }

    public void getDLOfferwallCredits() {
        IronSource.getOfferwallCredits();
    }

    /**
     * A failed load schedules a retry 30 seconds later into whatever layout bannerLayout holds at
     * that moment, skipped if the banner was destroyed meanwhile. It then reports the failure with
     * the SDK's code and message. Each further failure schedules another retry.
     */
    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
        LogUtil.d("DLADS PlacementName:" + bannerPlacement + " eCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != bannerLayout) loadBanner(bannerPlacement);
            }
        }, 1000L * 30);

        listener.onAdOpenFailed(AdType.BANNER, bannerPlacement,
                error.getErrorCode(), error.getErrorMessage());
    }

    /**
     * A loaded banner counts as opened, so the wrapper posts action 3 for it.
     */
    @Override
    public void onBannerAdLoaded() {
        LogUtil.d("DLADS PlacementName:" + bannerPlacement);
        listener.onAdOpened(AdType.BANNER, bannerPlacement);
    }

    public void onBannerAdScreenPresented() {
        LogUtil.d("DLADS PlacementName:" + bannerPlacement);
    }

    /**
     * A banner screen dismissal reports a close with no reward.
     */
    public void onBannerAdScreenDismissed() {
        LogUtil.d("DLADS PlacementName:" + bannerPlacement);
        listener.onAdClosed(AdType.BANNER, bannerPlacement, false);
    }

    @Override
    public void onBannerAdClicked() {
        LogUtil.d("DLADS PlacementName:" + bannerPlacement);
        listener.onAdClicked(AdType.BANNER, bannerPlacement);
    }

    /**
     * Leaving the application is only logged.
     */
    @Override
    public void onBannerAdLeftApplication() {
        LogUtil.d("DLADS PlacementName:" + bannerPlacement);
    }

    /**
     * Interstitial readiness and load failures are only logged and no retry is scheduled here; the
     * next showDLInterstitial starts a load if none is ready.
     */
    @Override
    public void onInterstitialAdReady() {
        LogUtil.d("DLADS PlacementName:" + interstitialPlacement);
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        LogUtil.d("DLADS eCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
    }

    @Override
    public void onInterstitialAdOpened() {
        LogUtil.d("DLADS PlacementName:" + interstitialPlacement);
        listener.onAdOpened(AdType.INTERSTITIAL, interstitialPlacement);
    }

    /**
     * The next load starts before the close is reported, so an interstitial can be prepared for
     * the following show.
     */
    @Override
    public void onInterstitialAdClosed() {
        LogUtil.d("DLADS PlacementName:" + interstitialPlacement);
        loadInterstitial();
        listener.onAdClosed(AdType.INTERSTITIAL, interstitialPlacement, false);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        LogUtil.d("DLADS PlacementName:" + interstitialPlacement);
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        LogUtil.d("DLADS PlacementName:" + interstitialPlacement + " eCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
        // Only this SDK error code triggers a reload; every show failure is still reported to the
        // listener.
        if (509 == error.getErrorCode()) {
            loadInterstitial();
        }
        listener.onAdOpenFailed(AdType.INTERSTITIAL, interstitialPlacement,
                error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onInterstitialAdClicked() {
        LogUtil.d("DLADS PlacementName:" + interstitialPlacement);
        listener.onAdClicked(AdType.INTERSTITIAL, interstitialPlacement);
    }

    /**
     * Clearing rewardedClosed on open keeps a reward that never arrived for an earlier ad from
     * turning into an immediate close for this one.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        LogUtil.d("DLADS PlacementName:" + rewardedPlacement);
        rewardedClosed = false;
        listener.onAdOpened(AdType.REWARDEDVIDEO, rewardedPlacement);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        LogUtil.d("DLADS PlacementName:" + rewardedPlacement);
        listener.onAdClosed(AdType.REWARDEDVIDEO, rewardedPlacement, rewardGranted);
        // rewardedClosed ends true only when this close carried no reward, so a late reward can
        // still be reported.
        rewardedClosed = !rewardGranted;
        rewardGranted = false;
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        LogUtil.d("DLADS :" + available);
    }

    @Override
    public void onRewardedVideoAdStarted() {
        LogUtil.d("DLADS PlacementName:" + rewardedPlacement);
    }

    @Override
    public void onRewardedVideoAdEnded() {
        LogUtil.d("DLADS PlacementName:" + rewardedPlacement);
    }

    /**
     * Trace of a late reward: the close arrives first, reports false and sets rewardedClosed. This
     * callback then clears the flag and reports a second close with true, so the wrapper posts
     * action 4 again and then action 5. Otherwise the reward waits in rewardGranted for the close.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        LogUtil.d("DLADS placement:" + placement);
        if (rewardedClosed) {
            rewardedClosed = false;
            listener.onAdClosed(AdType.REWARDEDVIDEO, rewardedPlacement, true);
            return;
        }
        rewardGranted = true;
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        LogUtil.d("DLADS PlacementName:" + rewardedPlacement + " eCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
        listener.onAdOpenFailed(AdType.REWARDEDVIDEO, rewardedPlacement, error.getErrorCode(), error.getErrorMessage());
    }

    /**
     * The SDK placement argument is only logged; the listener gets the name stored by
     * showDLRewardedVideo.
     */
    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        LogUtil.d("DLADS placement:" + placement);
        listener.onAdClicked(AdType.REWARDEDVIDEO, rewardedPlacement);
    }

    @Override
    public void onOfferwallOpened() {
        LogUtil.d("DLADS PlacementName:" + offerwallPlacement);
        listener.onAdOpened(AdType.OFFERWALL, offerwallPlacement);
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        LogUtil.d("DLADS PlacementName:" + offerwallPlacement + " eCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
        listener.onAdOpenFailed(AdType.OFFERWALL, offerwallPlacement, error.getErrorCode(), error.getErrorMessage());
    }

    /**
     * Every credit callback is forwarded with the stored offerwall placement and returns true to
     * the SDK. Credits pass through the wrapper without an analytics event.
     */
    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        LogUtil.d("DLADS PlacementName:" + offerwallPlacement + " credits:" + credits + " totalCredits:" + totalCredits + " totalCreditsFlag:" + totalCreditsFlag);
        listener.onOfferwallAdCredited(credits, totalCredits, totalCreditsFlag, offerwallPlacement);
        return true;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        LogUtil.d("DLADS PlacementName:" + offerwallPlacement + " eCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
    }

    @Override
    public void onOfferwallClosed() {
        LogUtil.d("DLADS PlacementName:" + offerwallPlacement);
        listener.onAdClosed(AdType.OFFERWALL, offerwallPlacement, false);
    }

    @Override
    public void onOfferwallAvailable(boolean available) {
        LogUtil.d("DLADS :" + available);
    }

    /**
     * Banners are not registered here; each layout gets its listener in createDLBanner.
     */
    private void registerListeners() {
        IronSource.setRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);
        IronSource.setOfferwallListener(this);
    }

    /**
     * Every forwarded callback except credits first posts an event through reportEvent with its
     * action code, then calls next if it is not null, so a null listener at init still yields
     * analytics. A rewarded close with rewardGranted true posts action 4 and then 5; closes of
     * other types never post 5.
     */
    private void setListener(final AdListener next) {
        this.listener = new AdListener() {
            @Override
            public void onAdOpenFailed(AdType adType, String placement, int eCode, String errorMsg) {
                reportEvent(adType, 2, placement, eCode, errorMsg);
                if (null != next) next.onAdOpenFailed(adType, placement, eCode, errorMsg);
            }

            @Override
            public void onAdOpened(AdType adType, String placement) {
                reportEvent(adType, 3, placement, null, null);
                if (null != next) next.onAdOpened(adType, placement);
            }

            @Override
            public void onAdClosed(AdType adType, String placement, boolean rewardGranted) {
                reportEvent(adType, 4, placement, null, null);
                if (rewardGranted && adType == AdType.REWARDEDVIDEO) {
                    reportEvent(adType, 5, placement, null, null);
                }
                if (null != next) next.onAdClosed(adType, placement, rewardGranted);
            }

            @Override
            public void onAdClicked(AdType adType, String placement) {
                reportEvent(adType, 6, placement, null, null);
                if (null != next) next.onAdClicked(adType, placement);
            }

            @Override
            public void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag, String placement) {
                if (null != next)
                    next.onOfferwallAdCredited(credits, totalCredits, totalCreditsFlag, placement);
            }
        };
    }

    /**
     * An empty placement loads the SDK default placement into the current bannerLayout.
     */
    private void loadBanner(String placementName) {
        if (TextUtils.isEmpty(placementName)) {
            IronSource.loadBanner(bannerLayout);
        } else {
            IronSource.loadBanner(bannerLayout, placementName);
        }
    }

    /**
     * Converts the container width to density-independent units, capped at the screen width.
     * Example: container 1200 px, screen 1080 px, density 3.0 gives 1080 / 3.0 = 360, so the size
     * is 360 by 50. Fractions are truncated by the int cast. A width of zero or less uses
     * ISBannerSize.BANNER.
     */
    private ISBannerSize getBannerSize(Activity activity, int adContainerWidth) {
        if (adContainerWidth > 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int deviceWidth = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (Math.min(adContainerWidth, deviceWidth) / density);
            return new ISBannerSize(adWidth, 50);
        } else {
            return ISBannerSize.BANNER;
        }
    }

    // adAction: 1 requested, 2 open failed, 3 opened, 4 closed, 5 rewarded, 6 clicked
    private void reportEvent(AdType adType, int adAction, String placement, Integer errorCode, String errorMsg) {
        LogUtil.d("DLADS " + adType + " adAction:" + adAction + " placement:" + placement);

        Map<String, String> properties = new ArrayMap<>();
        properties.put("adType", adType.typeName);
        properties.put("adAction", "" + adAction);
        properties.put("adPlacement", placement);
        if (null != errorCode) {
            properties.put("eCode", "" + errorCode);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            properties.put("eMsg", errorMsg);
        }

        EventManager.postEvent(new EventMessage.EventMessageBuilder()
                .eventType(EventKind.AD_EVENT).properties(properties).build());

        trackAdEvent(adType, adAction);
    }

    /**
     * Posts a named event for eight pairs only: interstitial requested, opened, closed and clicked
     * (actions 1, 3, 4, 6), and rewarded video requested, opened, rewarded and clicked (actions 1,
     * 3, 5, 6). Banner, offerwall, open-failure and rewarded-close events post nothing here. Each
     * event's token is looked up by its event name.
     */
    private void trackAdEvent(AdType adType, int adAction) {
        if (adType == AdType.INTERSTITIAL && adAction == 1) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("interstitial_requested").eventToken(EventConfig.getEventToken("interstitial_requested")).build());
        } else if (adType == AdType.INTERSTITIAL && adAction == 3) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("interstitial_opened").eventToken(EventConfig.getEventToken("interstitial_opened")).build());
        } else if (adType == AdType.INTERSTITIAL && adAction == 4) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("interstitial_closed").eventToken(EventConfig.getEventToken("interstitial_closed")).build());
        } else if (adType == AdType.REWARDEDVIDEO && adAction == 1) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("rewardedvideo_requested").eventToken(EventConfig.getEventToken("rewardedvideo_requested")).build());
        } else if (adType == AdType.REWARDEDVIDEO && adAction == 3) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("rewardedvideo_opened").eventToken(EventConfig.getEventToken("rewardedvideo_opened")).build());
        } else if (adType == AdType.REWARDEDVIDEO && adAction == 5) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("rewardedvideo_rewarded").eventToken(EventConfig.getEventToken("rewardedvideo_rewarded")).build());
        } else if (adType == AdType.INTERSTITIAL && adAction == 6) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("interstitial_clicked").eventToken(EventConfig.getEventToken("interstitial_clicked")).build());
        } else if (adType == AdType.REWARDEDVIDEO && adAction == 6) {
            EventManager.postEvent(new DLAppEventsEvent.Builder()
                    .context(ActivityTracker.getApplicationCtx()).platforms("FB,Adjust,Firebase")
                    .channelId("" + EventConfig.dlChannelId).eventName("rewardedvideo_clicked").eventToken(EventConfig.getEventToken("rewardedvideo_clicked")).build());
        }
    }

    /**
     * Loads are started at init, on key 1 of an interstitial show when none is ready, after every
     * interstitial close, and after the one show error handled above.
     */
    private void loadInterstitial() {
        IronSource.loadInterstitial();
    }
}
