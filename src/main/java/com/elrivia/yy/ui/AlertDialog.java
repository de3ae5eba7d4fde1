/*
 * Wraps a platform dialog that is created and shown as soon as it is constructed, using one of
 * three custom layouts picked by constructor overload. In every layout the "no" button dismisses
 * the dialog by default. Later setters find views in the dialog window by id to change the title,
 * button labels and listeners. Callers must pass a non-null context, since otherwise the wrapped
 * dialog stays null for every later call.
 */
package com.elrivia.yy.ui;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elrivia.yy.R;

public class AlertDialog {
	/**
	 * Stays null when the constructor gets a null context.
	 */
	private android.app.AlertDialog myDialog = null;

	public AlertDialog(Context context) {
		if (context != null) {
			// The dialog is shown before setContentView because the platform alert dialog installs
			// its own content when first shown, which would replace a layout set earlier.
			myDialog = new Builder(context).create();
			myDialog.show();
			myDialog.getWindow().setContentView(
					R.layout.dialog_single_bt_layout);
			// Default close action; setClickListenerNo replaces this listener.
			myDialog.getWindow().findViewById(R.id.no)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		}
	}

	private TextView alertTitle;

	public AlertDialog(Context context, String title) {
		if (context != null) {
			myDialog = new Builder(context).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.alert_dialog);
			myDialog.getWindow().findViewById(R.id.no)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			alertTitle = (TextView) myDialog.getWindow().findViewById(
					R.id.alert_title);
			alertTitle.setText(title);
		}
	}

	/**
	 * Same as the two-argument constructor but with the scroll-view layout.
	 */
	public AlertDialog(Context context, String title, boolean isScrollView) {
		if (context != null) {
			myDialog = new Builder(context).create();
			myDialog.show();
			myDialog.getWindow().setContentView(
					R.layout.alert_dialog_scrollview);
			myDialog.getWindow().findViewById(R.id.no)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			alertTitle = (TextView) myDialog.getWindow().findViewById(
					R.id.alert_title);
			alertTitle.setText(title);
		}
	}

	public void setAlertTitle(String title) {
		((TextView) myDialog.findViewById(R.id.alert_title)).setText(title);
	}

	/**
	 * The listener replaces any earlier one on the "ok" view and does not dismiss the dialog
	 * unless it calls dismiss itself.
	 */
	public void setClickListenerOk(OnClickListener clickListenerOk) {
		myDialog.getWindow().findViewById(R.id.ok)
				.setOnClickListener(clickListenerOk);
	}

	public void setClickListenerNo(OnClickListener clickListenerNo) {
		myDialog.getWindow().findViewById(R.id.no)
				.setOnClickListener(clickListenerNo);
	}

	public void setNoText(String text) {
		((TextView) myDialog.getWindow().findViewById(R.id.no)).setText(text);
	}

	public void setOkText(String text) {
		((TextView) myDialog.getWindow().findViewById(R.id.ok)).setText(text);
	}

	/**
	 * Can redisplay the same dialog after dismiss, keeping its views and listeners.
	 */
	public void show() {
		myDialog.show();
	}

	public void dismiss() {
		myDialog.dismiss();
	}
}
