// Stands in for the host's UserUtil, which the plug-in calls by reflection for the user id.
package com.sina.licaishi.util;

import android.content.Context;

public class UserUtil {
    /**
     * The logged-in user's id; empty for a visitor.
     */
    public static String uid = "";

    public static String getUId(Context context) {
        return uid;
    }
}
