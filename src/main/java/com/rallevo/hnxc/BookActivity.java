/*
 * Booking screen. The user picks a day from a paged calendar, a business-hour period, an arrival
 * time from that period's slot list, and a party size, then moves on to branch selection. onCreate
 * finds the views and wires the listeners, and only when the device is connected does it load
 * data: the default date, the calendar, placeholder wheels, and then a request for business hours.
 * The request callback parses the reply and signals mHandler, which rebuilds the wheels through
 * initWheel. The wheel listeners keep the selection indexes and summary labels in step, and
 * processNext reads them to build the Book it stores in AppManager.curBook.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.CalendarPageAdapter;
import com.rallevo.adapter.StringWheelAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Book;
import com.rallevo.entry.BusinessHour;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.CalendarUtil;
import com.rallevo.util.DateUtil;
import com.rallevo.util.LogUtil;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class BookActivity extends BaseActivity implements OnClickListener {
	
	private static final String TAG = "BookActivity";
	
	
	private ViewPager calendarPager;
	private TextView txtDate, txtSelectDate, txtSelectDayOfWeek, txtSelectDiningSpaecies, 
			txtSelectPeriod, txtSelectCustomerCount;
	private WheelView wheelDiningSpecies, wheelPeriod, wheelCustomerCount;
	private CalendarPageAdapter pageAdapter;
	private String weekInfo;
	
	/**
	 * Null until the business-hours reply arrives; processNext relies on that to do nothing before
	 * data exists.
	 */
	private ArrayList<BusinessHour> mBusinessHourList;
	/**
	 * The name list and mTimeLists are parallel: index i in each refers to the same business hour
	 * in mBusinessHourList.
	 */
	private ArrayList<String> mBusinessHourNameList;
	private ArrayList<ArrayList<String>> mTimeLists;
	/**
	 * selCustomerCount is the wheel position plus one, not a position; the last entry, "其他", gives
	 * 16.
	 */
	private int selBusinessHourIndex, selTimeIndex, selCustomerCount;
	
	private MyProgressDialog progressDialog;
	
	
	/**
	 * Passed to CalendarPageAdapter so that a chosen day can update this screen's date labels.
	 */
	public interface ISetSelectDate{
		void setDate(Date date);
	}
	
	/**
	 * Sixteen entries, where index i stands for i + 1 guests.
	 */
	private String[] customerCounts = new String[]{
			"1人", "2人", "3人", "4人", "5人", "6人", "7人",
			"8人", "9人", "10人", "11人", "12人", "13人", "14人",
			"15人", "其他"
	};
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, because Calendar numbers Sunday as 1 through Saturday
	 * as 7.
	 */
	private static String[] dayOfWeek = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		findView();
		setupListeners();
		// Without a connection initData is skipped: the date labels and wheels keep their layout
		// defaults and mBusinessHourList stays null, so the next button does nothing.
		if(AppManager.isNetworkConnected(getApplicationContext())){
			initData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onresume");
	}
	
	@Override
	protected void findView() {
		btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		txtTitle = (TextView) this.findViewById(R.id.txt_title);
		btnOp = (Button) this.findViewById(R.id.btn_op);
		
		// The title bar is set up here instead of through a base-class initTitle method, because
		// this screen also shows btnOp as a next-step button.
		btnBack.setVisibility(View.VISIBLE);
		btnOp.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.add_booking_header_title));
		btnOp.setText(getResources().getString(R.string.btn_next_step));
		txtDate = (TextView) this.findViewById(R.id.txt_Date);
		txtSelectCustomerCount = (TextView) this.findViewById(R.id.txt_select_customer_count);
		txtSelectDate = (TextView) this.findViewById(R.id.txt_select_date);
		txtSelectDayOfWeek = (TextView) this.findViewById(R.id.txt_select_day_of_week);
		txtSelectDiningSpaecies = (TextView) this.findViewById(R.id.txt_select_dining_spaecies);
		txtSelectPeriod = (TextView) this.findViewById(R.id.txt_select_period);
		calendarPager = (ViewPager) this.findViewById(R.id.calendar_view_pager);
		wheelDiningSpecies = (WheelView) this.findViewById(R.id.wheel_dining_species);
		wheelPeriod = (WheelView) this.findViewById(R.id.wheel_period);
		wheelCustomerCount = (WheelView) this.findViewById(R.id.wheel_cumstomer_count);
	}
	
	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnOp.setOnClickListener(this);
		
		calendarPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swiping to another calendar page shows that page's month as resolved by
				// CalendarUtil; it does not change the selected day.
				txtDate.setText(DateUtil.formatToYYYYMM(CalendarUtil.getDateByPosition(position)));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		wheelDiningSpecies.setCyclic(false);
		wheelDiningSpecies.setInterpolator(new AnticipateOvershootInterpolator());
		wheelDiningSpecies.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// When the period changes, the time wheel is refilled with that period's slots and
				// reset to its first slot, and the summary label shows that slot.
				int curPos = wheelDiningSpecies.getCurrentItem();
				if(curPos < mBusinessHourNameList.size()){
					txtSelectDiningSpaecies.setText(mBusinessHourNameList.get(curPos));
					
					String[] timeArr = mTimeLists.get(curPos).
							toArray(new String[mTimeLists.get(curPos).size()]);
					StringWheelAdapter timeListAdapter = new StringWheelAdapter(BookActivity.this, timeArr);
					wheelPeriod.setViewAdapter(timeListAdapter);
					wheelPeriod.setCurrentItem(0);
					selBusinessHourIndex = curPos;
					txtSelectPeriod.setText(mTimeLists.get(selBusinessHourIndex).get(0));
				}
			}
		});
		wheelDiningSpecies.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// If the wheel comes to rest past the end of the name list, it snaps back to the
				// last business hour.
				if(mBusinessHourNameList != null && wheelDiningSpecies.getCurrentItem() >= 
						mBusinessHourNameList.size()){
					wheelDiningSpecies.setCurrentItem(mBusinessHourNameList.size() - 1);
				}
			}
		});
		wheelPeriod.setCyclic(false);
		wheelPeriod.setInterpolator(new AnticipateOvershootInterpolator());
		wheelPeriod.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int curPos = wheelPeriod.getCurrentItem();
				// The bound comes from the slot list of the currently selected business hour, so a
				// position left over from a longer list is ignored.
				if(curPos < mTimeLists.get(selBusinessHourIndex).size()){
					selTimeIndex = curPos;
					txtSelectPeriod.setText(mTimeLists.get(selBusinessHourIndex).get(curPos));
				}
			}
		});
		
		wheelPeriod.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(mTimeLists != null && wheelPeriod.getCurrentItem() >= 
						mTimeLists.get(selBusinessHourIndex).size()){
					// Snaps back to the last slot of the current period when scrolling stops
					// beyond it.
					wheelPeriod.setCurrentItem(mTimeLists.get(selBusinessHourIndex).size() - 1);
				}
				
			}
		});
		
		wheelCustomerCount.setCyclic(false);
		wheelCustomerCount.setInterpolator(new AnticipateOvershootInterpolator());
		wheelCustomerCount.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int curPos = wheelCustomerCount.getCurrentItem();
				if(curPos < customerCounts.length){
					txtSelectCustomerCount.setText(customerCounts[curPos]);
					// For example, position 3 shows "4人" and stores 4.
					selCustomerCount = curPos + 1;
				}
			}
		});
		
		wheelCustomerCount.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(wheelCustomerCount.getCurrentItem() >= customerCounts.length){
					wheelCustomerCount.setCurrentItem(customerCounts.length - 1);
				}
				
			}
		});
		
	}
	
	@Override
	protected void initData() {
		initDefaultDate();
		initCalendarPager();
		initDefaultWheel();
		processGetBusinessHour();
	}
	
	/**
	 * 初始化日历控件
	 */
	private void initCalendarPager(){
		pageAdapter = new CalendarPageAdapter(this, new ISetSelectDate() {
			
			@Override
			public void setDate(Date date) {
				// The month header takes the first seven characters of the formatted day, and the
				// weekday label is worked out the same way as in initDefaultDate.
				String dateInfo = DateUtil.formatToYYYYMMDD(date);
				txtSelectDate.setText(dateInfo);
				txtDate.setText(dateInfo.substring(0, 7));
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				
				weekInfo = dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1];
				txtSelectDayOfWeek.setText("/" + weekInfo);
			}
		});
		calendarPager.setAdapter(pageAdapter);
		calendarPager.setCurrentItem(0);
		// ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept.
		calendarPager.setOffscreenPageLimit(0);
	}
	
	/**
	 * 初始化默认日期
	 */
	private void initDefaultDate(){
		Date date = null;
		// A date already held in AppManager.selectDate takes precedence; otherwise today is used.
		if(AppManager.selectDate != null){
			date = AppManager.selectDate;
		}else{
			date = new Date();
		}
		txtDate.setText(DateUtil.formatToYYYYMM(date));
		txtSelectDate.setText(DateUtil.formatToYYYYMMDD(date));
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		weekInfo = dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		txtSelectDayOfWeek.setText("/" + weekInfo);
	}
	
	/**
	 * 初始化默认滚轮
	 */
	private void initDefaultWheel(){
		// Single blank entries act as placeholders until the business hours arrive.
		wheelDiningSpecies.setViewAdapter(new StringWheelAdapter(this, new String[]{"  "}));
		wheelDiningSpecies.setCurrentItem(0);
		wheelPeriod.setViewAdapter(new StringWheelAdapter(this, new String[]{"   "}));
		wheelPeriod.setCurrentItem(0);
		wheelCustomerCount.setViewAdapter(new StringWheelAdapter(this, customerCounts));
		// 16 / 2 = 8, so the wheel opens on "9人" and selCustomerCount starts at 9.
		int selIndex = customerCounts.length / 2;
		wheelCustomerCount.setCurrentItem(selIndex);
		txtSelectCustomerCount.setText(customerCounts[selIndex]);
		// the wheel position is zero-based, the customer count is not
		selCustomerCount = selIndex + 1;
	}
	
	/**
	 * 初始化滚轮数据
	 */
	private void initWheel(){
		// The lists are rebuilt from scratch on every call, so a repeated reply replaces the old
		// data instead of appending to it.
		mBusinessHourNameList = new ArrayList<String>();
		mTimeLists = new ArrayList<ArrayList<String>>();
		if(mBusinessHourList != null){
			for(BusinessHour businessHour : mBusinessHourList){
				
				mBusinessHourNameList.add(businessHour.getName());
				Date startDate = DateUtil.getTimeByStrHM(businessHour.getStartTime());
				Date endDate = DateUtil.getTimeByStrHM(businessHour.getEndTime());
				// A daysAfter of 1 moves the end time one day later so that the slot loop can run
				// past midnight.
				if(businessHour.getDaysAfter() == 1){
					endDate = DateUtil.getDateByDate(endDate, 1);
				}
				String dateInfo;
				ArrayList<String> timeList = new ArrayList<String>();
				// The loop includes the end time: when start equals end it makes one slot, and
				// when the end is before the start it makes an empty list. Each pass advances the
				// start by DateUtil.getDate(start, 30).
				while(!endDate.before(startDate)){
					dateInfo = DateUtil.formatToHHMM(startDate);
					timeList.add(dateInfo);
					startDate = DateUtil.getDate(startDate, 30);
				}
				mTimeLists.add(timeList);
			}
			
			if(mBusinessHourNameList != null && mBusinessHourNameList.size() > 0){
				String[] arr = mBusinessHourNameList.toArray(new String[mBusinessHourNameList.size()]);
				
				wheelDiningSpecies.setViewAdapter(new StringWheelAdapter(BookActivity.this, arr));
				// Both the wheel and selBusinessHourIndex go back to the first period, so the
				// summary and the period listener agree.
				wheelDiningSpecies.setCurrentItem(0);
				selBusinessHourIndex = 0;
				txtSelectDiningSpaecies.setText(mBusinessHourNameList.get(selBusinessHourIndex));
			}
			
			if(mTimeLists != null && mTimeLists.size() > 0){
				// The time wheel shows the slots of the first period, matching
				// selBusinessHourIndex, which was just set to 0.
				String[] arr = mTimeLists.get(0).toArray(new String[mTimeLists.get(0).size()]);
				StringWheelAdapter timeAdapter = new StringWheelAdapter(BookActivity.this, arr);
				wheelPeriod.setViewAdapter(timeAdapter);
				wheelPeriod.setCurrentItem(0);
				selTimeIndex = 0;
				txtSelectPeriod.setText(mTimeLists.get(selBusinessHourIndex).get(selTimeIndex));
			}
		}
	}
	
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_op:
			processNext();
			break;
		default:break;
		}
	}
	
	private void processNext(){
		if(mBusinessHourList == null || mBusinessHourList.size() == 0){
			return;
		}
		String selDateInfo = txtSelectDate.getText().toString().trim();
		// The past-time check uses the chosen period's start time with ":00" seconds appended, not
		// the arrival slot. So on a given day the booking is refused once that period has begun.
		String selTimeInfo = mBusinessHourList.get(selBusinessHourIndex).getStartTime() + ":00";
		Date selDate = DateUtil.getDateTime(selDateInfo + " " + selTimeInfo);
		if(selDate.before(new Date())){
			MyToast.makeText(BookActivity.this, R.string.toast_book_time_passed, Toast.LENGTH_SHORT).show();
		}else{
			// The Book takes the arrival time from the summary label and the weekday text from
			// weekInfo, both kept current by the listeners. This screen is not finished, so going
			// back returns to it.
			Book book = new Book();
			book.setBookDate(selDateInfo);
			book.setBusinessHoursId(mBusinessHourList.get(selBusinessHourIndex).getId());
			book.setNumber(selCustomerCount);
			book.setArriveTime(txtSelectPeriod.getText().toString().trim());
			book.setWeekInfo(weekInfo);
			AppManager.curBook = book;
			Intent intent = new Intent(BookActivity.this, BranchInfoActivity.class);
			intent.putExtra(BranchInfoActivity.KEY_TYPE, BranchInfoActivity.BOOK_TYPE);
			startActivity(intent);
		}
	}
	
	private void processGetBusinessHour(){
		// The URL is the endpoint plus the current group id, so AppManager.groupInfo must already
		// be set.
		String url = Config.URL_GET_BUSINESS_HOUR + AppManager.groupInfo.getId();
		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler, url, new IResponseProcessor() {
			@Override
			public void processResponse(Handler handler, String jsonResult) {
				// The parsed list is stored here, and the wheels are rebuilt only when mHandler
				// handles the success message.
				mBusinessHourList = (ArrayList<BusinessHour>) JSON.parseArray(jsonResult, BusinessHour.class);
				mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
			}
		});
	}
	
	/**
	 * Every branch ends by asking to dismiss the progress dialog, and dismissal is skipped while
	 * progressDialog is null. A failure shows a toast and leaves the placeholder wheels as they
	 * are.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case AppManager.DISMISS_PROGRESS_DIALOG:
				if(progressDialog != null)
					progressDialog.dismiss();
				break;
			case AppManager.GET_DATA_SUCCESS:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				initWheel();
				break;
			case AppManager.GET_DATA_FAILED:
				MyToast.makeText(BookActivity.this, R.string.toast_get_business_hours_failed, Toast.LENGTH_SHORT).show();
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			default:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
		}
	};

	
}
