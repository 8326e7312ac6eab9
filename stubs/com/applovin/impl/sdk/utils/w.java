package com.applovin.impl.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the AppLovin SDK's time formatting: a time in milliseconds for display, with the
 * date when asked.
 */
public class w {

    public static String a(long timeMillis, boolean withDate) {
        return new SimpleDateFormat(withDate ? "yyyy-MM-dd HH:mm:ss" : "HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
