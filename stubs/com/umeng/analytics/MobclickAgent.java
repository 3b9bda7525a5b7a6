package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's analytics agent, a service that can't be had here: each call is recorded
 * in calls, with UMConfigure's, and printed as one line.
 */
public class MobclickAgent {
    public static final List<String> calls = new ArrayList<String>();

    public static void record(String line) {
        calls.add(line);
        System.out.println("umeng: " + line);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent(" + eventId + ")");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }
}
