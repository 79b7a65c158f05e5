/*
 * Replacement for Alibaba Cloud OSS and the app's STS auth server, which can't be had here. Objects
 * are files in a folder, addressed path-style (http://127.0.0.1:PORT/bucket/object), as the OSS SDK
 * addresses an IP endpoint: PUT stores, GET and HEAD read, and each answers the object's CRC-64 in
 * x-oss-hash-crc64ecma, computed with the SDK's own CRC64. An upload's x-oss-callback is performed:
 * its callbackBody, with ${bucket}, ${object} and the ${x:...} variables filled in, is POSTed to its
 * callbackUrl and the answer returned. POST /sts answers status 1 with fresh random credentials
 * that expire an hour ahead. Signatures are not checked. OkHttp's MockWebServer carries the HTTP,
 * as it keeps header names in the lower case OSS sends. See README.md.
 */
package servers;

import com.alibaba.sdk.android.oss.common.utils.CRC64;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OssServer extends Dispatcher implements Closeable {
    private final File root;
    private final MockWebServer server = new MockWebServer();

    public OssServer(File root) throws IOException {
        this.root = root;
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String stsUrl() {
        return endpoint() + "/sts";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = "/" + String.join("/", request.getRequestUrl().pathSegments());
            return path.equals("/sts") ? token() : object(request, path);
        } catch (IOException | JSONException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    private MockResponse token() throws JSONException {
        JSONObject data = new JSONObject()
                .put("access_key_id", "STS." + UUID.randomUUID())
                .put("access_key_secret", UUID.randomUUID().toString())
                .put("security_token", UUID.randomUUID().toString())
                .put("expiration", System.currentTimeMillis() / 1000 + 3600);
        return new MockResponse().setBody(new JSONObject().put("status", 1).put("data", data).toString());
    }

    private MockResponse object(RecordedRequest request, String path) throws IOException, JSONException {
        File file = new File(root, path);
        String method = request.getMethod();
        if (method.equals("PUT")) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), request.getBody().readByteArray());
        } else if (!file.isFile()) {
            MockResponse notFound = new MockResponse().setResponseCode(404).addHeader("content-type", "application/xml");
            return method.equals("HEAD") ? notFound : notFound.setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
        }
        byte[] content = Files.readAllBytes(file.toPath());
        CRC64 crc = new CRC64();
        crc.update(content, content.length);
        MockResponse response = new MockResponse()
                .addHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc.getValue()))
                .addHeader("etag", "\"" + UUID.nameUUIDFromBytes(content).toString().replace("-", "").toUpperCase() + "\"")
                .addHeader("x-oss-request-id", UUID.randomUUID().toString());
        String callback = request.getHeader("x-oss-callback");
        if (method.equals("PUT") && callback != null) {
            return performCallback(response, request, new JSONObject(decode(callback)), path.substring(1).split("/", 2));
        }
        return method.equals("GET") ? response.setBody(new okio.Buffer().write(content)) : response;
    }

    private MockResponse performCallback(MockResponse response, RecordedRequest upload, JSONObject callback, String[] bucketAndObject)
            throws IOException, JSONException {
        String body = callback.getString("callbackBody")
                .replace("${bucket}", URLEncoder.encode(bucketAndObject[0], "UTF-8"))
                .replace("${object}", URLEncoder.encode(bucketAndObject[1], "UTF-8"));
        String varsHeader = upload.getHeader("x-oss-callback-var");
        JSONObject vars = varsHeader == null ? new JSONObject() : new JSONObject(decode(varsHeader));
        for (Iterator<String> names = vars.keys(); names.hasNext(); ) {
            String name = names.next();
            body = body.replace("${" + name + "}", URLEncoder.encode(vars.getString(name), "UTF-8"));
        }
        Request request = new Request.Builder().url(callback.getString("callbackUrl"))
                .post(RequestBody.create(body, MediaType.get("application/x-www-form-urlencoded"))).build();
        try (Response answer = new OkHttpClient().newCall(request).execute()) {
            // a callback that fails leaves the object stored and answers 203, as OSS does
            return response.setResponseCode(answer.isSuccessful() ? 200 : 203)
                    .addHeader("content-type", "application/json").setBody(answer.body().string());
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
