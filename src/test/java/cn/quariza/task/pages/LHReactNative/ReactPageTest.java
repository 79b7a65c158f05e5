/*
 * Tests LHReactActivity, the page that hosts a React Native environment. It checks which bundle
 * and module the page runs from its intent extras, and how RnEnvManager hands out and reuses
 * environments. It also checks how activity results, new intents, permission results and back
 * presses reach the JS side. File picks under request code 13003 are checked twice: a content URI
 * passes unchanged, and a plain path is first copied into the app's files.
 */
package cn.quariza.task.pages.LHReactNative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.quariza.task.AppTest;
import cn.quariza.task.MainApplication;

import com.facebook.react.bridge.ActivityEventListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ReactPageTest extends AppTest {

    /** What the JS side hears of activity results and new intents. */
    private static List<Intent> listenForResults(LHReactActivity page) {
        // Results and new intents land in one list in arrival order, so tests can compare the
        // exact Intent objects the page passed on.
        List<Intent> heard = new ArrayList<>();
        reactContext(page).addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                heard.add(data);
            }

            @Override
            public void onNewIntent(Intent intent) {
                heard.add(intent);
            }
        });
        return heard;
    }

    @Test
    public void pageRunsTheBundleItsExtrasName() throws Exception {
        File bundle = new File(app().getFilesDir(), "orders.bundle");
        Files.write(bundle.toPath(), "// orders".getBytes());
        HashMap<String, String> props = new HashMap<>();
        props.put("orderId", "42");
        Intent intent = new Intent(app(), LHReactActivity.class)
                .putExtra("jsBundleUrl", bundle.getPath())
                .putExtra("moduleName", "Orders")
                .putExtra("bundleName", "lrn_seller_orders")
                .putExtra("props", props);
        LHReactActivity page = Robolectric.buildActivity(LHReactActivity.class, intent).setup().get();

        assertSame(page, reactContext(page).getCurrentActivity());
        // The expected log line names the module, the bundle path and the props extra turned into
        // a Bundle, {orderId=42}.
        assertEquals(1, jsCalls("Running \"Orders\" of " + bundle.getPath() + " with Bundle[{orderId=42}]").size());
        // the message environment is prepared once, beside the page's own
        RnEnvLoader message = RnEnvManager.getInstance().getRnEnv("lrn_seller_message");
        assertEquals("assets://lrn_seller_message.android.bundle", message.getReactInstanceManager().getJSBundleFile());
        openPage("lrn_seller_orders");
        // Opening another page keeps the same message loader object instead of building a new one.
        assertSame(message, RnEnvManager.getInstance().getRnEnv("lrn_seller_message"));
    }

    @Test
    public void secondLivePageGetsItsOwnEnvironmentAndDestroyedOnesAreReused() {
        LHReactActivity first = openPage("lrn_seller_orders").get();
        ActivityController<LHReactActivity> second = openPage("lrn_seller_orders");
        RnEnvLoader secondLoader = second.get().getReactActivityDelegate().getRnEnvLoader();
        // Two live pages of the same bundle must not share a loader.
        assertNotSame(first.getReactActivityDelegate().getRnEnvLoader(), secondLoader);

        second.pause().stop().destroy();
        LHReactActivity third = openPage("lrn_seller_orders").get();
        // Once the second page is destroyed its loader is free again, and the next page of that
        // bundle gets that same loader.
        assertSame(secondLoader, third.getReactActivityDelegate().getRnEnvLoader());
        assertSame(third, MainApplication.getCurrentActivity());
    }

    @Test
    public void backResultsIntentsAndPermissionsPassToReactNative() {
        ActivityController<LHReactActivity> controller = openPage("lrn_seller_orders");
        LHReactActivity page = controller.get();
        List<Intent> heard = listenForResults(page);

        Intent result = new Intent().putExtra("picked", "a");
        page.onActivityResult(7, Activity.RESULT_OK, result);
        Intent cancelled = new Intent();
        page.onActivityResult(7, Activity.RESULT_CANCELED, cancelled);
        Intent newIntent = new Intent("open");
        page.onNewIntent(newIntent);
        assertEquals(List.of(result, cancelled, newIntent), heard);

        // A one-slot array lets the lambda record the grant results.
        int[][] granted = new int[1][];
        page.requestPermissions(new String[]{"android.permission.CAMERA"}, 5, (requestCode, permissions, grantResults) -> {
            granted[0] = grantResults;
            return true;
        });
        page.onRequestPermissionsResult(5, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // The permission result is not delivered at once; the listener only runs after the page
        // goes through pause and resume.
        assertNull(granted[0]);
        controller.pause().resume();
        assertArrayEquals(new int[]{0}, granted[0]);

        page.onBackPressed();
        // Back reaches JS as exactly one hardwareBackPress event, and then the default back action
        // finishes the page.
        assertEquals(1, jsCalls("RCTDeviceEventEmitter.emit[hardwareBackPress, null]").size());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickedContentUriIsHandedOnAsItIs() {
        LHReactActivity page = openPage("lrn_seller_orders").get();
        List<Intent> heard = listenForResults(page);
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        page.onActivityResult(13003, Activity.RESULT_OK, new Intent().setData(picked));
        // The content URI is handed on unchanged, and no wait is needed before reading it.
        assertEquals(picked, heard.get(0).getData());
    }

    @Test
    public void pickedPlainPathIsCopiedIntoTheAppsOwnFile() throws Exception {
        // Robolectric's MimeTypeMap has no mappings until told, so pdf is added for the extension
        // the copy is expected to keep.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File picked = new File(app().getCacheDir(), "contract.pdf");
        Files.write(picked.toPath(), "%PDF-1.4".getBytes());
        LHReactActivity page = openPage("lrn_seller_orders").get();
        List<Intent> heard = listenForResults(page);

        page.onActivityResult(13003, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked.getPath())));
        // Unlike the content URI case, the copied result may arrive later, so the test waits for
        // it.
        waitUntil(() -> !heard.isEmpty());
        Uri copied = heard.get(0).getData();
        assertEquals("file", copied.getScheme());
        // The copy must be a file URI inside the app's files directory, end in .pdf and hold the
        // picked bytes unchanged.
        assertTrue(copied.getPath().startsWith(app().getFilesDir().getPath()) && copied.getPath().endsWith(".pdf"));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(copied.getPath()).toPath())));
    }
}
