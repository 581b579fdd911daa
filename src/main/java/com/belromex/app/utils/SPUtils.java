/*
 * Stores single values in one private preferences file. Each call fetches the preferences again
 * from the Context it is given, so this class holds no state of its own, and put and get can be
 * called in any order from any screen.
 */
package com.belromex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具, 所有键值存在同一个文件里
 * <p>
 * put 按值的类型选择写入方式; get 按默认值的类型选择读取方式, 所以读写同一个键时默认值的类型要和写入时一致
 * (例如 0L 对应 long, 0 对应 int).
 */
public class SPUtils {
    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    private SPUtils() {
    }

    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE limits the file to this app. Every method uses the same FILE_NAME, so all
        // callers share one key namespace.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据, 按值的类型 (String, Integer, Boolean, Float, Long) 写入, 其他类型保存它的 toString()
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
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
            // Any type outside the five, and null, is stored as a string. A null value becomes the
            // text "null" through String.valueOf, and a Double 1.5 becomes "1.5".
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a get right after put already sees the new value.
        editor.apply();
    }

    /**
     * 读取数据, 按默认值的类型决定读哪一种; 没有保存过时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            // Reading with a default of another type than the one written, such as 0 for a stored
            // long, makes SharedPreferences throw ClassCastException.
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or a type outside the five, returns null without reading the file, even
        // when the key holds a value.
        return null;
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Reads the string directly; the result is the same as calling get with a String default.
        return getSp(context).getString(key, defaultValue);
    }
}
