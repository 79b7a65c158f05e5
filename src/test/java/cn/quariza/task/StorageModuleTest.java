/*
 * Drives a page's LRNStorageModule the way JS would, reading each result from the map handed to a
 * JsCallback. One test covers set, get, hasKey, listing keys, single and multiple removal and
 * clearing. The other shows how a key that was never set and a stored empty value both read back.
 */
package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AlvoRa.LRNStorageModule;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StorageModuleTest extends AppTest {

    /**
     * Returns the map passed as the callback's first argument, such as {result=true,
     * value=token-value}; it relies on singleGetItem calling back before it returns.
     */
    private static Map<String, Object> get(LRNStorageModule storage, String key) {
        JsCallback callback = new JsCallback();
        storage.singleGetItem(key, callback);
        return ((ReadableMap) callback.args[0]).toHashMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> allKeys(LRNStorageModule storage) {
        JsCallback callback = new JsCallback();
        storage.getAllKeys(callback);
        // The key list sits under the value entry of the callback's map.
        return (List<Object>) ((ReadableMap) callback.args[0]).toHashMap().get("value");
    }

    @Test
    public void jsStoresReadsListsAndRemovesItems() {
        LRNStorageModule storage = module(openPage("lrn_seller_home").get(), "LRNStorageModule");
        for (String key : new String[]{"token", "city", "shop"}) {
            JsCallback set = new JsCallback();
            storage.singleSetItem(key, key + "-value", set);
            assertEquals(true, ((ReadableMap) set.args[0]).toHashMap().get("result"));
        }
        assertEquals(Map.of("result", true, "value", "token-value"), get(storage, "token"));
        assertTrue(storage.hasKey("city"));
        assertEquals(3, allKeys(storage).size());

        storage.singleRemoveItem("token", new JsCallback());
        // A removed key reads the same as one never set: result false and an empty value.
        assertEquals(Map.of("result", false, "value", ""), get(storage, "token"));
        WritableArray keys = Arguments.createArray();
        keys.pushString("city");
        storage.multiRemoveItem(keys, new JsCallback());
        assertEquals(List.of("shop"), allKeys(storage));
        storage.clearAll(new JsCallback());
        assertEquals(List.of(), allKeys(storage));
        assertFalse(storage.hasKey("shop"));
    }

    @Test
    public void missingKeyAndEmptyValueReadAsNoResult() {
        LRNStorageModule storage = module(openPage("lrn_seller_home").get(), "LRNStorageModule");
        assertEquals(Map.of("result", false, "value", ""), get(storage, "never-set"));
        storage.singleSetItem("empty", "", new JsCallback());
        assertTrue(storage.hasKey("empty"));
        // An empty stored value still counts for hasKey, yet get reports result false, so get
        // alone can't tell it apart from a missing key.
        assertEquals(Map.of("result", false, "value", ""), get(storage, "empty"));
    }
}
