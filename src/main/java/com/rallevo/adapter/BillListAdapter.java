/*
 * Backs a two-section list of bills: current bills, whose state is BILL or DRAFT, come first and
 * all other bills follow as history. setData splits the incoming list into two internal lists.
 * Every position-based method treats them as one concatenated sequence, with section 0 holding
 * positions 0 to curCount-1 and section 1 the rest. bindSectionHeader uses that mapping to show a
 * section title above rows, while getAmazingView fills the row itself and picks colours and a
 * state badge from the bill state.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevo.entry.ResponseMyBillListItemJson;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends AmazingAdapter {

	private Context context;

	/**
	 * Bills whose state is BILL or DRAFT, in their incoming order; these always occupy the first
	 * positions.
	 */
	private List<ResponseMyBillListItemJson> mCurList;

	/**
	 * Every other bill, shown after the current ones.
	 */
	private List<ResponseMyBillListItemJson> mHistoryList;

	public BillListAdapter(Context ctxt,
			ArrayList<ResponseMyBillListItemJson> myList) {
		context = ctxt;
		mCurList = new ArrayList<ResponseMyBillListItemJson>();
		mHistoryList = new ArrayList<ResponseMyBillListItemJson>();
		setData(myList);
	}

	public void setData(ArrayList<ResponseMyBillListItemJson> list) {
		// A null list leaves the previous contents untouched; a non-null list, even an empty one,
		// replaces both sections.
		if (list != null) {
			mCurList.clear();
			mHistoryList.clear();

			for (ResponseMyBillListItemJson myBill : list) {
				if (myBill.getState() == AppManager.BILL_STATE_BILL || myBill.getState() == AppManager.BILL_STATE_DRAFT) {
					mCurList.add(myBill);
				} else {
					mHistoryList.add(myBill);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mCurList.size() + mHistoryList.size();
	}

	@Override
	public ResponseMyBillListItemJson getItem(int position) {
		int curCount = mCurList.size();
		// With 3 current and 2 history bills, position 1 maps to mCurList[1], position 4 to
		// mHistoryList[1], and position 5 or higher returns null.
		if (position < curCount) {
			return mCurList.get(position);
		} else if (position >= curCount
				&& position < (curCount + mHistoryList.size())) {
			return mHistoryList.get(position - curCount);
		}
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
		// The header block lives inside each row layout and is toggled per row, so it must be
		// hidden explicitly on rows that do not start a section.
		if (displaySectionHeader) {
			view.findViewById(R.id.ll_my_book_list_item_head).setVisibility(
					View.VISIBLE);
			TextView cateName = (TextView) view.findViewById(R.id.tv_cate_type);
			String cate = null;
			if (getSectionForPosition(position) == 0) {
				cate = context.getResources().getString(R.string.cur_bill_type);
			} else {
				cate = context.getResources().getString(
						R.string.history_bill_type);
			}
			cateName.setText(cate);
		} else {
			view.findViewById(R.id.ll_my_book_list_item_head).setVisibility(
					View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		final ResponseMyBillListItemJson bill = getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_book_list_item, null);

			viewHolder.tvBranchName = (TextView) convertView
					.findViewById(R.id.tv_branch_name);
			viewHolder.tvInfo = (TextView) convertView
					.findViewById(R.id.tv_info);
			viewHolder.tvState = (TextView) convertView
					.findViewById(R.id.tv_state);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvBranchName.setText(bill.getBranchName());

		// Always non-null from getBillInfo; it holds the item count and amount in bold italic.
		SpannableString ss = getBillInfo(bill);
		if (ss != null) {
			viewHolder.tvInfo.setText(ss);
		}

		Log.d("TAG", bill.getState() + "");

		// 设置字体颜色 背景和State值
		if (bill.getState() == AppManager.BILL_STATE_BILL) {
			viewHolder.tvBranchName.setTextColor(context.getResources()
					.getColor(R.color.font_color_input));
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state4);
			viewHolder.tvState.setText(AppManager.getBillStateLabel(bill
					.getState()));
			viewHolder.tvState.setVisibility(View.VISIBLE);
			viewHolder.tvInfo.setTextColor(context.getResources().getColor(
					R.color.font_color_input_hint));
		} else if (bill.getState() == AppManager.BILL_STATE_DRAFT) {
			viewHolder.tvBranchName.setTextColor(context.getResources()
					.getColor(R.color.font_color_input));
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state2);
			viewHolder.tvState.setText(AppManager.getBillStateLabel(bill
					.getState()));
			viewHolder.tvState.setVisibility(View.VISIBLE);
			viewHolder.tvInfo.setTextColor(context.getResources().getColor(
					R.color.font_color_input_hint));
		} else if (bill.getState() == AppManager.BILL_STATE_ORDERED) {
			viewHolder.tvBranchName.setTextColor(context.getResources()
					.getColor(R.color.font_color_input));
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state4);
			viewHolder.tvState.setText(AppManager.getBillStateLabel(bill
					.getState()));
			viewHolder.tvState.setVisibility(View.VISIBLE);
			viewHolder.tvInfo.setTextColor(context.getResources().getColor(
					R.color.font_color_input_hint));
		} else {
			viewHolder.tvBranchName.setTextColor(context.getResources()
					.getColor(R.color.font_color_unimportant));
			viewHolder.tvState.setText(AppManager.getBillStateLabel(bill
					.getState()));
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state3);
			viewHolder.tvState.setVisibility(View.VISIBLE);
			viewHolder.tvInfo.setTextColor(context.getResources().getColor(
					R.color.font_color_unimportant));
		}

		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps the section to 0 or 1. Section 1 starts right after the current bills, so with 3
		// current bills it starts at position 3, and with none it starts at 0.
		if (section < 0) {
			section = 0;
		}
		if (section >= 1) {
			section = 1;
		}
		if (section == 0) {
			return 0;
		} else {
			return mCurList.size();
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// Any position at or past the end of the current list, including one beyond the whole
		// list, counts as history.
		if (position < mCurList.size()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public ArrayList<String> getSections() {
		// List order must match the section indices used by getSectionForPosition: current first,
		// history second.
		ArrayList<String> res = new ArrayList<String>();
		res.add(context.getResources().getString(R.string.cur_bill_type));
		res.add(context.getResources().getString(R.string.history_bill_type));
		return res;
	}

	static class ViewHolder {
		TextView tvBranchName;
		TextView tvInfo;
		TextView tvState;
	}

	/**
	 * Builds text of the form "共 3 份  总额 45.5 元", and adds the table name and trimmed date when
	 * present. Span offsets are recorded around the count and price while appending. In this
	 * example the count covers characters 2 to 3 and the amount covers 10 to 14, and both are
	 * styled bold italic.
	 */
	private SpannableString getBillInfo(
			ResponseMyBillListItemJson myBillListItemJson) {
		StringBuilder sb = new StringBuilder();
		sb.append("共 ");
		int countStart = sb.length();
		sb.append(myBillListItemJson.getTotal());
		int countEnd = sb.length();

		sb.append(" 份  总额 ");
		int amountStart = sb.length();
		sb.append(myBillListItemJson.getPrice());
		int amountEnd = sb.length();
		sb.append(" 元");
		
		if (myBillListItemJson.getTableName() != null) {
			sb.append("  ").append(myBillListItemJson.getTableName());
		}

		// 时间去年份
		String dateInfo = myBillListItemJson.getCreateDate();
		if (dateInfo != null) {
			// Everything up to and including the first hyphen is dropped, so "YYYY-MM-DD hh:mm"
			// becomes "MM-DD hh:mm". A date with no hyphen is left out entirely.
			int index = dateInfo.indexOf("-");
			if (-1 != index) {
				dateInfo = dateInfo.substring(index + 1);
				sb.append("  ").append(dateInfo);
			}
		}

		SpannableString ss = new SpannableString(sb.toString());
		ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), countStart, countEnd,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), amountStart,
				amountEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
