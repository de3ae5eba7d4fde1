/*
 * A title bar built in code as a RelativeLayout: a left button, a centred title with an arrow
 * image to its right, and a "+" button at the right end with a menu image to its left. Callers
 * choose which parts show through setCommonTitle, set the title text, and attach the right
 * button's click listener.
 */
package com.elrivia.yy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of the main tabs: a left button, the title with an image beside it, a right
 * button ("+") and a right image. setCommonTitle sets the five visibilities in that order.
 */
public class TitleBarView extends RelativeLayout {

	private Button btnLeft;
	private TextView tvTitle;
	private ImageView ivTitle;
	private Button btnRight;
	private ImageView ivRight;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp of padding converted to pixels with the screen density, giving 16 px at density
		// 2.0.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL);

		btnLeft = new Button(context);
		// Ids are generated because the RIGHT_OF and LEFT_OF rules refer to siblings by id; the
		// two images get none because nothing is placed relative to them.
		btnLeft.setId(View.generateViewId());
		btnLeft.setText("返回");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(btnLeft, lp);

		tvTitle = new TextView(context);
		tvTitle.setId(View.generateViewId());
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(Color.BLACK);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(tvTitle, lp);

		ivTitle = new ImageView(context);
		ivTitle.setImageResource(android.R.drawable.arrow_down_float);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchored to the title rather than to the parent, so the arrow follows the title's width.
		lp.addRule(RIGHT_OF, tvTitle.getId());
		lp.addRule(CENTER_VERTICAL);
		addView(ivTitle, lp);

		btnRight = new Button(context);
		btnRight.setId(View.generateViewId());
		btnRight.setText("+");
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(btnRight, lp);

		ivRight = new ImageView(context);
		ivRight.setImageResource(android.R.drawable.ic_menu_more);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(LEFT_OF, btnRight.getId());
		lp.addRule(CENTER_VERTICAL);
		addView(ivRight, lp);
	}

	/** Visibilities (View.VISIBLE / GONE) of: left button, title, title image, right button, right image. */
	public void setCommonTitle(int leftBtn, int title, int titleImage, int rightBtn, int rightImage) {
		btnLeft.setVisibility(leftBtn);
		tvTitle.setVisibility(title);
		ivTitle.setVisibility(titleImage);
		btnRight.setVisibility(rightBtn);
		ivRight.setVisibility(rightImage);
	}

	public void setTitleText(int resId) {
		// Takes a string resource id, while setText takes the text itself.
		tvTitle.setText(resId);
	}

	public void setText(String text) {
		tvTitle.setText(text);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}
}
