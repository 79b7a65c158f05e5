/*
 * Binds one React root view to one ReactInstanceManager and forwards host lifecycle, back and
 * activity-result events to that manager. loadApp creates the view through the overridable
 * createRootView and starts the named component with the launch options. It can run once only,
 * until onHostDestroy unmounts the view and clears it. Every lifecycle, back and result forward
 * does nothing when the instance manager is null.
 */
package cn.quariza.task.pages.LHReactNative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class LHReactDelegate {

    private final @Nullable
    Activity mActivity;
    private final @Nullable
    String mMainComponentName;
    private @Nullable
    Bundle mLaunchOptions;
    private @Nullable
    ReactRootView mReactRootView;
    private @Nullable
    ReactInstanceManager mReactInstanceManager;
    private @Nullable
    DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;

    public LHReactDelegate(Activity activity, ReactInstanceManager reactInstanceManager, @Nullable String mainComponentName, @Nullable Bundle launchOptions) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
        mLaunchOptions = launchOptions;
        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
        mReactInstanceManager = reactInstanceManager;
    }

    public void onHostResume() {
        if (mReactInstanceManager != null) {
            // React's onHostResume needs the activity as its back handler, so this check fails
            // with a clear message instead of a bare cast error.
            if (!(mActivity instanceof DefaultHardwareBackBtnHandler)) {
                throw new ClassCastException(
                        "Host Activity does not implement DefaultHardwareBackBtnHandler");
            }
            mReactInstanceManager.onHostResume(
                    mActivity, (DefaultHardwareBackBtnHandler) mActivity);
        }
    }

    public void onHostPause() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(mActivity);
        }
    }

    public void onHostDestroy() {
        if (mReactRootView != null) {
            // The view is unmounted before the manager is told the host is gone, and clearing it
            // lets loadApp run again.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(mActivity);
        }
    }

    public boolean onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
            // Returning true hands the back press entirely to React Native.
            return true;
        }
        return false;
    }

    public void onActivityResult(
            int requestCode, int resultCode, Intent data, boolean isDevSupportEnabled) {
        // Nothing is forwarded when the flag is false, even if a manager exists.
        if (mReactInstanceManager != null && isDevSupportEnabled) {
            mReactInstanceManager.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    /**
     * Load the app. This route should only be used when the current Activity contains only one
     * ReactRootView.
     */
    public void loadApp() {
        loadApp(mMainComponentName);
    }

    /**
     * Load the app. This route should only be used when the current Activity contains only one
     * ReactRootView.
     */
    public void loadApp(String appKey) {
        // A second call without onHostDestroy in between would create a second root view over the
        // same manager, so it is refused.
        if (mReactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        // LHReactActivityDelegate overrides createRootView, so its own createRootView decides
        // which view is built here.
        mReactRootView = createRootView();
        mReactRootView.startReactApplication(mReactInstanceManager, appKey, mLaunchOptions);

    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
        // Always false, so key events never open the dev menu or trigger a reload through this
        // path.
        return false;
    }
}
