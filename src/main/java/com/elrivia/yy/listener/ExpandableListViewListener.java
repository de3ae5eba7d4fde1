/*
 * Lets a SwipeRefreshLayout start a pull-to-refresh only while the list's first row is on screen.
 */
package com.elrivia.yy.listener;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 滚动监听
 */
public class ExpandableListViewListener implements OnScrollListener {

    private SwipeRefreshLayout mPullRefreshScrollView;

    //传入一个刷新控件
    public ExpandableListViewListener(SwipeRefreshLayout mPullRefreshScrollView) {
        this.mPullRefreshScrollView = mPullRefreshScrollView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 滚动到顶部时才允许下拉刷新
        if (firstVisibleItem == 0) {
            mPullRefreshScrollView.setEnabled(true);
        } else {
            mPullRefreshScrollView.setEnabled(false);
        }
    }

}
