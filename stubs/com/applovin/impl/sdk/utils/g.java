package com.applovin.impl.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK's colour lookup: a colour resource resolved through a context.
 */
public class g {

    public static int a(int colorRes, Context context) {
        return context.getColor(colorRes);
    }
}
