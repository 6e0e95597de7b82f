/*
 * Stores and reads single values in the private "app_preferences" file. The typed
 * SharedPreferences call is chosen by the runtime class of the value when writing and of the
 * default when reading. Any other object is written as its toString text. Writes go through
 * EditorCompat, which uses apply when Editor declares it and commit otherwise.
 */
package com.valvozo.h5.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {
    //存储SharePreferences
    public static void putPreference(Context context, String key, Object object) {

        putPreference(context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE), key, object);
    }

    //存储SharePreferences
    public static void putPreference(SharedPreferences pref, String key, Object object) {
        SharedPreferences.Editor editor = pref.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Fallback for every other class; a null value throws a NullPointerException here.
            editor.putString(key, object.toString());
        }
        EditorCompat.applyEditor(editor);
    }


    // 读取SharePreferences
    public static Object getPreference(Context context, String key, Object defaultObject) {
        SharedPreferences pref = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);


        // The default's class picks the getter, so it must match how the value was written; a
        // value put as Integer 5 must be read with an Integer default.
        if (defaultObject instanceof String) {
            return pref.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return pref.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return pref.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return pref.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return pref.getLong(key, (Long) defaultObject);
        }


        // Reached for a null default or a class not handled above, even when the key exists.
        return null;
    }

    /**
     * 此类是用来帮助SharePreferences在获得editor时对apply和commit方法的回调
     */
    private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * 查找是否含有apply方法，防止后面用到apply直接出现错误
         *
         * @return 类中含有应用的方法，此方法则返回该方法，若没有则返回null
         */
        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
            }

            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply writes to disk asynchronously. If the lookup found nothing or the
                    // reflective call throws, control falls through to the synchronous commit
                    // below.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

}
