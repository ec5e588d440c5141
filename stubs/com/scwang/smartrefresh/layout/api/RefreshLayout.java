// Stand-in for SmartRefreshLayout's layout interface handed to the refresh and load-more listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
