/*
 * Runs the object-storage bridge module against OssServer, a local stub whose buckets are
 * subfolders of its root, with the token fetched from stsUrl. Before each test the module is
 * initialized and registered for taskStatusCallback events. Uploads and downloads hand back a task
 * id at once and then report progress as events, which the helpers filter by task id and status.
 * The tests cover signed and public object URLs, an upload with a server callback, download file
 * naming, cancelling a task, existence checks, a refused token and a missing file.
 */
package cn.quariza.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DallaDex.DallaDexModule;

import android.net.Uri;
import android.os.Environment;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import servers.FileServer;
import servers.OssServer;

public class ObjectStorageTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The storage stub sends the upload callback to this server.
     */
    @Rule
    public MockWebServer callbackServer = new MockWebServer();

    private OssServer oss;
    private LHReactActivity page;
    private DallaDexModule dallaDex;

    @Before
    public void initClient() throws Exception {
        oss = new OssServer(folder.newFolder("oss"));
        page = openPage("lrn_seller_home").get();
        dallaDex = module(page, "DallaDex");
        // Registered before any task starts, so task status events are emitted to JS from the
        // first one.
        dallaDex.addListener("taskStatusCallback");
        JsCallback init = new JsCallback();
        dallaDex.initClient(oss.stsUrl(), oss.endpoint(), "false", init);
        // initClient answers before it returns, so init.args is already set here.
        assertEquals("success", init.args[0]);
    }

    @After
    public void stopOss() throws Exception {
        oss.close();
    }

    private File object(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), "oss/task-bucket/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static String fetch(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static List<String> taskEvents(String taskId) {
        // Keeps only the taskStatusCallback emits that mention this task id.
        return jsCalls("emit[taskStatusCallback").stream().filter(event -> event.contains("task_id=" + taskId)).collect(Collectors.toList());
    }

    private static void awaitStatus(String taskId, int status) {
        // status= must be followed by a comma or a closing brace, so waiting for 3 does not match
        // status=30.
        waitUntil(() -> taskEvents(taskId).stream().anyMatch(event -> event.matches(".*status=" + status + "[,}].*")));
    }

    @Test
    public void signedAndPublicUrlsReachTheObject() throws Exception {
        object("docs/a.txt", "hello".getBytes());
        JsCallback signed = new JsCallback();
        dallaDex.getConstrainedObjectURL(null, "task-bucket", "docs/a.txt", null, signed, new JsCallback());
        Uri url = Uri.parse((String) signed.await()[0]);
        // With its query removed, the signed URL is the endpoint followed by bucket and object.
        assertEquals(oss.endpoint() + "/task-bucket/docs/a.txt", url.buildUpon().clearQuery().build().toString());
        // With no expiry given, Expires lies about 1800 seconds ahead; the delta of 10 absorbs the
        // time the call takes.
        assertEquals(1800, Long.parseLong(url.getQueryParameter("Expires")) - System.currentTimeMillis() / 1000, 10);
        // The URL is signed with a temporary key whose id starts with STS.
        assertTrue(url.getQueryParameter("OSSAccessKeyId").startsWith("STS."));
        assertEquals("hello", fetch(url.toString()));

        JsCallback styled = new JsCallback();
        // The expiry is passed as the string 60, and the process argument comes back as
        // x-oss-process.
        dallaDex.getConstrainedObjectURL("60", "task-bucket", "docs/a.txt", "image/resize,w_100", styled, new JsCallback());
        Uri styledUrl = Uri.parse((String) styled.await()[0]);
        assertEquals("image/resize,w_100", styledUrl.getQueryParameter("x-oss-process"));
        assertEquals(60, Long.parseLong(styledUrl.getQueryParameter("Expires")) - System.currentTimeMillis() / 1000, 10);

        JsCallback open = new JsCallback();
        dallaDex.getPublicObjectURL("task-bucket", "docs/a.txt", open, new JsCallback());
        // The public URL is returned before the method returns, and it also serves the object.
        assertEquals("hello", fetch((String) open.args[0]));
    }

    @Test
    public void uploadStoresTheFileReportsItsTaskAndCallsTheServerBack() throws Exception {
        byte[] content = new byte[20_000];
        new Random(3).nextBytes(content);
        File file = folder.newFile("contract.pdf");
        Files.write(file.toPath(), content);
        // Queues the reply to the callback that the stub sends after the upload.
        callbackServer.enqueue(new MockResponse().setBody("{\"Status\":\"OK\"}"));

        JsCallback task = new JsCallback();
        dallaDex.uploadSingleFile("task-bucket", "docs/contract.pdf", "contract", file.getPath(),
                callbackServer.url("/oss-callback").toString(), task, new JsCallback());
        String taskId = (String) task.args[0];
        // Status 3 is the last one awaited. distinct keeps the order of first appearance, so the
        // events must first show 1, then 2, then 3.
        awaitStatus(taskId, 3);
        List<String> statuses = taskEvents(taskId).stream().map(event -> event.replaceAll(".*status=(\\d)[,}].*", "$1")).distinct().collect(Collectors.toList());
        assertEquals(List.of("1", "2", "3"), statuses);
        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "oss/task-bucket/docs/contract.pdf").toPath()));
        // The callback body carries the bucket, the URL-encoded key, a MIME type taken from the
        // .pdf name, size 20000 and biz contract, and it ends with a trailing &.
        assertEquals("bucket=task-bucket&object=docs%2Fcontract.pdf&mime_type=application%2Fpdf&size=20000&biz=contract&",
                callbackServer.takeRequest().getBody().readUtf8());
    }

    @Test
    public void downloadSavesUnderTheGivenOrTheObjectsName() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        object("docs/a.txt", "hello".getBytes());
        File dir = folder.newFolder("downloads");
        // The same object is downloaded twice: once under a given name, and once with null so that
        // the object's last path segment, a.txt, is used.
        for (String fileName : new String[]{"saved.txt", null}) {
            JsCallback task = new JsCallback();
            dallaDex.downloadFile("docs/a.txt", "task-bucket", "contract", dir.getPath(), fileName, task, new JsCallback());
            awaitStatus((String) task.args[0], 3);
        }
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "saved.txt").toPath())));
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
    }

    @Test
    public void cancelStopsARunningTaskAndObjectExistsAsksTheServer() throws Exception {
        File file = folder.newFile("video.mp4");
        // The 8 MB file keeps the upload running when cancel is called right after it.
        Files.write(file.toPath(), new byte[8_000_000]);
        JsCallback task = new JsCallback();
        dallaDex.uploadSingleFile("task-bucket", "media/video.mp4", "media", file.getPath(), null, task, new JsCallback());
        JsCallback cancelled = new JsCallback();
        dallaDex.cancel((String) task.args[0], cancelled);
        assertArrayEquals(new Object[]{true}, cancelled.args);
        // A cancelled task ends with status 5.
        awaitStatus((String) task.args[0], 5);
        JsCallback unknown = new JsCallback();
        dallaDex.cancel("no-such-task", unknown);
        // An unknown id is answered with code 404, a not-found message and null.
        assertArrayEquals(new Object[]{"404", "任务不存在", null}, unknown.args);

        object("docs/a.txt", "hello".getBytes());
        JsCallback exists = new JsCallback();
        JsCallback missing = new JsCallback();
        js(page, () -> {
            dallaDex.objectExists("docs/a.txt", "task-bucket", exists);
            dallaDex.objectExists("docs/b.txt", "task-bucket", missing);
        });
        // The check answers true for the stored object and false for the absent one.
        assertArrayEquals(new Object[]{true}, exists.args);
        assertArrayEquals(new Object[]{false}, missing.args);
    }

    @Test
    public void refusedTokenFailsSigningAndAMissingFileGivesNoTask() throws Exception {
        // Served from a plain file server, this token response with status 0 replaces the working
        // one.
        Files.write(folder.newFile("sts-refused.json").toPath(), "{\"status\":0}".getBytes());
        try (FileServer sts = new FileServer(folder.getRoot())) {
            JsCallback init = new JsCallback();
            dallaDex.initClient(sts.httpUrl() + "/sts-refused.json", oss.endpoint(), "false", init);
            JsCallback error = new JsCallback();
            dallaDex.getConstrainedObjectURL(null, "task-bucket", "docs/a.txt", null, new JsCallback(), error);
            // With the refused token, signing fails through the error callback with code 404.
            assertArrayEquals(new Object[]{"404", "签名 URL 失败"}, error.await());
        }
        JsCallback task = new JsCallback();
        JsCallback error = new JsCallback();
        dallaDex.uploadSingleFile("task-bucket", "docs/none.pdf", "contract", "/no/such/file.pdf", null, task, error);
        // For a file that does not exist, neither callback is called, so no task id is returned.
        assertNull(task.args);
        assertNull(error.args);
    }
}
