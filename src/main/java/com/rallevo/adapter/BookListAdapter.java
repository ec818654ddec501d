/*
 * Backs a two-section list of table bookings. Bookings in state BOOKED or CONFIRM_PHONE form the
 * first (current) section, and every other state goes to history. setData fills the two lists, and
 * position lookups treat them as one sequence with the current bookings first. bindSectionHeader
 * shows the section title on rows where the base adapter asks for it. getAmazingView writes a
 * one-line summary and chooses colours and a badge background from the booking state.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevo.entry.ResponseMyBookJson;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends AmazingAdapter {

	private Context context;

	/**
	 * Bookings still pending, meaning state BOOKED or CONFIRM_PHONE, kept in their incoming order.
	 */
	private List<ResponseMyBookJson> mCurList;

	private List<ResponseMyBookJson> mHistoryList;

	public BookListAdapter(Context ctxt, ArrayList<ResponseMyBookJson> myBookList) {
		context = ctxt;
		mCurList = new ArrayList<ResponseMyBookJson>();
		mHistoryList = new ArrayList<ResponseMyBookJson>();
		setData(myBookList);
	}

	public void setData(ArrayList<ResponseMyBookJson>  bookList) {
		// Passing null keeps the current data; any non-null list, even an empty one, rebuilds both
		// sections from scratch.
		if (bookList != null) {
			mCurList.clear();
			mHistoryList.clear();

			for (ResponseMyBookJson myBook : bookList) {
				if (myBook.getState() == AppManager.BOOK_STATE_BOOKED || myBook.getState() == AppManager.BOOK_STATE_CONFIRM_PHONE) {
					mCurList.add(myBook);
				} else {
					mHistoryList.add(myBook);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mCurList.size() + mHistoryList.size();
	}

	@Override
	public ResponseMyBookJson getItem(int position) {
		int c = mCurList.size();
		// With 2 current and 4 history bookings, position 2 maps to mHistoryList[0], and positions
		// 6 and above return null.
		if (position < c) {
			return mCurList.get(position);
		} else if (position >= c && position < (c + mHistoryList.size())) {
			return mHistoryList.get(position - c);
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
		// Reuses the same row layout as the bill list, so the header view ids are shared; only the
		// section titles differ.
		if (displaySectionHeader) {
			view.findViewById(R.id.ll_my_book_list_item_head).setVisibility(
					View.VISIBLE);
			TextView cateName = (TextView) view.findViewById(R.id.tv_cate_type);
			String cate = null;
			if (getSectionForPosition(position) == 0) {
				cate = context.getResources().getString(R.string.cur_book_type);
			} else {
				cate = context.getResources().getString(
						R.string.history_book_type);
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
		final ResponseMyBookJson myBookJson = getItem(position);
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
		viewHolder.tvBranchName.setText(myBookJson.getBranchName());
		StringBuilder sb = new StringBuilder();
		// Summary line: booking date, arrival time, party size followed by "人", then the table
		// name, separated by runs of spaces.
		sb.append(myBookJson.getBookDate()).append(" ")
				.append(myBookJson.getArriveDate()).append("   ")
				.append(myBookJson.getNumber()).append("人").append("    ")
				.append(myBookJson.getTableName());
		viewHolder.tvInfo.setText(sb.toString());
		// This uses the same state test as setData, so rows in the current section always get the
		// normal colours and history rows get the muted ones.
		if (myBookJson.getState() == AppManager.BOOK_STATE_BOOKED || myBookJson.getState() == AppManager.BOOK_STATE_CONFIRM_PHONE) {
			viewHolder.tvBranchName.setTextColor(context.getResources()
					.getColor(R.color.font_color_input));
			viewHolder.tvInfo.setTextColor(context.getResources().getColor(
					R.color.font_color_input_hint));
		} else {
			viewHolder.tvBranchName.setTextColor(context.getResources()
					.getColor(R.color.font_color_unimportant));
			viewHolder.tvInfo.setTextColor(context.getResources().getColor(
					R.color.font_color_unimportant));
		}

		String stateInfo = AppManager.getBookLabel(myBookJson.getState());
		viewHolder.tvState.setText(stateInfo);
		viewHolder.tvState.setVisibility(View.VISIBLE);

		// BOOKED and CONFIRM_PHONE share the bg_state4 badge and ARRIVED uses bg_state2. CANCEL,
		// PASSED and any unlisted state fall back to bg_state3.
		switch (myBookJson.getState()) {
		case AppManager.BOOK_STATE_BOOKED:
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state4);
			break;
		case AppManager.BOOK_STATE_ARRIVED:
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state2);
			break;
		case AppManager.BOOK_STATE_CANCEL:
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state3);
			break;
		case AppManager.BOOK_STATE_CONFIRM_PHONE:
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state4);
			break;
		case AppManager.BOOK_STATE_PASSED:
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state3);
			break;
		default:
			viewHolder.tvState.setBackgroundResource(R.drawable.bg_state3);
			break;
		}
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps to sections 0 and 1. Section 1 begins at mCurList.size(), which is 0 when there
		// are no current bookings.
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
		// Positions beyond the full list also report section 1.
		if (position < mCurList.size()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public ArrayList<String> getSections() {
		// Order must match the section numbers: index 0 is current, index 1 is history.
		ArrayList<String> res = new ArrayList<String>();
		res.add(context.getResources().getString(R.string.cur_book_type));
		res.add(context.getResources().getString(R.string.history_book_type));
		return res;
	}

	static class ViewHolder {
		TextView tvBranchName;
		TextView tvInfo;
		TextView tvState;
	}
}
