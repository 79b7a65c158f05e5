/*
 * Stand-in for react-native-date-picker, a React Native library that needs the real React Native
 * host: only the static field this app sets. See README.md.
 */
package com.henninghall.date_picker;

import com.facebook.react.bridge.ReactApplicationContext;

public class DatePickerPackage {
    public static ReactApplicationContext context;
}
