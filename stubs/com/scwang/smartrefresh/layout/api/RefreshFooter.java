// Stands in for SmartRefreshLayout's RefreshFooter (the view shown below the content).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Only getView is required here; SmartRefreshLayout's RefreshFooter also declares its animation
 * callbacks.
 */
public interface RefreshFooter {
    View getView();
}
