/*
 * Keeps the single loading dialog and its context in static fields shared by every caller.
 */
package com.sina.licaishi.commonuilib.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time. showLoading while it is already showing for the same context does
 * nothing, so pages of one screen share it, and the first dismiss closes it.
 */
public class ProgressDialogUtil {

    private static ProgressDialog dialog;
    private static Context owner;

    public static void showLoading(Context context) {
        // Compares by identity, so only the very same context object reuses the showing dialog.
        if (dialog != null && dialog.isShowing() && owner == context) {
            return;
        }
        owner = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // Only outside taps are blocked; the back key can still cancel it, after which isShowing
        // is false and the next showLoading builds a new dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }
}
