/*
 * Stand-in for the JPush push service SDK's notification-click parser: no push service can be
 * reached here, so it only logs the intent. See README.md.
 */
package com.jiguang.jpush;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class JPushParser {
    public static void handleOpenClick(Activity activity, Intent intent) {
        Log.d("JPushParser", "handleOpenClick " + activity.getLocalClassName() + " " + intent);
    }
}
