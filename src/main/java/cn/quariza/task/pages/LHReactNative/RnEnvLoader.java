/*
 * The constructor does all the work in one pass. It configures a builder with the app's package
 * and the bundle source, builds the ReactInstanceManager and reports it to the listener. It then
 * registers the context listener and starts context creation in the background. The getters expose
 * the manager and the flag that the context event sets.
 */
package cn.quariza.task.pages.LHReactNative;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

/**
 * Builds one React Native environment for an RnEnvInfo: an instance manager for its bundle with
 * the app's native modules, started at once. isHasInitialized turns true when its context is up.
 */
public class RnEnvLoader {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final ReactInstanceManager mReactInstanceManager;

    /**
     * Marked volatile so the write made in the event callback is seen by readers on any thread.
     */
    private volatile boolean mHasInitialized = false;

    public RnEnvLoader(Application application, Activity activity, RnEnvInfo rnEnvInfo, LoaderListener listener) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(application)
                .setCurrentActivity(activity)
                .addPackage(new LHReactPackage())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
        // built-in bundles are read from assets, downloaded ones from their file
        String jsBundlePath = rnEnvInfo.getJsBundlePath();
        if (jsBundlePath.startsWith(ASSET_PREFIX)) {
            builder.setBundleAssetName(jsBundlePath.substring(ASSET_PREFIX.length()));
        } else {
            builder.setJSBundleFile(jsBundlePath);
        }
        mReactInstanceManager = builder.build();
        // The listener gets the manager before any context exists, so it can hold it while loading
        // runs.
        listener.onCreatedReactInstanceManager(mReactInstanceManager);

        // Registered before the background start below so the first initialization event cannot be
        // missed. The flag is set first, so the listener already sees isHasInitialized as true.
        mReactInstanceManager.addReactInstanceEventListener(reactContext -> {
            mHasInitialized = true;
            listener.onReactContextInitialized(reactContext);
        });
        // Loading goes on asynchronously, and the constructor may return before the context is
        // ready.
        mReactInstanceManager.createReactContextInBackground();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public boolean isHasInitialized() {
        return mHasInitialized;
    }

    // 目前只有release版
    public boolean getUseDeveloperSupport() {
        // Returns false on every call, which turns off React Native's developer support in the
        // builder above.
        return false;
    }

    public interface LoaderListener {
        void onReactContextInitialized(ReactContext reactContext);

        void onCreatedReactInstanceManager(ReactInstanceManager reactInstanceManager);

        void onCreatedReactRootView(ReactRootView rootView);
    }
}
