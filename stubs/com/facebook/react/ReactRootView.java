/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

/** Real React Native asks the JS AppRegistry to run the module here; the stand-in logs the run. */
public class ReactRootView extends FrameLayout {
    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mJSModuleName = moduleName;
        Log.i("ReactNativeJS", "Running \"" + moduleName + "\" of " + reactInstanceManager.getJSBundleFile() + " with " + initialProperties);
    }

    public void unmountReactApplication() {
        Log.i("ReactNativeJS", "Unmounting \"" + mJSModuleName + "\"");
    }
}
