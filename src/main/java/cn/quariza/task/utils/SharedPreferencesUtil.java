/*
 * Wraps the private preferences file "task_preferences" for string values. getInstance builds a
 * new wrapper on each call, and the platform hands back the same SharedPreferences for that name,
 * so all wrappers see the same data.
 */
package cn.quariza.task.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static final String KEY_CURRENT_HOT_RELOAD_ENV = "current_hot_reload_env";
    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    private final SharedPreferences preferences;

    private SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences("task_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        // Passing the application context keeps the wrapper from holding an activity.
        return new SharedPreferencesUtil(context.getApplicationContext());
    }

    public void putString(String key, String value) {
        // apply writes to disk later but updates the in-memory value at once, so a getString right
        // after sees it.
        preferences.edit().putString(key, value).apply();
    }

    // null when the key was never put
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
