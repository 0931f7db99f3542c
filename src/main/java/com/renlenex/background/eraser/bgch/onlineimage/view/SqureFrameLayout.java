/*
 * Forces a square FrameLayout by measuring with the width spec for both sides, so an exact 120px
 * width yields a 120 by 120 view.
 */
package com.renlenex.background.eraser.bgch.onlineimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SqureFrameLayout extends FrameLayout
{
	public SqureFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
