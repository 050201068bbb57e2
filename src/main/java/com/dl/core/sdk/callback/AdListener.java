/*
 * Callbacks the SDK user implements for ad activity; each names the ad type and entrypoint, and
 * one more reports offerwall credit amounts.
 */
package com.dl.core.sdk.callback;

import com.dl.core.model.AdType;

public interface AdListener
{
    void onAdClicked(AdType adType, String entrypoint);
    void onAdOpened(AdType adType, String entrypoint);
    void onAdClosed(AdType adType, String entrypoint, boolean isComplete);
    void onAdOpenFailed(AdType adType, String entrypoint, int errorCode, String errorMsg);
    void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag, String errorMsg);
}
