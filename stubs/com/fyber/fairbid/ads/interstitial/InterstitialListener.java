package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Stand-in for the ad SDK's interstitial callbacks.
 */
public interface InterstitialListener {
    void onAvailable(String placement);

    void onUnavailable(String placement);

    void onRequestStart(String placement, String requestId);

    void onShow(String placement, ImpressionData impressionData);

    void onHide(String placement);

    void onClick(String placement);

    void onShowFailure(String placement, ImpressionData impressionData);
}
