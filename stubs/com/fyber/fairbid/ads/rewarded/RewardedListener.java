package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Stand-in for the ad SDK's rewarded-ad callbacks.
 */
public interface RewardedListener {
    void onAvailable(String placement);

    void onUnavailable(String placement);

    void onRequestStart(String placement, String requestId);

    void onShow(String placement, ImpressionData impressionData);

    void onHide(String placement);

    void onClick(String placement);

    void onShowFailure(String placement, ImpressionData impressionData);

    void onCompletion(String placement, boolean userRewarded);
}
