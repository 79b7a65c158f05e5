/*
 * Drives the debug-tools module and the jump module from a page that runs against the stub CDN.
 * The tests cover the bundle lists, anchoring a chosen bundle version so it opens ahead of the
 * hot-reload target, the hot-reload environment switch across a process restart, and the tools
 * that act on the current page. Two helpers wrap bridge calls: call returns the first argument a
 * JS callback received, and jump returns the jsBundleUrl extra of the next activity the app
 * started. Inside each test the steps must keep their order, because later assertions depend on
 * files and state left by earlier steps.
 */
package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import WelmeTo.WelmeToModule;

import WelsaTix.RNWelsaTixModule;

import ZenveNex.LhHotReload;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DebugToolsTest extends CdnTest {

    /**
     * Returns only the first callback argument. JsCallback.args stays null until the callback is
     * invoked, so a call that never answers throws here and does not return null.
     */
    private static Object call(LHReactActivity page, Consumer<JsCallback> call) {
        JsCallback callback = new JsCallback();
        js(page, () -> call.accept(callback));
        return callback.args[0];
    }

    private static String jump(LHReactActivity page, String url) {
        WelmeToModule welmeTo = module(page, "WelmeTo");
        js(page, () -> welmeTo.jumpUrl(url, false, new JsCallback(), new JsCallback()));
        // Reads the bundle path of the page the jump started. A jump that opens nothing leaves
        // getNextStartedActivity null and this line throws, so use it only for jumps that are
        // expected to open a page.
        return shadowOf(app()).getNextStartedActivity().getStringExtra("jsBundleUrl");
    }

    @Test
    public void bundleListsAndAnchorsAnAnchoredBundleOpensBeforeTheTarget() throws Exception {
        String ordersV1 = bundle("lrn_seller_orders", "orders-v1", "2026-12-02", "4.0.0", "infinity");
        String ordersV0 = bundle("lrn_seller_orders", "orders-v0", "2026-12-01", "4.0.0", "infinity");
        publish("2026-12-02", ordersV1);
        // The test-environment config lists both orders and mine, while production lists only
        // orders. The names check below returns both, so getBusinessModulesNames reads this
        // config, and its baseUrl is what anchoring later needs.
        write("version/app/seller-android-test.json", "{\"baseUrl\":\"https://cdn.example/rn\",\"bundles\":["
                + ordersV1 + "," + bundle("lrn_seller_mine", "mine-v1", "2026-12-01", "4.0.0", "infinity") + "]}");
        // The per-bundle version list holds orders-v1 first and orders-v0 second, which is why
        // index 1 below is orders-v0.
        write("version/lrn_bundles/lrn_seller_orders.android.json", "{\"bundleName\":\"lrn_seller_orders\",\"versions\":[" + ordersV1 + "," + ordersV0 + "]}");
        LHReactActivity page = Robolectric.buildActivity(LHReactActivity.class).setup().get();
        RNWelsaTixModule tools = module(page, "RNWelsaTixModule");
        File target = new File(app().getFilesDir(), "hotReload.info/bundles/orders-v1");
        // With nothing anchored, the jump resolves to the hot-reload download of orders-v1, the
        // newest entry in the production config.
        assertEquals(target.getPath(), jump(page, "lhrn://lrn_seller_orders"));

        ReadableArray versions = (ReadableArray) call(page, callback -> tools.getBundlesByName("lrn_seller_orders", callback));
        ReadableMap v0 = versions.getMap(1);
        assertEquals("hash-orders-v0", v0.toHashMap().get("hash"));
        assertEquals(Map.of("min_version", "4.0.0", "max_version", "infinity"), v0.toHashMap().get("limitInterval"));
        File anchored = new File(app().getFilesDir(), "anchor_bundles/anchoredBundles/hash-orders-v0");
        // This first attempt writes no file because no base url is known yet; its callback result
        // is ignored.
        call(page, callback -> tools.anchorBundle(v0, "lrn_seller_orders", callback));
        assertFalse("no base url before the names are fetched", anchored.exists());

        ReadableArray names = (ReadableArray) call(page, tools::getBusinessModulesNames);
        assertEquals(Set.of("lrn_seller_orders", "lrn_seller_mine"), Set.copyOf(names.toArrayList()));
        // Once the names have been fetched, the same call succeeds. It saves b/orders-v0 from the
        // base url into anchoredBundles under the bundle's hash.
        assertEquals(Map.of("msg", "锚定成功"), ((ReadableMap) call(page, callback -> tools.anchorBundle(v0, "lrn_seller_orders", callback))).toHashMap());
        assertEquals("// orders-v0", new String(Files.readAllBytes(anchored.toPath())));
        List<Object> all = ((ReadableArray) call(page, tools::getAllAnchoredBundles)).toArrayList();
        assertEquals("hash-orders-v0", ((Map<?, ?>) all.get(0)).get("hash"));
        // An anchored bundle takes precedence over the hot-reload target. Each jump in this test
        // uses a different query, so no URL repeats the jump before it.
        assertEquals(anchored.getPath(), jump(page, "lhrn://lrn_seller_orders?from=anchor"));

        // Unanchoring deletes the anchored file and empties the anchored list, so the next jump
        // falls back to the hot-reload target.
        assertEquals(Map.of("msg", "解除锚定成功"), ((ReadableMap) call(page, callback -> tools.unanchorBundle("lrn_seller_orders", callback))).toHashMap());
        assertFalse(anchored.exists());
        assertEquals(0, ((ReadableArray) call(page, tools::getAllAnchoredBundles)).size());
        assertEquals(target.getPath(), jump(page, "lhrn://lrn_seller_orders?from=target"));
    }

    @Test
    public void hotReloadEnvSurvivesARestartAndTheAppEnvIsRelease() throws Exception {
        LHReactActivity page = openPage("lrn_seller_home").get();
        RNWelsaTixModule tools = module(page, "RNWelsaTixModule");
        // Only this switch runs inside js and raises the toast. The staging call on the next line,
        // made outside js, leaves the env at test, as the read-back shows.
        js(page, () -> tools.setHotReloadBundleEnv("test", new JsCallback(), new JsCallback()));
        assertEquals("已切换环境至test", ShadowToast.getTextOfLatestToast());
        tools.setHotReloadBundleEnv("staging", new JsCallback(), new JsCallback());
        assertEquals("test", call(page, callback -> tools.getHotReloadBundleEnv("", callback, new JsCallback())));
        // The app env stays RELEASE while the hot-reload env is test.
        assertEquals(Map.of("env", "RELEASE"), ((ReadableMap) call(page, callback -> tools.getAppEnv("", callback, new JsCallback()))).toHashMap());

        // After a simulated new process, onCreate sets up the singleton again, and the env chosen
        // earlier is still in effect.
        newProcess();
        app().onCreate();
        assertEquals("test", LhHotReload.getInstance().getBundleEnv());
    }

    @Test
    public void pageToolsKnowThePageBelowShowTheDebugWindowAndPop() {
        RNWelsaTixModule homeTools = module(openPage("lrn_seller_home").get(), "RNWelsaTixModule");
        JsCallback failure = new JsCallback();
        homeTools.getCurrentBundleInfo("", new JsCallback(), failure);
        // Home was opened first and has no page below it, so the failure callback receives the
        // unkonwn bundle name.
        assertEquals(Map.of("bundleName", "unkonwn"), ((ReadableMap) failure.args[0]).toHashMap());

        LHReactActivity orders = openPage("lrn_seller_orders").get();
        RNWelsaTixModule tools = module(orders, "RNWelsaTixModule");
        JsCallback success = new JsCallback();
        tools.getCurrentBundleInfo("", success, new JsCallback());
        // Orders was opened on top of home, so getCurrentBundleInfo reports the page below,
        // lrn_seller_home, and not orders itself.
        assertEquals(Map.of("bundleName", "lrn_seller_home"), ((ReadableMap) success.args[0]).toHashMap());

        tools.enableDebug(true);
        ArrayList<View> floatingWindow = new ArrayList<>();
        // The debug window does not appear at once, so the decor view is polled for a view
        // carrying the debug label until one is found.
        waitUntil(() -> {
            orders.getWindow().getDecorView().findViewsWithText(floatingWindow, app().getString(R.string.debug), View.FIND_VIEWS_WITH_TEXT);
            return !floatingWindow.isEmpty();
        });
        // popCurrentBundle finishes the orders page itself.
        tools.popCurrentBundle();
        assertTrue(orders.isFinishing());
    }
}
