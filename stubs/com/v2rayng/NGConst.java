package com.v2rayng;

/**
 * Stand-in for the VPN engine library's constants (the engine itself is not part of this
 * project; see NGManager).
 */
public class NGConst {
    public static final String BC_ACTION = "key";
    public static final String BROADCAST_ACTION_ACTIVITY = "com.v2rayng.action.activity";
    public static final String BROADCAST_ACTION_SERVICE = "com.v2rayng.action.service";
    public static final int MSG_REGISTER_CLIENT = 1;
    public static String APP_NAME = "VPN";
}
