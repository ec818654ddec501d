/*
 * Year, month and day picker built from three ListViews inside a plain Dialog; it reports the
 * chosen date to an ISetSelectData callback on confirm. Each list's value is read from its first
 * visible row. While a list scrolls, the adapter is given that row plus one as its mid position;
 * when scrolling stops, the list snaps so that row sits at the top. Scrolling the year or month
 * list recomputes the current month's length. That length resizes the day adapter and is kept in
 * dayOfMonthCount for the confirm arithmetic.
 */
package com.rallevo.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;

import com.rallevo.adapter.DatePickerAdapter;
import com.rallevo.hnxc.R;
import com.rallevo.util.DensityUtil;

public class DatePickerDialog implements OnClickListener {
	private ListView listYear;
	private ListView listMonth;
	private ListView listDay;

	private Button btnCancel;
	private Button btnConfirm;

	private DatePickerAdapter yearAdapter;
	private DatePickerAdapter monthAdapter;
	private DatePickerAdapter dayAdapter;

	private boolean isScroll;   //是否正在scroll
	/**
	 * Day count last given to the day adapter; confirm takes the day index modulo this value.
	 */
	private int dayOfMonthCount; //该月有多少天

	private Context context;
	private View view;
	private Dialog dialog;
	private ISetSelectData setSelectData;

	public DatePickerDialog(Context context,ISetSelectData setSelectData) {
		this.context = context;
		this.setSelectData = setSelectData;

		findView();
		initData();

	}

	private void findView() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
		listYear = (ListView) view.findViewById(R.id.list_year);
		listMonth = (ListView) view.findViewById(R.id.list_month);
		listDay = (ListView) view.findViewById(R.id.list_day);
		btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);

	}

	private void initData() {
		dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(DensityUtil.dip2px(context, 274), DensityUtil.dip2px(context, 286));
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		yearAdapter = new DatePickerAdapter(context);
		yearAdapter.setTypeYear();
		listYear.setAdapter(yearAdapter);
		// With row 79 first visible, the year formula used in onClick gives 79 + 1 + 1900 + 1 =
		// 1981.
		listYear.setSelection(79);
		yearAdapter.setMidPosition(81);

		listYear.setOnScrollListener(new OnScrollListener() {

			@SuppressLint("NewApi")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Moves the row that stopped at the top into full alignment, so the value
					// later read from getFirstVisiblePosition is the row the user sees first.
					listYear.setSelection(listYear.getFirstVisiblePosition());
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				yearAdapter.setMidPosition(firstVisibleItem + 1);
				// Only February depends on the year, but the day count is refreshed on every year
				// scroll, using the month list's current position.
				updateDayType(listMonth.getFirstVisiblePosition() + 1);

			}
		});

		monthAdapter = new DatePickerAdapter(context);
		monthAdapter.setTypeMonth();
		monthAdapter.setMidPosition(12000);
		listMonth.setAdapter(monthAdapter);
		// With row 11999 first visible, confirm gives (11999 + 2) % 12 + 1 = 2, and
		// updateDayType(12000) lands on the same month.
		listMonth.setSelection(11999);

		listMonth.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					listMonth.setSelection(listMonth.getFirstVisiblePosition());
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateDayType(firstVisibleItem + 1);
				monthAdapter.setMidPosition(firstVisibleItem + 1);

			}
		});

		dayAdapter = new DatePickerAdapter(context);
		dayAdapter.setTypeDay(31);
		dayAdapter.setMidPosition(15500);
		dayOfMonthCount = 31;
		listDay.setAdapter(dayAdapter);
		// With row 15499 first visible and 31 days, confirm gives (15499 + 2) % 31 + 1 = 2.
		listDay.setSelection(15499);
		listDay.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					listDay.setSelection(listDay.getFirstVisiblePosition());
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				dayAdapter.setMidPosition(firstVisibleItem + 1);

			}
		});

	}

	/**
	 * 更新该月有多少天
	 * 
	 * @param position
	 */
	private void updateDayType(int position) {
		// dayAdapter is assigned only after the year and month listeners are installed, so any
		// call from those listeners before that does nothing.
		if (dayAdapter != null) {
			// Same arithmetic as the month in onClick. Position 12000 gives 12001 % 12 + 1 = 2
			// (February), and 12005 gives 7, a 31-day month.
			int month = (position + 1) % 12 + 1;
			if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
				dayAdapter.setTypeDay(31);
				dayOfMonthCount = 31;
			} else if (month == 4 || month == 6 || month == 9 || month == 11) {
				dayAdapter.setTypeDay(30);
				dayOfMonthCount = 30;
			} else {
				// Same year formula as onClick. February gets 29 days under the Gregorian rule
				// (divisible by 4 and not by 100, or divisible by 400), so 2000 and 2024 qualify
				// and 1900 does not.
				int year = listYear.getFirstVisiblePosition() + 1 + 1900 + 1;
				if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
					dayAdapter.setTypeDay(29);
					dayOfMonthCount = 29;
				} else {
					dayAdapter.setTypeDay(28);
					dayOfMonthCount = 28;
				}

			}

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_confirm:

			int year = listYear.getFirstVisiblePosition() + 1 + 1900 + 1;
			int month = (listMonth.getFirstVisiblePosition() + 2) % 12 + 1;
			// The day index wraps by the current month length. With 30 days and row 15499 first
			// visible, 15501 % 30 + 1 = 22.
			int day = (listDay.getFirstVisiblePosition() + 2) % dayOfMonthCount + 1;

			setSelectData.setData(year,month,day);

			dismiss();

			break;
		}

	}

	public void show() {
		if (dialog != null || !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null || dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 选择时间回调
	 */
	public interface ISetSelectData
	{
		public void setData(int year,int month,int day);
	}


}
