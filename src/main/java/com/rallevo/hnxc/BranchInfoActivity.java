/*
 * Shows a paged list of branches loaded from the server and, when one is tapped, opens the
 * booking, queue or ordering screen according to the launch type read from the intent. onCreate
 * reads that type and starts loading page 1. loadBranches issues a GET whose response callback
 * parses the JSON, appends rows to mBranches and sets isAllRead, then posts GET_DATA_SUCCESS to
 * mHandler, which updates the centre indicator or list footer and refreshes the adapter. Idle
 * scrolling at the last row requests the next page, and a GET_DATA_FAILED message rolls the page
 * number back. The tapped branch is copied into AppManager's shared fields before another screen
 * starts.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.BranchInfoListAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.BranchInfo;
import com.rallevo.entry.ResponseBranchesJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.LogUtil;
import com.rallevo.view.MyToast;
import com.rallevo.view.PopPhone;

import java.util.ArrayList;

public class BranchInfoActivity extends BaseActivity implements
		View.OnClickListener {
	// 启动类型
	public static final String KEY_TYPE = "type";
	/**
	 * Launch types passed under KEY_TYPE: getUrl picks the endpoint from them, and setBranch picks
	 * the target screen.
	 */
	public static final int BOOK_TYPE = 1;
	public static final int QUEUE_TYPE = 2;
	public static final int MENU_TYPE = 3;

	// page size
	private static final int PAGE_SIZE = 30;

	private static final String TAG = "BranchInfoActivity";

	private ListView listBranchInfo;

	private LinearLayout listFooter;
	private TextView footMsg;
	private ProgressBar footPB;

	private BranchInfoListAdapter adapter;
	private ArrayList<BranchInfo> mBranches;

	// 启动类型
	private int type;
	// if all data was read 
	private boolean isAllRead;
	// if last row was shown recently
	private boolean isLastRow;
	/**
	 * One-based page number sent as the page parameter. loadBranches and loadDataFailed test it
	 * for 1 to choose between the centre first-load indicator and the footer.
	 */
	private int pageIndex;

	private ProgressBar pbFirstLoad;

	private TextView tvFirstLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_list);

		findView();
		setupListeners();
		initTitleInBranchInfoList();

		// init by intent
		type = getIntent().getIntExtra(KEY_TYPE, -1);
		// Without the extra the default -1 skips loading, so mBranches stays null and no adapter
		// is ever set.
		if (type >=0) {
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
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);

		// list footer
		listFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		footMsg = (TextView) listFooter
				.findViewById(R.id.listview_foot_more);
		footPB = (ProgressBar) listFooter.findViewById(R.id.listview_foot_pb);

		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);
		// list
		listBranchInfo = (ListView) findViewById(R.id.list_restaurant);
		// The footer is added here, before setupAdapter calls setAdapter, which older ListView
		// versions require.
		listBranchInfo.addFooterView(listFooter);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);

		listBranchInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// valid
				if (position >= 0 && position < mBranches.size()) {
					setBranch(adapter.getItem(position));
				}
			}
		});

		// pull up to load 
		listBranchInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only loads when more pages remain, the last row has been reached, scrolling has
				// stopped and no footer load is running. The visible footer spinner marks a
				// request in flight, so it also guards against duplicate requests.
				if (!isAllRead && isLastRow && footPB.getVisibility() != View.VISIBLE
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					pageIndex++;
					String url = getUrl(pageIndex);
					loadBranches(url);
					// Cleared so the next idle event does not load again until onScroll reaches
					// the bottom once more.
					isLastRow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount. With 30 rows plus the footer, first 25 +
				// visible 6 == 31 marks the last row.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Resets paging state. The list created here is the one the adapter later wraps, so it
		// must exist before any response arrives.
		mBranches = new ArrayList<BranchInfo>();
		// init pagenum
		pageIndex = 1;
		isAllRead = false;
		isLastRow = false;

		// load first page
		String url = getUrl(pageIndex);
		loadBranches(url);
	}

	// 处理加载结果
	private Handler mHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 加载成功
			case AppManager.GET_DATA_SUCCESS:
				loadDataSuccess();
				break;
			// 加载失败
			case AppManager.GET_DATA_FAILED:
				MyToast.makeText(BranchInfoActivity.this,  R.string.toast_get_branches_failed,
						Toast.LENGTH_SHORT).show();
				loadDataFailed(getResources().getString(R.string.load_error));
				break;
			}
		}
	};
	
	// 数据加载失败
	private void loadDataFailed(final String info) {
		// A first-page failure replaces the centre spinner with the error and hides the footer.
		// Later pages show the error in the footer instead.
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
		// Undoes the increment from the scroll listener, so the next attempt asks for the same
		// page. After a first-page failure it drops to 0, and a later scroll load asks for page 1
		// again.
		pageIndex--;

		// set adapter
		setupAdapter();
	}
	
	// 数据加载成功
	private void loadDataSuccess() {
		// Empty only when no page has yielded any row, so this shows the "no branch" message in
		// the centre.
		if (mBranches.isEmpty()) {
			// 没有门店
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_branch);
			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.GONE);
		} else {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.GONE);
			// The footer text tells whether pulling up can load more.
			if (isAllRead) {
				footMsg.setText(R.string.load_full);
			} else {
				footMsg.setText(R.string.load_more);
			}
			footPB.setVisibility(View.GONE);
		}
		setupAdapter();
	}
	
	/**
	 * The adapter is built once around mBranches. Later pages are appended to that same list, so
	 * notifyDataSetChanged is enough. It is also called on failure so the hidden list becomes
	 * visible again.
	 */
	private void setupAdapter() {
		// set adapter
		if (adapter == null) {
			adapter = new BranchInfoListAdapter(
					getApplicationContext(), mBranches, type);
			listBranchInfo.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		listBranchInfo.setVisibility(View.VISIBLE);
	}

	private void loadBranches(String url) {
		// Page 1 hides the list behind the centre loading text. Later pages show the footer
		// spinner, which the scroll listener reads as "busy".
		if (1 == pageIndex) {
			listBranchInfo.setVisibility(View.INVISIBLE);

			pbFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(getResources().getString(R.string.load_ing));
		} else {
			footMsg.setText(R.string.load_ing);
			footPB.setVisibility(View.VISIBLE);
		}

		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, 
				new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler, String jsonResult) {
						// A null result, null data or empty data all mark the end of paging, but
						// success is still posted.
						ResponseBranchesJson branches = JSON.parseObject(jsonResult, ResponseBranchesJson.class);

						if (branches == null || branches.getData() == null 
								|| branches.getData().size() == 0) {
							// mark all data was read
							isAllRead = true;
						} else {
							// judge if all data was read
							if (branches.getData().size() < PAGE_SIZE) {
								isAllRead = true;
							}
							// add new data to list
							mBranches.addAll(branches.getData());
						}
						// send success 
						handler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
					}
				});
	}

	/**
	 * Builds the endpoint plus query. The booking branch adds its own parameters and a trailing
	 * "&" so the shared groupId parameter joins cleanly. For page 2 the tail reads
	 * "groupId=<id>&page=2&size=30". BOOK_TYPE needs AppManager.curBook set, and every type needs
	 * AppManager.groupInfo.
	 */
	protected String getUrl(int pageIndex) {
		StringBuilder sb = new StringBuilder();
		switch (type) {
		case BOOK_TYPE:
			sb.append(Config.URL_GET_BRANCHES_WITH_BOOK_INFO);
			sb.append("businessHoursId=").append(AppManager.curBook.getBusinessHoursId());
			sb.append("&bookDate=").append(AppManager.curBook.getBookDate());
			sb.append("&");
			break;
		case QUEUE_TYPE:
			sb.append(Config.URL_GET_BRANCHES_WITH_QUEUE_INFO);
			break;
		case MENU_TYPE:
			sb.append(Config.URL_GET_BRANCHES_WITH_BILL_INFO);
			break;
		default:
			break;
		}
		sb.append("groupId=").append(AppManager.groupInfo.getId());
		sb.append("&page=").append(pageIndex)
		.append("&size=").append(PAGE_SIZE);
		return sb.toString();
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
	 * The tapped branch is copied into AppManager.branchInfo before the checks, so it changes even
	 * when no screen opens.
	 */
	private void setBranch(BranchInfo branch) {
		if (branch != null) {
			AppManager.branchInfo = new BranchInfo(branch);
			Intent intent = null;
			if (type == BOOK_TYPE) {
				// If booking is not offered, this offers to dial the branch. A phone string of 4
				// characters or fewer counts as none, and a toast is shown.
				if (branch.getIsBook() == 0) {
					// 跳转拨号
					if (branch.getTel() == null || branch.getTel().length() <= 4) {
						MyToast.makeText(this, R.string.toast_none_phone,
								Toast.LENGTH_SHORT).show();
					} else {
						new PopPhone(this, branch.getTel()).show();
					}
					return;
				} else {
					intent = new Intent(this, BookTableActivity.class);
				}
			} else if (type == QUEUE_TYPE) {
				if (branch.getIsQueue() == 0) {
					return;
				} else {
					intent = new Intent(this, QueueActivity.class);
				}
			} else if (type == MENU_TYPE) {
				// Both 0 and -1 mean ordering is unavailable, so the tap is ignored.
				if (branch.getIsBill() == 0 || branch.getIsBill() == -1) {
					return;
				} else {
					// 设置下单门店
					AppManager.billBranch = AppManager.branchInfo;
					AppManager.newBillFlag = true;
					intent = new Intent(this, MenuActivity.class);
				}
			} else {
				// Any other type, such as 0, ignores the tap.
				return;
			}
			startActivity(intent);
		}
	}
}
