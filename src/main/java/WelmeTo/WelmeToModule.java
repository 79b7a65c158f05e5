/*
 * Lets JavaScript open a React Native bundle named by a URL, or pop back from one. jumpUrl first
 * throttles repeats of the exact URL and skips a URL matching the page already in front. It then
 * either fetches a debug bundle description over HTTP and downloads the bundle, or looks the
 * bundle up by the URL host in local stores. Either way it opens LHReactActivity.jumpToPage with
 * the query parameters, minus appKey, as props. The static loaders use the static reactContext set
 * by the constructor, and they block their calling thread on network, downloads or hot reload.
 */
package WelmeTo;

import WelsaTix.RNWelsaTix;
import WelsaTix.data.AnchoredConfigEntity;

import ZenveNex.LhHotReload;
import ZenveNex.data.BundleInfo;
import ZenveNex.data.MergedConfigEntity;

import WelmeTo.data.DebugBundleInfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.quariza.task.MainApplication;
import cn.quariza.task.pages.LHReactNative.LHReactActivity;
import cn.quariza.task.utils.ThrottleTask;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@ReactModule(name = WelmeToModule.NAME)
public class WelmeToModule extends ReactContextBaseJavaModule {
  public static final String NAME = "WelmeTo";
  /**
   * doPopPage delivers results with this code, and NavigatorEventManagerModule's listener reacts
   * only to it.
   */
  public static final int POP_REQUEST_CODE = 10013;
  private static final String TAG = NAME;
  private static ReactApplicationContext reactContext;
  private ThrottleTask throttleTask;
  /**
   * Set by addListener and cleared by removeListeners whatever count JS passes.
   */
  private boolean hasListener = false;
  /**
   * Maps each exact URL string to the time, in milliseconds, it was last let through; it gains one
   * entry per distinct URL.
   */
  private HashMap<String, Long> urlMap=new HashMap<>();

  public WelmeToModule(ReactApplicationContext reactContext) {
    super(reactContext);
    WelmeToModule.reactContext = reactContext;
  }

  @ReactMethod
  public void addListener(String eventName) {
    hasListener = true;
  }

  @ReactMethod
  public void removeListeners(Integer count) {
    this.hasListener = false;
  }

  @Override
  public Map<String, Object> getConstants() {
    return super.getConstants();
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * A URL passes if it was never seen or was last accepted at least 3000 ms ago. Only passing
   * calls store a new time. For example, an accept at t=1000 rejects the same URL at t=3500 (a gap
   * of 2500) and accepts it at t=4000.
   */
  public boolean requestWithRateLimit(String url) {
    long currentTime = System.currentTimeMillis();
    if ((!urlMap.containsKey(url)) || (currentTime  - urlMap.get(url) >= 3000)) {
      urlMap.put(url, currentTime);
      return true;
    } else {
      return false;
    }
  }

  @ReactMethod
  public void jumpUrl(String url, boolean isDebug, Callback successCallback, Callback errorCallback) {
    Log.d(TAG, "jumpUrl: " + url + isDebug);
    // Throttling runs before the same-page check, so a URL that is then found to match the current
    // page still records its time.
    if (!requestWithRateLimit(url)) {
      return;
    }
    // A true result from isSameUrl means the requested page is already in front, so no new page is
    // opened.
    Log.d(TAG, "do jumpUrl: " + url + isDebug);
    if (isSameUrl(url)) {
      return;
    }
    Uri uri = null;
    try {
      uri = Uri.parse(url);
    } catch (Exception e) {
    }
    if (uri == null) {
      return;
    }
    // The isDebug flag from JS chooses the HTTP/download path over the local bundle lookup.
    if (isDebug) {
      loadDebugJsBundle(uri);
    } else {
      loadOnlineJsBundle(uri);
    }
  }

  /**
   * Fetches the whole URL synchronously and expects JSON mapping to DebugBundleInfo, which
   * supplies bundleUrl, appKey and bundleName. The query parameters, minus appKey, become the page
   * props. Network, body or JSON failures are printed, and no page is opened.
   */
  public static void loadDebugJsBundle(Uri uri) {
    OkHttpClient okHttpClient = new OkHttpClient();
    Request request = new Request.Builder().url(uri.toString()).build();
    String query = uri.getEncodedQuery();
    Map<String,String> map=WelmeToHelper.parseQuery2Map(query);
    if(map!=null){
       map.remove("appKey");
    }
    try {
      Response response =  okHttpClient.newCall(request).execute();
      String string = response.body().string();
      DebugBundleInfo item = new Gson().fromJson(string, DebugBundleInfo.class);
      // rewrite the local dev server address so it is reachable from the Android emulator
      String downloadUrl = item.getBundleUrl().replace("127.0.0.1","10.0.2.2").replace("ios","android");
      // Blocks until the download completes or fails; null means no file is available.
      String bundlePath = download(downloadUrl);
      if (bundlePath == null) {
        return;
      }
      LHReactActivity.jumpToPage(reactContext, bundlePath, item.getAppKey(), map, item.getBundleName());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Downloads into files/js_bundle, with the library choosing the file name, then renames the file
   * to main.bundle. A one-count latch makes the call synchronous: completed and error each release
   * it. The result is the fixed main.bundle path, or null when the download fails or the
   * completion handler throws.
   */
  private static String download(String url) {
    CountDownLatch countDownLatch=new CountDownLatch(1);
    FileDownloader.setup(reactContext);
    // A one-element array lets the listener callback hand the path back to this method.
    String[] path = new String[1];
    BaseDownloadTask baseDownloadTask = FileDownloader.getImpl()
      .create(url)
      .setPath(reactContext.getFilesDir().getAbsolutePath()+"/js_bundle",true)
      .setListener(new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void started(BaseDownloadTask task) {
          super.started(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
          try {
            renameFile(task.getFilename());
            path[0] = reactContext.getFilesDir().getAbsolutePath()+"/js_bundle/main.bundle";
            // The latch is released on both the success path and the exception path, so the await
            // below is not left waiting when completion handling throws.
            countDownLatch.countDown();
          }catch (Exception exception){
            exception.printStackTrace();
            countDownLatch.countDown();
          }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
          Log.d(TAG,"error");
          countDownLatch.countDown();
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
      });
      baseDownloadTask.start();
      try {
          // Waits with no timeout. The wait ends only when completed or error runs, and an
          // interrupt leaves the path unset.
          countDownLatch.await();
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
    return path[0];
  }

  private static boolean renameFile(String oldFileName) {
    // The old name is the file name the download library reported, resolved inside the same
    // js_bundle directory.
    File bundleFile=new File(reactContext.getFilesDir().getAbsolutePath()+"/js_bundle/"+oldFileName);
    File newBundleFile=new File(reactContext.getFilesDir().getAbsolutePath()+"/js_bundle/main.bundle");
    return bundleFile.renameTo(newBundleFile);
  }



  public static void loadOnlineJsBundle(Uri uri) {
    if (uri == null) {
      return;
    }
    String query = uri.getEncodedQuery();
    String bundleName = uri.getHost();
    Map<String,String> map=WelmeToHelper.parseQuery2Map(query);
    if(map!=null){
      map.remove("appKey");
    }
    // check has anchor bundles
    File anchorBundleDir = new File(reactContext.getFilesDir(), RNWelsaTix.debug_anchored_bundle_dir);
    AnchoredConfigEntity anchoredConfigEntity = LhHotReload.readJsonFileToObject(new File(anchorBundleDir, RNWelsaTix.anchored_config_file).getAbsolutePath(), AnchoredConfigEntity.class);

    // An anchored bundle is used only when its file exists at <anchor
    // dir>/<anchored_bundles_dir>/<hash>. Otherwise the lookup falls through to the next source.
    if (anchoredConfigEntity != null) {
      WelsaTix.data.DebugBundleInfo debugBundleInfo=RNWelsaTix.getInstance().findAnchorBundleByName(anchoredConfigEntity.getBundles(), bundleName);
      if (debugBundleInfo!=null) {
          String hash=debugBundleInfo.getHash();
          String bundlePath=new File(anchorBundleDir, RNWelsaTix.anchored_bundles_dir).getAbsolutePath()+"/"+hash;
          if (new File(bundlePath).exists()) {
             LHReactActivity.jumpToPage(reactContext, bundlePath, debugBundleInfo.getAppKey(), map, bundleName);
             return;
          }
      }
    }

    // check has findBundle in target bundles dir
    LhHotReload lhHotReload=LhHotReload.getInstance();
    MergedConfigEntity mergedConfigEntity = lhHotReload.getLocalMergedConfigEntity(reactContext);

    BundleInfo bundleInfo = lhHotReload.findBundleByName(mergedConfigEntity.getTarget_bundles(), bundleName);
    if (bundleInfo != null) {
        String version=bundleInfo.getVersion();
        String targetBundleDirName=mergedConfigEntity.getTarget_bundle_dir_name();
        // A target bundle lives at files/<allFilesDir>/<target_bundle_dir_name>/<version> and is
        // used only if that path exists.
        String bundlePath=new File(reactContext.getFilesDir(),LhHotReload.allFilesDir).getPath()+"/"+targetBundleDirName+"/"+version;
        if(new File(bundlePath).exists()){
            LHReactActivity.jumpToPage(reactContext, bundlePath, bundleInfo.getAppKey(), map, bundleName);
            return;
        }
    }

    // check has findBundle in base bundles dir
    BundleInfo localBundleInfo = lhHotReload.findBundleByName(mergedConfigEntity.getBase_bundles(), bundleName);
    if(localBundleInfo!=null){
      // A base bundle is addressed as an asset URL, with the version as the asset name. No
      // existence check is made.
      String bundlePath="file:///android_asset/"+localBundleInfo.getVersion();
      LHReactActivity.jumpToPage(reactContext, bundlePath, localBundleInfo.getAppKey(), map, bundleName);
      return;
    }

    // not found bundle
    Log.d(TAG, "found no bundle: start download bundles ");
      // The reload runs on a new thread while this thread waits on the latch. It first clears all
      // hot-reload files and resets state, then records whether hotReload reported success.
      CountDownLatch countDownLatch=new CountDownLatch(1);
      boolean[] isSuccess={false};
      new Thread(()->{
          LhHotReload.getInstance().cleanAllHotReloadFiles();
          LhHotReload.getInstance().reset(reactContext);
          isSuccess[0]=LhHotReload.getInstance().hotReload();
          countDownLatch.countDown();
      }).start();
      try {
          countDownLatch.await();
      }catch (Exception e){
          e.printStackTrace();
      }
      // retried only when the reload brought the bundle, so a bundle that no config names ends here
      if(isSuccess[0]&&lhHotReload.findBundleByName(lhHotReload.getLocalMergedConfigEntity(reactContext).getTarget_bundles(), bundleName)!=null){
          loadOnlineJsBundle(uri);
      }
  }

  /**
   * Kills the app's own process at once; no activity is finished first.
   */
  @ReactMethod
  public void exitApp() {
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @ReactMethod
  public void pop(String sourceBundleName) {
    doPopPage(sourceBundleName);
  }

  /**
   * Finishes the current activity. If the activity then reported as current is an LHReactActivity,
   * the result is sent after 1000 ms on the main thread. At that point it goes to the React
   * instance manager of whichever LHReactActivity is current, with POP_REQUEST_CODE and RESULT_OK.
   * The manager passes it to activity-event listeners such as NavigatorEventManagerModule's. That
   * listener reads only sourceBundleName and sets its own eventName.
   */
  public static void doPopPage(String sourceBundleName) {
    Intent intent = new Intent();
    intent.putExtra("eventName", "event-pop");
    intent.putExtra("sourceBundleName", sourceBundleName);
    MainApplication.getCurrentActivity().finish();
    if ((MainApplication.getCurrentActivity() instanceof LHReactActivity)) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          LHReactActivity lhReactActivity=(LHReactActivity) MainApplication.getCurrentActivity();
          ReactInstanceManager currentReactInstanceManager= lhReactActivity.getReactActivityDelegate().getRnEnvLoader().getReactInstanceManager();
          currentReactInstanceManager.onActivityResult(lhReactActivity, POP_REQUEST_CODE, Activity.RESULT_OK, intent);
        }
      }, 1000);
    }
  }

  public boolean isSameUrl(String url){
    Uri uri = null;
    try {
      uri = Uri.parse(url);
    } catch (Exception e) {
    }
    if (uri == null) {
      return false;
    }
    String query = uri.getEncodedQuery();
    String bundleName = uri.getHost();
    Map<String,String> map=WelmeToHelper.parseQuery2Map(query);
    if(map!=null){
       map.remove("appKey");
    }
    Activity activity=MainApplication.getCurrentActivity();
    if(activity instanceof LHReactActivity){
       String curBundleName=((LHReactActivity)activity).getRnEnvInfo().getBundleName();
       if(!bundleName.equals(curBundleName)){
          return false;
       }else{
         // A URL with no query at all counts as the same page only when the current props are
         // empty.
         if(query==null&&((LHReactActivity)activity).getRnEnvInfo().getProps().isEmpty()){
            Log.d(TAG,"isSameUrl: true");
            return true;
         }
         if(map==null||map.size()!=((LHReactActivity)activity).getRnEnvInfo().getProps().size()){
            return false;
         }else{
            Bundle props=((LHReactActivity)activity).getRnEnvInfo().getProps();
            boolean same=true;
            for(Map.Entry<String,String> entry:map.entrySet()){
              // Objects.equals lets null values from keys without "=" be compared without an
              // exception. Every entry must match for the result to stay true.
              same=same&&Objects.equals(entry.getValue(),props.getString(entry.getKey()));
            }
            if(same){
              Log.d(TAG,"isSameUrl: true");
              return true;
            }
         }
       }
    }
    return false;
  }
}
