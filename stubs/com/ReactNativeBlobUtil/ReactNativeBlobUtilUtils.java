/*
 * Stand-in for react-native-blob-util, a React Native library that needs the real React Native
 * host: only the static field this app sets. See README.md.
 */
package com.ReactNativeBlobUtil;

import javax.net.ssl.X509TrustManager;

public class ReactNativeBlobUtilUtils {
    public static X509TrustManager sharedTrustManager;
}
