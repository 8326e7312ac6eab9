package com.belvetra.org.acts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.dlg.ConnectDialog;
import com.belvetra.org.dlg.RootDialog;
import com.belvetra.org.utl.SDKUtils;

import java.io.File;

import base.BaseActivity;

/**
 * The launcher: stops at RootDialog on a rooted device, else counts the launch, requests the
 * before-connect ad and opens the main screen (with ConnectDialog over it while connected).
 */
public class SplashActivity extends BaseActivity {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.activity = this;
        if (isRooted()) {
            startActivity(new Intent(this, RootDialog.class));
            return;
        }
        // A launch is neither a language change nor a return from the report screen.
        AppConfig.putString(AppKeys.isLangChangedNow, "0");
        AppConfig.isBackToMain = false;
        int rateCount = AppConfig.getInt(AppKeys.rateCount, 0) + 1;
        AppConfig.putInt(AppKeys.rateCount, rateCount);
        SDKUtils.requestBc(getApplicationContext());
        boolean isConnected = AppConfig.getString(AppKeys.vpnStatus, "0").equals("1");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_connected", isConnected);
        intent.putExtra("show_rate", rateCount >= 3 && AppConfig.getBoolean(AppKeys.rateStatus, true));
        startActivity(intent);
        if (isConnected) {
            startActivity(new Intent(this, ConnectDialog.class));
        }
        finish();
    }

    private boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
