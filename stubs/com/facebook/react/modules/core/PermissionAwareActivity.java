/*
 * Stand-in for React Native (com.facebook.react), whose core is native code that runs the JS
 * bundles: only the members this app calls, plus the host side. See README.md.
 */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
