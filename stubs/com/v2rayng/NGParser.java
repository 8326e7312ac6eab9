package com.v2rayng;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the VPN engine library's settings and link parser: the setters keep their value in
 * the engine's own preferences, and a link is valid when its server address can be read.
 */
public class NGParser {

    static final String CONNECTING_DESC = "connectingDesc";
    static final String CONNECTED_TO_DESC = "connectedToDesc";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("engine", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setActivityState(Context context, String state) {
        put(context, "activityState", state);
    }

    public static void setConfigCountry(Context context, String country) {
        put(context, "configCountry", country);
    }

    public static void setConnectedDesc(Context context, String text) {
        put(context, "connectedDesc", text);
    }

    public static void setConnectedToDesc(Context context, String text) {
        put(context, CONNECTED_TO_DESC, text);
    }

    public static void setConnectingDesc(Context context, String text) {
        put(context, CONNECTING_DESC, text);
    }

    public static void setDisconnectedDesc(Context context, String text) {
        put(context, "disconnectedDesc", text);
    }

    public static void setIntervalPingState(Context context, String state) {
        put(context, "intervalPingState", state);
    }

    public static void setSplashState(Context context, String state) {
        put(context, "splashState", state);
    }

    public static void setUserDC(Context context, String state) {
        put(context, "userDC", state);
    }

    public static void setVpnDNN(Context context) {
        put(context, "vpnDNN", "1");
    }

    public static void initConfig(Context context, String link, String state) {
        put(context, "config", link);
        put(context, "configState", state);
    }

    public static boolean isValidConfig(String link) {
        return server(link) != null;
    }

    /**
     * The server a link names: host and port of a vless, trojan or ss link, or "add" and "port"
     * of a vmess link's Base64 JSON; null when there is none.
     */
    static InetSocketAddress server(String link) {
        try {
            if (link.startsWith("vmess://")) {
                JSONObject json = new JSONObject(new String(Base64.decode(link.substring(8), Base64.DEFAULT), StandardCharsets.UTF_8));
                return InetSocketAddress.createUnresolved(json.getString("add"), Integer.parseInt(json.get("port").toString()));
            }
            if (link.startsWith("vless://") || link.startsWith("trojan://") || link.startsWith("ss://")) {
                URI uri = new URI(link);
                if (uri.getHost() != null && uri.getPort() > 0) {
                    return InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort());
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
