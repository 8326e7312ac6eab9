/*
 * Shows the screen reached after connecting: the connected location and flag, a running session
 * clock, a staggered row of Lottie "like" animations that open a review or store page, and a
 * button that offers a rewarded ad. On create it builds the views, plays the animations, prepares
 * an in-app review and shows an interstitial if SDKUtils.isReportFullShown is still false. Tapping
 * Watch in the reward dialog requests a FairBid rewarded ad and starts a 15-second CountDownTimer
 * whose ticks call checkRewarded, which shows the ad once the listener marks it loaded. Shared
 * flags such as isCanceled, isCounterFinished, isRewardedLoaded_dt, inAct and
 * AppConfig.isRewardedShow coordinate the listener, the timer and back handling. Lifecycle
 * callbacks start and stop the clock and call AppConfig.leftApp unless AppConfig.isBackToMain is
 * set.
 */
package com.belvetra.org.acts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import base.BaseActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.utl.SDKUtils;
import com.bumptech.glide.Glide;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.v2rayng.NGParser;

import pofaknimvpn.com.R;

public class ReportActivity extends BaseActivity {
    public ImageView imgFlag;
    public TextView lblTime;
    public TextView lblLocation;
    public TextView lblReward;
    public RelativeLayout relBtnReward;
    public RelativeLayout rootView;
    public LinearLayout linRewardConfirm;
    public LinearLayout linRewardLoading;
    public View dialogReward;
    public RelativeLayout btnWatch;
    public LinearLayout relAds;
    /**
     * Main-looper handler that drives the session clock; runnable keeps the self-reposting clock
     * task so stopDuration, onUserLeaveHint and onDestroy can remove it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable;
    public boolean canBack = false;
    /**
     * Time of the last touch, recorded by onUserInteraction and compared in onUserLeaveHint
     * against a 100 ms window.
     */
    public long userInteractionTime = 0;
    public boolean rewardResult = false;
    public boolean isDestroy = false;
    /**
     * Set by the listener's onAvailable and polled by checkRewarded; while true, later listener
     * callbacks skip their handling.
     */
    public boolean isRewardedLoaded_dt = false;
    public boolean isDurationStarted = false;
    /**
     * Stays true until a rewarded ad is shown; once false, taps on the reward button do nothing.
     */
    public boolean rewardStatus = true;
    /**
     * False only from a Watch tap until the wait ends or the ad is shown; onUnavailable schedules
     * its retry only while it is false.
     */
    public boolean isCounterFinished = true;
    /**
     * Cleared by loadRewarded and set again by back during the wait; checkRewarded shows the ad
     * only while it is false.
     */
    public boolean isCanceled = true;
    /**
     * False when the dialog was only opened from the button, true once request_dt runs; back uses
     * it to choose between hiding the dialog and cancelling the wait.
     */
    public boolean isRequested = true;
    /**
     * False after leaving, back navigation or destroy; the rewarded listener ignores availability
     * and failures while it is false.
     */
    public boolean inAct = true;

    public LottieAnimationView animLike1;
    public LottieAnimationView animLike2;
    public LottieAnimationView animLike3;
    public LottieAnimationView animLike4;
    public LottieAnimationView animationView;
    public LottieAnimationView animLike5;
    /**
     * The first resume raises this from 0 to 1; every later resume sees 1, leaves it there and
     * replays the animations after 700 ms.
     */
    public long resumeCount = 0;

    public ReviewInfo reviewInfo;
    public ReviewManager manager;

    /**
     * 1 on the first request; a failure while waiting retries once after 2 s with the count at 2,
     * and a second failure only shows a toast.
     */
    public long rewardTryCount = 1L;
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.isRtl())
            setContentView(R.layout.activity_report_rtl);
        else
            setContentView(R.layout.activity_report);

        AppConfig.activity = this;
        canBack = true;
        initView();
        startAnimation();
        initReview();
        // initView hides the back button; it is shown again here once the screen is built.
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        checkAc();
    }

    /**
     * With disable true the reward was shown, so the button is marked done and further taps are
     * ignored via rewardStatus; with false the wait failed or was cancelled and the button is
     * hidden. Both paths close the dialog and set isCounterFinished, which stops onUnavailable
     * from retrying.
     */
    private void changeRewardStatus(boolean disable) {
        isCounterFinished = true;
        dialogReward.setVisibility(View.GONE);
        if (disable) {
            rewardStatus = false;
            lblReward.setTextColor(getColor(R.color.white));
            lblReward.setText(getString(R.string.btn_reward_done));
            relBtnReward.setBackgroundResource(R.drawable.bg_reward);
        } else {
            lblReward.setTextColor(getColor(R.color.black));
            lblReward.setText(getString(R.string.btn_reward_disable));
            relBtnReward.setBackgroundResource(R.drawable.bg_reward);
            findViewById(R.id.relBtnReward).setVisibility(View.GONE);
        }
    }

    private void checkAc() {
        if (SDKUtils.isReportFullShown)
            AppConfig.showLog("my-Ads Ac Shown");
        else {
            // Only an interstitial that is already available is shown; nothing is requested here,
            // so when none is ready the flag stays false and a later creation of this screen tries
            // again.
            if (Interstitial.isAvailable(SDKUtils.place_ac)) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                SDKUtils.isReportFullShown = true;

                AppConfig.showLog("my-Ads Dt2 Ac Loaded");
                AppConfig.showLog("my-Ads Dt2 Ac Shown");
                AppConfig.showToastShort(getApplicationContext(), "Dtr Ac loaded");

                Interstitial.show(SDKUtils.place_ac, ReportActivity.this);
            }
        }
    }

    /**
     * Called from timer ticks. Returns early once AppConfig.isRewardedShow is set, here or by
     * onShow, so one wait shows at most one ad.
     */
    private void checkRewarded() {
        if (AppConfig.isRewardedShow)
            return;

        if (!isCanceled) {
            if (isRewardedLoaded_dt) {
                // Cancelling first keeps onFinish from running changeRewardStatus(false), which
                // would hide the button right after the ad starts.
                countDownTimer.cancel();
                isCounterFinished = true;
                AppConfig.isRewardedShow = true;

                dialogReward.setVisibility(View.GONE);
                changeRewardStatus(true);

                Rewarded.show(SDKUtils.place_reward, this);
            }
        }
    }

    // Checks every second for a loaded rewarded ad, starting from the fifth tick, for up to 15 seconds
    private void startRewardedWaiting() {
        // The first tick fires at start with counter 1, so counter 5 and the first poll arrive
        // about 4 s in; if nothing is shown by 15 s, onFinish hides the reward button.
        countDownTimer = new CountDownTimer(15000, 1000) {
            int counter = 1;

            public void onTick(long millisUntilFinished) {
                try {
                    AppConfig.showLog("my-Ads onTick " + counter);
                    if (counter > 4) {
                        checkRewarded();
                    }
                    counter += 1;
                } catch (Exception e) {
                    // Any exception in a tick ends the wait the same way a timeout does.
                    onFinish();
                }
            }

            public void onFinish() {
                AppConfig.showLog("onFinish");
                isCounterFinished = true;
                dialogReward.setVisibility(View.GONE);
                changeRewardStatus(false);
            }
        }.start();
    }

    @SuppressLint("ClickableViewAccessibility") private void initView() {
        inAct = true;
        rewardStatus = true;
        AppConfig.reloadData(getApplicationContext());
        AppConfig.putBoolean(AppKeys.vpnSplashState, false);
        NGParser.setUserDC(getApplicationContext(), "0");
        userInteractionTime = 0L;
        // Cleared so that onStop and onDestroy call AppConfig.leftApp until back navigation sets
        // it again.
        AppConfig.isBackToMain = false;
        AppConfig.isDisconnect = false;
        AppConfig.isShowConnected = true;

        rootView = findViewById(R.id.rootView);
        lblTime = findViewById(R.id.lblTime);
        relBtnReward = findViewById(R.id.relBtnReward);
        lblReward = findViewById(R.id.lblReward);

        lblLocation = findViewById(R.id.lblLocation);
        // Without a saved country the label reads "Fast Location" and the flag lookup uses "fast";
        // ic_fast is shown while the image loads.
        lblLocation.setText(AppConfig.getString(AppKeys.prefsConnectedCountryName, "Fast Location"));

        relAds = findViewById(R.id.relAds);
        relAds.setVisibility(View.GONE);
        imgFlag = findViewById(R.id.imgFlag);
        Glide.with(this)
                .load(AppConfig.getFlagByCode(AppConfig.getString(AppKeys.prefsConnectedCountryCode, "fast")))
                .placeholder(R.drawable.ic_fast)
                .into(imgFlag);

        findViewById(R.id.imgBack).setVisibility(View.GONE);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before delegating, so when back closes the screen the stop and destroy
                // callbacks skip leftApp.
                AppConfig.isBackToMain = true;
                onBackPressed();
            }
        });

        dialogReward = findViewById(R.id.dialogReward);
        dialogReward.setVisibility(View.GONE);
        linRewardConfirm = dialogReward.findViewById(R.id.linRewardConfirm);
        linRewardConfirm.setVisibility(View.VISIBLE);
        linRewardLoading = dialogReward.findViewById(R.id.linRewardLoading);
        linRewardLoading.setVisibility(View.GONE);
        btnWatch = dialogReward.findViewById(R.id.btnWatch);
        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linRewardConfirm.setVisibility(View.GONE);
                linRewardLoading.setVisibility(View.VISIBLE);
                // Each Watch tap starts a fresh attempt: the retry count is back at 1 and
                // isCounterFinished false lets onUnavailable retry.
                rewardTryCount = 1L;
                rewardResult = false;
                isCounterFinished = false;
                loadRewarded();
            }
        });

        // Fades the next visibility change of dialogReward over 500 ms.
        Transition transition = new Fade();
        transition.setDuration(500L);
        transition.addTarget(dialogReward);
        TransitionManager.beginDelayedTransition(rootView, transition);

        findViewById(R.id.relBtnReward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRequested false marks the dialog as only opened, so back just hides it instead
                // of cancelling a wait.
                if (rewardStatus) {
                    isRequested = false;
                    Transition transition = new Fade();
                    transition.setDuration(250L);
                    transition.addTarget(dialogReward);
                    TransitionManager.beginDelayedTransition(rootView, transition);
                    linRewardConfirm.setVisibility(View.VISIBLE);
                    linRewardLoading.setVisibility(View.GONE);
                    dialogReward.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initReview() {
        Context ctx = getApplicationContext();
        // Falls back to the activity when no application context is available.
        Context context = ctx == null ? this : ctx;

        manager = ReviewManagerFactory.create(context);
        // Review info is fetched up front and kept in reviewInfo for startReview; it stays null
        // when the request fails.
        manager.requestReviewFlow().addOnCompleteListener(task -> handleInitReviewResult(task));
    }

    private void handleInitReviewResult(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
        } else {
            // The failure message is read and dropped; reviewInfo stays null.
            task.getException().getMessage();
        }
    }

    /**
     * Tries the Play Store app with a market URI tied to its package; if starting that throws, for
     * example when the store app is missing, it opens the web page instead.
     */
    private void rateUs() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Requests the rewarded placement and installs the listener. The listener does not show the
     * ad; it only sets isRewardedLoaded_dt, which the timer polls through checkRewarded. The toast
     * appears only on the first try.
     */
    private void request_dt() {
        isRewardedLoaded_dt = false;
        isRequested = true;
        SDKUtils.initSDK();

        if (rewardTryCount == 1L)
            AppConfig.showToastShort(getApplicationContext(), "Dtr Reward requested");
        Rewarded.request(SDKUtils.place_reward);
        Rewarded.setRewardedListener(new RewardedListener() {
            @Override
            public void onAvailable(String placementId) {
                // Set on any availability, even after the user has left.
                rewardResult = true;
                if (!isRewardedLoaded_dt)
                    if (inAct) {
                        isRewardedLoaded_dt = true;
                        AppConfig.showToastShort(getApplicationContext(), "Dtr Reward loaded");
                    }
            }

            @Override
            public void onClick(String placementId) { }

            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                // Blocks checkRewarded from showing again while or after this ad is displayed.
                AppConfig.isRewardedShow = true;
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) { }

            @Override public void onHide(String placementId) { }
            @Override public void onRequestStart(String placementId, String requestId) { }
            @Override public void onCompletion(String placementId, boolean status) { }

            @Override
            public void onUnavailable(String placementId) {
                // Example: try 1 fails while waiting, so 2 s later the count is 2 and a new
                // request goes out; if try 2 fails a toast shows and the timer's onFinish later
                // hides the button. If the wait already ended, no retry is scheduled.
                if (!isRewardedLoaded_dt) {
                    if (inAct) {
                        if (rewardTryCount > 1L) {
                            AppConfig.showToastShort(getApplicationContext(), "Dtr Reward failed");
                        } else {
                            if (!isCounterFinished) {
                                new Handler(getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rewardTryCount++;
                                        AppConfig.showLog("my-Ads reward retry");
                                        request_dt();
                                    }
                                }, 2000);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the shown and cancelled flags, requests only when SDKUtils.dtRewarded returns true,
     * but always starts the wait; without a request the wait simply ends in onFinish after 15 s.
     */
    private void loadRewarded() {
        AppConfig.isRewardedShow = false;
        isCanceled = false;
        if (SDKUtils.dtRewarded(getApplicationContext()))
            request_dt();

        startRewardedWaiting();
    }

    /**
     * Finds the animation views and plays each once: the main view and like 1 at once, then likes
     * 2 to 5 at 0.5, 1, 1.5 and 2 s. Only likes 4 and 5 respond to taps, both leading to
     * startRate. onResume calls this again to replay them.
     */
    private void startAnimation() {
        animLike1 = findViewById(R.id.animLike1);
        animLike2 = findViewById(R.id.animLike2);
        animLike3 = findViewById(R.id.animLike3);
        animLike4 = findViewById(R.id.animLike4);
        animLike5 = findViewById(R.id.animLike5);
        animationView = findViewById(R.id.animationView);

        animationView.setRepeatCount(0);
        animationView.playAnimation();
        animLike1.setRepeatCount(0);
        animLike1.playAnimation();

        animLike4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRate();
            }
        });
        animLike5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRate();
            }
        });

        // Handler without a looper argument binds to the calling thread, the main thread here.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animLike2.setRepeatCount(0);
                animLike2.playAnimation();
            }
        }, 500);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animLike3.setRepeatCount(0);
                animLike3.playAnimation();
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animLike4.setRepeatCount(0);
                animLike4.playAnimation();
            }
        }, 1500);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animLike5.setRepeatCount(0);
                animLike5.playAnimation();
            }
        }, 2000);
    }

    /**
     * isDurationStarted keeps repeated resumes from posting a second loop; the runnable redraws
     * lblTime from the stored start timestamp and reposts itself every second.
     */
    private void startDuration() {
        try {
            if (!isDurationStarted) {
                isDurationStarted = true;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String startTimeStamp = AppConfig.getString(AppKeys.timeStamp, "0");
                                long allTime = System.currentTimeMillis() - Long.parseLong(startTimeStamp);

                                // Example: allTime 3,725,000 ms gives hours 1, minutes 62 % 60 =
                                // 2, seconds 3725 % 60 = 5, shown as "01:02:05". Hours wrap at 24,
                                // so 25 hours shows as 01.
                                int hours = (int) ((allTime / (1000 * 60 * 60)) % 24);
                                int minutes = (int) ((allTime / (1000 * 60)) % 60);
                                int seconds = (int) (allTime / 1000) % 60;

                                String hoursStr, minutesStr, secondsStr;

                                // Pads one-digit values with a leading zero, so 5 becomes "05".
                                if (String.valueOf(hours).length() == 1)
                                    hoursStr = "0".concat(String.valueOf(hours));
                                else
                                    hoursStr = String.valueOf(hours);

                                if (String.valueOf(minutes).length() == 1)
                                    minutesStr = "0".concat(String.valueOf(minutes));
                                else
                                    minutesStr = String.valueOf(minutes);

                                if (String.valueOf(seconds).length() == 1)
                                    secondsStr = "0".concat(String.valueOf(seconds));
                                else
                                    secondsStr = String.valueOf(seconds);

                                String timeStr = hoursStr
                                        + ":" +
                                        minutesStr
                                        + ":" +
                                        secondsStr;

                                lblTime.setText(timeStr);
                                // Reposting keeps the clock running until a removeCallbacks call
                                // drops the pending task.
                                handler.postDelayed(runnable, 1000);
                            }
                        });
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing the flag lets the next onResume start the loop again; the label is recomputed from
     * the timestamp, so no time is lost.
     */
    private void stopDuration() {
        if (isDurationStarted) {
            isDurationStarted = false;
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Once isGoogleRated is stored, taps open the store page instead of the in-app review.
     */
    private void startRate() {
        if (AppConfig.getBoolean(AppKeys.isGoogleRated, false))
            rateUs();
        else
            startReview();
    }

    private void startReview() {
        try {
            // If launching throws, the catch still marks the app rated, so later taps go to
            // rateUs.
            manager.launchReviewFlow(this, reviewInfo)
                    .addOnCompleteListener(task -> onStartReviewComplete(task));
        } catch (Exception ex) {
            AppConfig.putBoolean(AppKeys.isGoogleRated, true);
        }
    }

    /**
     * Marks the app rated whatever the task's outcome.
     */
    private static void onStartReviewComplete(Task task) {
        AppConfig.putBoolean(AppKeys.isGoogleRated, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDuration();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving through back sets isBackToMain, so only other exits report leaving the app.
        if (!AppConfig.isBackToMain)
            AppConfig.leftApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from Home: reward results count again.
        inAct = true;
        AppConfig.putBoolean(AppKeys.wholeState, false);
        startDuration();
        // Animations replay only from the second resume on, not on the resume that follows
        // creation.
        if (resumeCount == 1L) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startAnimation();
                        }
                    });
                }
            }, 700);
        } else
            resumeCount++;
    }

    @Override
    public void onUserInteraction() {
        // Recorded before super so onUserLeaveHint can measure how recently the user touched the
        // screen.
        userInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    public void onUserLeaveHint() {
        long time = System.currentTimeMillis() - userInteractionTime;
        super.onUserLeaveHint();
        // A leave hint right after a user interaction means the user left the app (e.g. Home pressed)
        if (time < 100L) {
            if (!AppConfig.isBackToMain) {
                inAct = false;
                AppConfig.leftApp();
            }
            isDestroy = true;
            // Stops the clock loop; onPause, which follows, also clears isDurationStarted through
            // stopDuration.
            handler.removeCallbacks(runnable);
            AppConfig.hasAction = false;
        } else
            AppConfig.showLog("Bullshit");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inAct = false;
        // Same leave check as onStop, for the case where the activity ends without back
        // navigation.
        if (!AppConfig.isBackToMain)
            AppConfig.leftApp();
        handler.removeCallbacks(runnable);
        isDestroy = true;
    }

    @Override
    public void onBackPressed() {
        // With the dialog open, back never leaves the screen: during a wait it sets isCanceled so
        // checkRewarded cannot show an ad, cancels the timer and hides the reward button; at the
        // confirm step it only hides the dialog.
        if (dialogReward.getVisibility() == View.VISIBLE) {
            if (isRequested) {
                isCanceled = true;
                countDownTimer.cancel();
                changeRewardStatus(false);
            } else {
                dialogReward.setVisibility(View.GONE);
            }
        } else {
            // Normal back: marks back navigation so stop and destroy skip leftApp, stops the clock
            // and applies the slide-out animation.
            super.onBackPressed();
            inAct = false;
            AppConfig.isBackToMain = true;
            isDestroy = true;
            AppConfig.hasAction = false;
            stopDuration();
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        }
    }
}
