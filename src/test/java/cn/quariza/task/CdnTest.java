package cn.quariza.task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import servers.FileServer;

/** Tests against the stubs/ file server standing in for the CDNs and the dev server. */
public abstract class CdnTest extends AppTest {
    @Rule
    public TemporaryFolder cdnFolder = new TemporaryFolder();

    protected FileServer cdn;

    @Before
    public void startCdn() throws Exception {
        cdn = new FileServer(cdnFolder.getRoot(), "cdn.hotreload.example", "cdn.example");
    }

    @After
    public void stopCdn() {
        cdn.close();
    }

    protected void write(String path, String text) throws IOException {
        File file = new File(cdnFolder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /** A bundle as the CDN lists it, admitted from minVersion to maxVersion; its file is b/version under the base url rn. */
    protected String bundle(String name, String version, String lastModify, String minVersion, String maxVersion) throws IOException {
        write("rn/b/" + version, "// " + version);
        return String.format("{\"bundleName\":\"%s\",\"url\":\"b/%s\",\"appKey\":\"App\",\"version\":\"%s\",\"lastModify\":\"%s\","
                        + "\"hash\":\"hash-%s\",\"limitInterval\":{\"min_version\":\"%s\",\"max_version\":\"%s\"}}",
                name, version, version, lastModify, version, minVersion, maxVersion);
    }

    /** The production hot-reload config. */
    protected void publish(String lastModify, String... bundles) throws IOException {
        write("version/app/seller-android-prod.json", "{\"baseUrl\":\"https://cdn.hotreload.example/rn\",\"lastModify\":\""
                + lastModify + "\",\"bundles\":[" + String.join(",", bundles) + "]}");
    }
}
