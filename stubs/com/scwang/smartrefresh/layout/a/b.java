// Stands in for SmartRefreshLayout's DefaultRefreshHeaderCreater (builds the header of each new layout).
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

public interface b {
    e createRefreshHeader(Context context, h layout);
}
