package com.belvetra.org.cfg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.belvetra.org.mdl.AppData;
import com.belvetra.org.mdl.AppModel;
import com.belvetra.org.retf.ApiConfig;
import com.belvetra.org.retf.ApiInterface;
import com.google.gson.GsonBuilder;
import com.v2rayng.NGManager;
import com.v2rayng.NGParser;

import org.json.JSONObject;

import java.util.Collections;

import pofaknimvpn.com.R;

/**
 * The app's shared state: the server data, the flags the screens pass between them, and the
 * stored preferences.
 */
public class AppConfig {

    public static AppModel appModel;
    public static ApiInterface apiInterface;
    public static Activity activity;
    public static String currentResponse, country, code;
    public static int versionCode;

    public static boolean isDisconnect, isClicked, isBackToMain, isShowConnected, isRewardedShow,
            isNavigatedToConnected, isLayoutShown, isFromIP, isDcCallBacked, hasAction, rateShown,
            isBeforeConnectShown, isWaitingStarted, isDcShown, isAfterConnectShown;

    private static SharedPreferences prefs() {
        return AppClass.context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void showLog(String message) {
        Log.d("AppConfig", message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the cached server response when it is not the one already in memory, so a list
     * shuffled by makeRandom is kept, and loads the chosen flag code and country.
     */
    public static void reloadData(Context context) {
        code = getString(AppKeys.flag, "");
        country = getString(AppKeys.country, "");
        String response = getString(AppKeys.appCache, null);
        if (response == null || response.equals(currentResponse)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("status", 200);
            object.put("data", new JSONObject(ApiConfig.decode(new JSONObject(response).getString("data"))));
            object.put("message", "");
            appModel = new GsonBuilder().create().fromJson(object.toString(), AppModel.class);
            currentResponse = response;
        } catch (Exception ex) {
            showLog("reloadData : " + ex.getMessage());
        }
    }

    public static AppData getData(Context context) {
        if (appModel == null) {
            reloadData(context);
        }
        return appModel == null ? null : appModel.getData();
    }

    // isLangChangedNow is raised while a language change is under way; isLangChanged only records
    // that a language was ever chosen.
    public static boolean isLangChanged() {
        return getString(AppKeys.isLangChangedNow, "0").equals("1");
    }

    public static boolean isRtl() {
        return getString(AppKeys.lang, "en").equals("fa");
    }

    /**
     * The flag drawable named by the lower-cased country code, ic_fast for "fast", 0 when none.
     */
    public static int getFlagByCode(String code) {
        if (code == null || code.isEmpty()) {
            return 0;
        }
        if (code.equals("fast")) {
            return R.drawable.ic_fast;
        }
        return AppClass.context.getResources().getIdentifier(code.toLowerCase(), "drawable", AppClass.context.getPackageName());
    }

    public static void makeRandom() {
        Collections.shuffle(appModel.getData().getConfigsApp());
    }

    // Only a required update blocks connecting.
    public static boolean needUpdate(Context context) {
        AppData data = getData(context);
        return data != null && data.getUpdate() > versionCode && data.isForce();
    }

    // Back from the report screen: the start-up dialogs are not run again.
    public static boolean isFastBack() {
        return isBackToMain;
    }

    public static void leftApp() {
        NGParser.setActivityState(AppClass.context, "0");
        putBoolean(AppKeys.wholeState, true);
    }

    public static void stopV2(Context context) {
        NGManager.INSTANCE.stopV2Ray(context);
    }
}
