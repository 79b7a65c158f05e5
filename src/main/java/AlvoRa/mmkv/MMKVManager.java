/*
 * A lazily created singleton around MMKV's default instance. Every caller shares one store, and
 * each method forwards straight to the matching MMKV call. getItem reports a missing key as an
 * empty string, not null.
 */
package AlvoRa.mmkv;

import com.tencent.mmkv.MMKV;

public class MMKVManager {
  private MMKV mmkv;
  private static MMKVManager instance = null;

  private MMKVManager() {
    // MMKV must already be initialized by the time the first getInstance call runs this.
    mmkv = MMKV.defaultMMKV();
  }

  // 获取实例
  public static synchronized MMKVManager getInstance() {
    if (instance == null) {
      instance = new MMKVManager();
    }
    return instance;
  }

  // 设置数据
  public boolean setItem(String key, String value) {
    return mmkv.encode(key, value);
  }

  public boolean putBoolean(String key, boolean value) {
    return mmkv.encode(key, value);
  }

  // 获取数据
  public String getItem(String key) {
    return mmkv.decodeString(key, "");
  }

  // 删除数据
  public void removeItem(String key) {
    mmkv.removeValueForKey(key);
  }

  // 删除数据
  public void removeItems(String[] keys) {
    mmkv.removeValuesForKeys(keys);
  }

  // 清除所有数据
  public void clear() {
    mmkv.clearAll();
  }

  public String[] getAllKeys() {
    return mmkv.allKeys();
  }

  public boolean hasKey(String key) {
    return mmkv.containsKey(key);
  }
}
