/*
 * Shows ordered dishes grouped by category in a sectioned list. data holds one pair per section,
 * the category and its dishes, and a row position counts across sections in order. getItem,
 * getSectionForPosition and getPositionForSection all walk data adding up each section's size, and
 * bindSectionHeader uses that mapping to put the category name above a section's rows. The flag
 * chooses between an editable list, whose edit button opens an editor for the tapped dish, and a
 * read-only detail list with the button hidden.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.hnxc.DishEditActivity;
import com.rallevo.hnxc.PackageOrderActivity;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

public class OrderedDishListAdapter extends AmazingAdapter {

	/**
	 * Pass ORDERED_FLAG to show the edit button; any other value hides it.
	 */
	public static final int ORDERED_FLAG = 1;
	public static final int ORDERED_DETAIL_FLAG = 2;

	private Context context;
	/**
	 * Every pair's second list must be non-null, because each position walk calls size on it.
	 */
	private List<Pair<DishCategory, List<Dish>>> data;
	private int flag;

	public OrderedDishListAdapter(Context context,
			List<Pair<DishCategory, List<Dish>>> data, int flag) {
		this.context = context;
		this.data = data;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// Total rows is the sum of all section sizes; an empty data list gives 0.
		int r = 0;
		for (int i = 0; i < data.size(); i++) {
			r += data.get(i).second.size();
		}
		return r;
	}

	@Override
	public Dish getItem(int position) {
		int c = 0;
		for (int i = 0; i < data.size(); i++) {
			// With section sizes 2 and 3, position 3 misses [0,2), moves c to 2, and falls in
			// [2,5), so it returns the second list's item at index 1.
			if (position >= c && position < c + data.get(i).second.size()) {
				return data.get(i).second.get(position - c);
			}
			c += data.get(i).second.size();
		}
		// Positions past the last row give null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
	
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.ll_order_list_item_head).setVisibility(
					View.VISIBLE);

			TextView tvDishCategory = (TextView) view
					.findViewById(R.id.tv_dish_category);
			// The header names the category of the section that owns this row.
			int section = getSectionForPosition(position);
			DishCategory category = data.get(section).first;
			tvDishCategory.setText(category.getName());

		} else {
			view.findViewById(R.id.ll_order_list_item_head).setVisibility(
					View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		// Positions past the end map to section 0, so the category falls back to the first one.
		final DishCategory dishCategory = data
				.get(getSectionForPosition(position)).first;
		final Dish dish = getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tvDishName = (TextView) convertView
					.findViewById(R.id.tv_dish_name);
			viewHolder.tvDishCount = (TextView) convertView
					.findViewById(R.id.tv_count);
			viewHolder.tvDishPrice = (TextView) convertView
					.findViewById(R.id.tv_dish_price);
			viewHolder.tvDishUnit = (TextView) convertView
					.findViewById(R.id.tv_dish_unit);
			viewHolder.tvMemo = (TextView) convertView
					.findViewById(R.id.tv_memo);
			viewHolder.btnEdit = (Button) convertView
					.findViewById(R.id.btn_edit);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvDishName.setText(dish.getName());
		// Shows the count as "X" followed by the number, e.g. X2.
		viewHolder.tvDishCount.setText("X" + dish.getCount());
		viewHolder.tvDishUnit.setText("/" + dish.getUnit());
		viewHolder.tvDishPrice.setText(dish.getPrice() + "");
		
		String dishMemo = dish.getMemo();
		// A null or empty memo shows "无要求" in the no-memo colour instead of the memo colour.
		if(dishMemo!=null && dishMemo.length()>0){
			viewHolder.tvMemo.setText(dishMemo);
			viewHolder.tvMemo.setTextColor(context.getResources().getColor(R.color.font_color_dish_have_memo));
		}else{
			viewHolder.tvMemo.setText("无要求");
			viewHolder.tvMemo.setTextColor(context.getResources().getColor(R.color.font_color_dish_none_memo));
		}

		// The flag is fixed in the constructor, so every row takes the same branch and a hidden
		// button never needs to be made visible again.
		if (flag == ORDERED_FLAG) {
			viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The tapped dish and its category are handed over through AppManager's static
					// fields, set before the activity starts. Package dishes open
					// PackageOrderActivity with an extra marking an edit of an existing order
					// item; other dishes open DishEditActivity.
					AppManager.curEditDish = dish;
					AppManager.curEditDishCategory = dishCategory;
					if (dish.isPackage) {
						Intent intent = new Intent(context,
								PackageOrderActivity.class);
						// 设置编辑的是已有的订单中的菜
						intent.putExtra(PackageOrderActivity.FIELD_TYPE, PackageOrderActivity.TYPE_EDIT);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								DishEditActivity.class);
						context.startActivity(intent);
					}
				}
			});
		} else {
			viewHolder.btnEdit.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: with three sections, 5 becomes 2 and -1 becomes 0.
		// With empty data the section becomes -1, the loop finds nothing and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= data.size())
			section = data.size() - 1;
		int c = 0;
		for (int i = 0; i < data.size(); i++) {
			if (section == i) {
				return c;
			}
			c += data.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions past the last row fall through to section 0.
		int c = 0;
		for (int i = 0; i < data.size(); i++) {
			if (position >= c && position < c + data.get(i).second.size()) {
				return i;
			}
			c += data.get(i).second.size();
		}
		return 0;
	}

	@Override
	public ArrayList<DishCategory> getSections() {
		// Sections come back in the same order as data, so index i matches getSectionForPosition's
		// result i.
		ArrayList<DishCategory> res = new ArrayList<DishCategory>();
		for (int i = 0; i < data.size(); i++) {
			res.add(data.get(i).first);
		}
		return res;
	}

	static class ViewHolder {
		TextView tvDishName;
		TextView tvDishPrice;
		TextView tvDishUnit;
		TextView tvDishCount;
		TextView tvMemo;
		Button btnEdit;
	}
}
