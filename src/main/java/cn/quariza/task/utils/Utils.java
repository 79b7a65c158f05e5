/*
 * Static helpers for the React Native bridge and for files. They turn HTTP headers and JSON into
 * WritableMap and WritableArray, turn a ReadableMap back into JSON, resolve a Uri to a path, map a
 * mime type to an extension, make and copy files under getFilesDir/pick_files, and turn a map into
 * a Bundle. convertJsonToMap and convertJsonToArray call each other, so nested JSON is walked to
 * any depth. getFileTypeFromMime returns "" rather than null, the form createFile needs.
 */
package cn.quariza.task.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    // header name -> value
    public static WritableMap convertHeadersToReadableMaps(Headers headers) {
        WritableMap map = Arguments.createMap();
        for (String name : headers.names()) {
            // Headers.get returns the last value of a repeated header, so only one value per name
            // reaches JS.
            map.putString(name, headers.get(name));
        }
        return map;
    }

    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get never returns null here. A JSON null arrives as JSONObject.NULL, which falls to
            // the putNull branch.
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putNull(key);
            }
        }
        return map;
    }

    private static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        // Uses the same type order as convertJsonToMap, so an element converts the way a field
        // would.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushNull();
            }
        }
        return array;
    }

    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        // JSONObject wraps the nested maps and lists of toHashMap as objects and arrays
        return new JSONObject(readableMap.toHashMap());
    }

    /**
     * file:// gives its path, content:// the file path MediaStore knows for it; anything else, or a
     * content uri MediaStore can't place, comes back as the uri string.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // DATA holds the file path for media the provider indexes. A provider that rejects the
            // column throws, and the catch sends that case to the uri string as well.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // Three cases fall through to the uri string: no cursor, no row, or a row with no
                // path.
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri.toString();
    }

    // the file extension for a mime type, "" when unknown
    public static String getFileTypeFromMime(String mimeType) {
        // A null mime type skips the lookup, and an unknown one gets null from MimeTypeMap, so
        // both end as "". Example: image/jpeg gives jpg.
        String type = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return type == null ? "" : type;
    }

    // a new uniquely named file with that extension in the app's own storage
    public static File createFile(Context context, String type) {
        File dir = new File(context.getFilesDir(), "pick_files");
        // The result is ignored. mkdirs also returns false when the directory already exists.
        dir.mkdirs();
        // A random UUID name keeps picked files apart, and type "" adds no dot. type must not be
        // null, because isEmpty is called on it. Only a File object is made; nothing is written to
        // disk.
        return new File(dir, UUID.randomUUID() + (type.isEmpty() ? "" : "." + type));
    }

    public static boolean copyFile(File source, File target) {
        // The target is created or truncated, and both streams close on every exit.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Any read or write failure gives false, and a partly written target may remain.
            return false;
        }
    }

    /**
     * A null map gives null rather than an empty Bundle.
     */
    public static Bundle convertMap2Bundle(HashMap map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Object entry : map.entrySet()) {
            Map.Entry item = (Map.Entry) entry;
            // Keys pass through String.valueOf, so a key 1 and a key "1" land on the same entry
            // and the later one is kept. A value that is not Serializable fails the cast with
            // ClassCastException.
            bundle.putSerializable(String.valueOf(item.getKey()), (Serializable) item.getValue());
        }
        return bundle;
    }
}
