/*
 * Lists comments in a RecyclerView with two row kinds: view type 0 is the rating-status row,
 * chosen when an item's comment_type is -1, and type 1 is an ordinary comment row.
 * createViewHolder, bindViewHolder and getItemViewType must agree on these two numbers. Taps on
 * the status row's comment view reach this adapter's onClick, which forwards them to the
 * ClickListener set through setListener.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.CommentModel;
import sina.com.cn.courseplugin.ui.baseCommon.BaseListAdapter;
import sina.com.cn.courseplugin.ui.viewholder.CommentHolder;
import sina.com.cn.courseplugin.ui.viewholder.RateStatusHolder;

public class CommentAdapter extends BaseListAdapter<CommentModel.DataBean> implements View.OnClickListener {
    /**
     * Holds the comment view of the most recently created status row; each type-0 holder created
     * overwrites it.
     */
    private TextView commentView;
    private Context context;
    /**
     * Must be set through setListener before the status row's comment view is tapped, because
     * onClick calls it directly.
     */
    public ClickListener listener;

    public CommentAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public CommentModel.DataBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null for any viewType other than 0 or 1, but getItemViewType only
        // returns those two.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType){
            case 0:
                view = inflater.inflate(R.layout.item_comment, parent, false);
                commentView = (TextView) view.findViewById(R.id.lin_comment);
                commentView.setOnClickListener(this);
                holder = new RateStatusHolder(view, context);
                break;
            case 1:
                view = inflater.inflate(R.layout.comment_course_item, parent, false);
                holder = new CommentHolder(view, context);
                break;
        }

        return holder;
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                ((RateStatusHolder) holder).bind(getItem(position).getUser_is_comment(),getItem(position).getUser_comment_star());
                break;
            }
            case 1:
                // Only the final item gets true; with 5 items, position 4 binds with true and
                // positions 0 to 3 with false.
                if(position==items.size()-1){
                    ((CommentHolder) holder).bind(getItem(position),true);
                }else {
                    ((CommentHolder) holder).bind(getItem(position),false);
                }

                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // comment_type -1 marks the rating status row
        if(items!=null && items.size() >0) {
            // With an empty or null list this falls through to 0, the status-row type.
            return items.get(position).getComment_type() == -1 ? 0 : 1;
        }else{
            return 0;
        }

    }
    public interface ClickListener{
        void onclick();
    }

    public void setListener(ClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View view) {
        // The adapter is registered as listener only on lin_comment, so other ids are ignored.
        if (view.getId() == R.id.lin_comment) {
            listener.onclick();
        }
    }
}
