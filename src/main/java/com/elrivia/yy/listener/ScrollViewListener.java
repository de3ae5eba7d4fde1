/*
 * Callback that receives an ObservableScrollView's new x, y and previous oldx, oldy scroll
 * positions.
 */
package com.elrivia.yy.listener;

import com.elrivia.yy.ui.ObservableScrollView;

/**
 * 滚动监听
 */
public  interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
