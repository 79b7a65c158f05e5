/*
 * A process-wide map from bundle key to RnEnvLoader, with the single instance created lazily in
 * getInstance. Every method is synchronized, so all threads see the same entries. putRnEnv
 * replaces any loader already stored under the same key.
 */
package cn.quariza.task.pages.LHReactNative;

import java.util.HashMap;

public class RnEnvCachePool {

    private static RnEnvCachePool instance;

    private HashMap<String, RnEnvLoader> rnEnvPool = new HashMap<String, RnEnvLoader>();

    public static synchronized RnEnvCachePool getInstance() {
        if (instance == null) {
            instance = new RnEnvCachePool();
        }
        return instance;
    }

    public synchronized void putRnEnv(String bundleKey, RnEnvLoader rnEnvLoader) {
        rnEnvPool.put(bundleKey, rnEnvLoader);
    }

    public synchronized RnEnvLoader getRnEnv(String bundleKey) {
        // containsKey and get run under one lock, so no removal can happen between them; a key
        // mapped to null also yields null.
        if (containsKey(bundleKey))
            return rnEnvPool.get(bundleKey);
        else
            return null;
    }

    public synchronized void clear() {
        rnEnvPool.clear();
    }

    public synchronized boolean containsKey(String bundleKey) {
        return rnEnvPool.containsKey(bundleKey);
    }

    public synchronized void removeRnView(String bundleKey) {
        rnEnvPool.remove(bundleKey);
    }
}
