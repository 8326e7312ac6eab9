/*
 * Runs once per process before any screen. It keeps the application context that AppConfig and
 * ApiConfig use for preferences and resources, builds the shared Retrofit client on the api_url
 * address, and records the installed version code for AppConfig.needUpdate.
 */
package com.belvetra.org.cfg;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belvetra.org.retf.ApiInterface;

import pofaknimvpn.com.R;
import retrofit2.Retrofit;

public class AppClass extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Callbacks touch the views, so they run on the main thread (Retrofit only picks it by
        // itself on Dalvik).
        AppConfig.apiInterface = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiInterface.class);
        try {
            // If this lookup throws, versionCode stays 0, so a forced update numbered above 0
            // blocks connecting.
            AppConfig.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.showLog("versionCode : " + e.getMessage());
        }
    }
}
