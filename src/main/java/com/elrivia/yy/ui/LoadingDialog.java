/*
 * A themed dialog that shows a centred loading layout without dimming what lies behind it. Its
 * message can be changed at any time through setLoadText.
 */
package com.elrivia.yy.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrivia.yy.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadtext;
	private WindowManager.LayoutParams lp;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_style_view);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		// Keeps a reference to the text view so that setLoadText can update it later.
		loadtext = (TextView) layout.findViewById(R.id.loading_text);
		setContentView(layout);
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dim amount of zero leaves the screen behind at full brightness, and an alpha of 1
		// keeps the dialog fully opaque.
		lp.dimAmount = 0.0f;
		lp.alpha = 1f;
		this.getWindow().setAttributes(lp);
	}

	public void setLoadText(String content){
		loadtext.setText(content);
	}
}
