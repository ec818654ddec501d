/*
 * Shows queue tickets in a two-section list: entries whose state equals
 * AppManager.QUEUE_STATE_QUEUE form section 0, and all others form section 1. setData splits the
 * incoming list into two backing lists. Every position-based method (getCount, getItem,
 * getSectionForPosition, getPositionForSection) treats positions as the current list followed by
 * the history list. bindSectionHeader and getAmazingView use those mappings to label a row's
 * header and to fill its branch name, info line and colour.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevo.entry.Queue;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

public class  QueueListAdapter extends AmazingAdapter {

	/**
	 * Current and history entries. Both lists are created once in the constructor and refilled in
	 * place by setData, and each keeps the order of the incoming list.
	 */
	private List<Queue> mCurList;
	private List<Queue> mHistoryList;
	private Context context;

	public QueueListAdapter(Context context, ArrayList<Queue> myList) {
		this.context = context;
		mCurList = new ArrayList<Queue>();
		mHistoryList = new ArrayList<Queue>();
		setData(myList);
	}

	/**
	 * A null list leaves the existing entries untouched. Otherwise both lists are cleared first,
	 * so repeated calls replace the data rather than append to it.
	 */
	public void setData(ArrayList<Queue> list) {
		if (list != null) {
			mCurList.clear();
			mHistoryList.clear();
			for (Queue queue : list) {
				if (queue.getState() == AppManager.QUEUE_STATE_QUEUE) {
					mCurList.add(queue);
				} else {
					mHistoryList.add(queue);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mCurList.size() + mHistoryList.size();
	}

	@Override
	public Queue getItem(int position) {
		Queue queue = null;
		int curSize = mCurList.size();
		// Positions run through the current list, then the history list. With 2 current and 3
		// history entries, position 3 maps to history index 3 - 2 = 1, and position 5 or more
		// yields null.
		if (position < curSize) {
			queue = mCurList.get(position);
		} else if (position >= curSize
				&& position < curSize + mHistoryList.size()) {
			queue = mHistoryList.get(position - curSize);
		}
		return queue;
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
			view.findViewById(R.id.ll_my_book_list_item_head).setVisibility(
					View.VISIBLE);
			TextView cateName = (TextView) view
					.findViewById(R.id.tv_cate_type);
			String cate;
			if (getSectionForPosition(position) == 0) {
				cate = context.getResources().getString(R.string.cur_queue_type);
			} else {
				cate = context.getResources().getString(R.string.history_queue_type);
			}
			cateName.setText(cate);
		} else {
			view.findViewById(R.id.ll_my_book_list_item_head).setVisibility(
					View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		Queue queue = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_book_list_item, null);
			viewHolder.tvBranchName = (TextView) convertView
					.findViewById(R.id.tv_branch_name);
			viewHolder.tvInfo = (TextView) convertView
					.findViewById(R.id.tv_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvBranchName.setText(queue.getBranchName());
		StringBuilder sb = new StringBuilder();
		// The info line is the creation date, the queue number, the count ahead followed by 人, and
		// then the table category, separated by spaces.
		sb.append(queue.getCreatedate()).append(" ")
				.append(queue.getQueueNumber()).append(" ")
				.append(queue.getFront()).append("人").append("   ")
				.append(queue.getTableCategoryName());
		viewHolder.tvInfo.setText(sb.toString());

		// Both branches set a colour because rows are recycled. Without the else branch, a reused
		// view could keep the dimmed colour of a history entry.
		if (queue.getState() != AppManager.QUEUE_STATE_QUEUE) {
			viewHolder.tvBranchName.setTextColor(context.getResources().getColor(R.color.font_color_unimportant));
		}else {
			viewHolder.tvBranchName.setTextColor(context.getResources().getColor(R.color.font_color_input));
		}
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	public int getPositionForSection(int section) {
		// The section is clamped to 0..1. Section 0 starts at position 0 and section 1 starts at
		// the current-list size, so with no current entries both sections return 0.
		if (section < 0) {
			section = 0;
		}
		if (section >= 1) {
			section = 1;
		}
		return section == 0 ? 0 : mCurList.size();
	}

	@Override
	public int getSectionForPosition(int position) {
		return position < mCurList.size() ? 0 : 1;
	}

	@Override
	public ArrayList<String> getSections() {
		ArrayList<String> res = new ArrayList<String>();
		// Labels come back in the same order as the section numbers that getSectionForPosition
		// produces.
		res.add(context.getResources().getString(R.string.cur_queue_type));
		res.add(context.getResources().getString(R.string.history_queue_type));
		return res;
	}
	
	static class ViewHolder {
		TextView tvBranchName;
		TextView tvInfo;
	}

}
