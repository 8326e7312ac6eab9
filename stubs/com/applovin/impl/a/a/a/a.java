package com.applovin.impl.a.a.a;

/**
 * Stand-in for the AppLovin SDK's record of a displayed ad: its two names (a, b) and when it was
 * displayed (d, in milliseconds).
 */
public class a {

    private final String first;
    private final String second;
    private final long displayTime;

    public a(String first, String second, long displayTime) {
        this.first = first;
        this.second = second;
        this.displayTime = displayTime;
    }

    public String a() {
        return first;
    }

    public String b() {
        return second;
    }

    public long d() {
        return displayTime;
    }
}
