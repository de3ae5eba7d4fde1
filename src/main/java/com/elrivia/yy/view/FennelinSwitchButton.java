/*
 * A CheckBox without its box that paints a white knob over its background; checkedChangeLeft and
 * checkedChangeRight only move the knob and leave the checked state alone.
 */
package com.elrivia.yy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch: the caller sets the on/off background and moves the knob with
 * checkedChangeLeft (off) and checkedChangeRight (on).
 */
public class FennelinSwitchButton extends CheckBox {

	private boolean knobRight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FennelinSwitchButton(Context context) {
		this(context, null);
	}

	public FennelinSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		paint.setColor(Color.WHITE);
	}

	public void checkedChangeLeft() {
		knobRight = false;
		invalidate();
	}

	public void checkedChangeRight() {
		knobRight = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is half the height less 2 px, and the knob sits 2 px in from the chosen end:
		// height 40 and width 100 give radius 18 centred at x 20 or 80.
		float r = getHeight() / 2f - 2;
		if (r <= 0)
			return;
		float cx = knobRight ? getWidth() - r - 2 : r + 2;
		canvas.drawCircle(cx, getHeight() / 2f, r, paint);
	}
}
