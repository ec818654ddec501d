/*
 * Shows one bill's ordered dishes and totals and, for a bill not yet rated, lets the member rate
 * it. onCreate wires the views, and initData starts a GET for the bill; the response becomes a
 * message for mHandler, which calls loadDataSuccess or loadDataFailed. When the bill reports
 * evaluate 0, loadDataSuccess fires a second GET for the evaluation items. The first tap on the
 * evaluate button then reveals them, and the second tap posts the rating. The single op field
 * records which request was started last, and each request method sets it before sending so
 * mHandler can decide whether a result message applies.
 */
package com.rallevo.hnxc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.BillDetailAdapter;
import com.rallevo.adapter.EvaluateAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Evaluate;
import com.rallevo.entry.ResponseJson;
import com.rallevo.entry.ResponseMyBillDetailJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class MyBillDetailActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_TIME = "time";

	/**
	 * Values stored in op. mHandler compares each incoming message against the newest value, so a
	 * late reply from an earlier request is judged by the most recent request type.
	 */
	private static final int OP_GET_BILL = 0;
	private static final int OP_GET_EVALUATE = 1;
	private static final int OP_POST_DISH_EVALUATE = 2;
	private static final int OP_POST_BILL_EVALUATE = 3;

	private LinearLayout llBillInfo;
	private ListView lvOrderedDish;
	private BillDetailAdapter mAdapter;

	private LinearLayout llEvaluate;
	private ListView mEvaluateListView;
	private EditText mEvaluateEditText;

	private ProgressBar pbFirstLoad;
	private TextView tvFirstLoad;

	private TextView tvTotalPrice;
	private TextView tvTotalCount;
	private Button btnEvaluate;
	private ArrayList<Evaluate> mEvaluateList;

	private MyProgressDialog progressDialog;

	private ResponseMyBillDetailJson myBillDetailJson;

	private String branchName;
	private String time;
	private int billId;
	/**
	 * Kind of the most recent request, one of the OP_ constants; mHandler reads it to route GET
	 * and POST results.
	 */
	private int op;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);

		// initData reads the id again under KEY_ID and replaces this value, so a caller must pass
		// the id as KEY_ID.
		billId = getIntent().getIntExtra("billId", -1);

		findView();
		setupListeners();
		initTitleInOrderedDetail();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dropped when the screen leaves the foreground; postBillEvaluate creates a
		// new one when needed, and mHandler checks for null before using it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void findView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);

		lvOrderedDish = (ListView) findViewById(R.id.list_ordered);

		llBillInfo = (LinearLayout) findViewById(R.id.ll_bill_info);
		tvTotalCount = (TextView) findViewById(R.id.txt_total_count);
		tvTotalPrice = (TextView) findViewById(R.id.txt_total_price);

		llEvaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
		btnEvaluate = (Button) findViewById(R.id.btn_evaluate);
		btnEvaluate.setText(R.string.btn_start_evaluate);
		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);

		mEvaluateListView = (ListView) findViewById(R.id.evaluate_list);
		mEvaluateEditText = (EditText) findViewById(R.id.et_evaluate);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnEvaluate.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		branchName = getIntent().getStringExtra(KEY_NAME);
		time = getIntent().getStringExtra(KEY_TIME);
		billId = getIntent().getIntExtra(KEY_ID, -1);
		// A missing id extra yields -1, so no request is sent and only a toast is shown.
		if (billId < 0) {
			MyToast.makeText(this, R.string.toast_get_bill_detail_failed,
					Toast.LENGTH_SHORT).show();
		} else {
			getBillDetail(billId);
			// Both panels stay hidden until loadDataSuccess decides which to reveal.
			llBillInfo.setVisibility(View.GONE);
			llEvaluate.setVisibility(View.GONE);
		}
	}

	private void getBillDetail(int billId) {
		// 获取账单项
		op = OP_GET_BILL;
		pbFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(getResources().getString(R.string.load_ing));

		// The member and bill ids are appended as a query string, e.g. memberId=7&billId=42 after
		// the base URL.
		int memberId = AppManager.user.getId();

		StringBuilder urlBuilder = new StringBuilder(
				Config.URL_GET_MY_BILL_DETAIL);
		urlBuilder.append("memberId").append("=").append(memberId).append("&");
		urlBuilder.append("billId").append("=").append(billId);

		String url = urlBuilder.toString();
		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler,
							String jsonResult) {
						// The parsed reply is kept in a field so loadDataSuccess and setupAdapter
						// can read it after the message arrives.
						myBillDetailJson = JSON.parseObject(jsonResult,
								ResponseMyBillDetailJson.class);

						// RESP_FAILED forwards the server text as msg.obj so the handler can show
						// it; any unlisted code is reported as a failure without text;
						// RESP_NOT_LOGIN leads to the login screen.
						switch (myBillDetailJson.getResult()) {
						case ResponseJson.RESP_SUCCESS:
							handler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
							break;
						case ResponseJson.RESP_FAILED:// 获取错误
							Message msg = handler.obtainMessage(AppManager.GET_DATA_FAILED);
							msg.obj = myBillDetailJson.getMsg();
							handler.sendMessage(msg);
							break;
						default:
							handler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
							break;
						case ResponseJson.RESP_NOT_LOGIN:// 尚未登录
							handler.sendEmptyMessage(AppManager.RESPONSE_NOT_LOGIN);
							break;
						}
					}
				});
	}

	private void loadDataSuccess() {
		pbFirstLoad.setVisibility(View.GONE);
		llBillInfo.setVisibility(View.VISIBLE);
		// An evaluate value of 0 opens the rating panel and starts the evaluation request, which
		// also switches op to OP_GET_EVALUATE.
		if (myBillDetailJson.getEvaluate() == 0) {
			llEvaluate.setVisibility(View.VISIBLE);
			getBillEvaluate();
		}

		// An empty dish list shows the none_bill_detail text in place of the list; otherwise the
		// text is hidden and the list is filled.
		if (myBillDetailJson == null || myBillDetailJson.getData().size() == 0) {
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_bill_detail);
		} else {
			tvFirstLoad.setVisibility(View.GONE);
			setupAdapter();
		}
	}

	private void loadDataFailed(String info) {
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(info);
	}

	private void setupAdapter() {
		llBillInfo.setVisibility(View.VISIBLE);
		// Count and price are concatenated with an empty string so the numbers become text.
		tvTotalCount.setText(myBillDetailJson.getTotal() + "");
		tvTotalPrice.setText(myBillDetailJson.getPrice() + "");

		if (myBillDetailJson != null) {
			mAdapter = new BillDetailAdapter(this, myBillDetailJson, billId);
			lvOrderedDish.setAdapter(mAdapter);
		}
	}

	private void getBillEvaluate() {
		op = OP_GET_EVALUATE;
		// 获取账单评价
		StringBuilder urlBuilder = new StringBuilder(
				Config.URL_GET_MBILL_EVALUATE);
		// The query has the form groupId=<group id>&mbillId=<bill id>, with the group taken from
		// AppManager.groupInfo.
		urlBuilder.append("groupId")
				.append("=")
				.append(AppManager.groupInfo.getId())
				.append("&")
				.append("mbillId")
				.append("=")
				.append(billId);
		String url = urlBuilder.toString();

		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler,
							String jsonResult) {
						// A null or empty body leaves mEvaluateList unchanged, and while it stays
						// null the evaluate button does not open the panel.
						if (jsonResult != null && !jsonResult.equals("")) {
							mEvaluateList = (ArrayList<Evaluate>) JSON
									.parseArray(jsonResult, Evaluate.class);
						}
						// Because op is OP_GET_EVALUATE at this point, mHandler receives this
						// success message without running loadDataSuccess again.
						mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
					}
				});
	}

	private void showEvaluate() {
		// Nothing happens until the evaluation items have loaded.
		if (mEvaluateList != null) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.translate_remark_layout);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					btnEvaluate.setText("完成评价");
				}
			});

			// The height is set to WRAP_CONTENT before the slide animation so the panel takes the
			// size of its contents; the button label changes only when the animation ends.
			ViewGroup.LayoutParams params = llEvaluate.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llEvaluate.setLayoutParams(params);
			llEvaluate.startAnimation(animation);
		}
	}

	private void postBillEvaluate(int memberId, int billId, String evaluate,
			String content) {
		op = OP_POST_BILL_EVALUATE;
		// Without a network only a toast is shown and no dialog opens, though op has already been
		// set.
		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(this, R.string.toast_network_disconnect,
					Toast.LENGTH_SHORT).show();
		} else {
			if (progressDialog == null) {
				progressDialog = new MyProgressDialog(this);
			}
			progressDialog.show("开始提交");

			// Form fields are built from the member id, the bill id, the JSON-encoded item ratings
			// and the comment text.
			ArrayList<NameValuePair> valuePairs = Evaluate
					.getBillEvaluateNameValuePairs(memberId, billId, evaluate,
							content);
			PostProcessor.getInstance(getApplicationContext()).startPost(
					mHandler, Config.URL_POST_MBILL_EVALUATE, valuePairs,
					new IResponseProcessor() {
						@Override
						public void processResponse(Handler handler,
								String jsonResult) {
							// ResponseJson turns the body into a result message for mHandler,
							// which then handles the POST_DATA_ cases.
							ResponseJson.processPostResponseResult(mHandler,
									jsonResult);
						}
					});
		}
	}

	/**
	 * Hides the rating panel once the server accepts the rating; the button keeps its selected
	 * state.
	 */
	private void evaluateSuccess() {
		llEvaluate.clearAnimation();
		llEvaluate.setVisibility(View.GONE);
	}

	/**
	 * Created with the activity, so messages run on that thread and may touch views. It turns
	 * network results into screen updates, and most cases consult op.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.RESPONSE_NOT_LOGIN:// 尚未登录，跳到登录界面
				MyToast.makeText(MyBillDetailActivity.this,
						R.string.toast_login_first, Toast.LENGTH_SHORT).show();
				jump2Login();
				break;
			case AppManager.GET_DATA_FAILED: {// 加载数据失败
				// Bill-load failures show the server text, or a default message when none was
				// sent; failures during other requests are ignored here.
				if (op == OP_GET_BILL) {
					String info = (String) msg.obj;
					if (info == null) {
						info = getResources().getString(
								R.string.toast_get_bill_detail_failed);
					}
					MyToast.makeText(MyBillDetailActivity.this, info,
							Toast.LENGTH_SHORT).show();
					loadDataFailed(info);
				}
			}
				break;
			case AppManager.GET_DATA_SUCCESS:// 加载数据成功
				if (op == OP_GET_BILL) {
					loadDataSuccess();
				}
				break;
			case AppManager.POST_DATA_FAILED:// 提交失败
				String info = (String) msg.obj;
				// A failed post shows its message in the progress dialog for one second, after
				// which DISMISS_PROGRESS_DIALOG closes it.
				if (op == OP_POST_BILL_EVALUATE && info == null) {
					info = getResources().getString(
							R.string.toast_bill_evaluate_failed);
				}
				if (progressDialog != null) {
					progressDialog.show(info);
				}
				this.sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				break;
			case AppManager.POST_DATA_SUCCESS: {// 提交成功
				switch (op) {
				case OP_POST_BILL_EVALUATE:
					evaluateSuccess();
					break;
				default:
					break;
				}
				// Every successful post closes the dialog, but only a bill rating also hides the
				// panel.
				this.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
			}
				break;
			case AppManager.DISMISS_PROGRESS_DIALOG:// 提交结束，关闭进度框
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// Any other message closes the progress dialog.
			default: {
				this.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
			}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_evaluate:
			// The selected state marks the second tap. The first tap fills the list once, slides
			// the panel in and selects the button; the next tap submits the ratings and the
			// comment.
			if (v.isSelected()) {
				// 提交评价
				int memberId = AppManager.user.getId();
				String evaluate = JSON.toJSONString(mEvaluateList);
				postBillEvaluate(memberId, billId, evaluate, mEvaluateEditText
						.getText().toString());
			} else if (mEvaluateList != null) {
				// The adapter is set only once, so repeated taps reuse the same list.
				if (mEvaluateListView.getAdapter() == null) {
					mEvaluateListView.setAdapter(new EvaluateAdapter(
							getApplicationContext(), mEvaluateList));
				}
				showEvaluate();
				v.setSelected(true);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
