/*
 * Turns a page-pop activity result into a JavaScript event. The constructor registers an
 * activity-event listener on the React context. When a result arrives with RESULT_OK,
 * WelmeToModule.POP_REQUEST_CODE and extras, the listener builds a map with eventName "page-pop"
 * and the sender's sourceBundleName. It emits that map as "onPagePop" through the React context of
 * the LHReactActivity now in front. WelmeToModule.doPopPage produces that result, so a pop reaches
 * the JS of the page shown after it.
 */
package WelmeTo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.quariza.task.MainApplication;
import cn.quariza.task.pages.LHReactNative.LHReactActivity;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

@ReactModule(name = NavigatorEventManagerModule.NAME)
public class NavigatorEventManagerModule extends ReactContextBaseJavaModule {
  public static final String NAME = "WelmeToEventManager";
  /**
   * Static and set by the constructor, so each new instance of the module replaces the value held
   * by earlier ones.
   */
  public static ReactApplicationContext reactContext;

  public NavigatorEventManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    NavigatorEventManagerModule.reactContext=reactContext;
    //注册Activity事件回调事件，以便响应页面回退事件
    reactContext.addActivityEventListener(new ActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before any other check.
        if(resultCode!=Activity.RESULT_OK) return;
        // The request code is shared with WelmeToModule.doPopPage, which delivers exactly this
        // code with an intent carrying a sourceBundleName extra. Results with other codes or no
        // intent are ignored.
        if(requestCode==WelmeToModule.POP_REQUEST_CODE&&data!=null){
          Bundle bundle=data.getExtras();
          if(bundle!=null){
            WritableMap writableMap=Arguments.createMap();
            writableMap.putString("eventName","page-pop");
            // A missing extra becomes "" rather than null, so JS always receives a string.
            writableMap.putString("sourceBundleName",bundle.getString("sourceBundleName",""));
            Activity curActivity=MainApplication.getCurrentActivity();
            // The event goes through the current page's own React instance, not this module's
            // context, so only the JS of the page in front hears it. If the front activity is not
            // an LHReactActivity, nothing is emitted.
            if(curActivity instanceof  LHReactActivity){
              DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter=((LHReactActivity) curActivity).getReactActivityDelegate().getRnEnvLoader().getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
              eventEmitter.emit("onPagePop",writableMap);
            }
          }
        }
      }
      @Override
      public void onNewIntent(Intent intent) {
      }
    });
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
   * The body is empty. It only satisfies the calls a JS event emitter makes on subscribe, and this
   * module keeps no listener state.
   */
  @ReactMethod
  public void addListener(String eventName) {
  }

  /**
   * The body is empty for the same reason; the count is ignored.
   */
  @ReactMethod
  public void removeListeners(Integer count) {
  }

  @ReactMethod
  public void tryPrint(){
    Log.d("NavigatorEventEmitter","tryPrint: this is a print ");
  }

  /**
   * Emits the same "onPagePop" event as the result listener, but with literal values and through
   * this module's own context rather than the current page's.
   */
  @ReactMethod
  public void doEmit(){
    Log.d("TAG","pop: sourceBundleName");

    WritableMap writableMap=Arguments.createMap();
    writableMap.putString("eventName","page-pop");
    writableMap.putString("sourceBundleName","sourceBundleName");

    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter=getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

    eventEmitter.emit("onPagePop",writableMap);
  }

}
