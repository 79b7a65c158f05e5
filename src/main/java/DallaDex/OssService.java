/*
 * Singleton that owns the OSS client and runs every object operation the React Native module
 * exposes. init builds the client with an STS credential provider and must run first; uploads and
 * downloads then start asynchronous SDK tasks keyed by random UUIDs in taskQueue, where cancelTask
 * can find them until they finish. Transfer states go out as taskStatusCallback device events,
 * posted to the main looper and emitted only while DallaDexModule.hasListener is true. Signed URLs
 * are produced on a new thread, while public URLs and existence checks run on the caller's thread.
 */
package DallaDex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssService {
    /**
     * Task id to SDK task; an entry is added once a transfer starts and removed when it succeeds,
     * fails or is canceled.
     */
    private final Map<String, OSSAsyncTask> taskQueue = new ConcurrentHashMap<>();

    /**
     * Set by init; the download success path passes it to Utils.saveToFile.
     */
    public Context context;
    /**
     * Null until init succeeds; every operation except cancelTask dereferences it.
     */
    public OSS ossClient;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static OssService singleton = null;

    /**
     * The unsynchronized check skips locking once the instance exists, and the second check inside
     * the lock stops two threads from each creating one.
     */
    public static OssService getInstance() {
        if (singleton == null) {
            synchronized (OssService.class) {
                if (singleton == null) {
                    singleton = new OssService();
                }
            }
        }
        return singleton;
    }

    private OssService() {
    }

    /**
     * Replaces any earlier client, so a second initClient with a new auth server or endpoint
     * switches all later operations. Exceptions are logged and rethrown as a plain Exception
     * carrying only the message, which initClient forwards to JavaScript.
     */
    public void init(Context context, String endPoint, String authServer, boolean enableDebug) throws Exception {
        try {
            OSSApiAuthCredentialsProvider credentialProvider = new OSSApiAuthCredentialsProvider(authServer);
            // Tokens come from authServer through the provider; timeouts, concurrency and retries
            // come from getOSSConf.
            this.ossClient = new OSSClient(context, endPoint, credentialProvider, getOSSConf());

            if (enableDebug) {
                OSSLog.enableLog();
            } else {
                OSSLog.disableLog();
            }
            // Stored last, so a construction failure leaves the previous context in place.
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Presigning needs credentials, which the provider fetches with a blocking HTTP request, so
     * the work runs on a new thread and both outcomes are posted back to the main looper.
     */
    public void getConstrainedObjectURL(final String bucket, final String object, final long expired,
            final String style, final Callback successCallback, final Callback errorCallback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The SDK's three-argument constructor signs for 3600 s whatever it is given.
                    GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucket, object, expired, HttpMethod.GET);
                    // A non-empty style is added as the x-oss-process query parameter, so the
                    // signed URL asks OSS to apply that processing.
                    if (style != null && !style.isEmpty()) {
                        Map<String, String> queryParam = new HashMap<>();
                        queryParam.put("x-oss-process", style);
                        request.setQueryParameter(queryParam);
                    }
                    final String url = ossClient.presignConstrainedObjectURL(request);
                    OSSLog.logDebug("signConstrainedURL", "get url: " + url);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            successCallback.invoke(url);
                        }
                    });
                } catch (Exception e) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure is reported with code "404" and a fixed message; the
                            // exception details go only to the stack trace.
                            errorCallback.invoke("404", "签名 URL 失败");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread; the module treats a null or empty result as failure.
     */
    public String getPublicObjectURL(final String bucket, final String object) {
        return ossClient.presignPublicObjectURL(bucket, object);
    }

    /**
     * Resolves filePath to a local file, starts an asynchronous put with CRC64 checking and an
     * optional server callback, and hands the task id to taskCreateCallback. Progress and outcome
     * then arrive only as events, so an upload failure after the task starts never reaches
     * errorCallback.
     */
    public void uploadSingleFile(final String bucket, final String biz, final String object, final String filePath,
            final String callbackAddress, final Callback taskCreateCallback, final Callback errorCallback,
            final ReactContext reactContext, final boolean hasListener) {
        final long upload_start = System.currentTimeMillis();
        OSSLog.logDebug("upload start");
        // An empty object key returns early with only a warning log, invoking neither callback;
        // object must not be null, since equals is called on it.
        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        // One-element array so the anonymous callbacks below can read the file chosen after the
        // fallback reassignment; a plain local captured by them would have to be effectively
        // final.
        final File[] file = {null};
        try {
            String localPath = Uri.parse(filePath).getPath();
            file[0] = new File(localPath);

            if (!file[0].exists()) {
                file[0] = new File(filePath);
                if (!file[0].exists()) {
                    Log.w("AsyncPutImage", "FileNotExist");
                    Log.w("LocalFile", filePath);
                    return;
                }
            }
        } catch (Exception ex) {
            // Unlike the failure at task start below, this error callback is invoked directly
            // rather than posted.
            errorCallback.invoke("自定义error——code0", "上传文件异常", null);
            return;
        }

        final String taskId = genTaskId();

        OSSLog.logDebug("create PutObjectRequest");
        // Uploads from the resolved path, which differs from filePath when a URI prefix was
        // stripped.
        PutObjectRequest put = new PutObjectRequest(bucket, object, file[0].getPath());
        // Asks the SDK to verify the transfer with a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // With a callback address, OSS posts to it after storing the object; the ${x:...}
        // placeholders in the body template are filled from the callback vars set next.
        if (callbackAddress != null) {
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", callbackAddress);
                    put("callbackBody", "bucket=${bucket}&object=${object}&mime_type=${x:mime_type}&size=${x:size}&biz=${x:biz}&");
                }
            });
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    // Computed once when the put is built: the MIME type is guessed from the file
                    // path and object key, and size is the file length in bytes at that moment.
                    String mimeType = OSSUtils.determineContentType(null, file[0].getPath(), object);
                    long size = file[0].length();
                    put("x:mime_type", mimeType);
                    put("x:size", String.valueOf(size));
                    put("x:biz", biz);
                }
            });
        }

        Handler handler = new Handler(Looper.getMainLooper());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);

                // Whole-number percentage; the product is computed in long, e.g. 512 of 2048 bytes
                // gives 100 * 512 / 2048 = 25.
                int progress = (int) (100 * currentSize / totalSize);

                // A fresh map per event, since a WritableMap is consumed when emitted.
                final WritableMap statusEvent = Arguments.createMap();
                statusEvent.putString("task_id", taskId);
                statusEvent.putInt("status", TaskStatus.running);
                statusEvent.putString("bucket", bucket);
                statusEvent.putString("biz", biz);
                statusEvent.putString("object", object);
                statusEvent.putString("mime_type", OSSUtils.determineContentType(null, file[0].getPath(), object));
                statusEvent.putString("file_path", file[0].getPath());
                statusEvent.putInt("progress", progress);
                statusEvent.putInt("current_size", (int) currentSize);
                statusEvent.putInt("total_size", (int) totalSize);

                // The flag is checked when the posted runnable runs, not when progress arrives.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DallaDexModule.hasListener) {
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("taskStatusCallback", statusEvent);
                        }
                    }
                });
            }
        });

        OSSLog.logDebug(" asyncPutObject ");
        try {
            OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    OSSLog.logDebug("upload cost: " + (System.currentTimeMillis() - upload_start) / 1000.0f);
                    OSSLog.logDebug("upload callback: " + result.getServerCallbackReturnBody());

                    final WritableMap statusEvent = Arguments.createMap();
                    statusEvent.putString("task_id", taskId);
                    statusEvent.putInt("status", TaskStatus.complete);
                    statusEvent.putString("bucket", bucket);
                    statusEvent.putString("biz", biz);
                    statusEvent.putString("object", object);
                    // The complete event carries the caller's original filePath, whereas the other
                    // upload events carry the resolved path.
                    statusEvent.putString("file_path", filePath);

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DallaDexModule.hasListener) {
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("taskStatusCallback", statusEvent);
                            }
                        }
                    });

                    taskQueue.remove(taskId);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // When both exceptions are present the service exception's text wins, since it
                    // is assigned last; with neither, the error string stays empty.
                    String log = "";
                    if (clientException != null) {
                        clientException.printStackTrace();
                        log = clientException.toString();
                    }
                    if (serviceException != null) {
                        log = serviceException.toString();
                    }

                    OSSLog.logDebug(log);

                    final WritableMap statusEvent = Arguments.createMap();
                    statusEvent.putString("task_id", taskId);
                    statusEvent.putInt("status", TaskStatus.failed);
                    statusEvent.putString("bucket", bucket);
                    statusEvent.putString("biz", biz);
                    statusEvent.putString("object", object);
                    statusEvent.putString("file_path", file[0].getPath());
                    statusEvent.putString("error", log);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DallaDexModule.hasListener) {
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("taskStatusCallback", statusEvent);
                            }
                        }
                    });

                    taskQueue.remove(taskId);
                }
            });

            // Registered only after asyncPutObject returns, so cancelTask can find the task from
            // then on.
            taskQueue.put(taskId, task);

            final WritableMap statusEvent = Arguments.createMap();
            statusEvent.putString("task_id", taskId);
            statusEvent.putInt("status", TaskStatus.enqueued);
            statusEvent.putString("bucket", bucket);
            statusEvent.putString("biz", biz);
            statusEvent.putString("object", object);
            statusEvent.putString("file_path", file[0].getPath());
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    if (DallaDexModule.hasListener) {
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("taskStatusCallback", statusEvent);
                    }
                }
            });

            // Invoked on the calling thread with the UUID, which JavaScript uses to match events
            // and to cancel.
            taskCreateCallback.invoke(taskId);
        } catch (Exception e) {
            // Covers failures while starting the task; a fixed code and message are posted to
            // errorCallback.
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    errorCallback.invoke("自定义error——code0", "上传文件异常", null);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Mirrors uploadSingleFile for GET: starts an asynchronous download with CRC64 checking,
     * writes the body to save_dir on success, and reports progress and outcome only as events. A
     * null or empty object key returns early with a warning log and no callback.
     */
    public void downloadFile(final String bucket, final String biz, final String object, final String fileName,
            final String save_dir, final Callback taskCreateCallback, final Callback errorCallback, final ReactContext reactContext,
            final boolean hasListener) {
        final long get_start = System.currentTimeMillis();
        OSSLog.logDebug("get start");
        if (object == null || object.equals("")) {
            Log.w("AsyncGetImage", "ObjectNull");
            return;
        }

        final String taskId = genTaskId();

        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(bucket, object);
        get.setCRC64(OSSRequest.CRC64Config.YES);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // Same whole-number percentage as uploads; download progress events send mime_type
                // and file_path as empty strings.
                int progress = (int) (100 * currentSize / totalSize);

                final WritableMap statusEvent = Arguments.createMap();
                statusEvent.putString("task_id", taskId);
                statusEvent.putInt("status", TaskStatus.running);
                statusEvent.putString("bucket", bucket);
                statusEvent.putString("biz", biz);
                statusEvent.putString("object", object);
                statusEvent.putString("mime_type", "");
                statusEvent.putInt("progress", progress);
                statusEvent.putInt("current_size", (int) currentSize);
                statusEvent.putInt("total_size", (int) totalSize);
                statusEvent.putString("file_path", "");

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DallaDexModule.hasListener) {
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("taskStatusCallback", statusEvent);
                        }
                    }
                });
            }
        });

        OSSLog.logDebug("asyncGetObject");
        try {
            OSSAsyncTask task = ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    // The stream is consumed inside the success callback, so the file is written
                    // before the complete event is posted.
                    InputStream input = result.getObjectContent();

                    // A null or empty fileName falls back to a name derived from the object key by
                    // Utils.getFileNameFromObject.
                    String downloadName = fileName;
                    if (downloadName == null || downloadName.isEmpty()) {
                        downloadName = Utils.getFileNameFromObject(object);
                    }

                    // Uses the Context stored by init.
                    Utils.saveToFile(context, input, downloadName, save_dir);

                    OSSLog.logDebug("get cost: " + (System.currentTimeMillis() - get_start) / 1000.0f);

                    // Unlike the upload's, the download complete event carries no file_path.
                    final WritableMap statusEvent = Arguments.createMap();
                    statusEvent.putString("task_id", taskId);
                    statusEvent.putInt("status", TaskStatus.complete);
                    statusEvent.putString("bucket", bucket);
                    statusEvent.putString("biz", biz);
                    statusEvent.putString("object", object);

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DallaDexModule.hasListener) {
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("taskStatusCallback", statusEvent);
                            }
                        }
                    });

                    taskQueue.remove(taskId);
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Same precedence as the upload: service exception text overrides client
                    // exception text.
                    String log = "";
                    if (clientException != null) {
                        clientException.printStackTrace();
                        log = clientException.toString();
                    }
                    if (serviceException != null) {
                        log = serviceException.toString();
                    }

                    OSSLog.logDebug(log);

                    final WritableMap statusEvent = Arguments.createMap();
                    statusEvent.putString("task_id", taskId);
                    statusEvent.putInt("status", TaskStatus.failed);
                    statusEvent.putString("bucket", bucket);
                    statusEvent.putString("biz", biz);
                    statusEvent.putString("object", object);
                    statusEvent.putString("error", log);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DallaDexModule.hasListener) {
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("taskStatusCallback", statusEvent);
                            }
                        }
                    });

                    taskQueue.remove(taskId);
                }
            });

            // As with uploads, the task becomes cancellable only from here.
            taskQueue.put(taskId, task);

            final WritableMap statusEvent = Arguments.createMap();
            statusEvent.putString("task_id", taskId);
            statusEvent.putInt("status", TaskStatus.enqueued);
            statusEvent.putString("bucket", bucket);
            statusEvent.putString("biz", biz);
            statusEvent.putString("object", object);
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    if (DallaDexModule.hasListener) {
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("taskStatusCallback", statusEvent);
                    }
                }
            });

            taskCreateCallback.invoke(taskId);
        } catch (Exception e) {
            // Covers failures while starting the download; a fixed code and message are posted to
            // errorCallback.
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    errorCallback.invoke("自定义error——code0", "下载文件异常", null);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Shared by every client init builds: 15-second connect and socket timeouts, at most 5
     * concurrent requests and 2 retries after a failed request.
     */
    private ClientConfiguration getOSSConf() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        return conf;
    }

    /**
     * Random UUID string, so ids from separate calls do not collide in taskQueue in practice.
     */
    private String genTaskId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The callback gets true when a still-running task was canceled and false when it had already
     * finished or been canceled; either way the entry is dropped and a canceled event is emitted.
     * Unknown ids, including ones already removed on completion, get "404" with a message.
     */
    public void cancelTask(String taskId, Callback callback, ReactContext reactContext) {
        OSSAsyncTask task = taskQueue.get(taskId);

        if (task != null) {
            if (!task.isCanceled() && !task.isCompleted()) {
                task.cancel();
                callback.invoke(true);
            } else {
                callback.invoke(false);
            }
            taskQueue.remove(taskId);

            // This event carries only task_id and status and is emitted without checking
            // DallaDexModule.hasListener.
            final WritableMap statusEvent = Arguments.createMap();
            statusEvent.putString("task_id", taskId);
            statusEvent.putInt("status", TaskStatus.canceled);
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("taskStatusCallback", statusEvent);
                }
            });
        } else {
            callback.invoke("404", "任务不存在", null);
        }
    }

    /**
     * Client and service errors are logged and reported as false, so false does not prove the
     * object is absent.
     */
    public boolean objectExist(String bucket, String object) {
        try {
            return ossClient.doesObjectExist(bucket, object);
        } catch (ClientException clientException) {
            clientException.printStackTrace();
        } catch (ServiceException serviceException) {
            Log.e("RawMessage", serviceException.getRawMessage());
        }

        return false;
    }

}
