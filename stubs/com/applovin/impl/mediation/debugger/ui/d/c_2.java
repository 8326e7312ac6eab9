package com.applovin.impl.mediation.debugger.ui.d;

import android.text.SpannedString;

/**
 * Stand-in for the AppLovin SDK's debugger list row: a kind, a title (d) and a subtitle (e), an
 * icon (a, by default g) with its colour (b), and whether it leads to a detail screen (c).
 */
public class c_2 {

    public enum b_2 { DETAIL }

    private final b_2 kind;
    protected SpannedString d;
    protected SpannedString e;

    public c_2(b_2 kind) {
        this.kind = kind;
    }

    public int a() {
        return g();
    }

    public int b() {
        return 0;
    }

    public boolean c() {
        return false;
    }

    // No icon.
    public int g() {
        return 0;
    }
}
