/*
 * Exposes the debug and hot-reload tooling to JavaScript as a React Native native module named
 * RNWelsaTixModule. Its bridge methods open local or online bundles, trigger a manual hot reload,
 * switch and report the hot-reload environment, and show a floating debug panel. Others wrap the
 * RNWelsaTix singleton to list modules and versions and to anchor or unanchor bundles. Results go
 * back through the JavaScript callbacks, mostly as maps or arrays, and work that touches the UI,
 * such as toasts and the panel, is posted to the main looper. The React context sits in a static
 * field set by the constructor and shared by every method.
 */
package WelsaTix;

import WelsaTix.data.DebugBundleInfo;

import ZenveNex.LhHotReload;

import WelmeTo.WelmeToModule;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.quariza.task.MainApplication;
import cn.quariza.task.pages.LHReactNative.LHReactActivity;
import cn.quariza.task.pages.SplashActivity;
import cn.quariza.task.utils.SharedPreferencesUtil;
import cn.quariza.task.utils.Utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

@ReactModule(name = RNWelsaTixModule.NAME)
public class RNWelsaTixModule extends ReactContextBaseJavaModule {
    public static final String NAME = "RNWelsaTixModule";
    private static final String TAG = "RNWelsaTixModule";
    /**
     * Static, so every instance and every posted Runnable share the context of the most recently
     * constructed module.
     */
    private static ReactApplicationContext reactContext;
    public RNWelsaTixModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Parses param as a URI and hands it to WelmeToModule for loading; a parse failure returns
     * silently, and neither callback is ever invoked.
     */
    @ReactMethod
    public void openLocalBundle(final String param, Callback onSuccess, Callback onFailure) {
        Uri uri = null;
        try {
            uri = Uri.parse(param);
        } catch (Exception e) {

        }
        if (uri == null) return;
        WelmeToModule.loadDebugJsBundle(uri);
    }

    /**
     * Same flow as openLocalBundle, but the URI goes to the online loader.
     */
    @ReactMethod
    public void openOnlineBundle(final String param, Callback onSuccess, Callback onFailure) {
        Uri uri = null;
        try {
            uri = Uri.parse(param);
        } catch (Exception e) {

        }
        if (uri == null) return;
        WelmeToModule.loadOnlineJsBundle(uri);
    }

    /**
     * Runs the hot reload on a new thread, initializing the SDK with this context first, then
     * posts a toast for the outcome to the main looper. Codes are -1 for failure, 0 for nothing to
     * update and 1 for success; any other code shows nothing, and the callbacks are not used.
     */
    @ReactMethod
    public void manualHotReload(final String param, Callback onSuccess, Callback onFailure) {
        new Thread(()->{
            LhHotReload hotreloadInstance = LhHotReload.getInstance();
            hotreloadInstance.initSdk(reactContext);
            int result = hotreloadInstance._hotReload();
            // 主线程
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // -1 失败, 0 无需更新, 1 成功
                    switch (result){
                        case -1:
                            Toast.makeText(reactContext,"热更新失败",Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            Toast.makeText(reactContext,"无需热更新",Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(reactContext,"热更新成功",Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }).start();
    }
    /**
     * Finishes whatever activity is currently on top of the React context.
     */
    @ReactMethod
    public void popCurrentBundle() {
        this.reactContext.getCurrentActivity().finish();
    }

    /**
     * Reads the bundle name from the activity below the current one, which the cast requires to be
     * an LHReactActivity. On success onSuccess gets a map with bundleName; when there is no such
     * activity, onFailure gets a placeholder name instead.
     */
    @ReactMethod
    public void getCurrentBundleInfo(final String param, Callback onSuccess, Callback onFailure) {
        //获取不到返回unknow
        LHReactActivity lhReactActivity = (LHReactActivity) MainApplication.getSecondToLastActivity();
        if(lhReactActivity != null){
            String bundleName = lhReactActivity.getRnEnvInfo().getBundleName();
            WritableMap map = Arguments.createMap();
            map.putString("bundleName",bundleName);
            onSuccess.invoke(map);
        }else {
            WritableMap map = Arguments.createMap();
            map.putString("bundleName","unkonwn");
            onFailure.invoke(map);
        }

    }

    /**
     * Accepts only the production or test environment constants; anything else is ignored with no
     * toast and no callback. The environment is set before initSdk so the SDK starts with it, and
     * it is saved under KEY_CURRENT_HOT_RELOAD_ENV in shared preferences.
     */
    @ReactMethod
    public void setHotReloadBundleEnv(final String param, Callback onSuccess, Callback onFailure) {
        //设置热更新 远端 测试、远端 正式
        if(param.equals(LhHotReload.HOTRELOAD_ENV_PROD) ||param.equals(LhHotReload.HOTRELOAD_ENV_TEST)){
            LhHotReload.getInstance().setBundleEnv(param);
            LhHotReload.getInstance().initSdk(reactContext);
            SharedPreferencesUtil.getInstance(reactContext).putString(SharedPreferencesUtil.KEY_CURRENT_HOT_RELOAD_ENV,param);
            Toast.makeText(reactContext,"已切换环境至" + param,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the environment string as it is, not wrapped in a map.
     */
    @ReactMethod
    public void getHotReloadBundleEnv(final String param, Callback onSuccess, Callback onFailure) {
        onSuccess.invoke(LhHotReload.getInstance().getBundleEnv());
    }

    /**
     * Always reports RELEASE; param and onFailure are unused.
     */
    @ReactMethod
    public void getAppEnv(final String param, Callback onSuccess, Callback onFailure) {
        //获取当前的环境 目前只有release版
        WritableMap map = Arguments.createMap();
        map.putString("env", "RELEASE");
        onSuccess.invoke(map);
    }

    /**
     * false does nothing; true posts to the main looper because the toast and the floating window
     * need the UI thread, and the window is attached to the current activity.
     */
    @ReactMethod
    public void enableDebug(boolean enable) {
        if(enable){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(reactContext,"开启调试面板",Toast.LENGTH_SHORT).show();
                    SplashActivity.showFloatingWindow(MainApplication.getCurrentActivity());
                }
            });
        }
    }

    /**
     * A synchronous network call on the calling thread. It is also the step that sets the base URL
     * anchorBundle later builds download URLs from, so JavaScript should call it before anchoring.
     */
    @ReactMethod
    public void getBusinessModulesNames(Callback callback) {
        List<String> moduleList = RNWelsaTix.getInstance().getAllBusinessModulesNames();
        WritableArray array = Arguments.createArray();
        for (String module : moduleList) {
            array.pushString(module);
        }
        callback.invoke(array);

    }


    /**
     * Converts each version of the module into a map of its string fields, with limitInterval
     * nested as a map holding min_version and max_version.
     */
    @ReactMethod
    public void getBundlesByName(String moduleName, Callback callback) {
        List<DebugBundleInfo> bundles = RNWelsaTix.getInstance().getSpecBundlesByName(moduleName);
        WritableArray array = Arguments.createArray();
        for (DebugBundleInfo bundleInfo : bundles) {
            WritableMap pushModuleInfo = Arguments.createMap();
            pushModuleInfo.putString("apiType", bundleInfo.getApiType());
            pushModuleInfo.putString("bundleName", bundleInfo.getBundleName());
            pushModuleInfo.putString("version", bundleInfo.getVersion());
            pushModuleInfo.putString("lastModify", bundleInfo.getLastModify());
            pushModuleInfo.putString("url", bundleInfo.getUrl());
            pushModuleInfo.putString("appKey", bundleInfo.getAppKey());
            pushModuleInfo.putString("author", bundleInfo.getAuthor());
            pushModuleInfo.putString("apiType", bundleInfo.getApiType());
            pushModuleInfo.putString("branchInfo", bundleInfo.getBranchInfo());
            pushModuleInfo.putString("hash", bundleInfo.getHash());
            pushModuleInfo.putString("env", bundleInfo.getEnv());
            WritableMap sub = Arguments.createMap();
            sub.putString("min_version", bundleInfo.getLimitInterval().getMin_version());
            sub.putString("max_version", bundleInfo.getLimitInterval().getMax_version());
            pushModuleInfo.putMap("limitInterval", sub);
            array.pushMap(pushModuleInfo);
        }
        callback.invoke(array);

    }


    /**
     * Rebuilds a DebugBundleInfo from the JavaScript map by way of JSON, then anchors it under
     * bundleName with a blocking download. The callback gets one map with a msg key; the failure
     * message is sent when conversion or anchoring throws.
     */
    @ReactMethod
    public void anchorBundle(ReadableMap debugBundleInfo, String bundleName,Callback callback) {
        WritableMap writableMap = Arguments.createMap();
        try {
            JSONObject jsonObject = Utils.convertMapToJson(debugBundleInfo);
            Gson gson = new Gson();
            DebugBundleInfo specDebugBundleInfo = gson.fromJson(String.valueOf(jsonObject), DebugBundleInfo.class);
            RNWelsaTix.getInstance().anchorBundle(reactContext,specDebugBundleInfo,bundleName);
            //返回锚点成功
            writableMap.putString("msg", "锚定成功");
            callback.invoke(writableMap);
        } catch (Exception e) {
            //返回锚定失败
            writableMap.putString("msg", "锚定失败");
            callback.invoke(writableMap);
        }

    }


    /**
     * Lists the anchored entries from the local config in the same map shape getBundlesByName
     * uses, so JavaScript can render both lists alike.
     */
    @ReactMethod
    public void getAllAnchoredBundles(Callback callback) {
        List<DebugBundleInfo> anchoredBundles = RNWelsaTix.getInstance().getRunningBundles(reactContext);
        WritableArray array = Arguments.createArray();
        for (DebugBundleInfo bundleInfo : anchoredBundles){
            WritableMap pushModuleInfo = Arguments.createMap();
            pushModuleInfo.putString("apiType", bundleInfo.getApiType());
            pushModuleInfo.putString("bundleName", bundleInfo.getBundleName());
            pushModuleInfo.putString("version", bundleInfo.getVersion());
            pushModuleInfo.putString("lastModify", bundleInfo.getLastModify());
            pushModuleInfo.putString("url", bundleInfo.getUrl());
            pushModuleInfo.putString("appKey", bundleInfo.getAppKey());
            pushModuleInfo.putString("author", bundleInfo.getAuthor());
            pushModuleInfo.putString("apiType", bundleInfo.getApiType());
            pushModuleInfo.putString("branchInfo", bundleInfo.getBranchInfo());
            pushModuleInfo.putString("hash", bundleInfo.getHash());
            pushModuleInfo.putString("env", bundleInfo.getEnv());
            WritableMap sub = Arguments.createMap();
            sub.putString("min_version", bundleInfo.getLimitInterval().getMin_version());
            sub.putString("max_version", bundleInfo.getLimitInterval().getMax_version());
            pushModuleInfo.putMap("limitInterval", sub);
            array.pushMap(pushModuleInfo);
        }
        callback.invoke(array);
    }

    /**
     * Maps the boolean from RNWelsaTix.unanchorBundle to a success or failure message; both go
     * through the single callback.
     */
    @ReactMethod
    public void unanchorBundle(String bundleName,Callback callback) {
        boolean result = RNWelsaTix.getInstance().unanchorBundle(reactContext,bundleName);
        WritableMap map = Arguments.createMap();
        if(result){
            map.putString("msg", "解除锚定成功");
            callback.invoke(map);
        }else{
            map.putString("msg", "解除锚定失败");
            callback.invoke(map);
        }
    }




}
