/*
 * Bottom-anchored discount dialog whose text views, layout and progress bar are public fields for
 * callers to fill. onCreate binds them and starts in a loading state, with the progress bar
 * visible and the content layout invisible; nothing in the class reverses this. The close button
 * only dismisses. The no-use and buy buttons dismiss and then call NoUse or Commit on
 * DiscountListener, which has to be set first.
 */
package sina.com.cn.courseplugin.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import sina.com.cn.courseplugin.R;

public class DiscountDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ImageView closeButton;
    /**
     * These public views stay null until onCreate runs, which Dialog does on the first show(), so
     * they can only be filled after showing.
     */
    public  TextView buyPriceView;
    public TextView buyView;
    public TextView noUseView;
    public TextView titleView;
    public TextView titlePriceView;
    public TextView leftTextView;
    public LinearLayout commLayout;
    public ProgressBar loadingBar;


    private DiscountListener listener;
    public DiscountDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.setContentView(R.layout.dialog_discount);
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        closeButton = (ImageView) findViewById(R.id.close_commend);
        buyPriceView = (TextView) findViewById(R.id.tv_buy_price);
        buyView = (TextView) findViewById(R.id.tv_buy);
        noUseView = (TextView) findViewById(R.id.tv_no_use);
        leftTextView = (TextView) findViewById(R.id.left_txt);
        titleView = (TextView) findViewById(R.id.tv_title);
        titlePriceView = (TextView) findViewById(R.id.tv_title_price);
        commLayout = (LinearLayout) findViewById(R.id.commlayout);
        loadingBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the content's layout space, unlike GONE, while the loading bar is shown.
        commLayout.setVisibility(View.INVISIBLE);

        closeButton.setOnClickListener(this);
        buyView.setOnClickListener(this);
        noUseView.setOnClickListener(this);
        // A touch outside dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_commend:
                dismiss();
                break;
            case R.id.tv_no_use:
                // dismiss() runs before the callback, so the listener receives a dialog that is
                // already dismissed.
                dismiss();
                listener.NoUse(this);
                break;
            case R.id.tv_buy:
                dismiss();
                listener.Commit(this);
                break;
        }
    }

    public void setDiscountListener(DiscountListener listener){
        this.listener = listener;
    }

    public interface DiscountListener{
        void Commit(DiscountDialog discountDialog);
        void NoUse(DiscountDialog discountDialog);
    }
}
