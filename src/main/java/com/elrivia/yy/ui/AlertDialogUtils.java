/*
 * Builds and shows a new full-width two-button dialog on each show call, using labels stored
 * earlier by setText. Call setText before show, because the labels are read only at that moment.
 * The left button, the right button and cancelling the dialog each notify the optional listener
 * and then dismiss the dialog.
 */
package com.elrivia.yy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrivia.yy.R;

public class AlertDialogUtils {
	private Context context;
	private String message, comment, left, right;
	private AlertDialogUtilsListener listener;

	public AlertDialogUtils(Context context) {
		this.context = context;
	}

	public void setAlertDialogUtilsListener(AlertDialogUtilsListener listener) {
		this.listener = listener;
	}

	public void setText(String message, String comment, String left,
			String right) {
		this.message = message;
		this.comment = comment;
		this.left = left;
		this.right = right;
	}

	public void show() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.alert_dialog_style));
		final android.app.AlertDialog dialog = builder.create();
		// The dialog must be shown before its window attributes and content are changed, or the
		// platform would install its default content over them.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is set to the full screen width in pixels, so on a 1080-pixel-wide screen the
		// dialog spans all 1080 pixels.
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(lp);
		View view = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog_chat_relay, null);
		window.setContentView(view);
		TextView view1 = (TextView) view.findViewById(R.id.text_copy);
		TextView view2 = (TextView) view.findViewById(R.id.text_relay);
		// A null label keeps the text from the layout file.
		if (left != null) {
			view1.setText(left);
		}
		if (right != null) {
			view2.setText(right);
		}
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeft();
				}
				dialog.dismiss();
			}
		});
		view2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRight();
				}
				dialog.dismiss();
			}
		});
		// Cancel fires on the back key and, because of setCanceledOnTouchOutside(true), on a touch
		// outside the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
				dialog.dismiss();
			}
		});
	}
}
