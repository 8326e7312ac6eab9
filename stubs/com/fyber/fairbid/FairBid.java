package com.fyber.fairbid;

import android.app.Activity;

/**
 * Stand-in for the ad SDK (a plain stand-in ad network, it shows no ads): it records the app id
 * it was started with; ads fill only when that id is not empty.
 */
public class FairBid {

    private static String startedAppId;
    private final String appId;

    private FairBid(String appId) {
        this.appId = appId;
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid(appId);
    }

    public void start(Activity activity) {
        startedAppId = appId;
    }

    public static boolean canFill() {
        return startedAppId != null && !startedAppId.isEmpty();
    }
}
