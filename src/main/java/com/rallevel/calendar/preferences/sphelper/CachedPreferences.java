/*
 * Keeps the app's values in the private shared-preferences file calendar_sp, with a
 * soft-referenced map in front of it for string reads. Typed getters and contains read the store
 * directly. put commits a value and then records it in the map, while getAsString checks the map
 * first and fills it on a miss. remove and clearAll change the store and then drop the matching
 * map entries, so later string reads do not return old values.
 */
package com.rallevel.calendar.preferences.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

class CachedPreferences {

    /**
     * Soft reference, so the collector may reclaim the map under memory pressure; readers must
     * handle both a null reference and a cleared one.
     */
    private static SoftReference<Map<String, Object>> cache;

    // Clears only the in-memory cache; stored values stay.
    private static void clearCache() {
        if (null != cache) {
            Map<String, Object> map = cache.get();
            if (null != map) {
                map.clear();
            }
        }
    }

    /**
     * Erases every stored key with a synchronous commit, then empties the map; context must be
     * non-null, since the store is used here without a check.
     */
    static void clearAll(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        clearCache();
    }

    static boolean contains(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return false;
        }
        return preferences.contains(key);
    }

    /**
     * defaultvalue is a type name for readTypedValue, not a fallback. Example: after put(context,
     * "k", 5), getAsString(context, "k", "int") finds Integer 5 in the map and returns "5". A
     * missing key gives null, which the concatenation turns into the text "null". A cached null
     * counts as a miss, so the store is read again on the next call.
     */
    static String getAsString(Context context, String key, String defaultvalue) {
        Object o = getCached(key);
        if (null != o) {
            return "" + o;
        }
        o = readTypedValue(context, key, defaultvalue);
        putCached(key, o);
        return "" + o;
    }

    /**
     * Reads the store directly and bypasses the map; context must be non-null here.
     */
    static Map<String, ?> getAll2(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getAll();
    }

    /**
     * The typed getters neither consult nor fill the map; a null context yields defaultValue.
     */
    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    private static Object getCached(String key) {
        if (null != cache) {
            Map<String, Object> map = cache.get();
            if (null != map) {
                return map.get(key);
            }
        }
        return null;
    }

    static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getFloat(key, defaultValue);
    }

    static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Every accessor shares this one private file; a null context returns null, which the guarded
     * callers turn into their default or an early return.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("calendar_sp",
                Context.MODE_PRIVATE);
    }

    static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    // The third argument names the stored type ("string", "boolean", "int", ...).
    private static Object readTypedValue(Context context, String key, String defaultvalue) {
        // The type name is compared ignoring case and must be non-null once the key exists.
        // "string_set" is read with getString just like "string", and an absent key or unknown
        // name gives null.
        if (contains(context, key)) {
            if (defaultvalue.equalsIgnoreCase("string")) {
                return getString(context, key, null);
            } else if (defaultvalue.equalsIgnoreCase("boolean")) {
                return getBoolean(context, key, false);
            } else if (defaultvalue.equalsIgnoreCase("int")) {
                return getInt(context, key, 0);
            } else if (defaultvalue.equalsIgnoreCase("long")) {
                return getLong(context, key, 0l);
            } else if (defaultvalue.equalsIgnoreCase("float")) {
                return getFloat(context, key, 0f);
            } else if (defaultvalue.equalsIgnoreCase("string_set")) {
                return getString(context, key, null);
            }
        }
        return null;
    }

    static void remove(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
        // The map entry is dropped after the store entry, so the next getAsString misses the map,
        // re-reads the store and finds the key gone.
        if (null != cache) {
            Map<String, Object> map = cache.get();
            if (null != map) {
                map.remove(key);
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent puts do not interleave their check, commit and
     * caching. object must be non-null, because equals is called on it. A value equal to the
     * cached one is not written again: a second put of Boolean.TRUE commits nothing unless the map
     * was reclaimed in between.
     */
    static synchronized <T> void put(Context context, String key, T object) {
        SharedPreferences preferences = getPreferences(context);
        if (null == preferences) {
            return;
        }
        if (object.equals(getCached(key))) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();

        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }
        if (object instanceof String) {
            editor.putString(key, (String) object);
        }
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        }
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        }
        editor.commit();
        putCached(key, object);
    }

    /**
     * Creates a new map when none exists or the old one was reclaimed; in the latter case earlier
     * entries are lost and only this key is present afterwards.
     */
    private static void putCached(String key, Object v) {
        Map<String, Object> map;
        if (null == cache) {
            map = new HashMap<>();
            cache = new SoftReference<>(map);
        } else {
            map = cache.get();
            if (null == map) {
                map = new HashMap<>();
                cache = new SoftReference<>(map);
            }
        }
        map.put(key, v);
    }
}
