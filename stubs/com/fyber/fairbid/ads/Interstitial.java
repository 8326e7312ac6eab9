package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/**
 * Stand-in for the ad SDK's interstitials: a request is filled when the SDK was started with an
 * app id; showing a filled ad calls onShow then onHide.
 */
public class Interstitial {

    private static final Placements placements = new Placements();
    private static InterstitialListener listener;

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void request(String placement) {
        placements.request(placement, p -> listener.onAvailable(p), p -> listener.onUnavailable(p));
    }

    public static boolean isAvailable(String placement) {
        return placements.isFilled(placement);
    }

    public static void show(String placement, Activity activity) {
        if (placements.take(placement)) {
            listener.onShow(placement, new ImpressionData());
            listener.onHide(placement);
        } else {
            listener.onShowFailure(placement, new ImpressionData());
        }
    }
}
