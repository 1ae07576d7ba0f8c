/*
 * Bottom-anchored review dialog that collects a text comment and a star rating and passes them to
 * CommentListener. onCreate binds the views, switches the commit button's background as the text
 * box goes empty or non-empty, and tracks the rating reported by RatingBarView. onClick calls
 * listener.close for the close button. For commit, it passes the trimmed text and the rating only
 * when the text is not blank, and shows a toast otherwise. The listener has to be set before
 * either button is tapped.
 */
package sina.com.cn.courseplugin.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import sina.com.cn.courseplugin.R;

public class CommentDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private EditText commentEdit;
    private TextView commitButton;
    private CommentListener listener;
    private ImageView closeButton;
    private RatingBarView ratingBar;
    private String commentText;
    /**
     * Stays 5 until the rating bar reports a change; the float rating is truncated, so 3.5 becomes
     * 3.
     */
    private int rating = 5;

    public CommentDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.setContentView(R.layout.commentdialog);
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        closeButton = (ImageView) findViewById(R.id.close_commend);
        commentEdit = (EditText) findViewById(R.id.et_commend);
        commitButton   = (TextView) findViewById(R.id.tv_commit);
        ratingBar = (RatingBarView)findViewById(R.id.ratingbar);
        closeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background follows the raw text, so whitespace-only input already gets the
                // active background even though commit rejects it.
                if(!TextUtils.isEmpty(s)){
                    commitButton.setBackground(context.getResources().getDrawable(R.drawable.btn_commit_bg));
                }else {
                    commitButton.setBackground(context.getResources().getDrawable(R.drawable.btn_commit_defbg));
                }
            }
        });
        ratingBar.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                rating = (int)RatingCount;
            }
        });
        // A touch outside dismisses the dialog without calling listener.close.
        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View view) {
        // The text is read on every click, close included, so the trimmed copy is ready for the
        // commit branch.
        commentText = commentEdit.getText().toString();
        String trim = commentText.trim();
        switch (view.getId()){
            case R.id.close_commend:
                listener.close(this);
                dismiss();
                break;
            case R.id.tv_commit:
                // Truly empty text does nothing. Whitespace-only text shows the toast. Otherwise
                // the listener gets the EditText and the trimmed text, so "  good " arrives as
                // "good".
                if(!"".equals(commentText)){
                    if(!TextUtils.isEmpty(commentText.trim())){
                        listener.commit(this,commentEdit,rating,trim);
                        dismiss();
                    }else{
                        Toast.makeText(context,"评价内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    public interface CommentListener{
        void commit(CommentDialog dialog,EditText et,int rating,String trim);
        void close(CommentDialog dialog);
    }

    public void setCommentListener(CommentListener listener){
        this.listener = listener;
    }

}
