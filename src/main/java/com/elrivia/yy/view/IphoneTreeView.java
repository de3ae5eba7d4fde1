package com.elrivia.yy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The contacts' group list. Its adapters implement IphoneTreeHeaderAdapter, which describes a
 * group header pinned at the top (state 0 hidden, 1 shown, 2 pushed up by the next group); no
 * caller sets a header view, so the list shows none and stays a plain ExpandableListView.
 */
public class IphoneTreeView extends ExpandableListView {

	public interface IphoneTreeHeaderAdapter {
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	public IphoneTreeView(Context context) {
		super(context);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
