// Stands in for RePlugin's plug-in API; there is no host app, so the plug-in's application plays the host.
package com.qihoo360.replugin;

import android.content.Context;

import com.sina.licaishi.HostContext;

import sina.com.cn.courseplugin.CourseApp;

public class RePlugin {
    private static HostContext hostContext;

    /**
     * The plug-in's application wrapped as the host context, which carries the host's statistics
     * object. A new application (each Robolectric test has one) gets a new host context.
     */
    public static Context getHostContext() {
        if (hostContext == null || hostContext.getBaseContext() != CourseApp.appContext) {
            hostContext = new HostContext(CourseApp.appContext);
        }
        return hostContext;
    }

    /**
     * The host's classes are stand-ins on the plug-in's own class path.
     */
    public static ClassLoader getHostClassLoader() {
        return RePlugin.class.getClassLoader();
    }

    public static Context getPluginContext() {
        return CourseApp.appContext;
    }
}
