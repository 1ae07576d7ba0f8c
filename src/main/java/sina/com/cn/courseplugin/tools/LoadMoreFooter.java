/*
 * A list footer view that toggles between a tap-to-load-more state and a loading state with a
 * spinner. The layout is inflated once in the constructor. A tap on the footer in state 0 moves it
 * to state 1 and calls the OnLoadMoreListener. The caller returns the footer to state 0 through
 * setLoading(false) or setState(0) when loading ends.
 */
package sina.com.cn.courseplugin.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import sina.com.cn.courseplugin.R;

/**
 * LoadMore公共底部View
 */

public class LoadMoreFooter {

    public TextView loadMoreTextView;//"点击加载更多"txt
    private ProgressBar progressBar;//加载更多的progressBar
    private OnLoadMoreListener loadMoreListener;
    private View itemView;
    private Context context;
    private int state;//0:更多；1：加载中；


    public LoadMoreFooter(Context context) {
        this.context = context;
        initView();
    }

    public View getView() {
        if (itemView == null) {
            initView();
        }
        return itemView;
    }

    /**
     * initial view
     */
    private void initView() {
        itemView = LayoutInflater.from(context).inflate(R.layout.item_listview_load_more, null);
        loadMoreTextView = (TextView) itemView.findViewById(R.id.tv_load_more);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_load_more);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to state 1 before calling loadMore makes further taps do nothing until
                // the caller resets the state, so one tap triggers one load.
                if (state == 0 && loadMoreListener != null) {
                    setState(1);
                    loadMoreListener.loadMore();
                }
            }
        });


    }

    /**
     * 显示loadmore
     */
    public void showLoadMoreText() {

        // isShown also checks ancestors, so this may set VISIBLE on a view that is already VISIBLE
        // inside a hidden parent; that has no effect on the parent.
        if (!loadMoreTextView.isShown()) {
            loadMoreTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置加载状态
     *
     * @param ifLoading 是否加载中
     */
    public void setLoading(boolean ifLoading) {
        if (ifLoading) {
            state = 1;
            setState(1);
        } else {
            state = 0;
            setState(0);
        }
    }

    /**
     * Values other than 0 and 1 are stored in state but change no views, and they also disable the
     * click handler, which acts only in state 0.
     */
    public void setState(int s) {
        state = s;
        if (s == 0) {
            //正常状态
            loadMoreTextView.setText(context.getResources().getString(R.string.listview_load_more));
            progressBar.setVisibility(View.GONE);
        } else if (s == 1) {
            // 加载中
            loadMoreTextView.setText(context.getResources().getString(R.string.listView_loading));
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    public void setStateAndText(int s, String content) {
        state = s;
        loadMoreTextView.setText(content);
        loadMoreTextView.setVisibility(View.VISIBLE);
        if (s == 0) {
            progressBar.setVisibility(View.GONE);

        } else if (s == 1) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 加载更多
     */
    public interface OnLoadMoreListener {

        void loadMore();

    }
}
