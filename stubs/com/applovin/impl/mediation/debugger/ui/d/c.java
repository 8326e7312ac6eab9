package com.applovin.impl.mediation.debugger.ui.d;

import android.text.SpannedString;

/**
 * Stand-in for the AppLovin SDK's debugger list row: a kind, a title (d) and a subtitle (e), an
 * icon (a, by default g) with its colour (b), and whether it leads to a detail screen (c).
 */
public class c {

    public enum b { DETAIL }

    private final b kind;
    protected SpannedString d;
    protected SpannedString e;

    public c(b kind) {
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
