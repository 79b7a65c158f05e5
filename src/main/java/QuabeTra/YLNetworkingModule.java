/*
 * Bridges JavaScript HTTP calls to the YlHttp singleton. sendRequest passes the raw params
 * through, then turns the outcome into one of two results. A 2xx response with a JSON-object body
 * goes to the success callback as {statusCode, headers, body}. Any other outcome goes to the error
 * callback as a JSON string {code, message}: the HTTP status for non-2xx responses, 903 for an
 * unreadable or non-object body, or the 901/902 codes from YlHttp. The abort and listener methods
 * only forward their id or type.
 */
package QuabeTra;

import cn.quariza.task.utils.Utils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = YLNetworkingModule.NAME)
public class YLNetworkingModule extends ReactContextBaseJavaModule {
  public static final String NAME = "YLNetworking";
  private static ReactApplicationContext reactContext;

  public YLNetworkingModule(ReactApplicationContext reactContext) {
    super(reactContext);
    YLNetworkingModule.reactContext = reactContext;
  }

  @Override
  public Map<String, Object> getConstants() {
    return super.getConstants();
  }

  @ReactMethod
  public void sendRequest(ReadableMap params, final Callback successCallback, final Callback errorCallback){
    // Each outcome reaches JavaScript through just one of the two callbacks. A React Native
    // Callback can be invoked only once.
    YlHttp.getInstance().sendRequest(params, new YlHttpCallback() {
      @Override
      public void onResponse(Call call, Response response){
        // isSuccessful means a 2xx status. A 404, for example, takes the else branch and is
        // reported as {"code":404,"message":...} with the server's reason phrase.
        if (response.isSuccessful()) {

          WritableMap ylResponse = new WritableNativeMap();

          // The status is sent as text, e.g. "200", not as a number.
          ylResponse.putString("statusCode", String.valueOf(response.code()));

          ylResponse.putMap("headers", Utils.convertHeadersToReadableMaps(response.headers()));

          WritableMap writableMap = new WritableNativeMap();
          try {
            // string() reads the whole body at once. A read failure raises IOException, which is
            // also reported as 903.
            String responseString = response.body().string();
            try {
              // The body must be a JSON object. Arrays or plain text raise JSONException, which is
              // reported with code 903 instead of success.
              JSONObject jsonObject = new JSONObject(responseString);
              writableMap = Utils.convertJsonToMap(jsonObject);
            } catch (JSONException e) {
              Error ylError = new Error();
              ylError.code = 903;
              ylError.message = e.getMessage();
              // The error arrives in JavaScript as JSON text, e.g. {"code":903,"message":"..."},
              // not as a map.
              errorCallback.invoke(new GsonBuilder().create().toJson(ylError));
              return;
            }
          } catch (IOException e) {
            Error ylError = new Error();
            ylError.code = 903;
            ylError.message = e.getMessage();
            errorCallback.invoke(new GsonBuilder().create().toJson(ylError));
            return;
          }

          ylResponse.putMap("body", writableMap);

          successCallback.invoke(ylResponse);
        } else {
          Error ylError = new Error();
          ylError.code = response.code();
          ylError.message = response.message();

          errorCallback.invoke(new GsonBuilder().create().toJson(ylError));
        }
      }

      @Override
      public void onFailure(Error error) {
        // Errors from YlHttp arrive as is: 901 for a missing method or url or a body that can't be
        // converted, 902 for a transport failure.
        errorCallback.invoke(new GsonBuilder().create().toJson(error));
      }
    });
  }

  @ReactMethod
  public void abortRequest(int requestID){
    // Cancelling an in-flight call makes OkHttp report an IOException, so the request ends with a
    // 902 error rather than with silence.
    YlHttp.getInstance().abortRequest(requestID);
  }

  @ReactMethod
  public void addListener(String type, final Callback onCallback){
    // Registering a second listener for the same type replaces the first one inside YlHttp.
    YlHttp.getInstance().addListener(type, new YlHttpEventCallback() {
      @Override
      public void onEvent() {
        onCallback.invoke();
      }
    });
  }

  @ReactMethod
  public void removeListener(String type){
    YlHttp.getInstance().removeListener(type);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
