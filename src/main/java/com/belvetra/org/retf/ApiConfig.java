package com.belvetra.org.retf;

import android.util.Base64;

import com.belvetra.org.cfg.AppClass;

import java.nio.charset.StandardCharsets;

import pofaknimvpn.com.R;

/**
 * Addresses of the API server (the api_url setting) and the decoding of its "data" field.
 */
public class ApiConfig {

    public enum Endpoint { first, ip }

    public static String getUrl(Endpoint endpoint) {
        return AppClass.context.getString(R.string.api_url) + endpoint.name();
    }

    // The server sends its payload as Base64 of UTF-8 JSON text.
    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
