// Stands in for SmartRefreshLayout's DefaultRefreshFooterCreater (builds the footer of each new layout).
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

public interface a {
    d createRefreshFooter(Context context, h layout);
}
