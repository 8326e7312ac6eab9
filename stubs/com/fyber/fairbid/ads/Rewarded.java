package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

/**
 * Stand-in for the ad SDK's rewarded ads: as Interstitial, and a shown ad completes with the
 * reward before it hides.
 */
public class Rewarded {

    private static final Placements placements = new Placements();
    private static RewardedListener listener;

    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
    }

    public static void request(String placement) {
        placements.request(placement, p -> listener.onAvailable(p), p -> listener.onUnavailable(p));
    }

    public static void show(String placement, Activity activity) {
        if (placements.take(placement)) {
            listener.onShow(placement, new ImpressionData());
            listener.onCompletion(placement, true);
            listener.onHide(placement);
        } else {
            listener.onShowFailure(placement, new ImpressionData());
        }
    }
}
