/*
 * Shows the signed-in member's current queue entry and lets them cancel it or join a new queue.
 * Each resume with a network connection fetches the entry over HTTP GET. The response callback
 * parses it and reports back to mHandler with a message, and mHandler renders either the entry or
 * a "no queue" panel with an add button. The shared op field records which request was started
 * last, so a single success or failure message is routed to either the load path or the cancel
 * path. While an entry is shown, a timer counts down on screen and re-fetches every 30 ticks, and
 * onPause stops it.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.config.Config;
import com.rallevo.entry.Queue;
import com.rallevo.entry.ResponseJson;
import com.rallevo.entry.ResponseMyQueueDetailJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.LogUtil;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的排队
 * 
 * 
 */
public class MyQueueActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values for op; the handler reads op, not the message, to tell a queue load from a cancel.
	 */
	private static final int OP_GET_QUEUE_INFO = 1;
	private static final int OP_CANCEL_QUEUE = 2;
	// 排队信息
	private LinearLayout llQueueInfo;
	// 排队信息:分店名
	private TextView tvBranchInfo;
	// 排队信息:正在叫号
	private TextView tvCallNum;
	// 排队信息:我的排队号
	private TextView tvQueueNumber;
	// 排队信息:前面人数
	private TextView tvFront;
	// 刷新倒计时提示
	private TextView tvRefreshTip;
	// 取消排队
	private Button btnCancel;
	// 排队:添加排队
	private Button btnAdd;
	private RelativeLayout rlAddQueue;
	/**
	 * Ticks since the current timer started; it is reset to zero only when a new timer is created.
	 */
	private int mCurSec;
	/**
	 * Non-null while a countdown is running, which keeps scheduleUpdateTask from starting a second
	 * timer.
	 */
	private Timer mTimer;
	/**
	 * Set at the start of each request and read when its result arrives; a request started later
	 * overwrites it, so a result is handled as if it belonged to the later request.
	 */
	private int op;

	// 第一次加载数据时的进度条
	private ProgressBar pbFirstLoad;
	// 第一次加载数据时显示的文字
	private TextView tvFirstLoad;

	private MyProgressDialog progressDialog;
	/**
	 * Last parsed queue response; cancelQueue needs its queue id for the cancel URL and refuses to
	 * run while it is null or unsuccessful.
	 */
	private ResponseMyQueueDetailJson mQueueInfo;

	/**
	 * Number of one-second timer ticks between automatic refreshes.
	 */
	private static final int REFRESH_PERIOD = 30;// 30秒后刷新

	// 定时任务：定时请求服务器，更新排队信息
	// 刷新计时器延迟
	private static final long DELAY = 5000;
	// 刷新计时器间隔周期
	private static final long PERIOD = 1000;
	private static final String TAG = "MyQueueActivity";

	/**
	 * View updates triggered from network callbacks and from the timer are funnelled through this
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.GET_DATA_SUCCESS: {
				if (op == OP_GET_QUEUE_INFO) {
					loadDataSuccess();
				} else if (op == OP_CANCEL_QUEUE) {
					// The screen is reloaded before the dismiss message queued next closes the
					// progress dialog.
					cancelQueueSuccess();
					mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				}
				break;
			}
			case AppManager.GET_DATA_FAILED: {
				if (op == OP_GET_QUEUE_INFO) {
					MyToast.makeText(MyQueueActivity.this,
							R.string.toast_get_queue_status_error,
							Toast.LENGTH_SHORT).show();
					loadDataFailed(getResources().getString(R.string.load_error));
				} else if (op == OP_CANCEL_QUEUE) {
					// A failure message for a cancel may carry text in obj; without it a default
					// string is shown.
					String info = (String) msg.obj;
					if (info == null) {
						info = getResources().getString(
								R.string.toast_cancel_queue_failed);
					}
					// Reuses the progress dialog that is already open to display the error, then
					// closes it one second later.
					progressDialog.show(info);
					mHandler.sendEmptyMessageDelayed(
							AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				}
				break;
			}
			// Retry notices are ignored, and the screen keeps its current state.
			case AppManager.GET_DATA_RETRY: {
				break;
			}
			case AppManager.RESPONSE_NOT_LOGIN: {
				mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				MyToast.makeText(MyQueueActivity.this, R.string.toast_login_first, Toast.LENGTH_SHORT)
						.show();
				jump2Login();
				break;
			}
			case AppManager.DISMISS_PROGRESS_DIALOG: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
			// Any other message code only closes the progress dialog.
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
		setContentView(R.layout.activity_my_queue);
		findView();
		setupListeners();
	}

	@Override
	protected void findView() {
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.title_my_queue));
		// 排队信息
		tvBranchInfo = (TextView) findViewById(R.id.tv_branch_info);
		tvCallNum = (TextView) findViewById(R.id.tv_call_num);
		tvQueueNumber = (TextView) findViewById(R.id.tv_queue_num);
		tvFront = (TextView) findViewById(R.id.tv_front);
		tvRefreshTip = (TextView) findViewById(R.id.tv_refresh_tip);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnAdd = (Button) findViewById(R.id.btn_add);
		llQueueInfo = (LinearLayout) findViewById(R.id.ll_queue_info);
		rlAddQueue = (RelativeLayout) findViewById(R.id.bottom);
		rlAddQueue.setVisibility(View.GONE);
		btnAdd.setText(getResources().getString(R.string.btn_add_queue));

		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Config.getInstance();
		getQueueStatus();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onresume");
		// Without a connection no request is made, and the screen keeps the state it was left in,
		// with the timer already stopped by onPause.
		if (AppManager.isNetworkConnected(getApplicationContext())) {
			initData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onpause");
		// Stops the countdown so no refreshes run while the activity is not in front; onResume
		// fetches afresh.
		cancelScheduleTask();
	}

	/**
	 * 停止定时刷新
	 */
	private void cancelScheduleTask() {
		// cancel stops future ticks and purge drops the cancelled task; clearing the field lets
		// scheduleUpdateTask build a new timer later.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel: {
			cancelQueue();
			break;
		}
		case R.id.btn_add: {
			addQueue();
			break;
		}
		case R.id.btn_back: {
			jump2Main();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = true;
		// Every event with the back key code, whatever its action, goes to jump2Main and is
		// reported as consumed, so the default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			jump2Main();
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}

	/**
	 * 获取排队信息
	 */
	private void getQueueStatus() {
		op = OP_GET_QUEUE_INFO;
		// The group id is appended right after the base URL with no parameter name of its own,
		// followed by the member id.
		StringBuilder sb = new StringBuilder(Config.URL_GET_MY_QUEUE);
		// 集团id
		sb.append(AppManager.groupInfo.getId());
		// 用户id
		sb.append("&memberId=").append(AppManager.user.getId());
		String url = sb.toString();
		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler,
							String jsonResult) {

						// A missing or empty body counts as a failure, and no parse is attempted.
						if ((jsonResult == null)
								|| (jsonResult.length() == 0)) {
							mHandler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
							return;
						}

						ResponseMyQueueDetailJson queueInfo = JSON.parseObject(
								jsonResult, ResponseMyQueueDetailJson.class);
						// Only a non-null parse replaces mQueueInfo; otherwise the previous value
						// is kept.
						if (queueInfo != null) {
							mQueueInfo = queueInfo;
							mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
						}
					}
				});
	}

	/**
	 * 获取排队信息成功
	 */
	private void loadDataSuccess() {
		pbFirstLoad.setVisibility(View.GONE);
		// A missing response or one that is not RESP_SUCCESS is treated as "no current queue", not
		// as an error: the entry panel and the cancel button are hidden and the add-queue bar
		// appears.
		if ((mQueueInfo == null) || (mQueueInfo.getResult() != ResponseJson.RESP_SUCCESS)) {
			// 显示添加排队
			llQueueInfo.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			rlAddQueue.setVisibility(View.VISIBLE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.toast_none_queue);
			return;
		}

		// A successful response shows the entry panel even when getQueueInfo() is null; the text
		// views then keep their earlier contents.
		tvFirstLoad.setVisibility(View.GONE);
		llQueueInfo.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		rlAddQueue.setVisibility(View.GONE);

		Queue info = mQueueInfo.getQueueInfo();
		if (info != null) {
			tvBranchInfo.setText(info.getBranchName());
			tvCallNum.setText(info.getCallQueueNumber());
			// Concatenating with "" hands setText a string whatever type the getter returns.
			tvFront.setText(info.getFront() + "");
			tvQueueNumber.setText(info.getQueueNumber() + "");
		}
		// 开始定时刷新
		scheduleUpdateTask();
	}

	/**
	 * 获取排队信息失败
	 * 
	 * @param errorMsg
	 */
	private void loadDataFailed(String errorMsg) {
		// 显示错误界面
		llQueueInfo.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		rlAddQueue.setVisibility(View.GONE);
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(errorMsg);
	}

	/**
	 * 取消排队
	 */
	private void cancelQueue() {
		// Cancelling needs a successfully loaded entry because its queue id goes into the URL.
		if (mQueueInfo == null || mQueueInfo.getResult() != ResponseJson.RESP_SUCCESS
				|| mQueueInfo.getQueueInfo() == null) {
			MyToast.makeText(MyQueueActivity.this, R.string.toast_get_queue_failed,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Login is checked before op changes, so a rejected cancel leaves op as it was.
		if (!AppManager.isLogin() || AppManager.user == null) {
			MyToast.makeText(MyQueueActivity.this, R.string.toast_login_first, Toast.LENGTH_SHORT)
					.show();
			jump2Login();
			return;
		}
		op = OP_CANCEL_QUEUE;
		int memberId = AppManager.user.getId();
		StringBuilder sb = new StringBuilder(Config.URL_GET_CANCEL_QUEUE);
		sb.append("queueId=").append(mQueueInfo.getQueueInfo().getQueueId())
				.append("&memberId=").append(memberId);
		String url = sb.toString();

		// The dialog is created on the first cancel and reused afterwards; the handler checks it
		// for null because a load can fail before any cancel has happened.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this);
		}
		progressDialog.show("正在取消排队");

		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, new IResponseProcessor() {
					@Override
					public void processResponse(Handler handler,
							String jsonResult) {
						// ResponseJson interprets the result and is given the callback's handler,
						// and the handler then uses op to pick the cancel branches.
						ResponseJson.processGetResponseResult(handler,
								jsonResult);
					}
				});

	}

	/**
	 * 取消排队成功
	 */
	private void cancelQueueSuccess() {
		MyToast.makeText(MyQueueActivity.this, R.string.toast_cancel_queue_success,
				Toast.LENGTH_SHORT).show();
		// 取消计时
		cancelScheduleTask();
		// The old countdown is stopped first, so the reload's success starts a fresh timer with
		// the counter back at zero.
		initData();
	}

	/**
	 * 定时刷新排队信息，并显示刷新倒计时
	 */
	private void scheduleUpdateTask() {
		// Later successful loads find the timer running and leave it alone, so the countdown keeps
		// its position.
		if (mTimer == null) {
			mCurSec = 0;
			// Runs on a daemon timer thread; the first tick comes DELAY (5 s) after scheduling,
			// and the rest come PERIOD (1 s) apart.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mCurSec++;
					// Example: tick 1 gives passedSec 1 and shows "29秒后刷新"; tick 30 gives 0, which
					// triggers a fetch about 34 seconds after scheduling; tick 31 shows 29 again.
					final int passedSec = mCurSec % REFRESH_PERIOD;
					if (passedSec == 0) {
						// 从服务器更新数据
						if (op == OP_GET_QUEUE_INFO) {
							LogUtil.i("myqueueactivity", "schedule:start update");
							getQueueStatus();
						}
					} else {
						// Text changes are posted to mHandler because this tick runs on the timer
						// thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								tvRefreshTip.setText((REFRESH_PERIOD - passedSec)
										+ "秒后刷新");
							}
						});
					}
				}
			}, DELAY, PERIOD);
		}
	}

	/**
	 * 添加排队
	 */
	private void addQueue() {
		// Opens BranchInfoActivity with KEY_TYPE set to QUEUE_TYPE; this screen is not finished
		// and stays underneath.
		Intent intent = new Intent(MyQueueActivity.this,
				BranchInfoActivity.class);
		intent.putExtra(BranchInfoActivity.KEY_TYPE, BranchInfoActivity.QUEUE_TYPE);
		startActivity(intent);
	}
}
