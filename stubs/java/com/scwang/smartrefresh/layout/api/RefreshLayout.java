// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the refresh layout type.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
