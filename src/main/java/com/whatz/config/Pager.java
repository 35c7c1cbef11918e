/*
 * Horizontal scroller whose pages sit side by side in one LinearLayout. When a touch ends, it
 * snaps to the page whose left edge is nearest. It redraws a linked PageIndicator whenever a page
 * is added or the view scrolls.
 */
package com.whatz.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

// 한 장씩 넘기는 가로 스크롤 뷰 (공지 이미지)
public class Pager extends HorizontalScrollView {

	private final LinearLayout pages;
	PageIndicator indicator;

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new LinearLayout(context);
		addView(pages);
		setHorizontalScrollBarEnabled(false);
	}

	public void addPage(View page) {
		pages.addView(page);
		if (indicator != null) indicator.invalidate();
	}

	public int getPageCount() {
		return pages.getChildCount();
	}

	// 스크롤 위치에 가장 가까운 페이지
	public int getCurrentPage() {
		int current = 0;
		for (int i = 1; i < pages.getChildCount(); i++) {
			// The strict comparison keeps the earlier page on a tie; e.g. pages at 0, 300 and 600
			// with scrollX 420 give distances 420, 120 and 180, so page 1.
			if (Math.abs(pages.getChildAt(i).getLeft() - getScrollX()) < Math.abs(pages.getChildAt(current).getLeft() - getScrollX())) {
				current = i;
			}
		}
		return current;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		// The count check keeps getChildAt from returning null when there are no pages.
		if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && getPageCount() > 0) {
			smoothScrollTo(pages.getChildAt(getCurrentPage()).getLeft(), 0);
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (indicator != null) indicator.invalidate();
	}
}
