/*
 * Reads and writes single values in the private "user_data" SharedPreferences file, picking the
 * typed getter or putter from the runtime class of the value passed. Writes go through a nested
 * helper that calls the editor's apply method, found by reflection, or falls back to commit when
 * that lookup or call fails.
 */
package com.rallevel.calendar.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtils {
    /**
     * The default's class picks the getter, so getPref(ctx, "skin_path", "") returns a String. A
     * null default or any other type returns null without reading, and a stored value of a
     * different type makes the typed getter throw ClassCastException.
     */
    public static Object getPref(Context ctx, String key, Object value) {
        SharedPreferences preferences = ctx.getSharedPreferences(
                "user_data", Context.MODE_PRIVATE);

        if (value instanceof String)
            return preferences.getString(key, (String) value);
        else if (value instanceof Integer)
            return preferences.getInt(key, (Integer) value);
        else if (value instanceof Boolean)
            return preferences.getBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            return preferences.getFloat(key, (Float) value);
        else if (value instanceof Long)
            return preferences.getLong(key, (Long) value);

        return null;
    }

    /**
     * Types other than the five handled ones are saved as their toString() text; a null value
     * falls to that branch and throws NullPointerException.
     */
    public static void putPref(Context ctx, String key, Object value) {
        SharedPreferences preferences = ctx.getSharedPreferences(
                "user_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else
            editor.putString(key, value.toString());

        EditorApplier.applyEditor(editor);

    }

    /**
     * The apply Method is looked up once when this class initializes and then reused; apply writes
     * to disk asynchronously, while commit blocks until the write ends.
     */
    private static class EditorApplier {
        private static final Method applyMethod = findApplyMethod();

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException unused)
            {
            } catch (IllegalAccessException unused)
            {
            } catch (InvocationTargetException unused) {
            }

            // Reached when apply was not found or its invocation threw one of the caught
            // exceptions, so the change is still saved.
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                return android.content.SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }
    }


}
