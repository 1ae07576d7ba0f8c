/*
 * Shows the user's rating state for a course. A status of 1 shows "已评价" with the given star count;
 * any other status shows the "评价该课程" prompt with zero stars.
 */
package sina.com.cn.courseplugin.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.ui.view.RatingBarView;

public class RateStatusHolder extends RecyclerView.ViewHolder {
    private Context context;
    private TextView statusText;
    private RatingBarView ratingBar;

    public RateStatusHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        statusText = (TextView) itemView.findViewById(R.id.text_comment);
        ratingBar =  (RatingBarView) itemView.findViewById(R.id.rc_rate);
    }
    /**
     * The other branch sets 0 stars explicitly so that a recycled row drops a previous rating.
     */
    public void bind(int commentStatus,int commentStar){
        if (commentStatus==1){
            statusText.setText("已评价");
            ratingBar.setStar(commentStar);
        }else{
            statusText.setText("评价该课程");
            ratingBar.setStar(0.0F);
        }
    }
}
