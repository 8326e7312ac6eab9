/*
 * Confirms a VPN disconnect. On confirmation it stops the VPN job, requests an interstitial ad and
 * shows a loading view until the ad shows or a timeout passes, then returns `RESULT_OK`.
 * `checkCallbacks` and `checkingAd` form a one-second polling loop over `countDown` and
 * `SDKUtils.isDcLoaded_dt`, and `showFull` displays the ad once it has loaded. The listener's
 * `onHide` or `onShowFailure`, or the timeout, calls `callBack`, which after two seconds marks
 * `AppConfig` as disconnected, stops V2 and finishes. `AppConfig.isDcCallBacked` tells the
 * automatic-stop timers whether `callBack` has already finished the job, while `userExit` and
 * `shown` decide whether leaving the app stops the loop.
 */
package com.belvetra.org.dlg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.utl.SDKUtils;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.v2rayng.NGManager;
import com.v2rayng.NGParser;

import base.BaseLocaleActivity;
import pofaknimvpn.com.R;

public class DisconnectDialog extends BaseLocaleActivity {


    public TextView btnSubmit, btnCancel;

    public LinearLayout relAds;

    /**
     * `shown` is set as the ad starts, so `onUserLeaveHint` does not treat the ad taking focus as
     * the user leaving; `userExit` stops the polling loop.
     */
    public boolean isCalledBack = false, isClicked = false, userExit = false, shown = false;

    /**
     * All values are milliseconds. `countDown` adds up polling time and is not reset in
     * `initView`. The poll gives up at `waitingTime`; `automaticDc` is the stop delay after
     * leaving the app or tapping the ad, and `automaticDcDelayed` is the delay after the ad shows.
     */
    public int countDown = 0, waitingTime = 15 * 1000, automaticDc = 7 * 1000, automaticDcDelayed = 10 * 1000;

    private void initView() {
        AppConfig.isDcShown = false;
        isClicked = false;
        userExit = false;
        shown = false;
        findViewById(R.id.linRoot).setVisibility(View.VISIBLE);
        findViewById(R.id.linLoading).setVisibility(View.GONE);
        relAds = findViewById(R.id.relAds);
        relAds.setVisibility(View.GONE);
        isCalledBack = false;
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared so that this disconnect's `callBack` and automatic-stop timers are not
                // skipped because of an earlier one.
                AppConfig.isDcCallBacked = false;
                isClicked = true;
                // The user-disconnect markers are saved before the job is stopped.
                NGParser.setVpnDNN(getApplicationContext());
                NGParser.setUserDC(getApplicationContext(), "1");
                NGManager.INSTANCE.stopJob();
                // The ad is requested before polling starts, so the loop has a load to wait for.
                loadAfterDisconnect();
                findViewById(R.id.linRoot).setVisibility(View.GONE);
                findViewById(R.id.linLoading).setVisibility(View.VISIBLE);
                checkCallbacks();
            }
        });
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
    }


    // Polls once a second until the disconnect ad is loaded or the waiting time runs out
    private void checkCallbacks() {
        try {
            if (!userExit) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from zero: ticks 1 to 5 only add 1000 each, reaching 5000. At
                        // about 6 s, 5000 > 4000, so `checkingAd(false)` checks the ad and adds
                        // 1000 if it is not loaded. At about 16 s `countDown` is 15000 >=
                        // `waitingTime`, so `checkingAd(true)` makes the last check.
                        if (countDown > 4000) {
                            if (countDown >= waitingTime) {
                                checkingAd(true);
                            } else {
                                checkingAd(false);
                            }
                        } else {
                            countDown = countDown + 1000;
                            checkCallbacks();
                        }
                    }
                }, 1000);
            }
        } catch (Exception ignored) {
        }
    }

    private void checkingAd(boolean lastBack) {
        if (SDKUtils.isDcLoaded_dt) {
            showFull();
        } else {
            if (!lastBack) {
                if (!userExit) {
                    countDown = countDown + 1000;
                    checkCallbacks();
                }
            } else {
                // The timeout passed with no ad loaded, so the disconnect finishes without one.
                callBack();
            }
        }
    }

    private void callBack() {
        if (!AppConfig.isDcCallBacked) {
            // The work is delayed 2000 ms on the main looper, and the flag is set only once the
            // runnable runs.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppConfig.isDcCallBacked = true;
                    AppConfig.isDisconnect = true;
                    // `vpnStatus` is written both before and after `stopV2`, so it reads "0" even
                    // if `stopV2` throws.
                    AppConfig.putString(AppKeys.vpnStatus, "0");
                    AppConfig.putBoolean(AppKeys.taskStatus, false);
                    try {
                        AppConfig.stopV2(getApplicationContext());
                        AppConfig.putString(AppKeys.vpnStatus, "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    // The caller gets `RESULT_OK` together with an int extra `"result"` of 200.
                    intent.putExtra("result", 200);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * Seven seconds later it stops V2, unless `callBack` has finished by then. It is used when the
     * user leaves the app or taps the ad, where this screen may not finish normally.
     */
    private void dcAutomatically() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppConfig.isDcCallBacked) {
                    try {
                        AppConfig.showToastShort(getApplicationContext(), "Dc from action 7s");
                        AppConfig.stopV2(getApplicationContext());
                        AppConfig.putString(AppKeys.vpnStatus, "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, automaticDc);
    }

    /**
     * Ten seconds after the ad shows, it stops V2 only if `vpnStatus` still reads "1".
     */
    private void dcAutomaticallyDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.getString(AppKeys.vpnStatus, "0").equals("1")) {
                    try {
                        AppConfig.showToastShort(getApplicationContext(), "Dc from nothing 8s");
                        AppConfig.stopV2(getApplicationContext());
                        AppConfig.putString(AppKeys.vpnStatus, "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, automaticDcDelayed);
    }


    @Override
    public void onBackPressed() {
        // Once a disconnect has started, back completes it through `callBack` instead of
        // cancelling.
        if (isClicked) {
            callBack();
        } else {
            super.onBackPressed();
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving after confirming but before the ad shows stops polling, schedules the 7 s stop
        // and removes the task. If the ad caused the leave hint, nothing happens.
        if (isClicked) {
            if (!shown) {
                userExit = true;
                dcAutomatically();
                AppConfig.leftApp();
                finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_disconnect_dialog);
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void loadAfterDisconnect() {
        try {
            // When `dtDc` returns false or throws, no ad is requested here.
            if (SDKUtils.dtDc(getApplicationContext())) {
                request_dt();
            }
        } catch (Exception ignored) {
        }
    }

    private void request_dt() {
        SDKUtils.initSDK();
        // Reset before the request, so the poll reacts only to a load from this request.
        SDKUtils.isDcLoaded_dt = false;
        AppConfig.showToastShort(getApplicationContext(), "Dtr Dc requested");
        Interstitial.request(SDKUtils.place_dc);
        Interstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onAvailable(String placement) {
                SDKUtils.isDcLoaded_dt = true;
                AppConfig.showToastShort(getApplicationContext(), "Dtr Dc loaded");
            }

            @Override
            public void onShow(String placement, ImpressionData impressionData) {
                // The 10 s check is scheduled here in case the VPN is still running while the ad
                // is on screen.
                shown = true;
                dcAutomaticallyDelayed();
            }

            @Override
            public void onClick(String placement) {
                dcAutomatically();
            }

            @Override
            public void onUnavailable(String placement) {
                // A failed load leaves the flag false, so polling runs until the timeout calls
                // `callBack`.
                if (!SDKUtils.isDcLoaded_dt) {
                    SDKUtils.isDcLoaded_dt = false;
                    AppConfig.showToastShort(getApplicationContext(), "Dtr Dc failed");
                }
            }

            @Override
            public void onRequestStart(String placement, String requestId) {

            }

            @Override
            public void onShowFailure(String placement, ImpressionData impressionData) {
                AppConfig.showToastShort(getApplicationContext(), "Dtr Dc onShowFailure");
                callBack();
            }

            @Override
            public void onHide(String placement) {
                // Closing the ad completes the disconnect.
                callBack();
            }
        });
    }


    private void showFull() {
        if (SDKUtils.dtDc(getApplicationContext())) {
            if (SDKUtils.isDcLoaded_dt) {
                // `shown` is set before `show`, because the ad activity opening triggers
                // `onUserLeaveHint`, which must not exit the task.
                shown = true;
                Interstitial.show(SDKUtils.place_dc, DisconnectDialog.this);
            }
        }
    }


}
