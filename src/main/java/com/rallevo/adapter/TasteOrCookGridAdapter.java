/*
 * Plain ArrayAdapter that shows each string of the given list with the taste_or_cook_grid_item
 * layout and adds no behaviour of its own.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rallevo.hnxc.R;

import java.util.ArrayList;

/**
 * 菜品编辑中口味、烹饪方式的表格
 */
public class TasteOrCookGridAdapter extends ArrayAdapter<String> {

	public TasteOrCookGridAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.taste_or_cook_grid_item, items);
	}
}
