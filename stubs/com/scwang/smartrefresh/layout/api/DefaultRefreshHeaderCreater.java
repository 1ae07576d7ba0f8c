// Stands in for SmartRefreshLayout's DefaultRefreshHeaderCreater (builds the header of each new layout).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
