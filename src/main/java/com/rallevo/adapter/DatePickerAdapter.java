/*
 * Feeds one scrolling column of the date picker, and one adapter switches between year, month and
 * day mode through the setType methods. Each mode change, or a change of highlighted row, calls
 * notifyDataSetChanged so the list redraws. Years are a finite list, while months and days use
 * very long counts and repeat their labels by modulo. Until a setType method is called, type is 0
 * and the list is empty.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevo.hnxc.R;

import java.util.Calendar;

/**
 * 日期选择对话框中年、月、日列表的Adapter
 * 年份从1901年到今年;月、日循环显示,列表选在中间的位置开始
 * 第position行显示的值与DatePickerDialog确定时的取值一致:
 * 年 = position + 1901,月 = (position + 1) % 12 + 1,日 = (position + 1) % 当月天数 + 1
 */
public class DatePickerAdapter extends BaseAdapter {

	private static final int TYPE_YEAR = 1;
	private static final int TYPE_MONTH = 2;
	private static final int TYPE_DAY = 3;

	private static final int FIRST_YEAR = 1901;
	private static final int MONTH_COUNT = 24000;	// 12的倍数,月份循环
	private static final int DAY_COUNT = 31000;		// 日期循环

	private Context context;
	private int type;
	private int dayOfMonthCount;	// 当月天数
	private int midPosition;		// 中间(选中)的一行

	public DatePickerAdapter(Context context) {
		this.context = context;
	}

	public void setTypeYear() {
		type = TYPE_YEAR;
		notifyDataSetChanged();
	}

	public void setTypeMonth() {
		type = TYPE_MONTH;
		notifyDataSetChanged();
	}

	/**
	 * @param dayCount 当月天数
	 */
	public void setTypeDay(int dayCount) {
		// Skips the refresh when neither the mode nor the month length changed, so repeated calls
		// do not redraw. dayCount must be non-zero because getItem divides by it.
		if (type != TYPE_DAY || dayOfMonthCount != dayCount) {
			type = TYPE_DAY;
			dayOfMonthCount = dayCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置中间(选中)的一行,该行突出显示
	 */
	public void setMidPosition(int position) {
		if (midPosition != position) {
			midPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		switch (type) {
		case TYPE_YEAR:
			// Inclusive range with one row per year from FIRST_YEAR through the current year, so
			// position 0 is FIRST_YEAR and the last row is this year.
			return Calendar.getInstance().get(Calendar.YEAR) - FIRST_YEAR + 1;
		case TYPE_MONTH:
			return MONTH_COUNT;
		case TYPE_DAY:
			return DAY_COUNT;
		default:
			return 0;
		}
	}

	@Override
	public String getItem(int position) {
		switch (type) {
		case TYPE_YEAR:
			return (position + FIRST_YEAR) + "年";
		case TYPE_MONTH:
			// Example: position 10 gives 11 % 12 + 1 = 12月 and position 11 gives 0 + 1 = 1月, so
			// the labels repeat every 12 rows.
			return ((position + 1) % 12 + 1) + "月";
		case TYPE_DAY:
			return ((position + 1) % dayOfMonthCount + 1) + "日";
		default:
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtItem = (TextView) convertView;
		if (txtItem == null) {
			txtItem = (TextView) LayoutInflater.from(context).inflate(
					R.layout.date_picker_item, null);
		}
		txtItem.setText(getItem(position));
		// Only the row at midPosition gets the input colour, and every other row gets the
		// unimportant colour.
		txtItem.setTextColor(context.getResources().getColor(
				position == midPosition ? R.color.font_color_input
						: R.color.font_color_unimportant));
		return txtItem;
	}
}
