// Stand-in for DLog of the common utils library that no registry serves: logs over android.util.Log.
// Debug lines are written when the "DLog" tag is loggable at DEBUG (setprop log.tag.DLog DEBUG).
package com.common.utils;

import android.util.Log;

public class DLog {

    private static final String TAG = "DLog";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
