package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import WelmeTo.WelmeToModule;

import WelsaTix.RNWelsaTixModule;

import ZenveNex.LhHotReload;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

public class NavigationTest extends CdnTest {

    private static Intent jump(LHReactActivity page, String url, boolean isDebug) {
        WelmeToModule welmeTo = module(page, "WelmeTo");
        js(page, () -> welmeTo.jumpUrl(url, isDebug, new JsCallback(), new JsCallback()));
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void jumpUrlOpensTheHotReloadTargetAndTheBaseAndHotReloadsForAnUnknownBundle() throws Exception {
        publish("2026-12-01",
                bundle("lrn_seller_home", "home-v2", "2026-12-01", "4.0.0", "infinity"),
                bundle("lrn_seller_orders", "orders-v1", "2026-12-01", "4.0.0", "infinity"));
        // A stray file placed directly in hotReload.info. The page setup or the first jump removes
        // it, as the check after that jump shows.
        File stale = new File(app().getFilesDir(), "hotReload.info/stale.bundle");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // the home page as the start opens it, with hot reload set up
        LHReactActivity page = Robolectric.buildActivity(LHReactActivity.class).setup().get();

        // appKey is dropped from the props and q is decoded to a+b. moduleName comes out as App
        // from the CDN entry, not Orders from the URL.
        Intent orders = jump(page, "lhrn://lrn_seller_orders?id=7&q=a%2Bb&appKey=Orders", false);
        assertEquals(new File(app().getFilesDir(), "hotReload.info/bundles/orders-v1").getPath(), orders.getStringExtra("jsBundleUrl"));
        assertEquals("App", orders.getStringExtra("moduleName"));
        assertEquals("lrn_seller_orders", orders.getStringExtra("bundleName"));
        assertEquals(Map.of("id", "7", "q", "a+b"), orders.getSerializableExtra("props"));
        assertTrue(!stale.exists());
        // A bundle that no config names opens nothing.
        assertNull(jump(page, "lhrn://lrn_seller_unknown", false));

        Intent home = jump(page, "lhrn://lrn_seller_home", false);
        assertEquals(new File(app().getFilesDir(), "hotReload.info/bundles/home-v2").getPath(), home.getStringExtra("jsBundleUrl"));
        File orders1 = new File(app().getFilesDir(), "hotReload.info/bundles/orders-v1");
        // Deleting the downloaded orders file does not change the path resolved for it.
        orders1.delete();
        String[] path = new String[1];
        js(page, () -> path[0] = LhHotReload.getInstance().getBundleFilePathByName("lrn_seller_orders", app()));
        assertEquals(orders1.getPath(), path[0]);

        RNWelsaTixModule tools = module(page, "RNWelsaTixModule");
        // openOnlineBundle for a bundle missing from the CDN config opens the APK asset.
        js(page, () -> tools.openOnlineBundle("lhrn://lrn_seller_message", new JsCallback(), new JsCallback()));
        assertEquals("file:///android_asset/lrn_seller_message.android.bundle", shadowOf(app()).getNextStartedActivity().getStringExtra("jsBundleUrl"));
    }

    @Test
    public void jumpUrlIgnoresARepeatWithinThreeSecondsAndTheSamePage() {
        HashMap<String, String> props = new HashMap<>();
        props.put("id", "7");
        Intent intent = new Intent(app(), LHReactActivity.class)
                .putExtra("jsBundleUrl", "file:///android_asset/lrn_seller_message.android.bundle")
                .putExtra("bundleName", "lrn_seller_message")
                .putExtra("props", props);
        // The page already shows lrn_seller_message with props id=7.
        LHReactActivity page = Robolectric.buildActivity(LHReactActivity.class, intent).setup().get();

        // Different props (id=8) open a new page.
        assertEquals("lrn_seller_message", jump(page, "lhrn://lrn_seller_message?id=8", false).getStringExtra("bundleName"));
        // The same URL straight after the previous jump is ignored.
        assertNull(jump(page, "lhrn://lrn_seller_message?id=8", false));
        // Once appKey is dropped, the props match the current page's id=7, so the jump is ignored
        // as the same page.
        assertNull(jump(page, "lhrn://lrn_seller_message?id=7&appKey=App", false));
        // No props differ from the current page and from the last URL, so this jump opens.
        assertEquals("lrn_seller_message", jump(page, "lhrn://lrn_seller_message", false).getStringExtra("bundleName"));
        // A different bundle with the same props opens.
        assertEquals("lrn_seller_home", jump(page, "lhrn://lrn_seller_home?id=7", false).getStringExtra("bundleName"));
    }

    @Test
    public void debugJumpOpensTheBundleTheDevServerNames() throws Exception {
        // The status file gives an index.ios.bundle url, yet the content assertion below shows the
        // app downloads index.android.bundle beside it.
        write("status.json", "{\"bundleName\":\"lrn_seller_orders\",\"appKey\":\"Orders\",\"bundleUrl\":\""
                + cdn.httpUrl() + "/index.ios.bundle\"}");
        write("index.android.bundle", "// orders from the dev server");
        LHReactActivity page = openPage("lrn_seller_home").get();
        // Robolectric plays the system: FileDownloader's service is bound as Android would bind it
        Class<?> service = Class.forName("com.liulishuo.filedownloader.services.FileDownloadService$SeparateProcessService");
        shadowOf(app()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app(), service),
                ((android.app.Service) Robolectric.buildService((Class<android.app.Service>) service).create().get()).onBind(new Intent()));

        // With isDebug true, the URL is read as a dev-server status file. appKey becomes
        // moduleName, the other query keys become props, and the bundle is saved as
        // js_bundle/main.bundle under the files dir.
        Intent orders = jump(page, cdn.httpUrl() + "/status.json?appKey=Orders&id=3", true);
        String bundlePath = app().getFilesDir() + "/js_bundle/main.bundle";
        assertEquals(bundlePath, orders.getStringExtra("jsBundleUrl"));
        assertEquals("Orders", orders.getStringExtra("moduleName"));
        assertEquals(Map.of("id", "3"), orders.getSerializableExtra("props"));
        assertEquals("// orders from the dev server", new String(Files.readAllBytes(new File(bundlePath).toPath())));
        write("gone.json", "{\"bundleName\":\"lrn_seller_gone\",\"appKey\":\"Gone\",\"bundleUrl\":\"" + cdn.httpUrl() + "/gone.ios.bundle\"}");
        // gone.android.bundle is not on the server, so this jump opens nothing.
        assertNull(jump(page, cdn.httpUrl() + "/gone.json", true));

        RNWelsaTixModule tools = module(page, "RNWelsaTixModule");
        // openLocalBundle follows the same status-file path and passes id=4 as props.
        js(page, () -> tools.openLocalBundle(cdn.httpUrl() + "/status.json?id=4", new JsCallback(), new JsCallback()));
        assertEquals(Map.of("id", "4"), shadowOf(app()).getNextStartedActivity().getSerializableExtra("props"));
    }

    @Test
    public void exitAppKillsTheProcess() {
        WelmeToModule welmeTo = module(openPage("lrn_seller_home").get(), "WelmeTo");
        welmeTo.exitApp();
        // Robolectric's ShadowProcess records the kill rather than ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
