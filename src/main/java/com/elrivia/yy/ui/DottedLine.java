/*
 * A custom view that draws one white dashed horizontal line across its full width, building a new
 * paint on each draw.
 */
package com.elrivia.yy.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hides the lint warning about creating objects inside onDraw.
 */
@SuppressLint("DrawAllocation")
public class DottedLine extends View {
	private float startX, startY, endX, endY;
	private Rect mRect;
	private final String namespace = "http://ui.example";

	public DottedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 1.定义一个画笔
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 2.设置风格为描边
		p.setStyle(Style.STROKE);
		// 3.设置画笔颜色为白色
		p.setColor(Color.WHITE);
		// 4.设置画笔宽度为1px
		p.setStrokeWidth(1f);
		// 5.绘制虚线
		// 1)首先定义一个float类型的数组
		float[] pts = { 1, 2, 4, 8 };// 下划线数值
		// 2)实例化路径效果对象pe
		PathEffect effects = new DashPathEffect(pts, 1);
		// 3)设置路径效果
		p.setPathEffect(effects);

		// The dash array alternates drawn and skipped lengths (1 on, 2 off, 4 on, 8 off), which
		// repeats every 15 pixels with a phase of 1. The line sits at y 40, so the view must be
		// taller than 40 pixels for the line to show.
		canvas.drawLine(0, 40, getWidth(), 40, p);
		
	}

}
