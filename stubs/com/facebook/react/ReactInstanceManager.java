/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One JS environment: its bundle, its context with the packages' modules, and its host activity. */
public class ReactInstanceManager {
    private static final String TAG = "ReactNative";
    private static final String ASSETS_PREFIX = "assets://";

    private final Application mApplication;
    private final String mJSBundleFile;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private final List<ReactInstanceEventListener> mReactInstanceEventListeners = new CopyOnWriteArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private volatile Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(Application application, Activity currentActivity, String jsBundleFile,
            List<ReactPackage> packages, boolean useDeveloperSupport) {
        mApplication = application;
        mCurrentActivity = currentActivity;
        mJSBundleFile = jsBundleFile;
        mPackages = packages;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    /**
     * Reads the bundle, creates the context with every package's modules and tells the listeners.
     * Here it runs on the calling thread, and no JS engine runs the bundle.
     */
    public void createReactContextInBackground() {
        Log.i(TAG, "Loaded JS bundle " + mJSBundleFile + " (" + readBundle().length + " bytes)");
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        List<NativeModule> nativeModules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithModules(nativeModules);
        mCurrentReactContext = reactContext;
        for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    private byte[] readBundle() {
        try (InputStream in = mJSBundleFile.startsWith(ASSETS_PREFIX)
                ? mApplication.getAssets().open(mJSBundleFile.substring(ASSETS_PREFIX.length()))
                : new FileInputStream(mJSBundleFile)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException("Could not load JS bundle " + mJSBundleFile, e);
        }
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /**
     * This stub only logs, unlike React Native, whose manager also moves its context to the paused
     * state and notifies lifecycle listeners.
     */
    public void onHostPause(Activity activity) {
        Log.d(TAG, "onHostPause " + activity);
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mDefaultBackButtonImpl = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    /** JS is told of the press; as no JS handler takes it, the host's default runs. */
    public void onBackPressed() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * This stub only logs; React Native forwards the focus change to the current context.
     */
    public void onWindowFocusChange(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChange " + hasFocus);
    }

    public void onConfigurationChanged(Context updatedContext, Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged " + newConfig);
    }

    /**
     * This stub only logs; React Native shows its developer menu.
     */
    public void showDevOptionsDialog() {
        Log.d(TAG, "showDevOptionsDialog, developer support " + mUseDeveloperSupport);
    }
}
