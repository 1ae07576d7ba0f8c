/*
 * Key-value storage helpers over the preferences file SharedPrefsStrList, plus a read of a device
 * id from a separate file named share. Lists are flattened into a count entry and one entry per
 * index. Every write commits on its own, synchronously.
 */
package sina.com.cn.courseplugin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/*
*缓存管理
 */
public class SharedPrefsHelper {

    /**
     * These fields hold the last preferences object or editor used by any method; each call
     * replaces them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    //与缓存相关的方法
    public static void putInt(Context context, String key, int value) {
        editor = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();

    }

    public static void putString(Context context, String key, String value) {
        editor = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A list under key "hist" holding ["a", "b"] is stored as histsize=2, hist0="a", hist1="b".
     * Old entries are removed first so a shorter list leaves no leftover indexed keys. A null list
     * leaves the stored list unchanged.
     */
    public static void putStringList(Context context, String key, List<String> datalist) {
        if (null == datalist)
            return;
        removeStringList(context, key);
        int size = datalist.size();

        /* 保存数据大小 */
        putInt(context, key + "size", size);

        /* 保存数据 */
        for (int i = 0; i < size; i++) {
            putString(context, key + i, datalist.get(i));
        }
    }


    public static int getInt(Context context, String key, int def) {
        prefs = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    public static String getString(Context context, String key, String def) {
        prefs = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    public static List<String> getStringList(Context context, String key) {
        List<String> data = new ArrayList<String>();

        // A missing count reads as 0, which gives an empty list; a missing indexed entry becomes a
        // null element.
        int size = getInt(context, key + "size", 0);

        for (int i = 0; i < size; i++) {
            data.add(getString(context, key + i, null));
        }

        return data;
    }

    public static void removeStringList(Context context, String key) {
        int size = getInt(context, key + "size", 0);
        if (0 == size)
            return;
        remove(context, key + "size");
        for (int i = 0; i < size; i++) {
            remove(context, key + i);
        }
    }

    public static void remove(Context context, String key) {
        editor = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
    public static String getDeviceId(Context context) {
        // Returns "" when no device id is stored.
        return context.getSharedPreferences("share" , Context.MODE_PRIVATE ).getString("deviceid", "");
    }
}
