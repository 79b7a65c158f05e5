/*
 * React Native bridge module, registered as DallaDex, that forwards JavaScript calls to the
 * OssService singleton for client setup, signed and public URLs, uploads, downloads, cancellation
 * and existence checks. Results go back through the Callback arguments, while task progress goes
 * out as taskStatusCallback device events that OssService emits only while the static hasListener
 * flag is set. The constructor stores the context in a static field that upload and download pass
 * on for emitting those events. initClient must succeed before any other method, because
 * OssService builds its OSS client there.
 */
package DallaDex;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Map;

public class DallaDexModule extends ReactContextBaseJavaModule {
    /**
     * Overwritten by each construction, so it holds the most recently created module's context;
     * upload and download pass it to OssService for event emission.
     */
    public static ReactApplicationContext reactContext;
    /**
     * OssService's posted runnables read this at the moment each event would be emitted, so
     * changing it also affects events already queued on the main looper.
     */
    public static boolean hasListener = false;

    public DallaDexModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    /**
     * React Native's NativeEventEmitter calls this when JavaScript subscribes; any event name
     * turns emission on.
     */
    @ReactMethod
    public void addListener(String eventName) {
        hasListener = true;
    }

    /**
     * Called when JavaScript removes subscriptions; the flag is cleared whatever the count, so one
     * removal stops every event.
     */
    @ReactMethod
    public void removeListeners(Integer count) {
        hasListener = false;
    }

    @Override
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }

    @Override
    public String getName() {
        return "DallaDex";
    }

    /**
     * isDebug goes through Boolean.parseBoolean, so only "true" in any letter case enables SDK
     * logging, and null or other text disables it. On failure the callback gets three strings
     * taken from the exception, posted to the main looper; on success it is invoked directly with
     * "success".
     */
    @ReactMethod
    public void initClient(String stsServer, String endPoint, String isDebug, final Callback callback) {
        boolean openDebug = false;
        try {
            openDebug = isDebug == null ? false : Boolean.parseBoolean(isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            OssService.getInstance().init(getReactApplicationContext(), endPoint, stsServer, openDebug);
        } catch (final Exception e) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.invoke(
                            e.getLocalizedMessage(),
                            e.getMessage(),
                            e.toString());
                }
            });
            // Returning here keeps the callback from also receiving "success", since a React
            // Native callback may be invoked only once.
            return;
        }
        callback.invoke("success");
    }

    @ReactMethod
    public void getConstrainedObjectURL(String expiredDuration, String bucket, String object, String style,
            Callback successCallback, final Callback errorCallback) {
        // Signing lifetime in seconds used when expiredDuration is null or not a number: "600"
        // gives 600, while "abc" logs the parse error and keeps 1800.
        long expired = 1800;
        if (expiredDuration != null) {
            try {
                expired = Long.parseLong(expiredDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OssService.getInstance().getConstrainedObjectURL(bucket, object, expired, style, successCallback,
                errorCallback);
    }

    @ReactMethod
    public void getPublicObjectURL(String bucket, String object, Callback successCallback,
            final Callback errorCallback) {
        // Runs on the calling thread; a null or empty URL is reported through errorCallback with
        // code "404".
        String url = OssService.getInstance().getPublicObjectURL(bucket, object);
        if (url != null && !url.isEmpty()) {
            successCallback.invoke(url);
        } else {
            errorCallback.invoke("404", "获取公开资源 URL 失败", null);
        }
    }

    /**
     * Argument order differs: OssService takes biz before object. taskCreateCallback receives the
     * new task id, and everything after that arrives as events.
     */
    @ReactMethod
    public void uploadSingleFile(String bucket, String object, String biz, String filePath, String callbackAddress,
            Callback taskCreateCallback, final Callback errorCallback) {
        OssService.getInstance().uploadSingleFile(bucket, biz, object, filePath, callbackAddress, taskCreateCallback,
                errorCallback, reactContext, hasListener);
    }

    /**
     * JavaScript passes object before bucket, while OssService takes bucket first and localDir
     * after fileName.
     */
    @ReactMethod
    public void downloadFile(String object, String bucket, String biz, String localDir, String fileName,
            Callback taskCreateCallback, Callback errorCallback) {
        OssService.getInstance().downloadFile(bucket, biz, object, fileName, localDir, taskCreateCallback, errorCallback,
                reactContext, hasListener);
    }

    @ReactMethod
    public void cancel(String taskId, Callback callback) {
        OssService.getInstance().cancelTask(taskId, callback, reactContext);
    }

    /**
     * Blocks the calling bridge thread on a network request; any client or service error is
     * reported as false.
     */
    @ReactMethod
    public void objectExists(String objectName, String bucket, Callback callback) {
        Boolean isExist = OssService.getInstance().objectExist(bucket, objectName);
        callback.invoke(isExist);
    }

}
