/*
 * A singleton that holds one OkHttpClient and runs JavaScript-described requests on it
 * asynchronously. sendRequest checks for method and url, builds the request with an optional JSON
 * body and headers, and enqueues it. It records the call in callingPool under its requestId so
 * abortRequest can cancel it. Outcomes go to the supplied YlHttpCallback: failures before sending
 * use code 901, transport failures use 902, and responses arrive unread. The listener methods only
 * store or drop one callback per type.
 */
package QuabeTra;

import cn.quariza.task.utils.Utils;

import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;

public class YlHttp {
  private static YlHttp _instance = null;

  /**
   * Built lazily by the first sendRequest. That request's timeout then applies to every later
   * request, because later timeout values are never read.
   */
  private OkHttpClient _okHttpClient;
  /**
   * Maps each JS requestId to its Call until it completes, so abortRequest can cancel it; reusing an
   * id replaces the earlier entry.
   */
  private final Map<Integer, Call> callingPool = new ConcurrentHashMap<Integer, Call>();
  /**
   * Holds one callback per event type in a plain HashMap; putting the same type again overwrites
   * the earlier entry.
   */
  private final HashMap<String, YlHttpEventCallback> eventListeners = new HashMap<String, YlHttpEventCallback>();

  private YlHttp () {

  }

  // 获取实例的唯一方式
  public synchronized static YlHttp getInstance() {
    if (_instance == null) {
      _instance = new YlHttp();
    }
    return _instance;
  }

  private void initClient (ReadableMap params) {
    // The same number of seconds is used for all four limits. For example, a timeout of 10 gives
    // 10 s each for connect, read and write, and caps the whole call at 10 s.
    int timeout = params.getInt("timeout");

    _okHttpClient = new OkHttpClient.Builder()
      .connectTimeout(timeout, TimeUnit.SECONDS)
      .readTimeout(timeout, TimeUnit.SECONDS)
      .writeTimeout(timeout, TimeUnit.SECONDS)
      .callTimeout(timeout, TimeUnit.SECONDS)
      .build();
  }

  public void sendRequest(ReadableMap params, final YlHttpCallback ylHttpCallback) {
    if (_okHttpClient == null) {
      initClient(params);
    }

    String method = params.getString("method");
    String url = params.getString("url");

    // A missing method or url fails with 901 before any request is built.
    if (method == null || url == null) {
      Error ylError = new Error();
      ylError.code = 901;
      ylError.message = "请求体不合法";
      ylHttpCallback.onFailure(ylError);
      return;
    }

    Request.Builder builder = new Request.Builder();

    builder.url(url);

    ReadableMap body = params.getMap("data");
    RequestBody requestBody;

    // Methods that need a body get the map serialized as JSON, or an empty string without one. If
    // conversion fails, the request fails with 901.
    if (HttpMethod.requiresRequestBody(method)) {
      String bodyString = "";
      if (body != null) {
        try {
          bodyString = Utils.convertMapToJson(body).toString();
        } catch (JSONException e) {
          Error ylError = new Error();
          ylError.code = 901;
          ylError.message = e.getMessage();
          ylHttpCallback.onFailure(ylError);
          return;
        }
      }
      requestBody = RequestBody.create(bodyString, MediaType.get("application/json; charset=utf-8"));
      builder.method(method, requestBody);
    } else {
      // Methods that don't require a body get none, and "data" is ignored. For example, a DELETE
      // sent with data goes out with no body.
      builder.method(method, null);
    }

    Headers.Builder headersBuilder = new Headers.Builder();
    ReadableMap headers = params.getMap("headers");
    if (headers != null) {
      Iterator<Map.Entry<String,Object>> iterator = headers.getEntryIterator();
      while (iterator.hasNext()) {
        Map.Entry<String,Object> next = iterator.next();
        // Values are stringified with toString. add appends, so each map entry becomes one header
        // line.
        headersBuilder.add(next.getKey(), next.getValue().toString());
      }
    }
    builder.headers(headersBuilder.build());

    Request request = builder.build();

    Call call = _okHttpClient.newCall(request);

    // The call is registered before enqueue so that abortRequest can find it as soon as
    // sendRequest returns.
    callingPool.put(params.getInt("requestId"), call);

    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // The two-argument remove deletes the entry only while the id still maps to this call. A
        // newer request that reuses the id therefore stays registered and can still be aborted.
        callingPool.remove(params.getInt("requestId"), call);
        Error ylError = new Error();
        ylError.code = 902;
        ylError.message = e.getMessage();
        ylHttpCallback.onFailure(ylError);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        callingPool.remove(params.getInt("requestId"), call);
        // The response is handed over unread; the receiver reads its body.
        ylHttpCallback.onResponse(call, response);
      }
    });
  }

  public void abortRequest(int requestID){
    // Ids that are unknown, or whose call has already finished and been removed, are ignored.
    Call call = callingPool.get(requestID);
    if (call != null && !call.isCanceled()) {
      call.cancel();
    }
  }

  public void addListener(String type, YlHttpEventCallback onCallback){
    eventListeners.put(type, onCallback);
  }

  public void removeListener(String type){
    eventListeners.remove(type);
  }
}
