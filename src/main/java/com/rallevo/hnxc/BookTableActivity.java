/*
 * Loads the tables still free for the booking being built and lets the user pick one. On each
 * resume with a network connection, it requests the idle-table list for the current group, branch,
 * date and business hours, and parses the reply into mTableAndCategory. The parse result reaches
 * mHandler as a success or failure message. On success, a row of category radio buttons headed by
 * an "All" button is rebuilt, and checking a button filters the tables into mTableList, which the
 * adapter reads. Tapping a row writes that table into AppManager.curBook and opens
 * BookInfoConfirmActivity to confirm it.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.config.Config;
import com.rallevo.entry.ResponseTableCategoryJson;
import com.rallevo.entry.Table;
import com.rallevo.entry.TableCategory;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

public class BookTableActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Id given to the All button so its checks can be told apart from category buttons, whose ids
	 * are the category ids; initTableList treats this value as no filter.
	 */
	private static final int ALL_TABLE_CATEGORY_BUTTON_ID = 10000;
	
	private RadioGroup rgTableCategory;
	private ListView lvTableList;
	private ProgressBar pbFirstLoad;
	private TextView tvFirstLoad;
	
	/**
	 * Rows shown by the adapter; the list is replaced on each filter or failure, and because the
	 * adapter reads this field on every call, a new list only needs notifyDataSetChanged.
	 */
	private ArrayList<Table> mTableList;
	private TableListAdapter mTableListAdapter;
	/**
	 * Last parsed reply, holding both the category list and the full table list; the success
	 * message is sent only when it is non-null with both lists present.
	 */
	private ResponseTableCategoryJson mTableAndCategory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		findView();
		initTitleTableSel();
		setupListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading runs on every resume, so returning from the confirm screen fetches the idle
		// tables again; with no connection the previous contents stay.
		if (AppManager.isNetworkConnected(getApplicationContext())) {
			initData();
		}
	}
	
	@Override
	protected void findView() {
		rgTableCategory = (RadioGroup) findViewById(R.id.rg_table_category);
		lvTableList = (ListView) findViewById(R.id.lv_table);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);
	}
	
	@Override
	protected void setupListeners() {
		lvTableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only positions inside the current mTableList are used; other clicks are ignored.
				if (position < mTableList.size()) {
					// The id is stored as text; the Table object is stored as well because the
					// confirm screen reads its seat count through getBookTable.
					AppManager.curBook.setTableIds(mTableList.get(position).getId() + "");
					AppManager.curBook.setTableName(mTableList.get(position).getName());
					AppManager.curBook.setBookTable(mTableList.get(position));
					processTableSelected();
				}
			}
		});
		btnBack.setOnClickListener(this);
		rgTableCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Fires for user taps and for programmatic checks such as buttonAll.setChecked;
				// checkedId is either a category id or ALL_TABLE_CATEGORY_BUTTON_ID.
				initTableList(checkedId);
			}
		});
	}

	@Override
	protected void initData() {
		processGetIdleTables();
	}
	
	private void initTableCategoryRadioButton() {
		if (mTableAndCategory != null) {
			// Clears buttons from an earlier load so a refetch on resume does not duplicate them.
			rgTableCategory.removeAllViews();
			
			// Example: with categories 2 and 5, the group holds three equal-weight buttons with
			// ids 10000, 2 and 5, in that order.
			RadioButton buttonAll = (RadioButton) LayoutInflater.from(BookTableActivity.this).inflate(R.layout.table_category_item, null);
			buttonAll.setId(ALL_TABLE_CATEGORY_BUTTON_ID);
			buttonAll.setText("全部");
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
			buttonAll.setLayoutParams(lp);
			rgTableCategory.addView(buttonAll);
			for (int i = 0; i < mTableAndCategory.getCategory().size(); i++) {
				TableCategory tableCategory = mTableAndCategory.getCategory().get(i);
				RadioButton radioButton = (RadioButton) LayoutInflater.from(BookTableActivity.this).inflate(R.layout.table_category_item, null);
				radioButton.setId(tableCategory.getId());
				radioButton.setText(tableCategory.getName());
				lp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
				radioButton.setLayoutParams(lp);
				rgTableCategory.addView(radioButton, lp);
			}
			// Checked only after every button is in the group, which fires the group listener for
			// the All id.
			buttonAll.setChecked(true);
		}
	}
	
	private void initTableList(int tableCategoryId) {
		mTableList = new ArrayList<Table>();
		// Example: checkedId 5 copies only tables whose getCategoryId() is 5, keeping the reply's
		// order.
		if (tableCategoryId != ALL_TABLE_CATEGORY_BUTTON_ID) {
			for (Table t : mTableAndCategory.getTable()) {
				if (t.getCategoryId() == tableCategoryId) {
					mTableList.add(t);
				}
			}
		} else {
			mTableList = mTableAndCategory.getTable();
		}
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.GONE);
		// An empty result shows the none_book_table text above the empty list instead of rows.
		if (mTableList.isEmpty()) {
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_book_table);
		}
		setupAdapter();
	}
	
	private void setupAdapter() {
		// The adapter is created and bound once; later loads only notify it, since it reads
		// mTableList afresh.
		if (mTableListAdapter == null) {
			mTableListAdapter = new TableListAdapter();
			lvTableList.setAdapter(mTableListAdapter);
		} else {
			mTableListAdapter.notifyDataSetChanged();
		}
		lvTableList.setVisibility(View.VISIBLE);
	}
	
	private void loadDataSuccess() {
		initTableCategoryRadioButton();
		initTableList(ALL_TABLE_CATEGORY_BUTTON_ID);
	}
	
	private void loadDataFailed(String info) {
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(info);
		// An empty list keeps getCount at zero, so rows from an earlier load disappear.
		mTableList = new ArrayList<Table>();
		setupAdapter();
	}
	
	private void processGetIdleTables() {
		// The spinner and loading text stay up until a success or failure message hides them.
		lvTableList.setVisibility(View.VISIBLE);
		pbFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(getResources().getString(R.string.load_ing));
		String url = getIdleTableListURL();
		GetProcessor.getInstance(getApplicationContext())
			.startGet(mHandler, url, new IResponseProcessor() {

				@Override
				public void processResponse(Handler handler, String jsonResult) {
					mTableAndCategory = JSON.parseObject(jsonResult, ResponseTableCategoryJson.class);
					// A reply missing either list counts as failure, which lets the success path
					// call getCategory and getTable without null checks.
					if (mTableAndCategory == null || mTableAndCategory.getCategory() == null || mTableAndCategory.getTable() == null) {
						mHandler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
					} else {
						mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
					}
				}
			});
	}
	
	private String getIdleTableListURL() {
		// Example: group 3 and branch 7 append
		// groupId=3&branchId=7&bookDate=<date>&businessHoursId=<id> directly after the configured
		// base URL.
		StringBuilder sb = new StringBuilder(Config.URL_GET_IDLE_TABLE_LIST);
		sb.append("groupId=").append(AppManager.groupInfo.getId());
		sb.append("&branchId=").append(AppManager.branchInfo.getId());
		sb.append("&bookDate=").append(AppManager.curBook.getBookDate());
		sb.append("&businessHoursId=").append(AppManager.curBook.getBusinessHoursId());
		return sb.toString();
	}
	
 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			processBack();
			break;
		default:
			break;
		}
	}
	
	private void processBack() {
		finish();
	}
	
	private void processTableSelected() {
		Intent intent = new Intent(BookTableActivity.this, BookInfoConfirmActivity.class);
		startActivity(intent);
	}

	/**
	 * An inner class so it can read mTableList; each call reads the current field, so a replaced
	 * list shows after a notify.
	 */
	public class TableListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			 return mTableList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTableList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not table ids; the click handler also looks tables up by
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is passed in; its two text views are
			// cached in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BookTableActivity.this).inflate(R.layout.table_list_item, null);
				viewHolder.tvTableName = (TextView) convertView.findViewById(R.id.tv_table_name);
				viewHolder.tvTableCount = (TextView) convertView.findViewById(R.id.tv_table_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Table table = mTableList.get(position);
			viewHolder.tvTableName.setText(table.getName());
			// Example: a table with 8 seats shows 可容纳8人.
			viewHolder.tvTableCount.setText("可容纳" + table.getSeats() + "人");
			return convertView;
		}		
	}
	
	static class ViewHolder {
		TextView tvTableName, tvTableCount;
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.GET_DATA_SUCCESS: // tables loaded
				loadDataSuccess();
				break;
			case AppManager.GET_DATA_FAILED: // loading tables failed
				// A failure shows a toast and also puts the load_error text in place of the list.
				MyToast.makeText(BookTableActivity.this, R.string.toast_get_table_failed, Toast.LENGTH_SHORT).show();
				loadDataFailed(getResources().getString(R.string.load_error));
				break;
			default:
				break;
			}
		}
	};
}
