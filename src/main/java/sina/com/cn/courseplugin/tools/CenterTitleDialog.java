/*
 * A centered confirm dialog built from the layout dialog_layout, with a message, sure and cancel
 * buttons, and an optional extra text line. The constructor only stores the texts and colour
 * resource ids. onCreate runs when the dialog is first shown: it inflates the layout, sizes the
 * window and applies any non-empty text or non-zero colour over the layout's defaults. A tap on
 * sure or cancel dismisses the dialog and then forwards to the DialogListener set through
 * setListener.
 */
package sina.com.cn.courseplugin.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.ui.view.CenterTextView;

public class CenterTitleDialog extends Dialog implements View.OnClickListener {

    private TextView sureButton;
    private TextView cancelButton;
    private String message;//中间的内容
    private DialogListener listener;
    private Context context;
    private CenterTextView contentView;
    private String submitText = null;
    private String sureText = null;
    private String cancelText = null;
    /**
     * Both colour fields hold colour resource ids, not colour values; 0 keeps the layout's own
     * colour.
     */
    private int cancelTextColor = 0;
    private int sureTextColor = 0;
    private TextView submitButton;


    public CenterTitleDialog(@NonNull Context context, String cancelTextString, int cancelTextColorInt,
                             String sureTextString, int sureTextColorInt, String contentString, String submitTextString) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.message = contentString;
        this.sureText = sureTextString;
        this.cancelText = cancelTextString;
        this.cancelTextColor = cancelTextColorInt;
        this.sureTextColor = sureTextColorInt;
        this.submitText = submitTextString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        setContentView(R.layout.dialog_layout);
        Context context = this.context;
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // ClassCastException here.
        Activity activityContext = (Activity) context;
        Display d = activityContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Window width is five sevenths of the display width, using integer division: a 1080-pixel
        // display gives 5400 / 7 = 771 pixels.
        p.width = (d.getWidth() * 5) / 7;
        getWindow().setAttributes(p);
        // Touching outside the window does not close the dialog, so only the buttons or the back
        // key dismiss it.
        this.setCanceledOnTouchOutside(false);
        contentView = (CenterTextView) findViewById(R.id.dialog_text);
        sureButton = (TextView) findViewById(R.id.dialog_sure);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);
        submitButton = (TextView) findViewById(R.id.dialog_submittxt);
        contentView.setText(message);
        if (!TextUtils.isEmpty(sureText)) {
            sureButton.setText(sureText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (cancelTextColor != 0) {
            cancelButton.setTextColor(context.getResources().getColor(cancelTextColor));
        }
        if (sureTextColor != 0) {
            sureButton.setTextColor(context.getResources().getColor(sureTextColor));
        }
        // A null or empty submit text removes the extra line from the layout with GONE instead of
        // leaving blank space.
        if (!TextUtils.isEmpty(submitText)) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(submitText);
        } else {
            submitButton.setVisibility(View.GONE);
        }
        // Only sure and cancel get this click handler; the submit text view has none.
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is already dismissed when the listener runs, and the listener is called
        // without a null check, so setListener must come before the first tap.
        dismiss();
        if (v == sureButton) {
            listener.sure(this, v);
        } else if (v == cancelButton) {
            listener.cancel(this, v);
        }
    }

    public interface DialogListener {
        public void sure(CenterTitleDialog dialog, View v);

        public void cancel(CenterTitleDialog dialog, View v);
    }

}
