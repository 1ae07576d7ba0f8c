// Stands in for RePlugin's plug-in activity base (an AppCompatActivity).
package com.qihoo360.replugin.loader.a;

import android.support.v7.app.AppCompatActivity;

/**
 * The body is empty, unlike RePlugin's base, which routes the activity's context and startActivity
 * through the plug-in loader.
 */
public class PluginAppCompatActivity extends AppCompatActivity {
}
