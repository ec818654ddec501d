/*
 * Base for a sectioned list adapter: subclasses supply each row view and the mapping between rows
 * and sections, and the final getView decides for each row whether its section header shows. The
 * pinned-header, paging and section-list hooks are left to subclasses and their callers.
 */
package com.rallevo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 分组列表(AmazingListView)的Adapter基类
 * 每一行由子类的getAmazingView给出,分组的第一行再由bindSectionHeader显示分组头
 */
public abstract class AmazingAdapter extends BaseAdapter {

	/**
	 * A row shows the header only when it is the first row of its section. With sections starting
	 * at rows 0 and 5, row 5 maps to section 1 and getPositionForSection(1) is 5, so the header
	 * shows. Row 6 gives 5 ≠ 6, so the header is hidden.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		boolean displaySectionHeader = getPositionForSection(section) == position;
		bindSectionHeader(view, position, displaySectionHeader);
		return view;
	}

	/**
	 * 取得某一行的View(不含分组头的处理)
	 */
	public abstract View getAmazingView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 显示或隐藏某一行的分组头
	 * 
	 * @param displaySectionHeader 该行是分组的第一行时为true
	 */
	protected abstract void bindSectionHeader(View view, int position,
			boolean displaySectionHeader);

	/**
	 * 配置固定在列表顶部的分组头
	 * 
	 * @param alpha 分组头的透明度(0-255)
	 */
	public abstract void configurePinnedHeader(View header, int position,
			int alpha);

	/**
	 * 请求下一页数据;本应用的列表由各自Activity的滚动监听分页,基类不主动请求
	 * 
	 * @param page 页码(从1开始)
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * 分组的第一行的位置
	 */
	public abstract int getPositionForSection(int section);

	/**
	 * 某一行所在的分组
	 */
	public abstract int getSectionForPosition(int position);

	/**
	 * 所有分组
	 */
	public abstract <T> ArrayList<T> getSections();
}
