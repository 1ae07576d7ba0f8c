// Stands in for SmartRefreshLayout's RefreshFooter (the view shown below the content).
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface d {
    View getView();
}
