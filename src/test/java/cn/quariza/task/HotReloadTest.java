/*
 * Exercises hot reload against the stub CDN in three ways: a manual reload through the debug-tools
 * module, reloads at app start through the splash screen, and failures when the config or a bundle
 * file cannot be fetched. Outcomes are read from the toast text, from the files and the merged
 * config under hotReload.info, and from the bundle path LhHotReload resolves for each bundle name.
 * The restart test calls newProcess between starts, so each start sees only what the previous one
 * left on disk.
 */
package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import WelsaTix.RNWelsaTixModule;

import ZenveNex.LhHotReload;
import ZenveNex.data.MergedConfigEntity;

import androidx.fragment.app.DialogFragment;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;
import cn.quariza.task.pages.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HotReloadTest extends CdnTest {

    /**
     * The toast is cleared first, so the wait for a non-null latest toast sees this reload's
     * result and not an earlier one.
     */
    private static String manualHotReload(RNWelsaTixModule tools) {
        ShadowToast.reset();
        tools.manualHotReload("", new JsCallback(), new JsCallback());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void hotReloadDownloadsTheNewestAdmittedBundlesAndPrefersThem() throws Exception {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "4.40.1";
        // The app version is 4.40.1. Both home-v1 (4.0.0 and up) and home-v2 (exactly 4.40.1)
        // admit it, and home-v2 has the later lastModify. message-v2 needs 4.40.2 and is skipped,
        // so home-v2 is the only download.
        publish("2026-12-01",
                bundle("lrn_seller_home", "home-v1", "2026-11-01", "4.0.0", "infinity"),
                bundle("lrn_seller_home", "home-v2", "2026-12-01", "4.40.1", "4.40.1"),
                bundle("lrn_seller_message", "message-v2", "2026-12-01", "4.40.2", "infinity"));
        RNWelsaTixModule tools = module(openPage("lrn_seller_home").get(), "RNWelsaTixModule");
        assertEquals("热更新成功", manualHotReload(tools));

        File dir = new File(app().getFilesDir(), "hotReload.info");
        assertEquals(List.of("home-v2"), List.of(new File(dir, "bundles").list()));
        MergedConfigEntity merged = LhHotReload.readJsonFileToObject(new File(dir, "mergedBundleConfig.json").getPath(), MergedConfigEntity.class);
        assertEquals(1, merged.getTarget_bundles().size());
        assertEquals("home-v2", merged.getTarget_bundles().get(0).getVersion());
        assertEquals(new File(dir, "bundles/home-v2").getPath(), LhHotReload.getInstance().getBundleFilePathByName("lrn_seller_home", app()));
        // A bundle with no admitted entry resolves to the APK asset.
        assertEquals("file:///android_asset/lrn_seller_message.android.bundle", LhHotReload.getInstance().getBundleFilePathByName("lrn_seller_message", app()));

        // A second reload against the unchanged config reports that no update is needed.
        assertEquals("无需热更新", manualHotReload(tools));
    }

    /** A start as the user makes it; the first one asks for consent. */
    private static void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy");
        // Later starts find no fragment under the privacy tag, so the click runs only when the
        // dialog is shown.
        if (privacy != null) {
            privacy.getDialog().findViewById(R.id.agree).performClick();
        }
        // The method returns only once the splash screen finishes, so the caller can inspect what
        // that start left behind.
        waitUntil(splash::isFinishing);
    }

    @Test
    public void aFreshInstallFetchesTheNewestHomeBundleAtStartAndKeepsItWhenAFetchFails() throws Exception {
        publish("2026-12-01", bundle("lrn_seller_message", "message-v2", "2026-12-01", "4.0.0", "infinity"));
        start();
        // The first start finds no home bundle in the config, so home still loads from the APK
        // asset.
        assertEquals("file:///android_asset/lrn_seller_home.android.bundle", startNext(LHReactActivity.class).get().getRnEnvInfo().getJsBundlePath());

        publish("2026-12-02", bundle("lrn_seller_home", "home-5.2.0", "2026-12-02", "4.0.0", "infinity"));
        // This start, in a new process, fetches home-5.2.0 and stores it. The page opened in the
        // process after it loads that stored file.
        newProcess();
        start();
        File dir = new File(app().getFilesDir(), "hotReload.info");
        assertEquals("// home-5.2.0", new String(Files.readAllBytes(new File(dir, "bundles/home-5.2.0").toPath())));
        newProcess();
        assertEquals(new File(dir, "bundles/home-5.2.0").getPath(), Robolectric.buildActivity(LHReactActivity.class).setup().get().getRnEnvInfo().getJsBundlePath());

        publish("2026-12-03", bundle("lrn_seller_home", "home-5.3.0", "2026-12-03", "4.0.0", "infinity"));
        // home-5.3.0 is listed but its file is deleted, so its download fails and the merged
        // config keeps home-5.2.0 as the target.
        new File(cdnFolder.getRoot(), "rn/b/home-5.3.0").delete();
        newProcess();
        start();
        MergedConfigEntity merged = LhHotReload.readJsonFileToObject(new File(dir, "mergedBundleConfig.json").getPath(), MergedConfigEntity.class);
        assertEquals("home-5.2.0", merged.getTarget_bundles().get(0).getVersion());
    }

    @Test
    public void unreachableConfigOrAMissingBundleFailsTheHotReload() throws Exception {
        publish("2026-12-01",
                bundle("lrn_seller_home", "home-v2", "2026-12-01", "4.0.0", "infinity"),
                bundle("lrn_seller_message", "message-v2", "2026-12-01", "4.0.0", "infinity"));
        // With message-v2's file removed, the whole reload fails and the merged config holds no
        // target bundles, even though home-v2 could still be fetched.
        new File(cdnFolder.getRoot(), "rn/b/message-v2").delete();
        RNWelsaTixModule tools = module(openPage("lrn_seller_home").get(), "RNWelsaTixModule");
        assertEquals("热更新失败", manualHotReload(tools));
        File config = new File(app().getFilesDir(), "hotReload.info/mergedBundleConfig.json");
        assertEquals(List.of(), LhHotReload.readJsonFileToObject(config.getPath(), MergedConfigEntity.class).getTarget_bundles());

        // With the stub server closed, the config itself cannot be reached, and the reload fails
        // as well.
        cdn.close();
        assertEquals("热更新失败", manualHotReload(tools));
    }
}
