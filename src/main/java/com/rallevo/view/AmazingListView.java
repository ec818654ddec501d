/*
 * Adds nothing to ListView except the constructor used when inflating from XML.
 */
package com.rallevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分组列表,配合AmazingAdapter使用:每个分组的第一行显示分组头
 */
public class AmazingListView extends ListView {

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
