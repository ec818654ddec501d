package com.rallevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevo.hnxc.R;

import java.util.ArrayList;

/**
 * 菜品编辑中口味、烹饪方式的表格
 */
public class TasteOrCookGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;

	public TasteOrCookGridAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.taste_or_cook_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txtItem = (TextView) convertView
					.findViewById(R.id.txt_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtItem.setText(getItem(position));
		return convertView;
	}

	static class ViewHolder {
		TextView txtItem;
	}
}
