/*
 * Builds the dialog's views in code: a padded message, a one-pixel divider and a row of two
 * equal-width buttons, all placed in a title-less Dialog. Every view is made in the constructor,
 * so the setters only fill in text and listeners. They can be called in any order, before or after
 * show.
 */
package sina.com.cn.courseplugin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a negative (left) and a positive (right) button, built in code. The setters
 * chain; the button listeners do not dismiss by themselves, so callers call dismiss.
 */
public class CustomDialog {

    private Dialog dialog;
    private TextView messageText;
    private TextView negativeButton;
    private TextView positiveButton;

    public CustomDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp. At density 2 the padding is 32 px, so the message gets 64 px above and
        // below and 32 px at the sides.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(0xFF333333);
        messageText.setTextSize(16);
        messageText.setPadding(padding, padding * 2, padding, padding * 2);
        root.addView(messageText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        // A height of 1 is in raw pixels, not dp, so the divider stays one pixel thick on every
        // screen.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = createButton(context, 0xFFB2B2B2, padding);
        positiveButton = createButton(context, 0xFF508CEE, padding);
        // Width 0 with weight 1 on both buttons splits the row in half whatever the label lengths
        // are.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    /**
     * Shared look for both buttons; only the text colour passed in differs.
     */
    private TextView createButton(Context context, int color, int padding) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setPadding(0, padding, 0, padding);
        return button;
    }

    public CustomDialog setMessage(String message) {
        messageText.setText(message);
        return this;
    }

    public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // Each call replaces the button's previous listener.
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public CustomDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Runs for every way the dialog closes, including dismiss and the back key.
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
