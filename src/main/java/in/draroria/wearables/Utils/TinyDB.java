/*
 * Typed get and put helpers over one SharedPreferences file. Every write uses apply, which updates
 * the in-memory values at once and writes to disk in the background, so a read right after a put
 * sees the new value.
 */
package in.draroria.wearables.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Small wrapper over the app's SharedPreferences. Absent values read as "", 0 or false.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        // Because the file name is fixed, every TinyDB instance reads and writes the same store.
        preferences = context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // The list is kept as one comma-separated string.
    public void putListInt(String key, ArrayList<Integer> list) {
        // For example, [2, 5, 9] is stored as "2,5,9". An empty list stores "", which reads back
        // the same as an absent key.
        putString(key, TextUtils.join(",", list));
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in the file, the stored sign-in fields included.
        preferences.edit().clear().apply();
    }
}
