/*
 * Bottom-anchored purchase dialog that offers two price options and reports the chosen price and
 * option number through CommitListener. The constructor turns both prices into whole-number
 * strings. onCreate binds the views and starts with option one selected. onClick either switches
 * the selection, keeping the header price and both radio buttons in step, or closes the dialog.
 * setCommitListener has to be called before the commit button is tapped, because onClick calls the
 * listener directly.
 */
package sina.com.cn.courseplugin.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import sina.com.cn.courseplugin.R;

public class BuyNoTimeDialog extends Dialog implements View.OnClickListener {

    private ImageView closeButton;
    private TextView commitButton;
    private CommitListener commitListener;
    private Context context;
    private TextView priceView;
    private TextView price1View;
    private TextView price2View;
    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private RadioButton radio1;
    private RadioButton radio2;
    private String firstPrice;
    private String secondPrice;
    /**
     * selectedPrice and selectedOption always change together: option 1 goes with firstPrice and
     * option 2 with secondPrice.
     */
    private String selectedPrice;
    private int selectedOption = 1;

    public  BuyNoTimeDialog(Context context, String firstPrice, String secondPrice) {
        super(context, R.style.MyDialog);
        this.context = context;

        // Parsing as a double and casting to int drops any fraction toward zero, so "19.9" becomes
        // "19"; a non-numeric string makes the constructor throw NumberFormatException.
        this.firstPrice = (int)Double.parseDouble(firstPrice) + "";
        this.secondPrice = (int)Double.parseDouble(secondPrice) + "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.setContentView(R.layout.dialog_no_time);
        // The context is cast to Activity to read the display, and the window width is set to the
        // full display width.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        closeButton = (ImageView) findViewById(R.id.close_commend);
        commitButton   = (TextView) findViewById(R.id.tv_commit);
        priceView = (TextView) findViewById(R.id.tv_price);
        price1View = (TextView) findViewById(R.id.tv_price1);
        price2View = (TextView) findViewById(R.id.tv_price2);
        option1Layout = (LinearLayout) findViewById(R.id.lin_1);
        option2Layout = (LinearLayout) findViewById(R.id.lin_2);
        radio1 = (RadioButton) findViewById(R.id.radio_1);
        radio2 = (RadioButton) findViewById(R.id.radio_2);

        // Matches the default selectedOption of 1, so the header shows option one's price until
        // the other row is tapped.
        selectedPrice = firstPrice;

        priceView.setText("\u00a5"+firstPrice);
        price1View.setText("\u00a5"+firstPrice);
        price2View.setText("\u00a5"+secondPrice);

        closeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        // Touching outside does not close the dialog; only the close button and commit do.
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_commend:
                dismiss();
                break;
            case R.id.tv_commit:
                // The listener gets this dialog, the current price string and the option number (1
                // or 2), and the dialog is dismissed after the call returns.
                commitListener.commit(this,selectedPrice,selectedOption);
                dismiss();
                break;
            case R.id.lin_1:
                selectedPrice = firstPrice;
                selectedOption = 1;
                priceView.setText("\u00a5"+selectedPrice);
                // Both radios are set explicitly, so only the tapped row shows as checked.
                radio1.setChecked(true);
                radio2.setChecked(false);
                break;
            case R.id.lin_2:
                selectedPrice = secondPrice;
                selectedOption = 2;
                priceView.setText("\u00a5"+selectedPrice);
                radio2.setChecked(true);
                radio1.setChecked(false);
                break;
        }
    }

    public interface CommitListener{
        void commit(BuyNoTimeDialog buyNoTimeDialog, String selectedPrice, int selectedOption);
    }

    public void setCommitListener(CommitListener commitListener){
        this.commitListener = commitListener;
    }

}
