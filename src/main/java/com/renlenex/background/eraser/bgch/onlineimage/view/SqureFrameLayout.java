package com.renlenex.background.eraser.bgch.onlineimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that is always as tall as it is wide.
 */
public class SqureFrameLayout extends FrameLayout
{
	public SqureFrameLayout(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}
	public void onMeasure(int paramInt1, int paramInt2)
	{
		// Passing the width spec as the height spec makes the measured height follow the width.
		super.onMeasure(paramInt1, paramInt1);
	}
}
