/*
 * Adapts the activity's callbacks to one LHReactDelegate and one RnEnvLoader, both chosen in
 * onCreate. onCreate calls getReactInstanceManager, which reuses the cached environment for the
 * bundle name only when that environment is initialized and no live activity holds it; otherwise
 * it builds a new one. It then creates the LHReactDelegate and loads the module, and the React
 * root view replaces the activity's content view. The remaining methods forward to the delegate or
 * to the loader's instance manager, so onCreate must run before any of them, and permission
 * results are held as a callback until the next onResume.
 */
package cn.quariza.task.pages.LHReactNative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.PermissionListener;

public class LHReactActivityDelegate {

    private static final String TAG = "LHReactActivityDelegate";

    private final @Nullable
    LHReactActivity mActivity;
    /**
     * This is the same object the activity keeps, so composeLaunchOptions changes its props Bundle
     * in place.
     */
    private final RnEnvInfo mRnEnvInfo;
    private @Nullable
    LHReactDelegate mReactDelegate;
    private @Nullable
    PermissionListener mPermissionListener;
    private @Nullable
    Callback mPermissionsCallback;

    /**
     * Set during onCreate; the key, intent, focus and configuration methods dereference it without
     * a null check.
     */
    private RnEnvLoader mRnEnvLoader;

    public LHReactActivityDelegate(LHReactActivity activity, RnEnvInfo rnEnv) {
        mActivity = activity;
        mRnEnvInfo = rnEnv;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // For LHReactActivity this is never null, since parseIntentParams defaults it to "App", so
        // loadApp below runs.
        String mainComponentName = mRnEnvInfo.getModuleName();
        Bundle launchOptions = composeLaunchOptions();

        mReactDelegate = new LHReactDelegate(getPlainActivity(), getReactInstanceManager(mRnEnvInfo), mainComponentName, launchOptions) {
            @Override
            protected ReactRootView createRootView() {
                return LHReactActivityDelegate.this.createRootView();
            }
        };

        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    private Bundle composeLaunchOptions() {
        // getProps never returns null, and while isConcurrentRootEnabled returns false the props
        // pass through unchanged.
        Bundle props = mRnEnvInfo.getProps();
        if (isConcurrentRootEnabled()) {
            if (props == null) {
                props = new Bundle();
            }
            props.putBoolean("concurrentRoot", true);
        }
        return props;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    public ReactInstanceManager getReactInstanceManager(RnEnvInfo rnEnvInfo) {
        // The lookup returns null when no environment exists for this bundle name, and that leads
        // to the else branch.
        RnEnvLoader loader = RnEnvManager.getInstance().getRnEnv(rnEnvInfo.getBundleName());
        mRnEnvLoader = loader;

        if (loader != null && loader.isHasInitialized()) {
            // Example: screen A shows bundle X, and screen B then opens bundle X. A is still
            // alive, so B gets a fresh environment. If A had already been destroyed, B would reuse
            // A's environment. The cast assumes the context's current activity is an
            // LHReactActivity.
            LHReactActivity activity = (LHReactActivity) loader.getReactInstanceManager().getCurrentReactContext().getCurrentActivity();
            //已有环境仍被存活的页面占用时，新建一个环境
            if (activity != null && !activity.isDestroyed()) {
                Log.d(TAG, "getReactInstanceManager: isDestroyed " + activity.isDestroyed());
                mRnEnvLoader = createNewRnEnvLoader(rnEnvInfo);
                return mRnEnvLoader.getReactInstanceManager();
            }
            return loader.getReactInstanceManager();
        } else {
            mRnEnvLoader = createNewRnEnvLoader(rnEnvInfo);
            return mRnEnvLoader.getReactInstanceManager();
        }
    }

    private RnEnvLoader createNewRnEnvLoader(RnEnvInfo rnEnvInfo) {
        // All three listener methods are empty, so creation is not tied to any load event.
        return RnEnvManager.getInstance().buildRnEnv(mActivity.getApplication(), mActivity, rnEnvInfo, new RnEnvLoader.LoaderListener() {
            @Override
            public void onReactContextInitialized(ReactContext reactContext) {

            }

            @Override
            public void onCreatedReactInstanceManager(ReactInstanceManager reactInstanceManager) {

            }

            @Override
            public void onCreatedReactRootView(ReactRootView rootView) {
            }
        }, rnEnvInfo.getBundleName());
    }

    protected void loadApp(String appKey) {
        // The root view must exist before it can become the content view, which is why
        // setContentView runs after loadApp.
        mReactDelegate.loadApp(appKey);
        getPlainActivity().setContentView(mReactDelegate.getReactRootView());
    }

    protected void onPause() {
        mReactDelegate.onHostPause();
    }

    protected void onResume() {
        mReactDelegate.onHostResume();

        // A permission result stored by onRequestPermissionsResult is delivered once, after the
        // host has resumed, and is then cleared.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    protected void onDestroy() {
        mReactDelegate.onHostDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing true means the delegate forwards the result whenever it has an instance manager.
        mReactDelegate.onActivityResult(requestCode, resultCode, data, true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mRnEnvLoader.getReactInstanceManager() != null && mRnEnvLoader.getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            // Starting to track the key is what lets Android deliver onKeyLongPress for it, which
            // opens the dev options dialog below.
            event.startTracking();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // LHReactDelegate always answers false here, so key-up never opens the dev menu or
        // reloads.
        return mReactDelegate.shouldShowDevMenuOrReload(keyCode, event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mRnEnvLoader.getReactInstanceManager() != null && mRnEnvLoader.getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            mRnEnvLoader.getReactInstanceManager().showDevOptionsDialog();
            return true;
        }
        return false;
    }

    public boolean onBackPressed() {
        return mReactDelegate.onBackPressed();
    }

    public boolean onNewIntent(Intent intent) {
        if (mRnEnvLoader.getReactInstanceManager() != null) {
            mRnEnvLoader.getReactInstanceManager().onNewIntent(intent);
            // Returning true makes the activity skip super.onNewIntent.
            return true;
        }
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (mRnEnvLoader.getReactInstanceManager() != null) {
            mRnEnvLoader.getReactInstanceManager().onWindowFocusChange(hasFocus);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mRnEnvLoader.getReactInstanceManager() != null) {
            mRnEnvLoader.getReactInstanceManager().onConfigurationChanged(getContext(), newConfig);
        }
    }

    public void requestPermissions(
            String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is kept, so a second request made before the first answer replaces it.
        mPermissionListener = listener;
        getPlainActivity().requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        // The listener is cleared only when it reports true; otherwise it stays in place for a
        // later result.
        mPermissionsCallback =
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        if (mPermissionListener != null
                                && mPermissionListener.onRequestPermissionsResult(
                                requestCode, permissions, grantResults)) {
                            mPermissionListener = null;
                        }
                    }
                };
    }

    public RnEnvLoader getRnEnvLoader() {
        return mRnEnvLoader;
    }

    protected Context getContext() {
        // Throws if the activity is null, and getPlainActivity relies on this same check.
        return Assertions.assertNotNull(mActivity);
    }

    protected @Nullable
    Activity getPlainActivity() {
        return (Activity) getContext();
    }

    protected boolean isConcurrentRootEnabled() {
        // Users can overwrite this method to enable concurrent root, if they'd like
        return false;
    }

}
