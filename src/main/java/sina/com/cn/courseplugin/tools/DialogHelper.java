/*
 * Static shortcuts for two kinds of popup. showDialog builds a CenterTitleDialog, adapts the
 * caller's DialogCallback onto its listener, shows it and returns it so the caller can dismiss it
 * later. showToast shows a short, centered toast whose custom view carries a text and an image.
 */
package sina.com.cn.courseplugin.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.ui.view.CenterTextView;

public class DialogHelper {

    public  static CenterTitleDialog showDialog(Context context, String cancelTextString, int cancelTextColorInt,
                                                String sureTextString, int sureTextColorInt, String contentString, String submitTextString,
                                                final DialogCallback callback) {
        CenterTitleDialog materialDialog = new CenterTitleDialog(context, cancelTextString, cancelTextColorInt,
                sureTextString, sureTextColorInt, contentString, submitTextString);
        // The listener is attached before show(), so it is in place before any tap; callback is
        // called unchecked and must not be null.
        materialDialog.setListener(new CenterTitleDialog.DialogListener() {

            @Override
            public void sure(CenterTitleDialog dialog, View v) {
                callback.sure(dialog, v);
            }

            @Override
            public void cancel(CenterTitleDialog dialog, View v) {
                callback.cancel(dialog, v);
            }
        });
        materialDialog.show();
        return materialDialog;
    }

    public static void showToast(Context context, String title, int ResId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the toast owns it; ResId must be a drawable
        // resource id for setImageResource.
        View view = inflater.inflate(R.layout.dialogimage_layout, null);
        CenterTextView titleView = (CenterTextView) view.findViewById(R.id.dialog_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_image);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        titleView.setText(title);
        imageView.setImageResource(ResId);
        toast.show();
    }


    /**
     * Mirrors CenterTitleDialog.DialogListener; showDialog relays each call unchanged.
     */
    public interface DialogCallback {
        public void sure(CenterTitleDialog dialog, View v);

        public void cancel(CenterTitleDialog dialog, View v);
    }

}
