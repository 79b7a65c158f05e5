/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A JS object. A missing key reads as null. */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    ReadableMap getMap(String name);

    Iterator<Map.Entry<String, Object>> getEntryIterator();

    /** Nested maps and arrays become HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
