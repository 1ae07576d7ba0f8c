/*
 * Guards actions that need a logged-in user: when the remote service reports a visitor, a confirm
 * dialog offers to log out and open the host's login activity. A static flag stops more than one
 * such dialog from being open at a time. The dialog's dismiss listener clears that flag, and both
 * buttons end by dismissing the dialog.
 */
package sina.com.cn.courseplugin.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.qihoo360.replugin.RePlugin;

import sina.com.cn.courseplugin.ui.view.CustomDialog;

public class LoginChecker {

    /**
     * 检测是否游客登陆
     */
    public static boolean checkLogin(Context context) {
        //弹出没登录dialog
        boolean isShowDialog = false;
        // Passing the constant -1001 makes the result depend only on isVisitor. isVisitor is false
        // until the remote service connects, so no dialog appears before that.
        if (isLoginError(-1001)) {
            showLoginDialog(context);
            isShowDialog = true;
        }
        return isShowDialog;
    }
    public static boolean isLoginError(int errorCode) {
        return errorCode == -1001
                && RemoteServiceManager.getInstance().isVisitor();
    }

    /**
     * The flag is set when a dialog is shown and cleared only by onDismiss; a second
     * showLoginDialog call while the first dialog is open does nothing.
     */
    public static boolean isShowingLoginDialog = false;

    public static void showLoginDialog(final Context context) {
        if (!isShowingLoginDialog) {
            isShowingLoginDialog = true;
            final CustomDialog materialDialog = new CustomDialog(context);
            materialDialog
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Logs out first, then opens the login activity by class name in the
                            // package of RePlugin.getHostContext()'s result.
                            RemoteServiceManager.getInstance().logout();
                            Intent intent = new Intent();
                            ComponentName component = new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LoginActivity");
                            intent.setComponent(component);
                            // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP
                            // reuses an existing login activity in the task by finishing the
                            // activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            materialDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isShowingLoginDialog = false;
                        }
                    }).setMessage("您还没登录，是否登录？")
                    .show();
        }
    }
}
