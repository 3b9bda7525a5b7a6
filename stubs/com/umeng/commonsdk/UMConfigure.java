package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for Umeng's SDK set-up, a service that can't be had here: init is recorded with
 * MobclickAgent's calls and printed.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        MobclickAgent.record("init(" + appkey + ", " + channel + ")");
    }
}
