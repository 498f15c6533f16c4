// Small replacement for TalkingData game analytics: keeps the app id and channel and logs each
// session's start and end with them.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";
    private static String appId;
    private static String channelId;

    public static void init(Context context, String appId, String channelId) {
        TalkingDataGA.appId = appId;
        TalkingDataGA.channelId = channelId;
        Log.i(TAG, "init " + appId + " channel " + channelId);
    }

    public static void onResume(Activity activity) {
        log("session start", activity);
    }

    public static void onPause(Activity activity) {
        log("session end", activity);
    }

    private static void log(String event, Activity activity) {
        Log.i(TAG, event + " " + activity.getLocalClassName() + " app " + appId + " channel " + channelId);
    }
}
