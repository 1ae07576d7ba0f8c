// Stands in for SmartRefreshLayout's ClassicsFooter (the default load-more footer): one line of text.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The text never changes, unlike ClassicsFooter's loading states.
        setText("上拉加载更多");
    }

    @Override
    public View getView() {
        return this;
    }
}
