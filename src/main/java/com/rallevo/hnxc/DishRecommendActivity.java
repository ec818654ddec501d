/*
 * Shows the server's hot-dish lists, grouped into categories, lets the user order from them and
 * keeps a running order total at the bottom. The request starts only if the network is up when the
 * screen is created; its JSON callback fills mCatDishes and reports success or failure to
 * mHandler. On success there is one radio button per category, and each change of the checked
 * button calls initList. initList matches the server's dishes against the menu in
 * AppManager.dishCategories and hands the matches to one shared adapter. The adapter's order
 * callback and onResume both refresh the totals from AppManager.bill.
 */
package com.rallevo.hnxc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.RecommendDishAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Bill;
import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.entry.ResponseHotDishListJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.LogUtil;

import java.util.ArrayList;

public class DishRecommendActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "dishRecommend";
	/**
	 * Category names as the server sends them; initCategoryRadioButton compares them exactly to
	 * choose a tab background.
	 */
	public final static String LIST_REC = "推荐";
	public final static String LIST_NEW = "新菜";
	public final static String LIST_RANK= "排行";
	private TextView txtTotalCount;
	private TextView txtTotalPrice;
	private LinearLayout layoutBottom;
	private Button btnNext;
	private ProgressBar pbFirstLoad;
	private TextView tvFirstLoad;
	private ListView lvDish;
	private RadioGroup rgCategory;
	
	private RecommendDishAdapter mAdapter;
	private ArrayList<Dish> mDishList;
	private ArrayList<ResponseHotDishListJson> mCatDishes;
	private String mListType;
	private TabHost tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		findView();
		setupListeners();
		// Without a connection initData is skipped, so mDishList stays null and onResume does not
		// refresh the adapter.
		if (AppManager.isNetworkConnected(getApplicationContext())) {
			initData();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		LogUtil.i(TAG, "onresume");
		setBottomView();
		if (mAdapter!=null && mDishList!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void findView(){
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.title_recommend_dish));
		txtTotalCount = (TextView) findViewById(R.id.txt_total_count);
		txtTotalPrice = (TextView) findViewById(R.id.txt_total_price);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		btnNext = (Button) findViewById(R.id.btn_next_step);
		btnNext.setVisibility(View.GONE);
		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);
		lvDish = (ListView) findViewById(R.id.lv_dish);
		rgCategory = (RadioGroup) findViewById(R.id.rg_category);
	}
	
	@Override
	protected void setupListeners(){
		btnBack.setOnClickListener(this);
		rgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				initList(checkedId);
			}
		});
	}
	
	@Override
	protected void initData(){
		mDishList = new ArrayList<Dish>();
		processGetHotDishes();
	}
	
	/**
	 * Shows zero count and price unless the shared bill holds items; the price is printed with one
	 * decimal, e.g. 25f shows as "25.0".
	 */
	private void setBottomView(){
		int count = 0;
		float price = 0f;
		if (AppManager.bill.getCount()>0) {
			count = AppManager.bill.getCount();
			price = AppManager.bill.getPrice();
		}
		txtTotalCount.setText(String.valueOf(count));
		txtTotalPrice.setText(String.format("%.1f", price));
	}
	
	private void initCategoryRadioButton(){
		if (mCatDishes != null) {
			// Clearing first keeps button ids equal to list positions 0..size-1 when the
			// categories are rebuilt.
			rgCategory.removeAllViews();
			for (int i=0; i<mCatDishes.size(); i++) {
				RadioButton radioButton = (RadioButton)LayoutInflater.from(this).inflate(R.layout.recommend_category_item, null);
				// the button id is the category index, used by initList
				radioButton.setId(i);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.MATCH_PARENT, 1f);
				radioButton.setLayoutParams(lp);
				int drawable = -1;
				String name = mCatDishes.get(i).getName();
				radioButton.setText(name);
				if (name.equals(LIST_REC)) {
					drawable = R.drawable.bg_rec_selector;
				} else if (name.equals(LIST_NEW)) {
					drawable = R.drawable.bg_new_selector;
				} else if (name.equals(LIST_RANK)) {
					drawable = R.drawable.bg_rank_selector;
				} 
				radioButton.setBackgroundResource(drawable);
				rgCategory.addView(radioButton, lp);
			}
			// Checking the first button fires the group listener, so initList runs for index 0
			// here as well.
			if (rgCategory.getChildCount() > 0) {
				((RadioButton)rgCategory.getChildAt(0)).setChecked(true);
			}
		}
	}
	
	/**
	 * Rebuilds mDishList for one category; it keeps only dishes found in the local menu and stores
	 * the menu's own Dish objects, not the parsed ones.
	 */
	private void initList(int categoryIndex){
		if (mCatDishes == null || (categoryIndex > mCatDishes.size())) {
			return;
		}
		mListType = mCatDishes.get(categoryIndex).getName();
		if (AppManager.dishCategories != null) {
			ArrayList<Dish> dishList = new ArrayList<Dish>();
			// E.g. the server lists dishes 3 and 7 but the menu holds only 3, so the list shows
			// one dish.
			for (Dish dish : mCatDishes.get(categoryIndex).getDishes()) {
				Dish dMenu = getDishInMenuSet(dish);
				if (dMenu != null) {
					dishList.add(dMenu);
				}
			}
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.GONE);
			if (dishList.isEmpty()) {
				tvFirstLoad.setVisibility(View.VISIBLE);
				tvFirstLoad.setText(R.string.none_data);
			}
			// Cleared and refilled in place, so the ArrayList the adapter was created with remains
			// the same object.
			mDishList.clear();
			mDishList.addAll(dishList);
			setupAdapter();
		}else {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_data);
		}
	}
	
	/**
	 * Looks for the category whose id equals the dish's categoryId, then for a menu dish with the
	 * same id. It returns null if none matches, and stops at once with null if a matching category
	 * has no dish list.
	 */
	private Dish getDishInMenuSet(Dish dish){
		for (DishCategory dishCategory : AppManager.dishCategories) {
			if (dishCategory != null && dish.getCategoryId() == dishCategory.getId()) {
				ArrayList<Dish> cateDishList = dishCategory.getDishs();
				if (cateDishList == null) {
					return null;
				}
				for (Dish d : cateDishList) {
					if (d.getId() == dish.getId()) {
						return d;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The first call creates the adapter with a callback that redraws the totals after each order;
	 * later calls pass the new list and list type.
	 */
	private void setupAdapter(){
		if (mAdapter==null) {
			 mAdapter = new RecommendDishAdapter(this, mDishList, mListType, new Bill.IOrderDish() {
				
				@Override
				public void orderProcess() {
					setBottomView();
				}
			});
			 lvDish.setAdapter(mAdapter);
		}else {
			mAdapter.setData(mDishList, mListType);
			mAdapter.notifyDataSetChanged();
		}
		
		lvDish.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs on the main thread through mHandler, after the network callback has set mCatDishes.
	 */
	private void loadDataSuccess(){
		initCategoryRadioButton();
		if (mCatDishes != null && mCatDishes.size() > 0) {
			initList(0);
		}
	}
	
	private void loadDataFailed(String info){
		 pbFirstLoad.setVisibility(View.GONE);
		 tvFirstLoad.setVisibility(View.VISIBLE);
		 tvFirstLoad.setText(info);
	}
	
	/**
	 * The warning suppressed is the cast of fastjson's List result to ArrayList.
	 */
	@SuppressWarnings("unchecked")
	private void processGetHotDishes(){
		lvDish.setVisibility(View.VISIBLE);
		pbFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(getResources().getString(R.string.load_ing));
		
		// The query is appended directly to the configured URL as groupId and branchId, so
		// AppManager.groupInfo and billBranch must be set before this screen loads.
		StringBuilder sb = new StringBuilder(Config.URL_GET_HOT_DISHES);
		sb.append("groupId=").append(AppManager.groupInfo.getId());
		sb.append("&branchId=").append(AppManager.billBranch.getId());
		
		String url = sb.toString();
		
		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler, url, new IResponseProcessor() {
			
			@Override
			public void processResponse(Handler handler, String jsonResult) {
				// A null or empty parse result is reported as a failure, so the load error text
				// replaces the loading text.
				mCatDishes = (ArrayList<ResponseHotDishListJson>) JSON.parseArray(jsonResult, ResponseHotDishListJson.class);
				if (mCatDishes != null && mCatDishes.size() > 0) {
					mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
				}else {
					mHandler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
				}
			}
		});	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Carries the load result back to the UI; any other message code is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case AppManager.GET_DATA_FAILED:
				loadDataFailed(getResources().getString(R.string.load_error));
				break;
			case AppManager.GET_DATA_SUCCESS:
				loadDataSuccess();
				break;
			}
		}
	};
}
