/*
 * Drives the main VPN screen: a tap on the power button runs a chain of steps (before-connect ad,
 * update check, notification permission, VPN consent), then picks a server from the downloaded
 * list, starts the V2Ray core and waits for state codes that the service broadcasts back.
 * Connection state is split between the boolean fields here, shared AppConfig flags and stored
 * strings such as vpnStatus and timeStamp, so the lifecycle callbacks re-read storage before
 * repainting. Ten seconds after each start, a check moves to the next server or gives up. A
 * successful connect shows a waiting overlay whose countdown either shows an interstitial or opens
 * ReportActivity. The startup dialogs run as a chain of startActivityForResult request codes,
 * which onActivityResult handles.
 */
package com.belvetra.org.acts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.belvetra.org.cfg.AppClass;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.dlg.AdsDialog;
import com.belvetra.org.dlg.DisconnectDialog;
import com.belvetra.org.dlg.IpDialog;
import com.belvetra.org.dlg.LanguageDialog;
import com.belvetra.org.dlg.PrivacyDialog;
import com.belvetra.org.dlg.RateDialog;
import com.belvetra.org.dlg.TermsDialog;
import com.belvetra.org.dlg.UpdateDialog;
import com.belvetra.org.mdl.AppModel;
import com.belvetra.org.retf.ApiConfig;
import com.belvetra.org.utl.SDKUtils;
import com.bumptech.glide.Glide;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.google.gson.GsonBuilder;
import com.v2rayng.NGConst;
import com.v2rayng.NGManager;
import com.v2rayng.NGParser;

import java.util.Random;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import pofaknimvpn.com.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import base.BaseLocaleActivity;

/**
 * Extends BaseLocaleActivity and overrides its onBeforeLocaleChanged and onAfterLocaleChanged
 * hooks, so that the receiver and the elapsed-time runnable are dropped and re-attached around a
 * language switch.
 */
public class MainActivity extends BaseLocaleActivity {

    public boolean doubleBackToExitPressedOnce = false;
    public boolean isConnected = false;
    public boolean isWaiting = false;
    /**
     * Set when an attempt ran out of servers or failed. While it is set, disconnected() shows
     * try_again, and the next checkVpnProfile moves serverIndex one past the last server tried
     * before starting again.
     */
    public boolean isTry = false;
    public boolean isConnecting = false;
    public boolean isShowConnected = false;
    public boolean isDurationStarted = false;
    /**
     * Set by connecting() and by a tap. connected() writes a fresh timeStamp only while this is
     * set, so a screen reopened on a running connection keeps the original start time for the
     * elapsed-time label.
     */
    public boolean isClicked = false;
    /**
     * While true, the receiver ignores every state code and startChecking calls cancel(). startVPN
     * clears it for the next attempt.
     */
    public boolean isCanceled = false;
    public boolean showRate = false;
    /**
     * Guards register() and unregister(), so the receiver is added at most once and removed only
     * if it was added; both onResume and onAfterLocaleChanged call register().
     */
    public boolean isRegistered = false;
    public boolean isFastBack = false;
    public boolean isAdsShown = false;
    public boolean isUpdateShown = false;
    public boolean isAppConnected = false;
    /**
     * Set when the user leaves the screen during an attempt. The next startChecking run then
     * cancels the attempt if it has not connected by then.
     */
    public boolean userLeaved = false;
    public LottieAnimationView animLayout, animationView;
    public TextView lblTime, lblLocation, lblMessage, lblPower, lblStatus;
    public ImageView imgClose, imgFlag, imgPower;
    public ProgressBar progressBar;
    public View layout;
    /**
     * Carries the elapsed-time runnable, the delayed connect step in checkVpnProfile and the
     * server checks with their retries; cancel() removes every callback on it at once.
     */
    public Handler handler = new Handler();
    public Runnable runnable;
    public int nativeTry = 0;
    public int cycleCount = 0;
    /**
     * Counts the servers tried in the current attempt, starting at 1. startChecking gives up once
     * it exceeds 2, so at most three servers are tried per attempt.
     */
    public int tryCount = 1;
    /**
     * Index into the configsApp list of the server in use. A fresh list from getConfigs resets it
     * to 0, and so does cancel().
     */
    public int serverIndex = 0;
    /**
     * Number of startVPN calls since the list was last fetched. Once it is above 5,
     * checkVpnProfile fetches the list again instead of starting another server.
     */
    public int configCheck = 0;
    public int checkAcCounter = 1;
    public BroadcastReceiver receiver;
    public RelativeLayout relCircle, relAction;

    /**
     * Request code for the notification permission. checkNotificationPermission replaces it with a
     * random value from 0 to 299 before asking, and both result callbacks compare against the
     * current value.
     */
    public int notifReq = 171;
    public ViewGroup parentRoot;
    /**
     * Created by startWaiting. checkAc and navigateToReport cancel it, so they rely on the waiting
     * countdown having been started.
     */
    public CountDownTimer countDownTimer;
    public NotificationManager mNotificationManager;
//-----------------Lifecycle Methods------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout variant follows the language direction. Both variants must provide the same
        // view ids, because initView looks them up without checking.
        if (AppConfig.isRtl()) {

            setContentView(R.layout.activity_main_rtl);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Reloaded before initView because initView ends in setFlag, which reads AppConfig.code
        // and the server list.
        AppConfig.reloadData(getApplicationContext());

            initView();
            // Clearing these shared flags lets the waiting overlay and the after-connect ad show
            // again for a connection made from this screen instance.
            AppConfig.isLayoutShown = false;
            SDKUtils.isReportFullShown = false;
            AppConfig.isShowConnected = false;
            // The launching intent can mark the VPN as already connected. In that case the screen
            // is painted connected and the timer resumes from the stored timeStamp, without
            // waiting for code 31 from the receiver.
            isFastBack = getIntent().getBooleanExtra("isFastBack", false);
            isAppConnected = getIntent().getBooleanExtra("is_connected", false);
            showRate = getIntent().getBooleanExtra("show_rate", false);
        if (isAppConnected) {
            isConnected = true;
            connected();
            startDuration();
        }
            startMyCreate();

        // Only AppConfig.isFastBack() is consulted later by startMyCreate, so the extra read here
        // is cleared once it has been used.
        if (isFastBack) {
            isFastBack = false;
        }
    }

    @Override
    public void onBeforeLocaleChanged() {
        super.onBeforeLocaleChanged();
        AppConfig.showLog("onBeforeLocaleChanged");
        AppConfig.putString(AppKeys.isLangChangedNow, "1");
        AppConfig.showLog("lang : " + AppConfig.isLangChanged());
        unregister();
        stopDuration();
    }

    @Override
    public void onAfterLocaleChanged() {
        super.onAfterLocaleChanged();
        AppConfig.showLog("onAfterLocaleChanged");
        AppConfig.putString(AppKeys.isLangChangedNow, "1");
        AppConfig.showLog("lang : " + AppConfig.isLangChanged());
        register();
        stopDuration();
        // The timer restarts one second after the switch, and only if the connection is still
        // marked as up at that point.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    AppConfig.showLog("onAfterLocaleChanged : startDuration");
                    startDuration();
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the native-ad counters and hides the overlay, then marks the activity state "1"
        // for the service side and clears wholeState before attaching the receiver and repainting
        // from checkState.
        nativeTry = 0;
        SDKUtils.isMainNativeShown = false;
        hideLayout();
        AppConfig.reloadData(getApplicationContext());
        NGParser.setActivityState(getApplicationContext(), "1");
        AppConfig.putBoolean(AppKeys.wholeState, false);
        register();
        checkState();
        setFlag();
        // The stored vpnStatus wins over the in-memory fields: any value other than "1" repaints
        // the disconnected look, even if checkState has just drawn it connected.
        if (!AppConfig.getString(AppKeys.vpnStatus, "0").equals("1")) {
            disconnected();
        }
        // disconnected() resets the circle and the label, so an attempt still in progress is drawn
        // as connecting again afterwards.
        if (isConnecting) {
            connecting();
        }
    }

    @Override
    public void onPause() {
        // The receiver and the timer live only while the screen is visible. onResume registers
        // again, and checkState restarts the timer through connected().
        super.onPause();
        unregister();
        stopDuration();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving during an attempt, other than into the connected flow (isNavigatedToConnected)
        // or back to this screen (isBackToMain), sets userLeaved so that the pending check in
        // startChecking cancels the attempt.
        if (!AppConfig.isNavigatedToConnected && !AppConfig.isBackToMain) {
            if (isConnecting) {
                isConnected = false;
                userLeaved = true;
                stopDuration();
                AppConfig.leftApp();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Marks the session as not connected and releases the receiver and timer before the base
        // class tears the screen down.
        AppConfig.hasAction = false;
        isConnected = false;
        unregister();
        stopDuration();
        AppConfig.leftApp();
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home during an attempt that has not connected stops it at once. cancel() drops
        // the pending steps, stopVPN stops the core, clears the stored status and refreshes the
        // IP, and the notification is removed.
        if (!AppConfig.isNavigatedToConnected && !AppConfig.isBackToMain) {
            if (isConnecting && !isConnected) {
                userLeaved = true;
                cancel();
                stopVPN();
                unregister();
                AppConfig.leftApp();
                clearAllNotifications();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs two presses within 2000 ms. The first press shows a toast and arms the
        // flag, and a posted runnable disarms it; the second press finishes the screen and removes
        // the elapsed-time runnable.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            AppConfig.leftApp();
            if (isDurationStarted) {
                handler.removeCallbacks(runnable);
            }
            return;
        }
        AppConfig.hasAction = false;
        this.doubleBackToExitPressedOnce = true;
        AppConfig.showToast(getApplicationContext(), getString(R.string.back_exit));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    //-----------------Activity Result------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The request codes form the startup chain: 50 is privacy, then terms (60), then the
        // update check; 100 is the update dialog, then the ad check; 70 is the ads dialog, then
        // terms (71) or the rate dialog; 80 is privacy opened from the menu, then terms. Code 71
        // ends the chain and has no branch here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50) {
            startActivityForResult(new Intent(MainActivity.this, TermsDialog.class), 60);
        }
        if (requestCode == 60) {
            checkUpdate();
        }
        if (requestCode == 70) {
            if (AppConfig.getBoolean(AppKeys.needShowTerms, false)) {
                startActivityForResult(new Intent(MainActivity.this, TermsDialog.class), 71);
            } else {
                if (showRate) {
                    if (!AppConfig.rateShown) {
                        startActivity(new Intent(MainActivity.this, RateDialog.class));
                    }
                }
            }
        }
        if (requestCode == 80) {
            startActivityForResult(new Intent(MainActivity.this, TermsDialog.class), 71);
        }
        if (requestCode == 100) {
            checkAds();
        }
        // 131 is the system VPN consent screen. If it is granted, the profile check runs again and
        // this time reaches the connect step; if it is refused, the attempt ends.
        if (requestCode == 131) {
            if (resultCode == RESULT_OK) {
                AppConfig.putString(AppKeys.VpnPermission, "1");
                connecting();
                checkVpnProfile();
            } else {
                isConnecting = false;
                isConnected = false;
                disconnected();
            }
        }
        // 141 is DisconnectDialog. Only RESULT_OK repaints the screen as disconnected; any other
        // result keeps the connected state.
        if (requestCode == 141) {
            if (resultCode == RESULT_OK) {
                isConnected = false;
                disconnected();
            }
        }
        if (requestCode == notifReq) {
            if (resultCode == RESULT_OK) {
                checkVpnProfile();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused notification permission ends the attempt, and a granted one continues to the
        // VPN profile check. An empty grantResults, as Android returns for an interrupted request,
        // counts as refused.
        if (requestCode == notifReq) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkVpnProfile();
            } else {
                isConnecting = false;
                disconnected();
            }
        }
        // Same handling as the 131 activity result, for the case where the code comes back through
        // the permission callback.
        if (requestCode == 131) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppConfig.putString(AppKeys.VpnPermission, "1");
                connecting();
                checkVpnProfile();
            } else {
                isConnected = false;
                disconnected();
            }
        }

    }
//-----------------Methods------------------

    private void initView() {
        // Looks up the views once and wires the buttons. Power goes to action(), the overlay's
        // close button cancels, and IP, share, language and privacy each open their own screen.
        // The overlay starts hidden with empty progress.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        parentRoot = findViewById(R.id.parentRoot);
        animationView = findViewById(R.id.animationView);
        imgFlag = findViewById(R.id.imgFlag);
        relCircle = findViewById(R.id.relCircle);
        lblPower = findViewById(R.id.lblPower);
        imgPower = findViewById(R.id.imgPower);
        lblLocation = findViewById(R.id.lblLocation);
        lblStatus = findViewById(R.id.lblStatus);
        lblTime = findViewById(R.id.lblTime);
        layout = findViewById(R.id.layout);
        layout.setVisibility(View.GONE);
        progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        animLayout = layout.findViewById(R.id.animLayout);
        lblMessage = layout.findViewById(R.id.lblMessage);
        imgClose = layout.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling from the overlay sets isCanceled before cancel(), which sets it as
                // well, so any broadcast arriving in between is already ignored.
                isCanceled = true;
                cancel();
            }
        });

        relAction = findViewById(R.id.relAction);
        relAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action();
            }
        });
        findViewById(R.id.relIp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.isFromIP = false;
                Intent intent = new Intent(MainActivity.this, IpDialog.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.relShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String share = getString(R.string.share);
                // The share string carries *appName* and *packageName* placeholders, which are
                // filled in before the chooser opens.
                share = share.replace("*appName*", getResources().getString(R.string.app_name));
                share = share.replace("*packageName*", getPackageName());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });
        findViewById(R.id.relLang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset to "0" here; the locale callbacks set it back to "1" if a switch is made
                // in the language dialog.
                AppConfig.putString(AppKeys.isLangChangedNow, "0");
                Intent intent = new Intent(MainActivity.this, LanguageDialog.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.relPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Privacy opened from the menu returns as 80, and onActivityResult then shows
                // terms with 71, which ends the chain without an update check.
                startActivityForResult(new Intent(MainActivity.this, PrivacyDialog.class), 80);
            }
        });
        setFlag();
    }


    //-----------------Main Work
    private void action() {
        // The power button. When connected it asks for confirmation (result 141), when connecting
        // it cancels, and otherwise it starts the chain at showBeforeConnect. isClicked marks the
        // tap so that connected() stamps a new start time.
        if (isConnected) {
            startActivityForResult(new Intent(MainActivity.this, DisconnectDialog.class), 141);
        } else {
            isClicked = true;
            if (isConnecting) {
                cancel();
            } else {
                SDKUtils.isReportFullShown = false;
                showBeforeConnect();


            }
        }
    }


    /**
     * Only paints the connecting look and sets the flags; it starts nothing, which is why
     * checkVpnProfile and the result handlers can call it more than once.
     */
    private void connecting() {
        isClicked = true;
        isConnecting = true;
        relCircle.setBackgroundResource(R.drawable.circle_dc);
        lblStatus.setTextColor(getResources().getColor(R.color.gnt_yellow));
        lblStatus.setText(getString(R.string.vpn_connecting));

    }

    /**
     * Paints the connected look only when every gate passes: no disconnect requested, isConnected
     * set, not cancelled, and stored vpnStatus "1". A requested disconnect repaints the
     * disconnected look instead. Setting isNavigatedToConnected stops onStop and onUserLeaveHint
     * from cancelling once the overlay leads away from this screen.
     */
    private void connected() {
        isConnecting = false;
        if (!AppConfig.isDisconnect) {
            if (isConnected) {
                if (!isCanceled) {
                    if (AppConfig.getString(AppKeys.vpnStatus, "0").equals("1")) {
                        AppConfig.showLog("main show state connected");
                        AppConfig.isNavigatedToConnected = true;
                        if (!AppConfig.isLangChanged()) {
                            showLayout(R.string.please_wait);
                            if (isClicked) {
                                AppConfig.putString(AppKeys.timeStamp, String.valueOf(System.currentTimeMillis()));
                                isClicked = false;
                            }
                        }

                        lblTime.setTextColor(getResources().getColor(R.color.white));
                        lblPower.setText(getString(R.string.power_end));
                        lblTime.setTextColor(getResources().getColor(R.color.black));
                        relCircle.setBackgroundResource(R.drawable.circle_cn);
                        imgPower.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.green), android.graphics.PorterDuff.Mode.SRC_IN);
                        lblStatus.setTextColor(getResources().getColor(R.color.green));
                        lblStatus.setText(getString(R.string.vpn_connected));
                        startDuration();

                    }
                }
            }
        } else {
            disconnected();
        }

    }

    /**
     * Resets the interval ping state, the stored vpnStatus and the timer, then repaints. It does
     * not stop the core, so callers that need that also call stopVPN or cancel. isTry swaps the
     * label to try_again.
     */
    private void disconnected() {
        NGParser.setIntervalPingState(getApplicationContext(), "0");
        AppConfig.putString(AppKeys.vpnStatus, "0");
        isDurationStarted = false;
        isShowConnected = false;
        isClicked = false;
        handler.removeCallbacks(runnable);
        lblTime.setText("00:00:00");
        lblStatus.setText(getString(R.string.vpn_disconnect));
        relCircle.setBackgroundResource(R.drawable.circle_dc);
        lblPower.setText(getString(R.string.power_start));
        lblTime.setTextColor(getResources().getColor(R.color.dc_color));
        lblStatus.setTextColor(getResources().getColor(R.color.gnt_yellow));
        imgPower.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.dc_color), android.graphics.PorterDuff.Mode.SRC_IN);
        if (isTry) {

            lblStatus.setText(getString(R.string.try_again));
        }
    }

    private void setFlag() {
        // Fetches both views itself because it runs from initView, onResume and the getConfigs
        // callback.
        lblLocation = findViewById(R.id.lblLocation);
        imgFlag = findViewById(R.id.imgFlag);

        // An unknown flag code (resource id 0) switches to the first config's country and shows
        // it; a code without a flag of its own shows the default flag.
        try {
            int flagResId = AppConfig.getFlagByCode(AppConfig.code);
            if (flagResId != 0) {
                Glide.with(MainActivity.this).load(flagResId).
                        placeholder(R.drawable.us)
                        .into(imgFlag);
                lblLocation.setText(AppConfig.country);
            } else {
                AppConfig.country = "";
                String code = AppConfig.getData(getApplicationContext()).getConfigsApp().get(0).getCountryCode().trim().toLowerCase();
                String name = AppConfig.getData(getApplicationContext()).getConfigsApp().get(0).getCountryName();
                AppConfig.putString(AppKeys.flag, code);
                AppConfig.putString(AppKeys.country, name);
                AppConfig.showLog(name);
                AppConfig.code = code;
                AppConfig.country = name;
                Glide.with(MainActivity.this).load(AppConfig.getFlagByCode(code)).
                        placeholder(R.drawable.us)
                        .into(imgFlag);
                lblLocation.setText(name);
            }
        } catch (Exception e) {
            // On any failure, the first server in the list becomes the current country and setFlag
            // runs again with it. With an empty list nothing is changed, and a second failure
            // falls back to the default flag with the saved country name.
            try {
                AppConfig.country = "";
                AppClass.context = getApplicationContext();
                imgFlag = findViewById(R.id.imgFlag);
                if (AppConfig.getData(getApplicationContext()).getConfigsApp().size() > 0) {
                    String code = AppConfig.getData(getApplicationContext()).getConfigsApp().get(0).getCountryCode().trim().toLowerCase();
                    String name = AppConfig.getData(getApplicationContext()).getConfigsApp().get(0).getCountryName();
                    AppConfig.putString(AppKeys.flag, code);
                    AppConfig.putString(AppKeys.country, name);
                    AppConfig.code = code;
                    AppConfig.country = name;
                    AppConfig.showLog(name);
                    setFlag();
                }
            } catch (Exception ex) {
                AppConfig.showLog("setflag error " + ex.getMessage());
                lblLocation.setText(AppConfig.country);
                Glide.with(MainActivity.this).load(R.drawable.us).
                        placeholder(R.drawable.us)
                        .into(imgFlag);
            }

        }
    }

    private void register() {

        if (!isRegistered) {
            isRegistered = true;
            AppConfig.showLog("main registered");
            xrayListener();
        }
    }

    /**
     * The flag is cleared before unregisterReceiver, and any exception from that call is
     * swallowed, so a later register() always attaches a fresh receiver.
     */
    private void unregister() {
        if (isRegistered) {
            isRegistered = false;
            try {
                AppConfig.showLog("main Unregistered");
                unregisterReceiver(receiver);
stopDuration();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Posts a once-a-second runnable on handler that shows the time since the stored timeStamp as
     * HH:MM:SS. isDurationStarted keeps a second call from adding another chain, and the runnable
     * reschedules itself only while isConnected, removing itself otherwise.
     */
    private void startDuration() {

        try {
            if (isConnected) {
                if (!isDurationStarted) {
                    AppConfig.showLog("startDuration : started");
                    lblTime.setTextColor(getResources().getColor(R.color.white));
                    runnable = new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (isConnected) {
                                            isDurationStarted = true;
                                            // Example: a timeStamp 3,725,000 ms before now gives
                                            // hours 1, minutes 2 and seconds 5, shown as 01:02:05.
                                            // Hours are taken modulo 24, so 25 hours show as 01.
                                            long timeStamp = Long.parseLong(AppConfig.getString(AppKeys.timeStamp, "0"));
                                            long diff = System.currentTimeMillis() - timeStamp;
                                            int hours = (int) ((diff / (1000 * 60 * 60)) % 24);
                                            int minutes = (int) ((diff / (1000 * 60)) % 60);
                                            int seconds = (int) (diff / 1000) % 60;
                                            String hourTxt, minuteTxt, secondsTxt;
                                            // Single digits get a leading zero, so 5 becomes 05
                                            // and 12 stays 12.
                                            if (String.valueOf(hours).length() == 1) {
                                                hourTxt = "0" + String.valueOf(hours);
                                            } else {
                                                hourTxt = String.valueOf(hours);
                                            }
                                            if (String.valueOf(minutes).length() == 1) {
                                                minuteTxt = "0" + String.valueOf(minutes);
                                            } else {
                                                minuteTxt = String.valueOf(minutes);
                                            }
                                            if (String.valueOf(seconds).length() == 1) {
                                                secondsTxt = "0" + String.valueOf(seconds);
                                            } else {
                                                secondsTxt = String.valueOf(seconds);
                                            }
                                            String time = hourTxt + ":" + minuteTxt + ":" + secondsTxt;
                                            lblTime.setText(time);
                                            // Rescheduling from inside the runnable keeps the
                                            // chain going; removeCallbacks on the same runnable
                                            // object in stopDuration, disconnected or
                                            // onBackPressed ends it.
                                            handler.postDelayed(runnable, 1000);
                                            lblTime.setTextColor(getResources().getColor(R.color.white));
                                        } else {
                                            handler.removeCallbacks(runnable);
                                        }
                                    } catch (Exception e) {
                                        AppConfig.showLog("duration ex : " + e.getMessage());

                                    }
                                }
                            });
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig.showLog("duration ex : " + e.getMessage());
        }


    }


    /**
     * Removes the runnable only if the chain has marked itself started, which happens on its first
     * run, one second after startDuration.
     */
    private void stopDuration() {
        try {
            if (isDurationStarted) {
                isDurationStarted = false;
                handler.removeCallbacks(runnable);
            }
        } catch (Exception ex) {

        }
    }


    private void xrayListener() {
        // State codes arrive as an int extra under NGConst.BC_ACTION. Nothing is handled after a
        // cancel, so a late success from the stopped core cannot repaint the screen as connected.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isCanceled) {
                    int cmd = intent.getIntExtra(NGConst.BC_ACTION, 0);
                    AppConfig.showLog("main cnn onReceive: " + cmd);
                    // state codes sent by the V2Ray service
                    switch (cmd) {
                        // Stop and error codes set the stored status to "0". The screen is
                        // repainted as disconnected only when no attempt is running, because
                        // startChecking decides the outcome of an attempt, including the stops it
                        // causes itself while switching servers.
                        case 4:
                        case 12:
                        case 41:
                        case 32:
                        case 33:
                        case 34:
                            AppConfig.putString(AppKeys.vpnStatus, "0");
                            NGParser.setUserDC(getApplicationContext(), "0");
                            try {
                                if (!isConnecting) {
                                    isConnected = false;
                                    isShowConnected = false;
                                    disconnected();
                                }
                            } catch (Exception ex) {
                            }
                            break;
                        // 31 means connected: the status becomes "1", the timer starts, and
                        // connected() runs once, guarded by isConnected and isCanceled.
                        case 31:
                            AppConfig.putString(AppKeys.vpnStatus, "1");
                            NGParser.setUserDC(getApplicationContext(), "0");
                            startDuration();
                            if (!isConnected) {
                                if (!isCanceled) {
                                    isConnected = true;
                                    isConnecting = false;

                                    connected();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        IntentFilter activityFilter = new IntentFilter(NGConst.BROADCAST_ACTION_ACTIVITY);
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, activityFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, activityFilter);
        }
        // Announces this screen to the service side with MSG_REGISTER_CLIENT once the receiver is
        // in place.
        Intent intent = new Intent(NGConst.BROADCAST_ACTION_SERVICE);
        intent.putExtra(NGConst.BC_ACTION, NGConst.MSG_REGISTER_CLIENT);
        sendBroadcast(intent);

    }


    /**
     * Reloads the data, clears the shared navigation and disconnect flags, and marks the attempt
     * as connecting before the permission checks, which end in checkVpnProfile.
     */
    private void initVpn() {
        AppConfig.reloadData(getApplicationContext());
        AppConfig.isShowConnected = false;
        AppConfig.isNavigatedToConnected = false;
        AppConfig.isDisconnect = false;
        isConnecting = true;
        checkNotificationPermission();
    }

    @SuppressLint("NewApi")
    private void checkNotificationPermission() {
        // POST_NOTIFICATIONS exists only above S_V2 (Android 13 and later), so older versions go
        // straight to the VPN check. The answer comes back in onRequestPermissionsResult under
        // notifReq.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notifReq = new Random().nextInt(300);
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        notifReq);
            } else {
                checkVpnProfile();
            }
        } else {
            checkVpnProfile();
        }
    }

    private void checkVpnProfile() {
        connecting();
        AppConfig.showLog("main checkVpnProfile");
        // VpnService.prepare returns an intent while the user has not yet approved this app as a
        // VPN. That intent is sent as request 131, and this method runs again after approval.
        Intent intent = VpnService.prepare(AppClass.context);
        if (intent != null) {
            startActivityForResult(intent, 131);
        } else {
            AppConfig.putString(AppKeys.VpnPermission, "1");
            connecting();
            // One second later, the list is fetched if no AppModel is loaded; otherwise a server
            // is picked by the retry state.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (AppConfig.appModel == null) {
                            getConfigs();
                        } else {

                            // A retry after a failed attempt moves past the last server tried.
                            // Example with three servers where the last attempt ended at
                            // serverIndex 1: the tap moves to 2 and starts it if configCheck is at
                            // most 5, and a further retry reaches 3, out of range, and fetches a
                            // fresh list.
                            if (isTry) {
                                isTry = false;
                                tryCount = 1;
                                serverIndex++;
                                AppConfig.showLog("main try : " + serverIndex);
                                if (serverIndex < AppConfig.getData(getApplicationContext()).getConfigsApp().size()) {
                                    if (configCheck <= 5) {
                                        startVPN();
                                    } else {
                                        getConfigs();
                                    }
                                } else {
                                    getConfigs();
                                }
                            } else {
                                // tryCount 1 means a fresh attempt, so the current server starts
                                // without the configCheck limit; only the range check applies.
                                if (tryCount == 1) {
                                    if (serverIndex < AppConfig.getData(getApplicationContext()).getConfigsApp().size()) {

                                        startVPN();

                                    } else {
                                        getConfigs();
                                    }
                                } else {
                                    if (serverIndex < AppConfig.getData(getApplicationContext()).getConfigsApp().size()) {
                                        if (configCheck <= 5) {
                                            startVPN();
                                        } else {
                                            getConfigs();
                                        }
                                    } else {
                                        getConfigs();
                                    }
                                }
                            }

                        }
                    } catch (Exception ex) {
                        // Any exception here falls back to fetching the list.
                        ex.printStackTrace();
                        getConfigs();
                    }
                }
            }, 1000);
        }

    }


    private void getConfigs() {
        // Fetches the server list and stores the raw response as appCache. The data field is
        // decoded with ApiConfig.decode and wrapped with status 200 and an empty message before
        // Gson parses it into AppModel. A fresh list resets serverIndex, tryCount and configCheck.
        AppConfig.showToastShort(getApplicationContext(), "main getConfigs");
        AppConfig.showLog("main getConfigs");
        AppConfig.apiInterface.getAppData(ApiConfig.getUrl(ApiConfig.Endpoint.first)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses. The resulting exception is
                    // caught and ends the attempt, as a failed request does.
                    String responseString = response.body().string();
                    AppConfig.currentResponse = responseString;
                    AppConfig.putString(AppKeys.appCache, responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject object = new JSONObject();
                    object.put("status", 200);
                    object.put("data", new JSONObject(ApiConfig.decode(jsonObject.getString("data"))));
                    object.put("message", "");
                    AppConfig.appModel = new GsonBuilder().create().fromJson(object.toString(), AppModel.class);
                    AppConfig.makeRandom();
                    // A screen left with back while the list was on its way shows no flag: Glide
                    // refuses a destroyed activity.
                    if (!isDestroyed()) {
                        setFlag();
                    }
                    serverIndex = 0;
                    tryCount = 1;
                    configCheck = 0;
                    // An empty list ends the attempt; one cancelled while the list was on its way
                    // stays cancelled.
                    if (AppConfig.appModel.getData().getConfigsApp().isEmpty()) {
                        configsFailed();
                    } else if (isConnecting) {
                        startVPN();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    configsFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                configsFailed();
            }
        });
    }

    // A server-list request that failed, or that brought no server, ends the attempt.
    private void configsFailed() {
        // isConnecting is cleared first so that receiver codes arriving afterwards repaint
        // normally, and the label ends on try_again whatever isTry holds.
        isConnecting = false;
        disconnected();
        lblStatus.setText(getString(R.string.try_again));
    }

    private void startV2ray() {
        // Starts the core with the config that initServer stored under configV2, then arms the
        // ten-second check. isConnected stays false until the receiver gets code 31.
        AppConfig.showLog("main startV2ray");
        isConnected = false;
        isConnecting = true;
        NGManager.INSTANCE.startV2Ray(AppClass.context, AppConfig.getString(AppKeys.configV2, ""));
        startChecking();

    }

    /**
     * Ten seconds after a start, an attempt that has still not connected moves on to the next
     * server or ends. Example with five servers: tryCount 1 at index 0 becomes 2 at index 1, then
     * 3 at index 2, and the next check finds 3 > 2 and ends with try_again. With two servers, the
     * second check finds 1 + 1 not below 2 and ends.
     */
    private void startChecking() {
        AppConfig.showLog("main startChecking");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isCanceled || userLeaved) {
                        if (!isConnected) {
                            cancel();
                        }
                    } else {
                        if (isConnecting && !isConnected) {
                            if (tryCount > 2) {
                                stopVPN();
                                isTry = true;
                                isConnecting = false;
                                disconnected();
                            } else {
                                if (serverIndex + 1 < AppConfig.getData(getApplicationContext()).getConfigsApp().size()) {
                                    tryCount++;
                                    serverIndex++;
                                    // The core is stopped and the next start waits 1.5 s. startVPN
                                    // arms a new check, so the chain repeats for that server.
                                    AppConfig.stopV2(getApplicationContext());
                                    AppConfig.showLog("stop for try");
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startVPN();
                                        }
                                    }, 1500);
                                } else {
                                    stopVPN();
                                    isTry = true;
                                    isConnecting = false;
                                    disconnected();
                                }

                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception during the check ends the attempt the same way as running out
                    // of servers.
                    stopVPN();
                    isTry = true;
                    isConnecting = false;
                    disconnected();
                }

            }
        }, 10000);
    }

    /**
     * Repaints the screen from the in-memory flags, with connected taking precedence over
     * connecting.
     */
    private void checkState() {
        if (isConnected) {
            connected();
        } else {
            if (isConnecting) {
                connecting();
            } else {
                disconnected();
            }

        }
    }

    /**
     * Compares the update value in the server data with the app's versionCode. A newer value opens
     * UpdateDialog at most once per screen and not while connected; otherwise the chain continues
     * to checkAds. Exceptions end the chain silently.
     */
    private void checkUpdate() {
        if (!AppConfig.isLangChanged()) {
            try {

                if (AppConfig.getData(getApplicationContext()).getUpdate() > AppConfig.versionCode) {
                    if (!isUpdateShown) {
                        if (!isConnected && !isAppConnected) {
                            isUpdateShown = true;
                            startActivityForResult(new Intent(MainActivity.this, UpdateDialog.class), 100);
                        }
                    }
                } else {
                    checkAds();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * With ads switched off or the VPN already connected, only the rate dialog can follow.
     * Otherwise AdsDialog opens once, and its result (70) continues to terms or rate.
     */
    private void checkAds() {
        if (!AppConfig.isLangChanged()) {
            if (!AppConfig.getData(getApplicationContext()).getAds().isStatus() || isConnected || isAppConnected) {
                if (showRate) {
                    if (!AppConfig.rateShown) {
                        startActivity(new Intent(MainActivity.this, RateDialog.class));
                    }
                }
            } else {
                if (!isAdsShown) {
                    isAdsShown = true;
                    startActivityForResult(new Intent(this, AdsDialog.class), 70);
                }
            }

        }

    }

    /**
     * Hands the service the app name and the notification texts in the current language, with the
     * country name inserted. It runs from initServer and does nothing while connected.
     */
    private void checkNotifyLocale(String name) {
        if (!isConnected) {
            if (AppConfig.isRtl()) {
                NGConst.APP_NAME = getString(R.string.app_name_fa);
                NGParser.setDisconnectedDesc(getApplicationContext(), getString(R.string.notification_dc_content_fa));
                NGParser.setConnectingDesc(getApplicationContext(), getString(R.string.notify_vpn_connecting_fa));
                NGParser.setConnectedDesc(getApplicationContext(), "وی پی ان متصل شد");
                NGParser.setConnectedToDesc(getApplicationContext(), "به کشور " + name + " متصل شد");
            } else {
                NGConst.APP_NAME = getString(R.string.app_name);
                NGParser.setDisconnectedDesc(getApplicationContext(), getString(R.string.notification_dc_content));
                NGParser.setConnectingDesc(getApplicationContext(), getString(R.string.notify_vpn_connecting));
                NGParser.setConnectedDesc(getApplicationContext(), "Vpn Connected");
                NGParser.setConnectedToDesc(getApplicationContext(), "Connected To " + name);
            }
        }
    }

    private void checkDialogs() {
        // needShowPrivacy defaults to true, so a first run starts with the privacy dialog (50);
        // later runs go straight to the update check.
        if (AppConfig.getBoolean(AppKeys.needShowPrivacy, true)) {
            startActivityForResult(new Intent(MainActivity.this, PrivacyDialog.class), 50);
        } else {
            checkUpdate();
        }
    }

    /**
     * Counts the start in configCheck, clears the cancel, leave, overlay and disconnect flags for
     * the new attempt, removes any notification, and runs initServer one second later.
     */
    private void startVPN() {
        AppConfig.showLog("main startVPN");
        isConnecting = true;

        configCheck++;
        isCanceled = false;
        userLeaved = false;
        AppConfig.isWaitingStarted = false;
        SDKUtils.isReportFullShown = false;
        AppConfig.isLayoutShown = false;
        AppConfig.isDisconnect = false;
        clearAllNotifications();
        // This delay is posted on a separate Handler, so removeCallbacksAndMessages in cancel()
        // does not reach it; the isCanceled check inside is what stops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled) {
                    initServer();
                }
            }
        }, 1000);

    }


    private void startMyCreate() {
        // The startup dialogs run only on a normal start, not during a language switch or a fast
        // return, and AppConfig.activity points at this screen for the shared code.
        if (!AppConfig.isLangChanged()) {
            AppConfig.activity = this;
            if (!AppConfig.isFastBack()) {
                if (!AppConfig.isLangChanged()) {
                    checkDialogs();

                }
            }
        }

    }

    /**
     * Reads the server at serverIndex. A config that NGParser accepts is stored under the
     * connection keys, with the same IP as connectedIp and privateIp until syncIP stores the
     * address seen after a stop, and is then handed to the core. An invalid config cancels the
     * attempt, and an index outside the list throws and leads to a fresh fetch.
     */
    private void initServer() {
        try {
            AppConfig.showLog("main initServer");
            AppConfig.putString(AppKeys.isLangChangedNow, "0");
            AppConfig.isDisconnect = false;
            AppConfig.isShowConnected = false;
            AppConfig.isAfterConnectShown = false;
            AppConfig.putBoolean(AppKeys.vpnSplashState, false);
            cycleCount = 0;

            String protocol = AppConfig.getData(getApplicationContext()).getConfigsApp().get(serverIndex).getConfigContent().trim();

            if (NGParser.isValidConfig(protocol)) {
                String connectedIp = AppConfig.getData(getApplicationContext()).getConfigsApp().get(serverIndex).getCountryIp();
                String country = AppConfig.getData(getApplicationContext()).getConfigsApp().get(serverIndex).getCountryName();
                String flag = AppConfig.getData(getApplicationContext()).getConfigsApp().get(serverIndex).getCountryCode().trim().toLowerCase();
                AppConfig.putString(AppKeys.proto, "v2ray");
                AppConfig.putString(AppKeys.configV2, protocol);
                AppConfig.putString(AppKeys.connectedIp, connectedIp);
                AppConfig.putString(AppKeys.privateIp, connectedIp);
                AppConfig.putString(AppKeys.prefsConnectedConfig, protocol);
                AppConfig.putString(AppKeys.prefsConnectedCountryName, country);
                AppConfig.putString(AppKeys.prefsConnectedCountryCode, flag);
                AppConfig.putString(AppKeys.prefsConnectedCountryIp, connectedIp);
                AppConfig.putString(AppKeys.privateFlag, flag);
                AppConfig.putString(AppKeys.prefsShowCity, flag);
                checkNotifyLocale(country);
                NGParser.setVpnDNN(getApplicationContext());
                NGParser.setSplashState(getApplicationContext(), "0");
                NGParser.initConfig(getApplicationContext(), protocol, "1");
                NGParser.setConfigCountry(getApplicationContext(), country);
                startV2ray();
            } else {
                cancel();
            }
        } catch (Exception ex) {
            getConfigs();
        }
    }

    /**
     * Asks the IP endpoint for the current address and stores its query and countryCode fields as
     * privateIp and privateFlag. A failed request or an unreadable body leaves the old values.
     */
    private void syncIP() {
        AppConfig.apiInterface.getIpInfo(ApiConfig.getUrl(ApiConfig.Endpoint.ip)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String ip = jsonObject.optString("query");
                    String countryCode = jsonObject.optString("countryCode");
                    AppConfig.putString(AppKeys.privateIp, ip);
                    AppConfig.putString(AppKeys.privateFlag, countryCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Unlike cancel(), it leaves pending handler callbacks and isCanceled alone, clears both
     * stored status keys, and refreshes the stored IP through syncIP.
     */
    private void stopVPN() {
        isWaiting = false;
        isConnecting = false;
        isConnected = false;
        isTry = false;
        stopDuration();
       AppConfig.stopV2(getApplicationContext());
        clearAllNotifications();
        AppConfig.putString(AppKeys.vpnStatus, "0");
        AppConfig.putString(AppKeys.v2Status, "0");
        syncIP();
    }
    private void  clearAllNotifications (){
        try {
            // Any exception from removing the notification is ignored, so callers can use this
            // whether or not a notification exists.
            NGManager.INSTANCE.cancelNotification();
        }catch (Exception ex){

        }
    }
    //------------------Waiting
    private void showLayout(int resid) {
        // Shows the please-wait overlay once per connection: AppConfig.isLayoutShown gates it and
        // startVPN clears it. It needs the stored vpnStatus "1", fades in over 500 ms, then starts
        // the ad request and the countdown. During a language switch, only the timer restarts.
        AppConfig.showLog("showLayout lang : " + AppConfig.isLangChanged());
        if (!AppConfig.isLangChanged()) {
            if (!AppConfig.isLayoutShown) {
                if (AppConfig.getString(AppKeys.vpnStatus, "0").equals("1")) {
                    AppConfig.isLayoutShown = true;
                    AppConfig.showLog("main show please wait dialog");
                    Transition transition = new Fade();
                    transition.setDuration(500);
                    transition.addTarget(layout);
                    TransitionManager.beginDelayedTransition(parentRoot, transition);
                    progressBar.setProgress(0);
                    lblMessage.setTextColor(getResources().getColor(R.color.white));
                    lblMessage.setText(getString(resid));
                    layout.setVisibility(View.VISIBLE);
                    AppConfig.isWaitingStarted = true;
                    requestAfterConnect();
                    startWaiting();
                }
            }
        } else {
            startDuration();
        }
    }



    private void requestAfterConnect() {
        // 1.5 s after the overlay appears, the after-connect interstitial is requested if
        // SDKUtils.dtAc allows it; during a language switch, the overlay is kept visible instead.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppConfig.isLangChanged()) {
                    SDKUtils.isAcLoaded_dt = false;
                    try {

                        AppConfig.reloadData(getApplicationContext());
                        if (SDKUtils.dtAc(getApplicationContext())) {
                            requestAc_dt();
                        }
                    } catch (Exception ignored) {

                    }
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }, 1500);
    }

    /**
     * Shows the after-connect interstitial once it is available and none has been shown for this
     * connection. The countdown is cancelled first so that onFinish cannot navigate as well;
     * navigation then happens in the listener's onHide.
     */
    private void checkAc(boolean withLog) {
        if (withLog) {
            AppConfig.showLog("my-Ads From Catch");
        }
        if (!SDKUtils.isReportFullShown) {
            if (Interstitial.isAvailable(SDKUtils.place_ac)) {
                countDownTimer.cancel();
                SDKUtils.isReportFullShown = true;
                AppConfig.showLog("my-Ads Dt2 Ac Loaded");
                AppConfig.showLog("my-Ads Dt2 Ac Shown");
                AppConfig.showToastShort(getApplicationContext(), "Dtr Ac loaded");
                Interstitial.show(SDKUtils.place_ac, MainActivity.this);

            }
        }


    }


    private void hideLayout() {
        layout.setVisibility(View.GONE);
    }

    /**
     * Initialises the ad SDK, requests the after-connect placement and sets the listener that
     * tracks it. Both onHide and onShowFailure lead to the report screen, so the user reaches it
     * whether or not the ad plays.
     */
    private void requestAc_dt() {
        if (!AppConfig.isLangChanged()) {
            SDKUtils.initSDK();
            checkAcCounter = 1;
            AppConfig.showToastShort(getApplicationContext(), "Dtr AC requested");
            Interstitial.request(SDKUtils.place_ac);
            Interstitial.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onAvailable(String placement) {
                    if (!AppConfig.isLangChanged()) {
                        SDKUtils.isAcLoaded_dt = true;
                        AppConfig.showLog("my-Ads Dt onAvailable");
                        AppConfig.showToastShort(getApplicationContext(), "Dtr Ac loaded");


                    }
                }

                @Override
                public void onUnavailable(String placement) {
                    if (!AppConfig.isLangChanged()) {
                        SDKUtils.isAcLoaded_dt = false;

                        AppConfig.showLog("my-Ads Dt onUnavailable");
                        AppConfig.showToastShort(getApplicationContext(), "Dtr Ac failed");


                    }
                }

                @Override
                public void onRequestStart(String placement, String requestId) {

                }

                @Override
                public void onShow(String placement, ImpressionData impressionData) {
                    if (!AppConfig.isLangChanged()) {
                        SDKUtils.isReportFullShown = true;
                        AppConfig.showToastShort(getApplicationContext(), "Dtr onShow");
                    }
                }

                @Override
                public void onHide(String placement) {
                    if (!AppConfig.isLangChanged()) {
                        AppConfig.showLog("my-Ads Dt onHide");
                        AppConfig.showToastShort(getApplicationContext(), "Dtr onHide");
                        navigateToReport();
                    }
                }

                @Override
                public void onClick(String placement) {
                    if (!AppConfig.isLangChanged()) {
                        AppConfig.showLog("my-Ads Dt onClick");
                        AppConfig.showToastShort(getApplicationContext(), "Dtr onClick");
                    }
                }

                @Override
                public void onShowFailure(String placement, ImpressionData impressionData) {
                    if (!AppConfig.isLangChanged()) {

                        SDKUtils.isReportFullShown = false;
                        AppConfig.showLog("my-Ads Dt onShowFailure");
                        AppConfig.showToastShort(getApplicationContext(), "Dtr Ac onShowFailure");
                        navigateToReport();


                    }
                }
            });
        }
    }

    private void startWaiting() {
        progressBar.setProgress(0);
         // A 15-second countdown ticking once a second. Each tick adds 8 to the progress bar, and
         // from the sixth tick on a connected session tries checkAc. A language switch during the
         // countdown cancels it and hides the overlay.
         countDownTimer= new CountDownTimer(15000, 1000) {
            int i = 1;

            public void onTick(long millisUntilFinished) {

               if(!AppConfig.isLangChanged()) {

                   try {


                       AppConfig.showLog("my-Ads onTick " + i);
                       progressBar.setProgress(progressBar.getProgress() + 8, true);

                       // i counts ticks from 1, and the first tick comes at start, so i > 5 first
                       // holds on the sixth tick, about five seconds in.
                       if (i > 5) {
                           if (isConnected) {
                               checkAc(false);
                           }
                       }


                       i++;
                   } catch (Exception ex) {
                       // An exception in a tick falls back to trying the ad anyway, with a log
                       // line.
                       checkAc(true);

                   }
               }else{
                   countDownTimer.cancel();
                   layout.setVisibility(View.GONE);
               }

            }

            public void onFinish() {
                AppConfig.showLog("onFinish");
                // If no ad was shown and none is ready, the countdown itself opens the report
                // screen. An ad that became ready after the last tick is shown now, and the
                // listener navigates.
                if(!SDKUtils.isReportFullShown) {
                    if (!Interstitial.isAvailable(SDKUtils.place_ac)) {
                        navigateToReport();
                    } else {
                        checkAc(false);
                    }
                }

            }
        };
        countDownTimer.start();
    }

    /**
     * Hides the overlay and stops the countdown, then opens ReportActivity with a slide transition
     * unless AppConfig.isShowConnected is already set.
     */
    private void navigateToReport() {

        hideLayout();
        countDownTimer.cancel();
        if (!AppConfig.isShowConnected) {
            progressBar.setProgress(0);
            startActivity(new Intent(MainActivity.this, ReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        }
    }

    /**
     * Stops an attempt or a connection from any state: it marks it cancelled and not connected,
     * stops the core and the timer, removes the notification and repaints the screen as
     * disconnected.
     */
    private void cancel() {
        AppConfig.isDisconnect = true;
        isCanceled = true;
        isConnecting = false;
        isConnected = false;
        isShowConnected = false;
        tryCount = 1;
        // The next attempt starts again from the first server, and the steps still pending for
        // this one (the delayed connect step, the server check, the switch to the next server)
        // are dropped.
        serverIndex = 0;
        isTry = false;
        handler.removeCallbacksAndMessages(null);
        try {
            AppConfig.stopV2(getApplicationContext());
        } catch (Exception ignored) {

        }
        stopDuration();
        clearAllNotifications();
        disconnected();
    }

    /**
     * Shows the before-connect interstitial on the first tap if one is loaded. Its listener only
     * marks it as shown, so that tap does not connect, and the next tap continues. Without the ad,
     * or once it has been shown, a pending update opens UpdateDialog (100), and otherwise initVpn
     * starts the connection.
     */
    private void showBeforeConnect() {

        if (!AppConfig.isBeforeConnectShown) {
            if (SDKUtils.isBcLoaded_dt) {
                Interstitial.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onAvailable(String placement) {
                        AppConfig.showToastShort(getApplicationContext(), "Dtr bc onAvailable");

                    }

                    @Override
                    public void onUnavailable(String placement) {

                        AppConfig.showToastShort(getApplicationContext(), "Dtr bc onUnavailable");

                    }

                    @Override
                    public void onRequestStart(String placement, String requestId) {

                    }

                    @Override
                    public void onShow(String placement, ImpressionData impressionData) {

                        AppConfig.isBeforeConnectShown = true;
                        AppConfig.showToastShort(getApplicationContext(), "Dtr bc onShow");
                    }

                    @Override
                    public void onHide(String placement) {

                    }

                    @Override
                    public void onClick(String placement) {

                    }

                    @Override
                    public void onShowFailure(String placement, ImpressionData impressionData) {

                        AppConfig.isBeforeConnectShown = true;
                        AppConfig.showToastShort(getApplicationContext(), "Dtr bc onShowFailure");
                    }
                });
                // Showing the interstitial goes through the shared listener set just above, so
                // from here on the ad events go to this listener and not to the after-connect one.
                Interstitial.show(SDKUtils.place_bc, MainActivity.this);
            } else {
                AppConfig.reloadData(getApplicationContext());
                if (AppConfig.needUpdate(getApplicationContext())) {
                    isUpdateShown = true;
                    startActivityForResult(new Intent(MainActivity.this, UpdateDialog.class), 100);
                } else {
                    initVpn();
                }

            }
        } else {
            AppConfig.reloadData(getApplicationContext());
            if (AppConfig.needUpdate(getApplicationContext())) {
                isUpdateShown = true;
                startActivityForResult(new Intent(MainActivity.this, UpdateDialog.class), 100);
            } else {
                initVpn();
            }

        }
    }
}
