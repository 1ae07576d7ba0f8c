// Stands in for SmartRefreshLayout's RefreshLayout interface (the layout as its creators and listeners see it).
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here; SmartRefreshLayout's RefreshLayout declares the layout's own methods, such as
 * finishRefresh.
 */
public interface RefreshLayout {
}
