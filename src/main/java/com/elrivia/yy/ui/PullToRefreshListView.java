/*
 * Pull-to-refresh on top of ListView. A header built in init stays above the list, hidden by a
 * negative top padding equal to its own measured height. onTouchEvent follows a drag while row 0
 * is showing and moves the header down by half the finger's distance. It switches to the release
 * state once that reaches the header height, and letting go in that state starts REFRESHING and
 * calls the listener. The gesture then stays inactive until the caller calls onRefreshComplete.
 */
package com.elrivia.yy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-down header (always row 0): pulling the first row down past the header's
 * height and letting go calls OnRefreshListener.onRefresh(); onRefreshComplete hides the header.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE: header hidden. PULL_TO_REFRESH: dragged less than the header's height.
	 * RELEASE_TO_REFRESH: dragged at least that far. REFRESHING: waiting for onRefreshComplete.
	 */
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

	private LinearLayout headView;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	/**
	 * True while a drag is being tracked; its origin startY was taken while row 0 was visible.
	 */
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;
	/** false stops the pull gesture. */
	protected boolean refreshEnabled = true;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		// 10dp converted to pixels for the text padding.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, pad, pad, pad);
		tipsText = new TextView(context);
		tipsText.setText("下拉刷新");
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setVisibility(View.GONE);
		texts.addView(tipsText);
		texts.addView(lastUpdatedText);
		headView.addView(texts);
		// Collapsed before addHeaderView so the header never shows at full height before the first
		// drag.
		hideHead();
		// Header with no data object and not selectable. As a header it shifts the adapter items
		// one position down in ListView callbacks.
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Callers forward their scroll events here; the pull gesture reads the list's own position. */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, or when the gesture is disabled, touches only scroll the list.
		if (refreshEnabled && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts being tracked once row 0 comes into
				// view, and the current point becomes its origin.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = event.getY();
				}
				if (recording) {
					// Halving the distance adds resistance. With a 60px header, a 140px move gives
					// 70 ≥ 60, so the state becomes RELEASE_TO_REFRESH with a top padding of 10.
					int pulled = (int) ((event.getY() - startY) / 2);
					if (pulled > 0) {
						setState(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pulled - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				break;
			}
		}
		// ListView always gets the event as well, so the list keeps scrolling normally around the
		// pull.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL_TO_REFRESH:
			tipsText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			tipsText.setText("正在刷新...");
			// Zero padding shows the header at its full height for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipsText.setText("下拉刷新");
			hideHead();
			break;
		}
	}

	/** Measures the header as it is now (with its 上次刷新于 line once shown) and hides it above the list. */
	private void hideHead() {
		// Padding is zeroed before measuring so the height taken is the content's own height, not
		// the previous negative offset.
		headView.setPadding(0, 0, 0, 0);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
	}

	/** Hides the header; a non-null lastUpdated is shown in it on the next pull. */
	public void onRefreshComplete(String lastUpdated) {
		if (lastUpdated != null) {
			lastUpdatedText.setText(lastUpdated);
			lastUpdatedText.setVisibility(View.VISIBLE);
		}
		// DONE re-measures through hideHead, so a last-updated line that just became visible is
		// counted in headHeight.
		setState(DONE);
	}
}
