/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
