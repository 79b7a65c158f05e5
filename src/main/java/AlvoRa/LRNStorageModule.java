/*
 * A React Native module that gives JavaScript a string key-value store backed by the shared
 * MMKVManager instance. Each bridge method forwards to that singleton. Most methods report back
 * through a callback, usually with a map holding a boolean "result" and a "value". The remove and
 * clear methods invoke their callback with no arguments. hasKey instead returns its answer to
 * JavaScript directly.
 */
package AlvoRa;

import AlvoRa.mmkv.MMKVManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.List;
import java.util.Map;

@ReactModule(name = LRNStorageModule.NAME)
public class LRNStorageModule extends ReactContextBaseJavaModule {
  public static final String NAME = "LRNStorageModule";
  private static ReactApplicationContext reactContext;

  public LRNStorageModule(ReactApplicationContext reactContext) {
    super(reactContext);
    LRNStorageModule.reactContext = reactContext;
  }

  @Override
  public Map<String, Object> getConstants() {
    return super.getConstants();
  }

  @ReactMethod

  public void singleGetItem(String key, Callback callback) {
    String value = MMKVManager.getInstance().getItem(key);
    WritableMap wm = Arguments.createMap();
    if (value.isEmpty()) {
      wm.putBoolean("result", false);
    } else {
      wm.putBoolean("result", true);
    }
    wm.putString("value", value);
    callback.invoke(wm);
  }

  @ReactMethod
  public void singleSetItem(String key, String value, Callback callback) {
    // The result is the boolean from MMKV's encode, passed to JavaScript unchanged.
    boolean result = MMKVManager.getInstance().setItem(key, value);
    WritableMap wm = Arguments.createMap();
    wm.putBoolean("result", result);
    callback.invoke(wm);
  }

  @ReactMethod
  public void singleRemoveItem(String key, Callback callback) {
    MMKVManager.getInstance().removeItem(key);
    // No status is reported; the empty invoke only signals completion.
    callback.invoke();
  }

  @ReactMethod
  public void multiRemoveItem(ReadableArray readableArray, Callback callback) {
    // Entries are turned into keys with toString, so non-string entries become their string form
    // and are still sent to removeItems as one batch.
    List<Object> objectList = Arguments.toList(readableArray);
    String[] keys = new String[objectList.size()];
    for (int i = 0; i < keys.length; i++) {
      Object item = objectList.get(i);
      keys[i] = item != null ? item.toString() : null;
    }
    MMKVManager.getInstance().removeItems(keys);
    callback.invoke();
  }

  @ReactMethod
  public void clearAll(Callback callback) {
    MMKVManager.getInstance().clear();
    callback.invoke();
  }

  @ReactMethod
  public void getAllKeys(Callback callback) {
    String[] keys = MMKVManager.getInstance().getAllKeys();
    WritableMap wm = Arguments.createMap();
    // result is set to true on every call; value lists every key currently stored, in the order
    // MMKV returns them.
    wm.putBoolean("result", true);

    WritableArray writableArray = Arguments.createArray();
    for (String key : keys) {
      writableArray.pushString(key);
    }
    wm.putArray("value", writableArray);
    callback.invoke(wm);
  }

  /**
   * Because this method is a blocking synchronous one, it runs on the JavaScript thread and
   * returns the boolean directly instead of through a callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean hasKey(String key) {
    return MMKVManager.getInstance().hasKey(key);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
