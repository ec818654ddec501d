/*
 * Shows the dishes in the shared bill held in AppManager.bill, keeps the bill memo in step with an
 * edit box, and submits the bill after the user scans a table code. The order button opens
 * CaptureActivity for a result, and onActivityResult passes the scanned text to addOrder.
 * checkTwoDimCodeResult decodes it, checks it against the current group and branch, and stores the
 * table id and name. A confirm dialog then asks for the customer count, and createBill posts the
 * bill. mHandler turns the post's outcome into dialog updates, a login redirect, or clearing the
 * ordered dishes and opening the bill list.
 */
package com.rallevo.hnxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevo.adapter.OrderedDishListAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.ResponseJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.util.Base64Decode;
import com.rallevo.view.AmazingListView;
import com.rallevo.view.ConfirmOrderDialog;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class OrderedActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 已点列表
	 */
	private AmazingListView lvOrderedDish;
	private OrderedDishListAdapter mAdapter;
	private Button btnOrder;

	private TextView txtTotalCount;
	private TextView txtTotalPrice;
	private LinearLayout layoutBottom;
	private LinearLayout llFirstLoad;
	private EditText etBillMemo;

	// progress dialog
	private MyProgressDialog progressDialog;

	private ConfirmOrderDialog confirmOrderDialog;

	/**
	 * Filled only by checkTwoDimCodeResult when a scan matches, then read when the confirm dialog
	 * is built and confirmed.
	 */
	private int mTableId;
	private String mTableName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordered);

		findView();
		setupListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the keyboard before initData so a resumed screen never opens in memo-edit mode.
		// initData runs on every resume so changes made to AppManager.bill in other screens show
		// up here.
		cancelEditState();
		initData();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dropped here so a dialog is not left attached to a paused window; createBill recreates
		// it when needed.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 查找界面所有的控件
	 */
	@Override
	protected void findView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnOp = (Button) findViewById(R.id.btn_op);

		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.ordered_header_title));

		txtTotalCount = (TextView) findViewById(R.id.txt_total_count);
		txtTotalPrice = (TextView) findViewById(R.id.txt_total_price);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		btnOrder = (Button) findViewById(R.id.btn_next_step);
		btnOrder.setText(R.string.btn_title_order);
		
		// 设置可获取焦点
		layoutBottom.setFocusable(true);
		// Lets cancelEditState move focus here so the memo box can lose it.
		layoutBottom.setFocusableInTouchMode(true);

		lvOrderedDish = (AmazingListView) findViewById(R.id.list_ordered);
		llFirstLoad = (LinearLayout) findViewById(R.id.ll_loading);
		// The list is filled at once from the in-memory bill, so the loading view is never needed
		// here.
		llFirstLoad.setVisibility(View.GONE);

		etBillMemo = (EditText) findViewById(R.id.et_bill_memo);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		layoutBottom.setOnClickListener(this);
		btnOp.setOnClickListener(this);
		btnOrder.setOnClickListener(this);

		etBillMemo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including the setText in initData, writes the memo back to the bill
				// and refreshes its timestamp; empty text is stored as "".
				String billMemo = etBillMemo.getText().toString();
				if (billMemo != null && billMemo.length() > 0) {
					AppManager.bill.setMemo(billMemo);
				} else {
					AppManager.bill.setMemo("");
				}
				AppManager.bill.setTimeStamp();
			}
		});

	}

	@Override
	protected void initData() {
		// If there is no bill or dish list, the views keep whatever they showed before.
		if (AppManager.bill != null
				&& AppManager.bill.getOrderedDishList() != null) {
			mAdapter = new OrderedDishListAdapter(this,
					AppManager.bill.getOrderedDishList(), OrderedDishListAdapter.ORDERED_FLAG);
			lvOrderedDish.setAdapter(mAdapter);
			
			txtTotalCount.setText(AppManager.bill.getCount() + "");
			txtTotalPrice.setText(AppManager.bill.getPrice() + "");
			etBillMemo.setText(AppManager.bill.getMemo());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			processBack();
			break;
		case R.id.btn_next_step:
			startScanTwoDimCode();
			break;
		}
	}

	private void startScanTwoDimCode() {
		// An empty bill (count 0 or less) never reaches the scanner; a toast is shown instead.
		if (AppManager.bill == null || AppManager.bill.getCount() <= 0) {
			MyToast.makeText(this, R.string.toast_order_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(this, CaptureActivity.class);
		// Request code 1 is the one onActivityResult checks.
		intent.putExtra("type", 1);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The scanner returns the raw scanned text under the "RESULT" extra.
				String scanStr = data.getStringExtra("RESULT");
				addOrder(scanStr);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "扫描取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "扫描异常", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void addOrder(String twoDimCodeInfo) {
		if (twoDimCodeInfo == null) {
			MyToast.makeText(this, R.string.toast_2dimcode_scan_failed,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Result codes: -1 means the text could not be decoded or has the wrong shape, -2 means a
		// well-formed code for another group or branch, 0 means a match.
		int res = checkTwoDimCodeResult(twoDimCodeInfo);
		if (res == -1) {
			MyToast.makeText(this, R.string.toast_2dimcode_decode_error,
					Toast.LENGTH_SHORT).show();
		} else if (-2 == res) {
			MyToast.makeText(this, R.string.toast_2dimcode_info_not_match,
					Toast.LENGTH_SHORT).show();
		} else {

			// 展示用餐人数对话框
			showConfirmDialog();
		}
	}

	/**
	 * Decodes Base64 and expects exactly five comma-separated fields: a marker, group id, branch
	 * id, table id and table name. The marker must match the fixed pattern in full, since
	 * matches() tests the whole string. For example, with group 3 and branch 7, the fields
	 * marker,3,7,12,A1 set mTableId to 12 and mTableName to "A1" and return 0. A branch field of 8
	 * returns -2, and only four fields returns -1.
	 */
	private int checkTwoDimCodeResult(String twoDimCodeInfo) {
		int res = -1;
		byte[] arr = null;
		try {
			arr = Base64Decode.decode(twoDimCodeInfo);
		} catch (Exception e) {
			// A decode failure leaves arr null, so the method falls through to -1.
			e.printStackTrace();
		}

		if (arr != null) {
			// 从字节数组到字符串
			String content = new String(arr);
			String[] infoArr = content.split(",");
			if (infoArr.length == 5
					&& infoArr[0].trim().matches("pengpeng")) {
				int groupId = AppManager.groupInfo.getId();
				int branchId = AppManager.billBranch.getId();
				if (Integer.parseInt(infoArr[1].trim()) == groupId
						&& Integer.parseInt(infoArr[2].trim()) == branchId) {
					mTableId = Integer.parseInt(infoArr[3].trim());
					// Unlike the other fields, the table name is kept untrimmed.
					mTableName = infoArr[4];
					res = 0;
				} else {
					res = -2;
				}

			}
		}
		return res;
	}

	private void showConfirmDialog() {
		confirmOrderDialog = new ConfirmOrderDialog(this, mTableName, new ConfirmOrderDialog.ConfirmProcess() {

			@Override
			public void doConfirm(int customerCount) {
				// Combines the customer count from the dialog with the table id taken from the
				// scan.
				createBill(mTableId, customerCount);
			}

			@Override
			public void doCancel() {
			}
		});
		confirmOrderDialog.show();
	}

	/**
	 * 提交订单
	 */
	private void createBill(int tableId, int customerCount) {
		// A missing login is checked before any group or branch checks and sends the user to log
		// in.
		if (!AppManager.isLogin() || AppManager.user == null) {
			MyToast.makeText(this, R.string.toast_login_first,
					Toast.LENGTH_SHORT).show();
			jump2Login();
			return;
		}
		int memberId = AppManager.user.getId();
		if (AppManager.groupInfo != null) {
			int groupId = AppManager.groupInfo.getId();
			if (AppManager.billBranch != null) {
				int branchId = AppManager.billBranch.getId();
				// Reuses the dialog if it still exists; onPause sets it to null.
				if (progressDialog == null) {
					progressDialog = new MyProgressDialog(this);
				}
				progressDialog.show("正在提交订单");
				// The bill builds its own post parameters from these ids.
				ArrayList<NameValuePair> valuePairs = AppManager.bill
						.getCreateBillValuePairs(groupId, branchId, memberId,
								tableId, customerCount);
				PostProcessor.getInstance(getApplicationContext())
						.startPost(mHandler, Config.URL_POST_CREATE_BILL,
								valuePairs, new IResponseProcessor() {

									@Override
									public void processResponse(Handler handler,
											String jsonResult) {
										// Parsing is delegated to ResponseJson with the handler
										// passed to startPost, so outcomes reach mHandler as the
										// AppManager message codes handled below.
										ResponseJson
												.processPostResponseResult(
														handler, jsonResult);
									}
								});
			} else {
				MyToast.makeText(this, R.string.toast_select_branch_first,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			MyToast.makeText(this, R.string.toast_get_group_info_error,
					Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Created on the UI thread, so every branch below can touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// post complete: close the progress dialog
			case AppManager.DISMISS_PROGRESS_DIALOG:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// post started
			case AppManager.POST_DATA_RETRY:
				break;
			// post failed
			case AppManager.POST_DATA_FAILED:
				// Shows the server's message or a default text in the progress dialog for 1000 ms,
				// then closes it with a delayed dismiss message.
				String postMsg = (String) msg.obj;
				if (postMsg == null) {
					postMsg = getResources().getString(R.string.toast_post_data_failed);
				}

				if (progressDialog != null) {
					progressDialog.show(postMsg);
				}
				sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				break;
			// post succeeded
			case AppManager.POST_DATA_SUCCESS:
				// Closes the dialog first, then clears the ordered dishes and leaves.
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				processOrderSuccess();
				break;
			// session expired
			case AppManager.RESPONSE_NOT_LOGIN:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				MyToast.makeText(OrderedActivity.this,
						R.string.toast_login_first, Toast.LENGTH_SHORT).show();
				jump2Login();
				break;
			default:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
		};
	};

	/**
	 * 提交订单成功
	 */
	private void processOrderSuccess() {

		/**
		 * 清除当前账单对象里面的已点列表
		 */
		AppManager.bill.resetOrderDish();

		// The ordered list is cleared before leaving, so the submitted dishes no longer appear in
		// this bill.
		jump2MyBillList();
	}

	private void processBack() {
		// The close animation is set right after finish so that it applies to this exit.
		this.finish();
		overridePendingTransition(R.anim.translate_activity_close_enter,
				R.anim.translate_activity_close_exit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			processBack();
			// Routes the hardware back key through processBack so it plays the same close
			// animation as the back button.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 取消编辑状态
	 */
	private void cancelEditState() {
		// Hides the soft keyboard for the memo box and passes focus to the focusable bottom
		// layout.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(etBillMemo.getWindowToken(), 0);
		etBillMemo.clearFocus();
		layoutBottom.requestFocus();
	}

}
