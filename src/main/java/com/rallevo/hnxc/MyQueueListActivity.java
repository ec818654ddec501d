/*
 * Lists the signed-in member's queue records, loading them from the server 20 at a time. Each
 * resume resets the list and requests page 1. Stopping a scroll with the bottom of the list in
 * view requests the next page, and each page's records are appended to the shared mQueueList. The
 * response callback sets isAllRead once a page comes back short or empty, which ends further
 * paging, and then signals mHandler, which refreshes the adapter. Tapping a record opens
 * MyQueueActivity.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.QueueListAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Queue;
import com.rallevo.entry.ResponseMyQueueListJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.LogUtil;
import com.rallevo.view.AmazingListView;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

/**
 * 排队记录：我的所有排队
 * 
 * 
 */
public class MyQueueListActivity extends BaseActivity implements
		View.OnClickListener {

	private AmazingListView queueList;
	private Button btnAdd;
	private MyProgressDialog progressDialog;

	// 分页请求，当前页
	private int pageIndex;
	// 分页请求，每页的数据大小
	private static final int PAGE_SIZE = 20;
	/**
	 * Becomes true when a page returns fewer than PAGE_SIZE records or none at all; only initData
	 * resets it.
	 */
	private boolean isAllRead;
	// 排队记录数据
	private ArrayList<Queue> mQueueList;
	// 适配器
	private QueueListAdapter adapter;

	// 列表是否滑到了最后一行
	private boolean isLastRow;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.GET_DATA_SUCCESS: {
				// Closes the dialog, then shows whatever mQueueList now holds.
				mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				setupAdapter();
				break;
			}
			case AppManager.GET_DATA_FAILED: {
				MyToast.makeText(MyQueueListActivity.this,
						R.string.toast_get_queue_list_failed, Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				// Undoes the increment made before the request, so the next scroll to the bottom
				// asks for the same page again.
				pageIndex--;
				break;
			}
			case AppManager.GET_DATA_RETRY: {
				break;
			}
			// 网络不可用
			case AppManager.NET_EXCEPTION: {
				MyToast.makeText(MyQueueListActivity.this, R.string.toast_net_error,
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
			case AppManager.DISMISS_PROGRESS_DIALOG: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
			default: {
				mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_queue_list);
		findView();
		setupListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i("myqueueList", "onresume");
		// Every resume discards the loaded pages and starts again from page 1.
		initData();
	}

	@Override
	protected void findView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.title_my_queue_list));

		queueList = (AmazingListView) findViewById(R.id.queue_list);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setText(getResources().getString(R.string.btn_add_queue));
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		queueList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollState为OnScrollListener.SCROLL_STATE_IDLE即没有滚动的时候
				// 并且最后一条数据可见才加载下一页数据
				if (!isAllRead && isLastRow
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: after page 1 returns 20 records, an idle stop at the bottom
					// requests page 2; if page 2 returns 7, isAllRead turns true and later stops
					// request nothing.
					pageIndex++;
					getMyQueues(pageIndex);
					// Cleared right away so that another idle event before the page arrives does
					// not request a further page; onScroll sets it again once the bottom is
					// visible.
					isLastRow = false; // 防止下来慢的时候重复加载相同的数据
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last adapter item is on screen; the totalItemCount > 0 check keeps
				// an empty list from counting as scrolled to the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
		queueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the adapter item is null-checked; the extras are read from mQueueList at
				// the same position.
				final Queue info = adapter.getItem(position);
				if (info != null) {
					Intent intent = new Intent(MyQueueListActivity.this,
							MyQueueActivity.class);
					intent.putExtra("queueId", mQueueList.get(position).getId());
					intent.putExtra("branchName", mQueueList.get(position).getBranchName());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// A fresh list replaces the old one, and setupAdapter then hands it to the existing
		// adapter through setData.
		mQueueList = new ArrayList<Queue>();
		pageIndex = 1;
		isAllRead = false;
		isLastRow = false;
		getMyQueues(pageIndex);
	}

	/**
	 * 填充排队记录
	 */
	private void setupAdapter() {
		// The adapter is built once; later loads reuse it, swapping in the list and notifying it
		// of the change.
		if (adapter == null) {
			adapter = new QueueListAdapter(MyQueueListActivity.this,
					mQueueList);
			queueList.setAdapter(adapter);
		} else {
			adapter.setData(mQueueList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add: {
			addQueue();
			break;
		}
		case R.id.btn_back: {
			finish();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * 获取排队记录:登录用户已排和正在排的所有记录
	 * 
	 * @param pageIndex
	 */
	private void getMyQueues(final int pageIndex) {
		// Without a login the method returns after a toast, so no request is sent and no message
		// reaches the handler.
		if (!AppManager.isLogin() || AppManager.user == null) {
			MyToast.makeText(MyQueueListActivity.this, R.string.toast_login_first, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		int memberId = AppManager.user.getId();
		StringBuilder sb = new StringBuilder(Config.URL_GET_MY_QUEUES);
		sb.append("memberId=").append(memberId);
		// Pages are numbered from 1, starting in initData.
		sb.append("&page=").append(pageIndex).append("&size=")
				.append(PAGE_SIZE);
		String url = sb.toString();

		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this);
		}
		// The dialog is shown for each page request, including those triggered by scrolling.
		progressDialog.show("正在获取排队信息");

		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler,
							String jsonResult) {
						ResponseMyQueueListJson response = JSON.parseObject(
								jsonResult, ResponseMyQueueListJson.class);
						// Every parsed response, empty or not, ends with GET_DATA_SUCCESS, so the
						// adapter is refreshed even when nothing was appended.
						if (response == null || response.getData() == null
								|| response.getData().size() == 0) { // 结果为空
							isAllRead = true;
						} else {
							// A short page is still appended, and it also marks the end of the
							// records.
							if (response.getData().size() < PAGE_SIZE) {
								isAllRead = true;
							}
							mQueueList.addAll(response.getData());
						}
						mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
					}
				});
	}

	/**
	 * 添加排队
	 */
	private void addQueue() {
		Intent intent = new Intent(MyQueueListActivity.this,
				BranchInfoActivity.class);
		// The same queue-mode launch as the add button in MyQueueActivity; this screen stays
		// underneath.
		intent.putExtra(BranchInfoActivity.KEY_TYPE, BranchInfoActivity.QUEUE_TYPE);
		startActivity(intent);
	}
}
