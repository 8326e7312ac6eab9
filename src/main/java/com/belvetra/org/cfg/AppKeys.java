/*
 * Preference key names. Each value is read and written through AppConfig's typed helpers in the
 * single "app" preferences file, so a key must be read with the same type it was stored as.
 */
package com.belvetra.org.cfg;

/**
 * Names of the values kept in the app's preferences.
 */
public class AppKeys {
    public static final String VpnPermission = "VpnPermission";
    /**
     * Raw server response; reloadData decodes its Base64 "data" field into AppConfig.appModel.
     */
    public static final String appCache = "appCache";
    /**
     * The last server link handed over for connecting.
     */
    public static final String configV2 = "configV2";
    public static final String connectedIp = "connectedIp";
    public static final String country = "country";
    public static final String flag = "flag";
    public static final String isGoogleRated = "isGoogleRated";
    public static final String isLangChanged = "isLangChanged";
    public static final String isLangChangedNow = "isLangChangedNow";
    /**
     * Language code, "en" when unset; "fa" switches the screens to right-to-left.
     */
    public static final String lang = "lang";
    public static final String needShowPrivacy = "needShowPrivacy";
    public static final String needShowTerms = "needShowTerms";
    public static final String prefsConnectedConfig = "prefsConnectedConfig";
    public static final String prefsConnectedCountryCode = "prefsConnectedCountryCode";
    public static final String prefsConnectedCountryIp = "prefsConnectedCountryIp";
    public static final String prefsConnectedCountryName = "prefsConnectedCountryName";
    public static final String prefsShowCity = "prefsShowCity";
    public static final String privateFlag = "privateFlag";
    public static final String privateIp = "privateIp";
    public static final String proto = "proto";
    /**
     * Incremented on every launch; from the third launch on, the main screen may be asked to show
     * the rate prompt.
     */
    public static final String rateCount = "rateCount";
    public static final String rateStatus = "rateStatus";
    public static final String taskStatus = "taskStatus";
    public static final String timeStamp = "timeStamp";
    public static final String v2Status = "v2Status";
    public static final String vpnSplashState = "vpnSplashState";
    /**
     * "1" while connected, "0" otherwise.
     */
    public static final String vpnStatus = "vpnStatus";
    public static final String wholeState = "wholeState";
}
