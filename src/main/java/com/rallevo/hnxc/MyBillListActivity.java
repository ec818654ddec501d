/*
 * Lists the member's bills page by page, with any not-yet-ordered draft bill from AppManager.bill
 * placed first. Each onResume with a network connection calls initData, which rebuilds the list
 * and requests page 1. getMyBillList appends each page to mBillList and signals mHandler, which
 * updates the first-load indicators and the footer and refreshes the adapter. The scroll listener
 * requests the next page when the user stops at the bottom and more pages may remain. Tapping a
 * draft opens the menu, other bills open MyBillDetailActivity, and the add button starts a new
 * order after confirming the draft may be discarded.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.BillListAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Bill;
import com.rallevo.entry.ResponseMyBillListItemJson;
import com.rallevo.entry.ResponseMyBillListJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.LogUtil;
import com.rallevo.view.AmazingListView;
import com.rallevo.view.ConfirmDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

public class MyBillListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyBillListActivity";

	/**
	 * Items per page; a reply with fewer items marks the last page.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Backing list for the adapter, replaced in each initData, with any draft at index 0 and
	 * server pages appended after it.
	 */
	private ArrayList<ResponseMyBillListItemJson> mBillList;

	private AmazingListView lvBill;
	private BillListAdapter billListAdapter;

	private ProgressBar pbFirstLoad;
	private TextView tvFirstLoad;

	private LinearLayout listFooter;
	private TextView footMsg;
	private ProgressBar footPB;

	private Button btnAdd;

	/**
	 * Page last requested, starting at 1; loadDataFailed steps it back so the same page is
	 * requested again.
	 */
	private int pageIndex;
	/**
	 * Set once a page comes back empty or short; it stops further paging until initData resets it.
	 */
	private boolean isAllRead;
	/**
	 * Set by onScroll when the last row, which is the footer, is on screen; cleared once the next
	 * page request starts.
	 */
	private boolean isLastRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bill_list);

		findView();
		setupListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		if (AppManager.isNetworkConnected(getApplicationContext())) {
			initData();
		}
	}

	@Override
	protected void findView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);

		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.title_my_bill_list));

		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setText(getResources().getString(R.string.btn_add_bill));

		listFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		footMsg = (TextView) listFooter.findViewById(R.id.listview_foot_more);
		footPB = (ProgressBar) listFooter.findViewById(R.id.listview_foot_pb);
		lvBill = (AmazingListView) findViewById(R.id.bill_list);
		// The footer holds the load-more text and spinner and counts as one list row, so the
		// bottom test in onScroll includes it.
		lvBill.addFooterView(listFooter);

		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		lvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResponseMyBillListItemJson myBillJson = billListAdapter
						.getItem(position);
				// A draft opens MenuActivity to continue ordering; any other bill passes its id,
				// branch name and creation date to the detail screen.
				if (null != myBillJson) {
					Intent intent = null;
					// 1000 表示尚未下单的当前订单
					if (myBillJson.getState() == AppManager.BILL_STATE_DRAFT) {
						intent = new Intent(MyBillListActivity.this,
								MenuActivity.class);
					} else {
						intent = new Intent(MyBillListActivity.this,
								MyBillDetailActivity.class);
						intent.putExtra(MyBillDetailActivity.KEY_ID,
								myBillJson.getId());
						intent.putExtra(MyBillDetailActivity.KEY_NAME,
								myBillJson.getBranchName());
						intent.putExtra(MyBillDetailActivity.KEY_TIME,
								myBillJson.getCreateDate());
					}
					startActivity(intent);
				}
			}
		});
		lvBill.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The visible footer spinner marks a request in flight, so no second page is
				// requested meanwhile. For example, after page 2 returns 20 bills, stopping at the
				// bottom asks for page 3.
				if (!isAllRead && isLastRow && footPB.getVisibility() != View.VISIBLE
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					pageIndex += 1;
					getMyBillList(pageIndex);
					isLastRow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, a first visible row of 12 with 9 rows visible and a total of 21 (20
				// bills plus the footer) counts as reaching the last row.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
	}

	@Override
	protected void initData() {
		// A fresh list each time, so returning to this screen reloads from page 1 instead of
		// adding to the old rows.
		mBillList = new ArrayList<ResponseMyBillListItemJson>();
		// 判断是否有新点的订单
		if (AppManager.bill != null && AppManager.bill.getCount() > 0) {
			ResponseMyBillListItemJson curBillItem = new ResponseMyBillListItemJson();
			curBillItem.setState(AppManager.BILL_STATE_DRAFT);
			curBillItem.setTotal(AppManager.bill.getCount());
			curBillItem.setPrice(AppManager.bill.getPrice());
			curBillItem.setBranchName(AppManager.billBranch.getName());
			mBillList.add(curBillItem);
			btnAdd.setText(getResources().getString(R.string.btn_new_bill));
		} else {
			btnAdd.setText(getResources().getString(R.string.btn_add_bill));
		}
		pageIndex = 1;
		isAllRead = false;
		isLastRow = false;
		getMyBillList(pageIndex);
	}

	// 数据加载失败
	private void loadDataFailed(String info) {
		// On page 1 the failure text replaces the list area; on later pages it appears in the
		// footer and the loaded rows stay.
		if (1 == pageIndex) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(info);

			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.GONE);
		} else {
			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.VISIBLE);
			footMsg.setText(info);
		}
		// For example, a failed page 3 leaves pageIndex at 2, so the next scroll to the bottom
		// retries page 3.
		pageIndex--;
		setupAdapter();
	}

	// 数据加载成功
	private void loadDataSuccess() {
		if (mBillList.isEmpty()) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_bill);

			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.GONE);
		} else {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.GONE);

			if (isAllRead) {
				// When the only row is the draft, the footer stays blank instead of saying all
				// bills are loaded.
				if (mBillList != null
						&& mBillList.size() == 1
						&& mBillList.get(0).getState() == AppManager.BILL_STATE_DRAFT) {
					footMsg.setText("");
				} else {
					footMsg.setText(R.string.load_full);
				}
			} else {
				footMsg.setText(R.string.load_more);
			}
			footPB.setVisibility(View.GONE);
		}
		setupAdapter();
	}

	private void setupAdapter() {
		// The adapter is created once and afterwards given the current list, because initData
		// replaces mBillList.
		if (billListAdapter == null) {
			billListAdapter = new BillListAdapter(this, mBillList);
			lvBill.setAdapter(billListAdapter);
		} else {
			billListAdapter.setData(mBillList);
			lvBill.requestLayout();
			billListAdapter.notifyDataSetChanged();
		}
		lvBill.setVisibility(View.VISIBLE);
	}

	private void getMyBillList(int pageIndex) {
		// Page 1 hides the list behind the full-screen loader; later pages show the loader in the
		// footer only.
		if (1 == pageIndex) {
			lvBill.setVisibility(View.INVISIBLE);
			pbFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(getResources().getString(R.string.load_ing));
			footMsg.setVisibility(View.GONE);
			footPB.setVisibility(View.GONE);
		} else {
			footMsg.setText(R.string.load_ing);
			footMsg.setVisibility(View.VISIBLE);
			footPB.setVisibility(View.VISIBLE);
		}

		int memberId = AppManager.user.getId();
		int groupId = AppManager.groupInfo.getId();

		// For page 2 the query ends in page=2&size=20, after the member and group ids.
		StringBuilder urlBuilder = new StringBuilder(Config.URL_GET_MY_BILLS2);
		urlBuilder.append("memberId").append("=").append(memberId).append("&");
		urlBuilder.append("groupId").append("=").append(groupId).append("&");
		urlBuilder.append("page").append("=").append(pageIndex).append("&");
		urlBuilder.append("size").append("=").append(PAGE_SIZE);

		String url = urlBuilder.toString();
		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler,
							String jsonResult) {
						ResponseMyBillListJson response = JSON.parseObject(
								jsonResult, ResponseMyBillListJson.class);
						// A missing or empty reply ends paging. A reply of 7 items also ends it
						// after adding them, while 20 items leaves more pages possible. Success is
						// signalled in every case, so even a null reply ends the loading state.
						if (response == null || response.getData() == null
								|| response.getData().size() == 0) {
							isAllRead = true;
						} else {
							if (response.getData().size() < PAGE_SIZE) {
								isAllRead = true;
							}
							mBillList.addAll(response.getData());
						}
						mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
					}
				});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.GET_DATA_FAILED:// 加载数据失败
				// Every failure shows a toast plus the generic load_error text in the list area or
				// the footer.
				MyToast.makeText(MyBillListActivity.this,
						R.string.toast_get_bill_list_failed, Toast.LENGTH_SHORT)
						.show();
				loadDataFailed(getResources().getString(R.string.load_error));
				break;
			case AppManager.GET_DATA_SUCCESS:// 加载数据成功
				loadDataSuccess();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// With a draft in progress the user must confirm. Confirming replaces AppManager.bill
			// with an empty Bill and sets newBillFlag before branch selection opens; cancelling
			// changes nothing.
			if (AppManager.bill != null && AppManager.bill.getCount() > 0) {
				new ConfirmDialog(MyBillListActivity.this, "您有待下单订单,重新点餐将清空已点菜品信息",
						new ConfirmDialog.ConfirmProcess() {
							@Override
							public void doConfirm() {
								// 清空
								AppManager.bill = new Bill();
								AppManager.newBillFlag = true;
								addBill();
							}

							@Override
							public void doCancel() {
							}
						}).show();
			} else {
				addBill();
			}
			break;
		case R.id.btn_back:
			jump2Main();
			break;
		default:
			break;
		}
	}

	private void addBill() {
		Intent intent = new Intent(this, BranchInfoActivity.class);
		intent.putExtra(BranchInfoActivity.KEY_TYPE, BranchInfoActivity.MENU_TYPE);
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	private void continueAddBill() {
		Intent intent = new Intent(this, MenuActivity2.class);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_activity_open_enter,
				R.anim.translate_activity_open_exit);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed and leads to jump2Main, the same as the title bar's back
		// button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			jump2Main();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
