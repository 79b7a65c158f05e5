package cn.quariza.task;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;
import cn.quariza.task.pages.LHReactNative.RnEnvCachePool;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric is the host here: it plays Android, and the React Native stand-in in stubs/ plays the
 * JS side, which reaches modules by name from the running page's context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The app's singletons outlive a Robolectric test; each test starts as a new process would. */
    @Before
    public void newProcess() throws Exception {
        for (String singleton : new String[]{"ZenveNex.LhHotReload#lhHotReload", "WelsaTix.RNWelsaTix#rnWelsaTix",
                "DallaDex.OssService#singleton", "QuabeTra.YlHttp#_instance", "AlvoRa.mmkv.MMKVManager#instance"}) {
            String[] parts = singleton.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        MainApplication.getActivityStack().clear();
        RnEnvCachePool.getInstance().clear();
    }

    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock going on with real time, until done holds. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the app asked Android to start last, and brings it to the front. */
    protected static <T extends android.app.Activity> ActivityController<T> startNext(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A page of the given bundle, as WelmeTo opens one; its JS is the built-in home bundle. */
    protected static ActivityController<LHReactActivity> openPage(String bundleName) {
        Intent intent = new Intent(app(), LHReactActivity.class)
                .putExtra("jsBundleUrl", "file:///android_asset/lrn_seller_home.android.bundle")
                .putExtra("moduleName", "App")
                .putExtra("bundleName", bundleName);
        return Robolectric.buildActivity(LHReactActivity.class, intent).setup();
    }

    protected static ReactContext reactContext(LHReactActivity page) {
        return page.getReactActivityDelegate().getRnEnvLoader().getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends NativeModule> T module(LHReactActivity page, String name) {
        return (T) reactContext(page).getNativeModule(name);
    }

    /** A call of the JS side, run on the native modules thread as the bridge runs it. */
    protected static void js(LHReactActivity page, Runnable call) {
        AtomicBoolean done = new AtomicBoolean();
        reactContext(page).runOnNativeModulesQueueThread(() -> {
            call.run();
            done.set(true);
        });
        waitUntil(done::get);
    }

    /** A JS callback: keeps the arguments of its call. */
    protected static class JsCallback implements Callback {
        public volatile Object[] args;

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }

        public Object[] await() {
            waitUntil(() -> args != null);
            return args;
        }
    }

    /** What the JS side was sent (events, runs), as the React Native stand-in logs it. */
    protected static List<String> jsCalls(String containing) {
        return ShadowLog.getLogsForTag("ReactNativeJS").stream().map(item -> item.msg)
                .filter(msg -> msg.contains(containing)).collect(Collectors.toList());
    }
}
