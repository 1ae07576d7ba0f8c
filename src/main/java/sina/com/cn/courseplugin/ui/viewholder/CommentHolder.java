/*
 * Binds one comment row in a RecyclerView: the constructor looks up the avatar, name, time,
 * content, rating and divider views once, and bind fills them from a CommentModel.DataBean. The
 * caller says whether the row is last, which decides which of the two dividers shows.
 */
package sina.com.cn.courseplugin.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.util.TimeUtils;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.CommentModel;
import sina.com.cn.courseplugin.ui.view.RatingBarView;

public class CommentHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView nickName;
    private TextView timeText;
    private TextView contentText;
    private ImageView avatar;
    private RatingBarView ratingBar;
    private View bottomLine;
    private View shortLine;

    public CommentHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
        timeText = (TextView) itemView.findViewById(R.id.tv_user_time);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        ratingBar = (RatingBarView) itemView.findViewById(R.id.rc_rate);
        bottomLine = itemView.findViewById(R.id.commbottom_line);
        shortLine =  itemView.findViewById(R.id.commshort_line);
    }

    /**
     * A null comment returns without touching any view, so a recycled holder keeps showing the
     * previous comment's content.
     */
    public void bind(CommentModel.DataBean comment, boolean isLast){
        if (comment != null) {
            LcsImageLoader.loadUserCircleImage(avatar,comment.getImage());
            contentText.setText(comment.getContent());
            nickName.setText(comment.getName());
            timeText.setText(TimeUtils.formatCommentTime(comment.getC_time()));
            ratingBar.setStar(comment.getComment_star());
            // The last row shows the full-width bottom line and every other row shows the short
            // line. Both views are set each time because a recycled holder may have shown the
            // other case before.
            if (isLast){
                bottomLine.setVisibility(View.VISIBLE);
                shortLine.setVisibility(View.GONE);
            }else{
                bottomLine.setVisibility(View.GONE);
                shortLine.setVisibility(View.VISIBLE);
            }
        }

    }
}
