/*
 * Shows a list of rating items, each with a title and a row of star buttons. getView selects the
 * first N stars, where N is the item's answer. A click maps back to its item through two tags: the
 * star layout's tag holds the row position and each star's tag holds its index. The adapter itself
 * is the click listener for every star, and after a click it updates the answer and redraws the
 * list.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevo.entry.Evaluate;
import com.rallevo.hnxc.R;

import java.util.List;

/**
 * 订餐评分适配器
 */
public class EvaluateAdapter extends BaseAdapter implements View.OnClickListener {
	
	private List<Evaluate> mList;
	private Context mContext;

	public EvaluateAdapter(Context appContext, List<Evaluate> list) {
		mContext = appContext;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Evaluate getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
		 holder = new ViewHold();
		 convertView = LayoutInflater.from(mContext).inflate(R.layout.evaluate_item, null);
		 holder.titleTextView = (TextView) convertView.findViewById(R.id.evaluate_title);
		 holder.starLayout = (LinearLayout) convertView.findViewById(R.id.layout_star);
		 convertView.setTag(holder);
		 
		 // The listener and index tags are set once per inflated row; the number of stars comes
		 // from the layout's child count.
		 for(int i = 0, length = holder.starLayout.getChildCount(); i < length; i++){
			 View view = holder.starLayout.getChildAt(i);
			 view.setOnClickListener(this);
			 view.setTag(i);
		 }
		} else holder = (ViewHold) convertView.getTag();

		 // Set on every bind because a recycled row can move to another position; onClick reads it
		 // through the star's parent.
		 holder.starLayout.setTag(position);
		 
		 Evaluate item = getItem(position);
		 for(int i = 0, length = holder.starLayout.getChildCount(); i < length; i++){
			 ImageButton button = (ImageButton) holder.starLayout.getChildAt(i);
			 // Star i is selected when i < answer, so an answer of 3 lights stars at indices 0, 1
			 // and 2.
			 if(i < item.getAnswer()){
				 button.setSelected(true);
			 }else {
				 button.setSelected(false);
			 }
		 }
		 holder.titleTextView.setText(item.getTitle());
		 return convertView;
	}

	@Override
	public void onClick(View v) {
		View parent = (View) v.getParent();
		int position = (Integer) parent.getTag();
		Evaluate evaluate = mList.get(position);
		int starIndex = (Integer) v.getTag();
		// Tapping a selected star sets the answer to that star's index, which clears it and any
		// later stars; tapping an unselected star sets index+1. Example: with an answer of 3,
		// tapping index 2 gives 2 and tapping index 4 gives 5.
		if(v.isSelected()){
			evaluate.setAnswer(starIndex);
		}else {
			evaluate.setAnswer(starIndex + 1);
		}
		notifyDataSetChanged();
	}
	
	private class ViewHold{
		TextView titleTextView;
		LinearLayout starLayout;
	}
	
}
