package cn.quariza.task.pages.LHReactNative;

import android.app.Activity;
import android.app.Application;

/**
 * Builds React Native environments and keeps each in RnEnvCachePool under its key; a new build
 * under a key replaces the one kept there.
 */
public class RnEnvManager {

    private static RnEnvManager instance;

    public static synchronized RnEnvManager getInstance() {
        if (instance == null) {
            instance = new RnEnvManager();
        }
        return instance;
    }

    public RnEnvLoader getRnEnv(String key) {
        return RnEnvCachePool.getInstance().getRnEnv(key);
    }

    public RnEnvLoader buildRnEnv(Application application, Activity activity, RnEnvInfo rnEnvInfo, RnEnvLoader.LoaderListener listener, String key) {
        RnEnvLoader loader = new RnEnvLoader(application, activity, rnEnvInfo, listener);
        RnEnvCachePool.getInstance().putRnEnv(key, loader);
        return loader;
    }
}
