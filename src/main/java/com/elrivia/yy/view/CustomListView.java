package com.elrivia.yy.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elrivia.yy.ui.PullToRefreshListView;

/**
 * The session list: a pull-to-refresh ListView (header at row 0) whose pull can be switched off.
 */
public class CustomListView extends PullToRefreshListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(listener == null ? null : new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void setCanRefresh(boolean canRefresh) {
		refreshEnabled = canRefresh;
	}

	/** This list has no load-more footer; nothing to switch. */
	public void setCanLoadMore(boolean canLoadMore) {
	}

	public void onRefreshComplete() {
		onRefreshComplete(null);
	}
}
