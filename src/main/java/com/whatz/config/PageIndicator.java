/*
 * Draws one dot per page of a linked Pager and highlights the page nearest its scroll position;
 * setPager links both ways so the pager can trigger redraws.
 */
package com.whatz.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// Pager 의 페이지 수만큼 점을 그리고 현재 페이지를 표시
public class PageIndicator extends View {

	private Pager pager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPager(Pager pager) {
		this.pager = pager;
		pager.indicator = this;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager == null) return;
		int count = pager.getPageCount();
		float radius = getHeight() / 4f;
		// Dots have radius height/4 and centers four radii apart; e.g. width 200, height 20 and 3
		// pages give radius 5, a 50-pixel row and centers at 80, 100 and 120.
		float left = (getWidth() - (count * 2 - 1) * radius * 2) / 2 + radius;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == pager.getCurrentPage() ? Color.parseColor("#fe7760") : Color.LTGRAY);
			canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, paint);
		}
	}
}
