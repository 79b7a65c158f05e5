/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array. */
public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);

    /** Nested maps and arrays become HashMap and ArrayList. */
    ArrayList<Object> toArrayList();
}
