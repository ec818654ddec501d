/*
 * Lists the member's reservations page by page, PAGE_SIZE rows per request, and opens
 * MyBookActivity for a tapped row. Each onResume with a connected network resets the list and
 * reloads from page 1. When a scroll comes to rest with the last row showing and pages remain, the
 * next page is requested. processResponse appends the parsed rows to mBookList, sets isAllRead on
 * an empty or short page and posts GET_DATA_SUCCESS. mHandler then updates the first-load area or
 * the footer and pushes the list into the adapter; on failure the page number is stepped back so
 * the same page is asked for again.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.BookListAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.ResponseMyBookJson;
import com.rallevo.entry.ResponseMyBookListJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.LogUtil;
import com.rallevo.view.AmazingListView;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

public class MyBookListActivity extends BaseActivity implements View.OnClickListener {
	private Button btnAdd;
	private AmazingListView bookList;
	private TextView footMsg;
	private ProgressBar footPB;
	private BookListAdapter bookListAdapter;
	private ArrayList<ResponseMyBookJson> mBookList;
	/**
	 * One-based number of the most recently requested page.
	 */
	private int pageIndex;
	private boolean isAllRead;
	/**
	 * Set by onScroll when the last row, the footer included, is on screen; consumed by
	 * onScrollStateChanged so one rest at the bottom triggers one request.
	 */
	private boolean isLastRow;
	private LinearLayout listFooter;
	private ProgressBar pbFirstLoad;
	private TextView tvFirstLoad;
	private RelativeLayout rlAddBook;
	
	private static final int PAGE_SIZE = 20;
	private static final String TAG = "mybooklistactivity";
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.GET_DATA_FAILED :
				MyToast.makeText(MyBookListActivity.this, R.string.toast_get_book_list_failed, Toast.LENGTH_SHORT).show();
				loadDataFailed(getResources().getString(R.string.load_error));
				// Decremented after loadDataFailed, which needs the failed page number to choose
				// between the first-load area and the footer. A failed page 3 leaves pageIndex at
				// 2, so the next scroll to the bottom asks for page 3 again.
				pageIndex--;
				break;
			case AppManager.GET_DATA_SUCCESS :
				loadDataSuccess();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_book_list);
		findView();
		setupListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onresume");
		// Without a network, whatever was shown before stays as it is and no request is sent.
		if (AppManager.isNetworkConnected(this.getApplicationContext())) {
			initData();
		}
	}
	
	@Override
	protected void findView() {
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.title_my_book_list));
		btnAdd = (Button)findViewById(R.id.btn_add);
		btnAdd.setText(getResources().getString(R.string.btn_add_book));
		
		// Inflated with no parent and added as a footer, so it shows under the rows and counts
		// toward totalItemCount.
		listFooter = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footMsg = (TextView)listFooter.findViewById(R.id.listview_foot_more);
		footPB = (ProgressBar)listFooter.findViewById(R.id.listview_foot_pb);
		bookList = (AmazingListView)findViewById(R.id.book_list);
		bookList.addFooterView(listFooter);
		pbFirstLoad = (ProgressBar)findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView)findViewById(R.id.tv_first_load);
		
		rlAddBook = (RelativeLayout)findViewById(R.id.bottom);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only a non-null item opens the detail screen.
				ResponseMyBookJson myBookJson = bookListAdapter.getItem(position);
				if (myBookJson != null) {
					jump2Detail(myBookJson);
				}
			}
		});
		
		bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isAllRead) {
					// Requires both flags: for example, the first 20 rows plus the footer give 21
					// items, and showing 9 items from index 12 reaches 21, which sets isLastRow;
					// the request starts only once the scroll stops.
					if (isLastRow && AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
						pageIndex++;
						getMyBooks(pageIndex);
						isLastRow = false;
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// An empty list with no items would also satisfy the sum check, so zero items
					// never count as being at the last row.
					if (totalItemCount > 0) {
						isLastRow = true;
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		// A fresh list on each call replaces the earlier rows instead of adding to them;
		// setupAdapter hands this new list to the adapter.
		mBookList = new ArrayList<ResponseMyBookJson>();
		pageIndex = 1;
		isAllRead = false;
		isLastRow = false;
		
		getMyBooks(pageIndex);
	}
	
	private void loadDataFailed(String info) {
		if (1 == pageIndex) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(info);
			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.GONE);
		} else {
			footPB.setVisibility(View.GONE);
			footMsg.setText(info);
		}
		setupAdapter();
	}
	
	private void loadDataSuccess() {
		// Empty after success means the first page held no bookings.
		if (mBookList.isEmpty()) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_book);
			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.GONE);
		} else {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.GONE);
			if (isAllRead) {
				footMsg.setText(R.string.load_full);
			} else {
				footMsg.setText(R.string.load_more);
			}
			footPB.setVisibility(View.GONE);
		}
		setupAdapter();
	}
	
	private void setupAdapter() {
		// The adapter is made once; later loads pass the current list in, which can be a new list
		// after onResume, and refresh the view.
		if (bookListAdapter == null) {
			bookListAdapter = new BookListAdapter(this, mBookList);
			bookList.setAdapter(bookListAdapter);
		} else {
			bookListAdapter.setData(mBookList);
			bookList.requestLayout();
			bookListAdapter.notifyDataSetChanged();
		}
		
		bookList.setVisibility(View.VISIBLE);
	}
	
	private void getMyBooks(int pageIndex) {
		if (1 == pageIndex) {
			// The list stays hidden during a first-page load so only the loading indicator shows.
			bookList.setVisibility(View.INVISIBLE);
			pbFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(getResources().getString(R.string.load_ing));
		} else {
			footMsg.setText(R.string.load_ing);
			footPB.setVisibility(View.VISIBLE);
		}
		
		int memberId = AppManager.user.getId();
		int groupId = AppManager.groupInfo.getId();
		StringBuilder sb = new StringBuilder(Config.URL_GET_MYBOOK_LIST2);
		sb.append("memberId=").append(memberId);
		sb.append("&groupId=").append(groupId);
		// Page 2 adds "&page=2&size=20" after the member and group parameters.
		sb.append("&page=").append(pageIndex).append("&size=").append(PAGE_SIZE);
		String url = sb.toString();
		
		GetProcessor.getInstance(this.getApplicationContext())
		.startGet(mHandler, url, new IResponseProcessor() {
			
			@Override
			public void processResponse(Handler handler, String jsonResult) {
				ResponseMyBookListJson response = 
						JSON.parseObject(jsonResult, ResponseMyBookListJson.class);
				// A null parse or an empty page is treated as the end of the list and still
				// reported as success, so the screen shows the empty or full-list state.
				if (response == null || response.getData() == null
						|| response.getData().size() == 0 ) {
					isAllRead = true;
				} else {
					// a page shorter than PAGE_SIZE is the last one
					if (response.getData().size() < PAGE_SIZE) {
						isAllRead = true;
					}
					// Pages of 20 and then 7 rows give 27 rows, and the short second page sets
					// isAllRead so the footer shows the full-list text.
					mBookList.addAll(response.getData());
				}
				mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back :
			jump2Main();
			break;
		case R.id.btn_add :
			jump2BookActivity();
			break;
		default:
			break;
		}
	}
	
	private void jump2BookActivity() {
		Intent intent = new Intent(this, BookActivity.class);
		startActivity(intent);
	}
	
	private void jump2Detail(ResponseMyBookJson myBook) {
		Intent intent = new Intent(this, MyBookActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("book", myBook);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key goes to the main screen like the title back button, and the key event is
		// consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			jump2Main();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
