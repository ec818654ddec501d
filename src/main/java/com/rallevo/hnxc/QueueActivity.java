/*
 * Lets a member pick a party size on a wheel and submit a queue request for the branch held in
 * AppManager. On creation it fetches the branch's current queue status and shows each queue's name
 * and count, with the count in red. The GET and the POST both report through mHandler with
 * AppManager codes. POST_DATA_SUCCESS opens MyQueueActivity and closes this screen. mQueue holds
 * the chosen size, set in initData and updated whenever the wheel stops. The progress dialog is
 * created on first need and dropped in onPause.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.StringWheelAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Queue;
import com.rallevo.entry.QueueStatus;
import com.rallevo.entry.ResponseCreateQueueJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.apache.http.NameValuePair;

public class QueueActivity extends BaseActivity implements View.OnClickListener {
	private WheelView wheelCustomerCount;  
	private TextView txtBranchInfo;
	/**
	 * Its queue number holds the party size, which is the wheel index plus one.
	 */
	private Queue mQueue;
	private TextView tvQueueInfo;
	/**
	 * Set by the status response processor and read by setQueueStatus on GET_DATA_SUCCESS.
	 */
	private ArrayList<QueueStatus> mQueueStatusList;

	private Button btnStartQueue; 
	private MyProgressDialog progressDialog;

	/**
	 * Sixteen entries. Index i means i+1 people, so the last entry sends 16.
	 */
	private String[] customerCounts = {"1人", "2人", "3人", "4人", "5人", "6人", "7人", "8人", "9人", "10人",
			"11人", "12人", "13人", "14人", "15人", "其他" };

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.POST_DATA_FAILED:
				// posting the queue failed
				String info = (String) msg.obj;
				if (info == null) {
					info = getResources().getString(R.string.toast_post_data_failed); 
				}
				if (progressDialog != null) {
					progressDialog.show(info);
				}
				sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				break;
			case AppManager.POST_DATA_SUCCESS:
				// queue created
				int queueNum = msg.arg1;
				int front = msg.arg2;
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				processCreateQueueSuccess(queueNum, front);
				break;
			case AppManager.GET_DATA_SUCCESS:
				// The status is rendered before the dialog is dismissed.
				setQueueStatus();
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			case AppManager.RESPONSE_NOT_LOGIN:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				MyToast.makeText(QueueActivity.this, R.string.toast_login_first, Toast.LENGTH_SHORT).show();
				jump2Login(); 
				break; 
			case AppManager.GET_DATA_FAILED:
				if (progressDialog != null) {
					progressDialog.show(getResources().getString(R.string.toast_get_queue_status_error));
				}
				sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				break;
			case AppManager.DISMISS_PROGRESS_DIALOG:
				// hide the progress dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case AppManager.GET_DATA_RETRY:
			case AppManager.POST_DATA_RETRY:
				break;
			default:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
		};
	};

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_queue);

		// initData reads the wheel's current item, which setupListeners sets, so setupListeners
		// must run before initData.
		findView();
		initTitleInQueue();
		setupListeners();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	public void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Dropping the dialog makes the next operation build a fresh one.
			progressDialog = null;
		}
	}

	@Override
	protected void findView() {
		txtBranchInfo = (TextView) findViewById(R.id.txt_branch_info);
		tvQueueInfo = (TextView) findViewById(R.id.tv_queue_info);
		btnStartQueue = (Button) findViewById(R.id.btn_start_queue);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		wheelCustomerCount = (WheelView)findViewById(R.id.wheel_cumstomer_count); 
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this); 
		btnStartQueue.setOnClickListener(this);
		wheelCustomerCount.setViewAdapter(new StringWheelAdapter(this, customerCounts)); 
		// 设置当前滚动到的目标
		wheelCustomerCount.setCurrentItem(customerCounts.length/2); 
		wheelCustomerCount.setCyclic(false);
		wheelCustomerCount.setInterpolator(new AnticipateOvershootInterpolator());
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override 
			public void onScrollingStarted(WheelView wheel) { 
			} 
			@Override 
			public void onScrollingFinished(WheelView wheel) { 
				// An index past the end is clamped to the last entry. Stopping on index 3 sets a
				// queue number of 4.
				int curPos = wheelCustomerCount.getCurrentItem();
				// 对设置的最后一项检测
				if(curPos >= customerCounts.length) {
					curPos = customerCounts.length -1;
					wheelCustomerCount.setCurrentItem(curPos);
				}
				mQueue.setQueueNumber(curPos + 1); 
			} 
		};
		wheelCustomerCount.addScrollingListener(scrollListener); 
	}

	@Override
	protected void initData() {
		mQueue = new Queue();
		mQueue.setQueueNumber(1);
		// Defaults to 1, then follows the wheel. With the start position 8, the number becomes 9.
		int curItem = wheelCustomerCount.getCurrentItem();
		if(curItem>=0 && curItem<customerCounts.length)
			mQueue.setQueueNumber(curItem+1);
		// AppManager.branchInfo and groupInfo are dereferenced here and in getQueueStatus without
		// a null check.
		txtBranchInfo.setText(AppManager.branchInfo.getName());

		getQueueStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start_queue:
				createQueue(); 
				break;
				
			case R.id.btn_back:
				// finish() then falls into default, which only breaks.
				finish();
			default:
				break;
		}
	}
	private void getQueueStatus() {
		int groupId = AppManager.groupInfo.getId();
		int branchId = AppManager.branchInfo.getId();
		// Query parameters are appended straight onto the base URL, so the base must supply the
		// separator. groupId 3 and branchId 7 append "groupId=3&branchId=7".
		StringBuilder urlBuilder = new StringBuilder(Config.URL_GET_QUEUE_STATUS);
		urlBuilder.append("groupId=").append(groupId);
		urlBuilder.append("&branchId=").append(branchId);
		String url = urlBuilder.toString();
		// The loading text is shown only when the dialog is created here.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this);
			progressDialog.show("正在获取排队信息"); 
		}
		IResponseProcessor processor = new IResponseProcessor() {
			
			@Override
			public void processResponse(Handler handler, String jsonResult) {
				// A null or empty body reports GET_DATA_FAILED. Otherwise the body is parsed as a
				// JSON array of QueueStatus.
				if (jsonResult == null || jsonResult.length() == 0) {
					mHandler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
				} else {
					mQueueStatusList = (ArrayList<QueueStatus>) JSON.parseArray(jsonResult, QueueStatus.class);
					mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
				}
			}
		};
		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler, url, processor);
	}

	private void setQueueStatus() {
		if (mQueueStatusList != null) {
			SpannableString ss = getQueueInfo(mQueueStatusList);
			if (ss != null) {
				tvQueueInfo.setText(ss);
			}
		}
	}

	/**
	 * Records where each count starts and ends as the text is built, then colours those ranges
	 * red. For name "A" and count 5 the text is "A  5  人    ", and the red span covers offsets 3
	 * to 4 (inclusive-exclusive). An empty list yields an empty string, not null.
	 */
	private SpannableString getQueueInfo(ArrayList<QueueStatus> statusList) {
		SpannableString ss = null;
		if (statusList != null) {
			int[] startIndex = new int[statusList.size()];
			int[] endIndex = new int[statusList.size()];
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < statusList.size(); ++i) {
				QueueStatus s = statusList.get(i);
				sb.append(s.getName()).append("  ");
				startIndex[i] = sb.length();
				sb.append(s.getCount());
				endIndex[i] = sb.length();
				sb.append("  人");
				sb.append("    "); 
			}
			ss = new SpannableString(sb.toString());
			for (int i = 0; i < startIndex.length; i++) {
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color_red)), startIndex[i], endIndex[i],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * groupInfo is read before the checks. A missing branch or user toasts and stops. Otherwise
	 * the dialog shows, mQueue's form values are posted, and parsing the response is left to
	 * ResponseCreateQueueJson with the handler the processor receives.
	 */
	private void createQueue() {
		int groupId = AppManager.groupInfo.getId();
		if (AppManager.branchInfo == null) {
			MyToast.makeText(this, R.string.toast_select_branch_first, Toast.LENGTH_SHORT).show();
		} else {
			int branchId = AppManager.branchInfo.getId();
			if (AppManager.user == null) {
				MyToast.makeText(this, R.string.toast_login_first, Toast.LENGTH_SHORT).show();
			} else {
				int memberId = AppManager.user.getId();
				if (progressDialog == null) {
					progressDialog = new MyProgressDialog(this);
				}
				progressDialog.show("正在提交排队信息");
				ArrayList<NameValuePair> valuePairs = mQueue.getQueuePostValues(groupId, branchId, memberId);
				IResponseProcessor processor = new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler, String jsonResult) {
						ResponseCreateQueueJson.processResponseResult(handler, jsonResult); 
					}
				};
				PostProcessor.getInstance(getApplicationContext())
						.startPost(mHandler, Config.URL_POST_CREATE_QUEUE, valuePairs, processor);
			}
		}
	}

	/**
	 * Opens the member's queue screen and finishes this one, so Back does not return here. It then
	 * applies the closing transition.
	 */
	private void processCreateQueueSuccess(int queueNum, int front) {
		Intent intent = new Intent(this, MyQueueActivity.class);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.translate_activity_close_enter, R.anim.translate_activity_close_exit);
	}
	
}
