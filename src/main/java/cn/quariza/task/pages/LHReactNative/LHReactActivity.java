/*
 * Hosts one React Native screen whose bundle path, module name, bundle name and props arrive as
 * intent extras, written by jumpToPage and read back by parseIntentParams. onCreate turns those
 * extras into an RnEnvInfo and hands it to an LHReactActivityDelegate, which picks or builds the
 * RN environment and shows its root view. Nearly every later lifecycle, key, back, permission,
 * configuration and focus callback is forwarded to that delegate. The activity also stays on the
 * application's activity stack from onCreate to onDestroy, points two static React context fields
 * at the current context on each resume, and builds a separate "lrn_seller_message" environment if
 * none exists yet. Successful file picks with request code 13003 are rewritten before React Native
 * sees them.
 */
package cn.quariza.task.pages.LHReactNative;

import DallaDex.DallaDexModule;

import ZenveNex.LhHotReload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;

import cn.quariza.task.MainApplication;
import cn.quariza.task.R;
import cn.quariza.task.ssl.LhX509TrustManager;
import cn.quariza.task.utils.Utils;

import com.ReactNativeBlobUtil.ReactNativeBlobUtilUtils;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.henninghall.date_picker.DatePickerPackage;
import com.jiguang.jpush.JPushParser;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LHReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Created in onCreate; every forwarded callback below dereferences it, so none of them may run
     * before onCreate.
     */
    private LHReactActivityDelegate mReactActivityDelegate;

    /**
     * Parsed once from the launch intent; getRNEnvLoader uses its bundle name as the lookup key.
     */
    private RnEnvInfo mRnEnvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate's onCreate below still receives savedInstanceState but does not read it.
        super.onCreate(null); //不恢复系统保存的状态

        // Shown only briefly: the delegate's loadApp calls setContentView again with the React
        // root view.
        setContentView(R.layout.rn_page_layout);
        // Removed again in onDestroy, so the stack holds this activity only while it is alive.
        MainApplication.getActivityStack().push(this);

        // Must run before the delegate is built, because the delegate reads the module name, props
        // and bundle name from this object.
        mRnEnvInfo = parseIntentParams();

        mReactActivityDelegate = new LHReactActivityDelegate(this, mRnEnvInfo);
        mReactActivityDelegate.onCreate(savedInstanceState);
        // Builds the message environment only when RnEnvManager has none under
        // "lrn_seller_message", so later launches reuse the first one.
        initImRnEnvIfNecessary();

        //处理极光推送的通知点击
        JPushParser.handleOpenClick(this, getIntent());
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactActivityDelegate.onResume();
        // Both static fields are overwritten on every resume, so the date picker and
        // DallaDexModule follow the screen most recently brought to the front;
        // getCurrentReactContext can be null before the context is initialized, and then so are
        // these fields.
        DatePickerPackage.context = (ReactApplicationContext) mReactActivityDelegate.getRnEnvLoader().getReactInstanceManager().getCurrentReactContext();
        DallaDexModule.reactContext = (ReactApplicationContext) mReactActivityDelegate.getRnEnvLoader().getReactInstanceManager().getCurrentReactContext();
        // 提供了自定义RNBlob ssl验证
        if (ReactNativeBlobUtilUtils.sharedTrustManager == null) {
            // Set only on the first resume of any instance, and kept for later instances because
            // the field is static.
            ReactNativeBlobUtilUtils.sharedTrustManager = new LhX509TrustManager();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactActivityDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getActivityStack().remove(this);
        mReactActivityDelegate.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate gets the first chance, and the default handling runs only when it returns
        // false; the same pattern is used for onKeyUp and onKeyLongPress.
        return mReactActivityDelegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mReactActivityDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mReactActivityDelegate.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The delegate returns false only when its environment has no instance manager, so
        // super.onNewIntent runs only in that case.
        if (!mReactActivityDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }

        // 处理新intent中的极光推送通知点击
        JPushParser.handleOpenClick(this, intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results go straight to the delegate for every request code, so React Native
        // settles the request.
        if (resultCode != Activity.RESULT_OK) {
            mReactActivityDelegate.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        // 13003 is the file selection request. Its uri is made readable for React Native here
        // before the result is handed on.
        if (requestCode == 13003) {
            // When a successful pick has no data uri, nothing is forwarded, so React Native gets
            // no result for this request.
            if (intent.getData() != null) {
                String path = Utils.getPath(LHReactActivity.this, intent.getData());

                Uri pick_file_uri = Uri.parse(path);
                if ((pick_file_uri.getHost() != null) && !pick_file_uri.getHost().isEmpty()) {
                    //如果不是点击正常文件选择， rn端带过来的uri就会是Uri类型，如content://...., 正常的文件选择path是以/开头
                    intent.setData(pick_file_uri);
                    mReactActivityDelegate.onActivityResult(requestCode, resultCode, intent);
                } else {
                    // 如果是点击file目录下的图片，rn端返回的路径是"/"开头的就会变成这种：file:////storage/emulated/0/cacheDir/carTest/f7bdf98b-8b03-46e5-afb8-295f5672f879.pdf
                    // 格式有问题，导致rn端文件处理有问题。直接将该文件转存到自定义的路径下
                    String extensionName = MimeTypeMap.getFileExtensionFromUrl(pick_file_uri.toString());
                    // The extension comes from the path, for example "pdf" for /storage/x.pdf; the
                    // mime type found for it decides the type of the new file created below.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
                    File file = Utils.createFile(LHReactActivity.this, Utils.getFileTypeFromMime(mimeType));
                    //拷贝文件
                    File source = new File(path);
                    // The copy runs on a worker thread so file IO stays off the main thread, and
                    // the result is posted back to the main looper when the copy is done.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.copyFile(source, file);
                            Uri fileUri = Uri.parse("file://" + file.getPath());
                            intent.setData(fileUri);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // This branch hands the result straight to the React context
                                    // looked up by bundle name instead of going through the
                                    // delegate, and it drops the result if that context is null
                                    // when the post runs.
                                    if (getRNEnvLoader().getReactInstanceManager().getCurrentReactContext() != null)
                                        getRNEnvLoader().getReactInstanceManager().getCurrentReactContext().onActivityResult(LHReactActivity.this, requestCode, resultCode, intent);
                                }
                            });
                        }
                    }).start();
                }
            }
        } else {
            // Successful results for every other request code reach the delegate unchanged.
            mReactActivityDelegate.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The delegate returns true whenever it has an instance manager, so React Native decides;
        // it calls invokeDefaultOnBackPressed when JavaScript does not consume the press.
        if (!mReactActivityDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Goes straight to super, because routing through onBackPressed would hand the press to
        // React Native again.
        super.onBackPressed();
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The delegate keeps the listener and asks the platform; the answer comes back through
        // onRequestPermissionsResult.
        mReactActivityDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The delegate only stores a callback here; the listener actually runs on the next
        // onResume.
        mReactActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mReactActivityDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mReactActivityDelegate.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reads the four extras written by jumpToPage. A missing or empty bundle path falls back to
     * the hot-reload bundle file for "lrn_seller_home", and a null module name falls back to
     * "App"; bundleName may stay null.
     */
    private RnEnvInfo parseIntentParams() {
        Bundle extras = getIntent().getExtras();
        String moduleName = null;
        String jsBundlePath = null;
        String bundleName = null;
        HashMap props = null;
        if (extras != null) {
            moduleName = extras.getString("moduleName");
            jsBundlePath = extras.getString("jsBundleUrl");
            bundleName = extras.getString("bundleName");
            // The raw HashMap cast throws ClassCastException if the "props" extra is some other
            // Serializable type.
            props = (HashMap) getIntent().getSerializableExtra("props");
        }

        //兼容以前的rn入口，默认是lrn_seller_home
        if (jsBundlePath == null || jsBundlePath.isEmpty()) {
            // initSdk runs only when the SDK has no context yet, so the path lookup below has one
            // to work with.
            if (LhHotReload.getInstance().getContext() == null) {
                LhHotReload.getInstance().initSdk(getApplicationContext());
            }
            jsBundlePath = LhHotReload.getInstance().getBundleFilePathByName("lrn_seller_home", getApplicationContext());
        }

        // Only null is replaced: an empty module name is passed on as it is.
        if (moduleName == null) {
            moduleName = "App";
        }
        Bundle bundle = Utils.convertMap2Bundle(props);

        RnEnvInfo env = new RnEnvInfo();
        env.setBundleName(bundleName);
        env.setJsBundlePath(jsBundlePath);
        env.setModuleName(moduleName);
        env.setProps(bundle);
        return env;
    }

    public RnEnvInfo getRnEnvInfo() {
        return mRnEnvInfo;
    }

    public RnEnvLoader getRNEnvLoader() {
        // Looked up anew on each call from RnEnvManager, whereas the delegate's getRnEnvLoader
        // returns the loader it chose in onCreate.
        return RnEnvManager.getInstance().getRnEnv(mRnEnvInfo.getBundleName());
    }

    public LHReactActivityDelegate getReactActivityDelegate() {
        return mReactActivityDelegate;
    }

    /**
     * Writes the extras under the same keys that parseIntentParams reads. props must be
     * Serializable at runtime or the cast below throws, and it must be a HashMap for
     * parseIntentParams to read it back. FLAG_ACTIVITY_NEW_TASK is needed because the intent may
     * be started from a non-activity context.
     */
    public static void jumpToPage(Context context, String jsBundleUrl, String moduleName, Map props, String bundleName) {
        Intent intent = new Intent(context.getApplicationContext(), LHReactActivity.class);
        intent.putExtra("jsBundleUrl", jsBundleUrl);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("props", (Serializable) props);
        intent.putExtra("bundleName", bundleName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both branches start the same intent; the ReactContext case only calls the method through
        // the ReactContext type.
        if (context instanceof ReactContext) {
            ReactContext currentReactContext = (ReactContext) context;
            currentReactContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Builds a shared environment for "lrn_seller_message" without showing it. The info has no
     * bundle name, and its key is passed as the last argument instead. Its null props come back as
     * an empty Bundle from RnEnvInfo.getProps, and every listener method is empty, so nothing
     * waits for the load to finish.
     */
    public void initImRnEnvIfNecessary() {
        if (RnEnvManager.getInstance().getRnEnv("lrn_seller_message") != null) {
            return;
        }
        if (getApplicationContext() == null) {
            return;
        }
        RnEnvInfo rnEnvInfo = new RnEnvInfo();
        rnEnvInfo.setModuleName("App");
        rnEnvInfo.setProps(null);
        rnEnvInfo.setJsBundlePath(LhHotReload.getInstance().getBundleFilePathByName("lrn_seller_message", getApplicationContext()));
        RnEnvManager.getInstance().buildRnEnv(getApplication(), this, rnEnvInfo, new RnEnvLoader.LoaderListener() {
            @Override
            public void onReactContextInitialized(ReactContext reactContext) {
            }

            @Override
            public void onCreatedReactInstanceManager(ReactInstanceManager reactInstanceManager) {
            }

            @Override
            public void onCreatedReactRootView(ReactRootView rootView) {
            }
        }, "lrn_seller_message");
    }

}
