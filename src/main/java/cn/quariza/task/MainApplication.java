package cn.quariza.task;

import ZenveNex.LhHotReload;

import android.app.Activity;
import android.app.Application;

import cn.quariza.task.utils.SharedPreferencesUtil;

import com.tencent.mmkv.MMKV;

import java.util.Stack;

/**
 * Keeps the stack of open pages: LHReactActivity pushes itself in onCreate and removes itself in
 * onDestroy, so the top is the page in front.
 */
public class MainApplication extends Application {

    private static final Stack<Activity> activityStack = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        // The hot-reload env chosen in the debug tools survives a restart.
        String bundleEnv = SharedPreferencesUtil.getInstance(this).getString(SharedPreferencesUtil.KEY_CURRENT_HOT_RELOAD_ENV);
        if (bundleEnv != null) {
            LhHotReload.getInstance().setBundleEnv(bundleEnv);
        }
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public static Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    public static Activity getSecondToLastActivity() {
        return activityStack.size() < 2 ? null : activityStack.get(activityStack.size() - 2);
    }
}
