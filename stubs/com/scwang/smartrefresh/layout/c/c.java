// Stands in for SmartRefreshLayout's OnRefreshListener.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface c {
    void onRefresh(h refreshlayout);
}
