/*
 * Shows the dishes of a single bill as list rows, each with a name, count, unit, price and memo,
 * plus praise and blame buttons for rating the dish. getView fills each row from the dish list
 * held in the bill-detail response. A tap on a button that is not already selected goes to
 * processEvaluate. That method writes the rating into the dish object first, then redraws both
 * buttons with setBtnBackground, and only then posts the rating to the server through
 * PostProcessor.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallevo.config.Config;
import com.rallevo.entry.Evaluate;
import com.rallevo.entry.ResponseJson;
import com.rallevo.entry.ResponseMyBillDetailJson;
import com.rallevo.entry.ResponseMyBillDishJson;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * @Description: (账单详情Adapter)
 */
public class BillDetailAdapter extends BaseAdapter {
	/**
	 * Bill id sent with every rating request, so all rows of this adapter rate dishes of the same
	 * bill.
	 */
	private int mBillId;

	private Context context;

	private ResponseMyBillDetailJson responseMyBillDetailJson;

	public BillDetailAdapter(Context ctxt, ResponseMyBillDetailJson json,
			int billId) {
		context = ctxt;
		responseMyBillDetailJson = json;
		mBillId = billId;
	}

	@Override
	public int getCount() {
		// Treats a missing response or dish list as an empty list rather than failing.
		if (responseMyBillDetailJson != null
				&& responseMyBillDetailJson.getData() != null) {
			return responseMyBillDetailJson.getData().size();
		}
		return 0;
	}

	@Override
	public ResponseMyBillDishJson getItem(int position) {
		if (responseMyBillDetailJson != null
				&& responseMyBillDetailJson.getData() != null) {
			ArrayList<ResponseMyBillDishJson> dishList = responseMyBillDetailJson
					.getData();
			// Returns null for any position outside the list instead of throwing.
			if (position >= 0 && position < dishList.size()) {
				return dishList.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResponseMyBillDishJson dish = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bill_detail_list_item, null);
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

			viewHolder.btnPraise = (Button) convertView
					.findViewById(R.id.btn_praise);
			viewHolder.btnBlame = (Button) convertView
					.findViewById(R.id.btn_blame);

			// This layout has a section-header block that a plain detail list does not use, so it
			// is hidden once when the row is inflated.
			convertView.findViewById(R.id.ll_order_list_item_head)
					.setVisibility(View.GONE);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvDishName.setText(dish.getDishName());
		viewHolder.tvDishCount.setText("X" + dish.getCount());
		viewHolder.tvDishUnit.setText("/" + dish.getUnit());
		// Concatenating with an empty string converts the numeric price to its text form.
		viewHolder.tvDishPrice.setText(dish.getPrice() + "");

		String dishMemo = dish.getMemo();
		// A null memo and an empty memo are treated the same: both show the fallback text in the
		// "no memo" colour.
		if (dishMemo != null && dishMemo.length() > 0) {
			viewHolder.tvMemo.setText(dishMemo);
			viewHolder.tvMemo.setTextColor(context.getResources().getColor(
					R.color.font_color_dish_have_memo));
		} else {
			viewHolder.tvMemo.setText("无要求");
			viewHolder.tvMemo.setTextColor(context.getResources().getColor(
					R.color.font_color_dish_none_memo));
		}

		// The buttons must be restyled on every bind, because a recycled row still carries the
		// selection state of the dish it showed before.
		setBtnBackground(viewHolder, dish);

		final ViewHolder holder = viewHolder;
		// Listeners are set again on each bind so that a reused row rates the dish now at this
		// position, not the one it was created for. Rating 2 is blame and rating 1 is praise,
		// matching setBtnBackground.
		viewHolder.btnBlame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the button that is already selected does nothing, so no request is sent.
				// Tapping the other button switches the rating.
				if (!v.isSelected()) {
					processEvaluate(holder, dish, 2);
				}
			}
		});

		viewHolder.btnPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					processEvaluate(holder, dish, 1);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Handed both to the post processor and to the shared response-parsing helper as the target
	 * for their messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			}
		}
	};

	private void processEvaluate(final ViewHolder viewHolder,
			final ResponseMyBillDishJson dish, int evaluate) {
		// The in-memory dish is updated before the request goes out, so the row shows the new
		// choice at once and keeps it when it is rebound.
		dish.setEvaluate(evaluate);

		setBtnBackground(viewHolder, dish);

		// 后台提交数据
		String url = Config.URL_POST_MBILLDISH_EVALUATE;
		// Dereferences AppManager.user, so a logged-in user must be set before any rating click.
		ArrayList<NameValuePair> params = Evaluate.getDishEvaluateNameValuePairs(
				AppManager.user.getId(), mBillId, dish.getId(), evaluate);
		PostProcessor.getInstance(context.getApplicationContext()).startPost(
				mHandler, url, params, new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler, String jsonResult) {
						ResponseJson.processPostResponseResult(mHandler, jsonResult);
					}
				});
	}

	/**
	 * Makes the two buttons mutually exclusive. A rating of 2 selects blame, 1 selects praise, and
	 * any other value, such as an unrated dish, clears both.
	 */
	private void setBtnBackground(ViewHolder viewHolder,
			ResponseMyBillDishJson dish) {
		// 设置评论按钮的样式
		if (2 == dish.getEvaluate()) {
			viewHolder.btnBlame.setSelected(true);
			viewHolder.btnPraise.setSelected(false);
		} else if (1 == dish.getEvaluate()) {
			viewHolder.btnBlame.setSelected(false);
			viewHolder.btnPraise.setSelected(true);
		} else {
			viewHolder.btnBlame.setSelected(false);
			viewHolder.btnPraise.setSelected(false);
		}
	}

	static class ViewHolder {
		TextView tvDishName;
		TextView tvDishCount;
		TextView tvDishUnit;
		TextView tvDishPrice;
		TextView tvMemo;

		Button btnPraise;
		Button btnBlame;
	}

}
