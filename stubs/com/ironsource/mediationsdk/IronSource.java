/* Stand-in for the IronSource mediation SDK's IronSource entry point (the real SDK is not served here).
 * No network and no real ads: it keeps the settings and listeners it is given and, once init has
 * had an app key, answers loads and shows through those listeners, always posted to the main thread
 * (a Robolectric test drives them by idling the main looper). An ad's close is posted from its open
 * step, so whatever the app queues right after a show (the offerwall's credits request) comes first.
 * The static hooks at the end let a test make ads unavailable, make a show or banner load fail,
 * click the next full-screen ad, close a rewarded video unrewarded, give offerwall credits, and read
 * what onPause, onResume and setSegment got. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    public static final int ERROR_NOT_INITIALIZED = 508;
    public static final int ERROR_NO_ADS_TO_SHOW = 509;

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;

    /** Null until init gets a non-empty key. */
    private static String appKey;
    private static String userId;
    private static String dynamicUserId;
    private static boolean adaptersDebug;
    private static boolean consent;
    private static boolean trackNetworkState;
    private static IronSourceSegment segment;
    private static Activity pausedActivity;
    private static Activity resumedActivity;
    private static boolean interstitialReady;
    private static int offerwallCredits;
    private static int totalOfferwallCredits;

    // Test hooks.
    private static boolean rewardedVideoFill = true;
    private static boolean interstitialFill = true;
    private static IronSourceError nextShowError;
    private static IronSourceError bannerLoadError;
    private static boolean clickOnShow;
    private static boolean rewardOnShow = true;

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setDynamicUserId(String id) {
        dynamicUserId = id;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void init(Activity activity, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        appKey = key;
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(isRewardedVideoAvailable());
                }
            }
        });
    }

    public static void onPause(Activity activity) {
        pausedActivity = activity;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void setSegment(IronSourceSegment ironSourceSegment) {
        segment = ironSourceSegment;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    // Rewarded video

    public static boolean isRewardedVideoAvailable() {
        return appKey != null && rewardedVideoFill;
    }

    public static void showRewardedVideo() {
        showRewardedVideo("DefaultRewardedVideo");
    }

    public static void showRewardedVideo(String placementName) {
        final IronSourceError error = takeShowError(isRewardedVideoAvailable());
        final Placement placement = new Placement(placementName, "Reward", 1);
        post(new Runnable() {
            @Override
            public void run() {
                final RewardedVideoListener listener = rewardedVideoListener;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onRewardedVideoAdShowFailed(error);
                    return;
                }
                listener.onRewardedVideoAdOpened();
                if (clickOnShow) {
                    listener.onRewardedVideoAdClicked(placement);
                }
                if (rewardOnShow) {
                    listener.onRewardedVideoAdRewarded(placement);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardedVideoAdClosed();
                    }
                });
            }
        });
    }

    // Interstitial

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = appKey != null && interstitialFill;
                InterstitialListener listener = interstitialListener;
                if (listener == null) {
                    return;
                }
                if (interstitialReady) {
                    listener.onInterstitialAdReady();
                } else if (appKey == null) {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "Not initialized"));
                } else {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    /** A shown (or failed) interstitial is used up; the next show needs a new load. */
    public static void showInterstitial(String placementName) {
        final IronSourceError error = takeShowError(interstitialReady);
        interstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                final InterstitialListener listener = interstitialListener;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onInterstitialAdShowFailed(error);
                    return;
                }
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                if (clickOnShow) {
                    listener.onInterstitialAdClicked();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdClosed();
                    }
                });
            }
        });
    }

    // Offerwall

    public static void showOfferwall() {
        showOfferwall(null);
    }

    public static void showOfferwall(String placementName) {
        final IronSourceError error = takeShowError(appKey != null);
        post(new Runnable() {
            @Override
            public void run() {
                final OfferwallListener listener = offerwallListener;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onOfferwallShowFailed(error);
                    return;
                }
                listener.onOfferwallOpened();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOfferwallClosed();
                    }
                });
            }
        });
    }

    /** Answers with the credits earned since the last answer the app took, and the total. */
    public static void getOfferwallCredits() {
        post(new Runnable() {
            @Override
            public void run() {
                OfferwallListener listener = offerwallListener;
                if (listener == null) {
                    return;
                }
                if (appKey == null) {
                    listener.onGetOfferwallCreditsFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "Not initialized"));
                    return;
                }
                int credits = offerwallCredits;
                if (listener.onOfferwallAdCredited(credits, totalOfferwallCredits, false)) {
                    offerwallCredits -= credits;
                }
            }
        });
    }

    // Banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        loadBanner(banner, null);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, String placementName) {
        post(new Runnable() {
            @Override
            public void run() {
                BannerListener listener = banner.getBannerListener();
                if (banner.isDestroyed() || listener == null) {
                    return;
                }
                if (appKey == null) {
                    listener.onBannerAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "Not initialized"));
                } else if (bannerLoadError != null) {
                    listener.onBannerAdLoadFailed(bannerLoadError);
                } else {
                    listener.onBannerAdLoaded();
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    private static IronSourceError takeShowError(boolean ready) {
        if (!ready) {
            return new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show");
        }
        IronSourceError error = nextShowError;
        nextShowError = null;
        return error;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // Test hooks: not part of the SDK's API.

    /** Rewarded video is available after init unless this is set to false. */
    public static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoFill = available;
    }

    /** While false, no interstitial is ready and loads fail. */
    public static void setInterstitialAvailable(boolean available) {
        interstitialFill = available;
        interstitialReady = interstitialReady && available;
    }

    /** The next show of a ready rewarded video, interstitial or offerwall fails with this error. */
    public static void failNextShow(IronSourceError error) {
        nextShowError = error;
    }

    /** While non-null, banner loads fail with this error. */
    public static void setBannerLoadError(IronSourceError error) {
        bannerLoadError = error;
    }

    /** While true, each rewarded video and interstitial shown is clicked after it opens. */
    public static void setClickOnShow(boolean click) {
        clickOnShow = click;
    }

    /** While false, each rewarded video shown closes without a reward (the user left it early). */
    public static void setRewardOnShow(boolean reward) {
        rewardOnShow = reward;
    }

    /** Credits the user earned on the offerwall; the next credits request reports them. */
    public static void addOfferwallCredits(int credits) {
        offerwallCredits += credits;
        totalOfferwallCredits += credits;
    }

    public static Activity getPausedActivity() {
        return pausedActivity;
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }

    public static IronSourceSegment getSegment() {
        return segment;
    }
}
