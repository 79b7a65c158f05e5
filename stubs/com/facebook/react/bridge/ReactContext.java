/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArraySet<>();
    private final Map<String, NativeModule> mNativeModules = new HashMap<>();
    private Handler mNativeModulesQueueThread;
    private volatile Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Host side: keeps the modules the packages created, by name, for the JS side. */
    public void initializeWithModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getName(), module);
        }
    }

    /** The JS side reaches a module by the name it registered. */
    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    /** Calls of the JS side run on the native modules thread, a looper thread, as the bridge runs them. */
    public synchronized void runOnNativeModulesQueueThread(Runnable runnable) {
        if (mNativeModulesQueueThread == null) {
            HandlerThread thread = new HandlerThread("mqt_native_modules");
            thread.setDaemon(true);
            thread.start();
            mNativeModulesQueueThread = new Handler(thread.getLooper());
        }
        mNativeModulesQueueThread.post(runnable);
    }

    /** No JS engine runs here: every call to a JS module is logged under the tag ReactNativeJS. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    Log.i("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mCurrentActivity = activity;
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
