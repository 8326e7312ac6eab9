/*
 * Gates each ad placement on the server's Dt switches and prepares the before-connect
 * interstitial. Every dt check reads AppConfig.getData, so it needs parsed server data. requestBc
 * starts the FairBid SDK once, with the server's app id and the activity that SplashActivity
 * stored. It then requests the before_connect placement, and that placement's availability is
 * recorded in isBcLoaded_dt.
 */
package com.belvetra.org.utl;

import android.content.Context;

import com.belvetra.org.cfg.AppClass;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.mdl.Dt;
import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/**
 * Ad placements and the server's switches for them (the "Dt" flags).
 */
public class SDKUtils {

    /**
     * Static flags shared with the screens; of these, only isBcLoaded_dt is written in this class.
     */
    public static boolean isDcLoaded_dt, isAcLoaded_dt, isBcLoaded_dt, isReportFullShown, isMainNativeShown;

    public static final String place_ac = "after_connect";
    public static final String place_dc = "disconnect";
    public static final String place_bc = "before_connect";
    public static final String place_reward = "rewarded";

    private static boolean isStarted;

    /**
     * An ad runs only if the master status and the placement's own switch are both on. With no
     * server data, getData returns null and this call throws.
     */
    public static boolean dtAc(Context context) {
        Dt dt = AppConfig.getData(context).getDt();
        return dt.getStatus() && dt.getAcStatus();
    }

    public static boolean dtDc(Context context) {
        Dt dt = AppConfig.getData(context).getDt();
        return dt.getStatus() && dt.getDcStatus();
    }

    public static boolean dtBc(Context context) {
        Dt dt = AppConfig.getData(context).getDt();
        return dt.getStatus() && dt.getBcStatus();
    }

    public static boolean dtRewarded(Context context) {
        Dt dt = AppConfig.getData(context).getDt();
        return dt.getStatus() && dt.getRewardedStatus();
    }

    /**
     * isStarted turns later calls into no-ops, so the SDK is configured once per process with the
     * id from the data present at that time.
     */
    public static void initSDK() {
        if (!isStarted) {
            isStarted = true;
            FairBid.configureForAppId(AppConfig.getData(AppClass.context).getDtId()).start(AppConfig.activity);
        }
    }

    // The before-connect ad that MainActivity shows on the first tap is requested at start.
    public static void requestBc(Context context) {
        try {
            if (dtBc(context)) {
                initSDK();
                // The callbacks ignore the placement name, so an available or unavailable event
                // for any interstitial placement sets the flag.
                Interstitial.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onAvailable(String placement) {
                        isBcLoaded_dt = true;
                    }

                    @Override
                    public void onUnavailable(String placement) {
                        isBcLoaded_dt = false;
                    }

                    @Override
                    public void onRequestStart(String placement, String requestId) {
                    }

                    @Override
                    public void onShow(String placement, ImpressionData impressionData) {
                    }

                    @Override
                    public void onHide(String placement) {
                    }

                    @Override
                    public void onClick(String placement) {
                    }

                    @Override
                    public void onShowFailure(String placement, ImpressionData impressionData) {
                    }
                });
                Interstitial.request(place_bc);
            }
        } catch (Exception ex) {
            // Any failure, including having no server data cached yet, is only logged, and the
            // launch goes on.
            AppConfig.showLog("requestBc : " + ex.getMessage());
        }
    }
}
