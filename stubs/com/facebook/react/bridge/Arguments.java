/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static ArrayList<Object> toList(ReadableArray readableArray) {
        return readableArray.toArrayList();
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
