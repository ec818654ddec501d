/*
 * Popup listing the ordered instances of one package dish; each row shows the order time, the
 * chosen items and a delete button. The adapter reads the shared mDishList field. A delete lowers
 * the order through AppManager.bill and reloads the list for the same original category and dish.
 * It then notifies IOrderProcess and either refreshes the rows or closes the popup. The header
 * shows the name of the first entry of the list passed to the constructor.
 */
package com.rallevo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.entry.PackageDish;
import com.rallevo.entry.PackageDishCategory;
import com.rallevo.entry.PackageDishItem;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;
import com.rallevo.util.DensityUtil;

import java.util.ArrayList;

/**
 * 菜单内容删除套餐菜品PopupWindow
 */
public class DeletePackageDishPop implements View.OnClickListener {
	private Context context;

	private View popupView;
	private PopupWindow popupWindow;

	private TextView tvPkgName;
	private ListView ordered_list;

	private DeletePackageDishPopAdapter adapter;

	private ArrayList<PackageDish> mDishList;
	private IOrderProcess mOrderProcess; //  回调函数，在删除一条套餐菜品后调用

	public DeletePackageDishPop(Context context, ArrayList<PackageDish> dishList,IOrderProcess orderProcess) {
		this.context = context;
		mDishList = dishList;
		mOrderProcess = orderProcess;
		findView();
		initView();
	}

	public void findView() {

		popupView = LayoutInflater.from(context)
				.inflate(R.layout.delete_package_dish_pop_layout, null);

		// The width is the value DensityUtil.dip2px gives for 300, and the height follows the
		// content.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, DensityUtil.dip2px(
					context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		ordered_list = (ListView) popupView.findViewById(R.id.order_list);
		tvPkgName = (TextView) popupView.findViewById(R.id.tv_package_name);

		adapter = new DeletePackageDishPopAdapter();
		ordered_list.setAdapter(adapter);
		// A null or empty list leaves the header text as the layout defines it.
		if(mDishList != null && mDishList.size() > 0) {
			tvPkgName.setText(mDishList.get(0).getName());
		}
	}

	public void initView() {
		
		// Focusable, with outside touches disabled, so the popup keeps input until it is
		// dismissed; the transparent drawable leaves the look to the layout.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true); // 设置是否触摸的有效
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setClippingEnabled(false);
		popupWindow.update();
		
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	public void show() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			// 显示窗口，popupView是这个窗口的根布局
			popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}

	public void focus() {
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	public void cancelFocus() {
	
		popupWindow.setFocusable(false);
		popupWindow.update();
	}

	class DeletePackageDishPopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDishList.size();
		}

		@Override
		public PackageDish getItem(int position) {
			// Positions outside the list return null instead of throwing.
			if(position >= 0 && position < mDishList.size()) {
				return mDishList.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PackageDish dish = getItem(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.delete_package_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.btnDelete = (Button) convertView
						.findViewById(R.id.btn_delete);
				viewHolder.tvPkgContent = (TextView) convertView
						.findViewById(R.id.tv_package_content);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvPkgContent.setText(getPackageSpannableString(dish));

			// Set on every bind, not once per recycled view, so the listener always captures the
			// dish of the row being shown.
			viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Read before the order changes so that the same category and dish can fetch
					// the updated list afterwards.
					DishCategory dc = dish.getOriCategory();
					Dish d = dish.getOriDish();
					AppManager.bill.processOrderPackageDish(dish, -1);
					// Replaces the field the adapter counts from, so getCount and getItem see the
					// new list on the next refresh.
					mDishList = AppManager.bill.getPackageDishList(dc,d);
					mOrderProcess.process();
							
					// One or no remaining entry closes the popup instead of redrawing it. For
					// example, deleting one of three entries leaves two and refreshes the rows.
					if (mDishList.size() > 1) {
						notifyDataSetChanged();
					} else {
						popupWindow.dismiss();
					}

				}
			});

			return convertView;
		}

	}

	/**
	 * 获取套餐的SpannableString对象
	 * 
	 * @param dish
	 * @return
	 */
	private SpannableString getPackageSpannableString(PackageDish dish) {

		// -1 marks that no time text was added, and the span step below is then skipped.
		int timeStart = -1;
		int timeEnd = -1;

		StringBuilder sb = new StringBuilder();

		String timeInfo = dish.getOrderTime();
		if (timeInfo != null) {
			timeStart = sb.length();
			sb.append(timeInfo);
			timeEnd = sb.length();
			sb.append("  ");
		}
		
		// Only categories flagged custom contribute, and within them only items with a positive
		// amount; each is written as name, "X", amount and a "、" separator.
		for(PackageDishCategory pdc : dish.getPackageContent()) {
			if(pdc.isCustom()) {
				for(PackageDishItem pdi : pdc.getDishes()) {
					if(pdi.getAmount() > 0) {
						sb.append(pdi.getName()).append("X"+pdi.getAmount()).append("、");
					}
				}
			}
		}
		
		if(sb.length() > 0) {
			// Drops the trailing separator. For example, time "12:30" with items A (amount 2) and
			// B (amount 1) builds "12:30  AX2、BX1、", which becomes "12:30  AX2、BX1". With a time
			// and no items, this removes the second of the two spaces, which lies after timeEnd,
			// so the span stays in range.
			sb.deleteCharAt(sb.length()-1);
		}
		
		SpannableString ss = new SpannableString(sb.toString());

		if (-1 != timeStart) {
			ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), timeStart, timeEnd,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), timeStart, timeEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return ss;
	}

	/**
	 *  回调函数，该回调将在删除一条套餐菜品后调用
	 */
	public interface IOrderProcess {
		public void process();
	}
	
	static class ViewHolder {
		TextView tvPkgContent;
		Button btnDelete;
	}
}
