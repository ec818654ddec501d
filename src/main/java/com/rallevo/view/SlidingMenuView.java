/*
 * Places the menu at x 0 and the body right after it. The menu is hidden by scrolling the content
 * left by the menu's width, and shown by scrolling back to 0, which pushes the body right.
 */
package com.rallevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单:第一个子View是左侧的菜单(宽度取其layout_width),第二个子View是主体(占满整个宽度)
 * 菜单初始隐藏,scroll()滑出或收回菜单,菜单滑出时主体右移菜单的宽度
 */
public class SlidingMenuView extends ViewGroup {

	/**
	 * Starts false, so the menu is hidden after the first layout.
	 */
	private boolean isMenuShown;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 滑出或收回菜单
	 */
	public void scroll() {
		isMenuShown = !isMenuShown;
		scrollTo(getMenuOffset(), 0);
	}

	/** 当前状态下的横向滚动量:菜单滑出时为0,收回时为菜单宽度 */
	private int getMenuOffset() {
		if (isMenuShown || getChildCount() < 2) {
			return 0;
		}
		return getChildAt(0).getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (getChildCount() >= 2) {
			View menu = getChildAt(0);
			View body = getChildAt(1);
			measureChild(menu, widthMeasureSpec, heightMeasureSpec);
			// The body is forced to this view's exact width, while the menu keeps its own width.
			measureChild(body, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(menu.getMeasuredHeight(), body.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() < 2) {
			return;
		}
		View menu = getChildAt(0);
		View body = getChildAt(1);
		int menuWidth = menu.getMeasuredWidth();
		int height = b - t;
		menu.layout(0, 0, menuWidth, height);
		// With a 200 px menu, the body spans from 200 to 200 plus its width, and scrolling to 200
		// puts it at the left edge.
		body.layout(menuWidth, 0, menuWidth + body.getMeasuredWidth(), height);
		// Re-applying the offset after each layout keeps the current state when the menu's width
		// changes.
		scrollTo(getMenuOffset(), 0);
	}
}
