/*
 * Drives the YLNetworking bridge module against an OkHttp MockWebServer. Requests go out with a
 * method, url, timeout, optional headers and a JSON body built from data, and results come back
 * through a success callback and an error callback. Success yields a map of statusCode, headers
 * and the parsed body; an error yields a JSON string with a numeric code and a message. The send
 * helper waits for whichever callback fires, because the module answers asynchronously.
 */
package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import QuabeTra.YLNetworkingModule;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class NetworkingTest extends AppTest {
    /**
     * As a JUnit rule, the server is started before each test and shut down after it.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private YLNetworkingModule networking;

    @Before
    public void openPage() {
        networking = module(openPage("lrn_seller_home").get(), "YLNetworking");
    }

    private static WritableMap request(String method, String url, int requestId) {
        WritableMap params = Arguments.createMap();
        params.putString("method", method);
        params.putString("url", url);
        params.putInt("timeout", 5);
        // requestId is the key abortRequest uses to find and cancel a call.
        params.putInt("requestId", requestId);
        return params;
    }

    /** The first callback JS hears back: the success map, or the error's JSON. */
    private Object send(WritableMap params) {
        JsCallback success = new JsCallback();
        JsCallback error = new JsCallback();
        networking.sendRequest(params, success, error);
        waitUntil(() -> success.args != null || error.args != null);
        // If both callbacks fired, the error is returned. A success is converted to a plain Java
        // map so it can be compared with Map.of.
        return error.args != null ? error.args[0] : ((ReadableMap) success.args[0]).toHashMap();
    }

    @Test
    public void getWithHeadersAndPostWithAJsonBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"shop\":{\"id\":7,\"open\":true},\"tags\":[\"new\"]}").addHeader("X-Trace", "t1"));
        WritableMap get = request("GET", server.url("/shop").toString(), 1);
        WritableMap headers = Arguments.createMap();
        headers.putString("Authorization", "Bearer abc");
        get.putMap("headers", headers);
        Map<?, ?> response = (Map<?, ?>) send(get);
        // statusCode arrives as a string. The JSON body arrives as nested maps and lists, with 7
        // kept as an integer.
        assertEquals("200", response.get("statusCode"));
        assertEquals("t1", ((Map<?, ?>) response.get("headers")).get("X-Trace"));
        assertEquals(Map.of("shop", Map.of("id", 7, "open", true), "tags", List.of("new")), response.get("body"));
        assertEquals("Bearer abc", server.takeRequest().getHeader("Authorization"));

        server.enqueue(new MockResponse().setBody("{}"));
        WritableMap post = request("POST", server.url("/orders").toString(), 2);
        WritableMap data = Arguments.createMap();
        data.putString("name", "tea");
        data.putInt("count", 2);
        post.putMap("data", data);
        send(post);
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        // The data map was sent as a JSON object body.
        JSONObject body = new JSONObject(recorded.getBody().readUtf8());
        assertEquals("tea", body.getString("name"));
        assertEquals(2, body.getInt("count"));

        server.enqueue(new MockResponse().setBody("{}"));
        // A POST with no data still goes out as a POST.
        send(request("POST", server.url("/orders/3/close").toString(), 3));
        assertEquals("POST", server.takeRequest().getMethod());
    }

    @Test
    public void errorsReachJsWithTheirCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 reaches the error callback as code 404 with the message Client Error.
        assertEquals("{\"code\":404,\"message\":\"Client Error\"}", send(request("GET", server.url("/missing").toString(), 1)));
        server.enqueue(new MockResponse().setBody("<html>"));
        JsCallback success = new JsCallback();
        JsCallback error = new JsCallback();
        networking.sendRequest(request("GET", server.url("/page").toString(), 2), success, error);
        // An HTML body cannot be parsed as JSON, so this request fails with code 903.
        assertEquals(903, new JSONObject((String) error.await()[0]).getInt("code"));
        // A null url is rejected with code 901.
        assertEquals("{\"code\":901,\"message\":\"请求体不合法\"}", send(request("GET", null, 3)));
        int closedPort = server.getPort();
        server.shutdown();
        // A closed port gives code 902, the connection-failure code.
        assertEquals(902, new JSONObject((String) send(request("GET", "http://127.0.0.1:" + closedPort + "/", 4))).getInt("code"));
        // The unparsable response never reached the success callback.
        assertNull(success.args);
    }

    @Test
    public void abortRequestCancelsACallBeforeItsTimeout() throws Exception {
        // NO_RESPONSE leaves the call hanging, so only the abort can end it before the timeout.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        JsCallback error = new JsCallback();
        networking.sendRequest(request("GET", server.url("/slow").toString(), 9), new JsCallback(), error);
        // Waiting until the server has received the request makes sure the call is in flight when
        // it is aborted.
        server.takeRequest();
        long start = System.currentTimeMillis();
        networking.abortRequest(9);
        assertEquals(902, new JSONObject((String) error.await()[0]).getInt("code"));
        // An aborted call reports 902, and it does so in under four seconds.
        assertTrue(System.currentTimeMillis() - start < 4000);
    }
}
