/*
 * Opens the update dialog activity with version info parsed from JSON and checks its three
 * outcomes. Updating downloads the APK from a local FileServer into the app's files, shows
 * progress up to 100% and starts the package installer. Ignoring stores the version in MMKV and
 * closes the dialog, while a failed download logs under UpdateDialog and leaves it open.
 */
package cn.quariza.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AppUpdator.AppVersionInfo;

import AlvoRa.mmkv.MMKVManager;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cn.quariza.task.pages.UpdateDialogActivity;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import servers.FileServer;

public class UpdateDialogTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The intent carries the parsed AppVersionInfo under app_version_info; the title is expected
     * to show android_version and the content android_content.
     */
    private UpdateDialogActivity open(String downloadUrl) {
        AppVersionInfo info = new Gson().fromJson("{\"android_version\":\"4.40.0\",\"android_content\":\"修复已知问题\","
                + "\"android_download_url\":\"" + downloadUrl + "\",\"ios_version\":\"4.40.0-ios\"}", AppVersionInfo.class);
        Intent intent = new Intent(app(), UpdateDialogActivity.class).putExtra("app_version_info", info);
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndStartsTheInstaller() throws Exception {
        // A fixed seed gives 200,000 repeatable bytes, so the copy in the app's files can be
        // compared byte for byte.
        byte[] apk = new byte[200_000];
        new Random(7).nextBytes(apk);
        Files.write(folder.newFile("task-4.40.0.apk").toPath(), apk);
        try (FileServer server = new FileServer(folder.getRoot())) {
            UpdateDialogActivity dialog = open(server.httpUrl() + "/task-4.40.0.apk");
            assertEquals("4.40.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

            dialog.findViewById(R.id.update_button).performClick();
            waitUntil(dialog::isFinishing);
            // The button text is polled after the activity is finishing, so the last progress
            // label is checked even though the dialog is closing.
            waitUntil(() -> "100%".contentEquals(((TextView) dialog.findViewById(R.id.update_button)).getText()));
        }
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI through the app's file provider, always named task.apk
        // whatever the served file was called.
        assertEquals(Uri.parse("content://cn.quariza.task.fileprovider/files/task.apk"), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(new File(app().getFilesDir(), "task.apk").toPath()));
    }

    @Test
    public void ignoreRemembersTheVersionAndCloses() {
        UpdateDialogActivity dialog = open("http://localhost:1/task.apk");
        dialog.findViewById(R.id.ignore_button).performClick();
        assertTrue(dialog.isFinishing());
        // The version string itself is the MMKV key.
        assertTrue(MMKVManager.getInstance().hasKey("4.40.0"));
    }

    @Test
    public void failedDownloadLeavesTheDialogOpen() throws Exception {
        try (FileServer server = new FileServer(folder.getRoot())) {
            UpdateDialogActivity dialog = open(server.httpUrl() + "/missing.apk");
            dialog.findViewById(R.id.update_button).performClick();
            waitUntil(() -> !ShadowLog.getLogsForTag("UpdateDialog").isEmpty());
            assertFalse(dialog.isFinishing());
        }
    }
}
