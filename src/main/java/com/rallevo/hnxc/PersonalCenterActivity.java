/*
 * Shows the logged-in member's phone number and points, and sends taps on its rows to logout,
 * feedback, the update check, cache clearing, settings and about. The member-center fetch and the
 * cache clearing report back by posting AppManager message codes to mHandler, which shows toasts
 * and drives the progress dialog. That dialog is created on first need, reused by each operation,
 * and closed by DISMISS_PROGRESS_DIALOG or by onPause.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.config.Config;
import com.rallevo.entry.ResponseMyCenterJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.AsyncExecuter;
import com.rallevo.util.LogUtil;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PersonalCenterActivity";
	/**
	 * Parsed member-center response, filled by the processor in getMyCenter.
	 */
	private ResponseMyCenterJson mMyCenter;
	private TextView txtPersonalName;
	private TextView txtPersonalId;
	private Button btnLogout;
	private LinearLayout llFeedback;
	private LinearLayout llUpdate; 
	private LinearLayout layoutAbout;
	private LinearLayout layoutSetting;
	private LinearLayout llCache;
	
	/**
	 * Null until an operation first needs it, then kept and shown again with new text by later
	 * operations.
	 */
	private MyProgressDialog progressDialog;

	/**
	 * Every outcome ends in DISMISS_PROGRESS_DIALOG, either at once or after 1000 ms when a final
	 * text is shown first. Unknown codes also dismiss. GET_DATA_RETRY leaves the dialog showing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.GET_DATA_FAILED:
				MyToast.makeText(PersonalCenterActivity.this, R.string.toast_get_center_info_failed, Toast.LENGTH_SHORT).show();
				// Dismissal is queued as its own message, so the DISMISS_PROGRESS_DIALOG case
				// stays the single place that closes the dialog.
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			case AppManager.NET_EXCEPTION:
				MyToast.makeText(PersonalCenterActivity.this, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			case AppManager.CLEAR_CACHE_FINISHED:
				// cache removal finished
				if (progressDialog != null) {
					progressDialog.show("完成");
				}
				// The one-second delay keeps the completion text visible before the dialog closes.
				sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				break;
			case AppManager.GET_DATA_SUCCESS:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			case AppManager.GET_DATA_RETRY:
				break;
			case AppManager.DISMISS_PROGRESS_DIALOG:
				// hide the progress dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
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
		setContentView(R.layout.activity_personal_center);

		findView();
		setupListeners();
		initTitleInPersonalCenter();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Closes the dialog so it does not stay up behind the next screen. The field is kept, so a
	 * later operation reuses the same dialog.
	 */
	public void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void findView() {
		// setupListeners dereferences these views, so this must run first, as onCreate does.
		// btnBack and txtTitle are fields inherited from the base activity.
		btnLogout = (Button) findViewById(R.id.btn_logout);
		txtPersonalName = (TextView) findViewById(R.id.txt_personal_name);
		txtPersonalId = (TextView) findViewById(R.id.txt_personal_id);

		llFeedback = (LinearLayout) findViewById(R.id.layout_feedback);
		llUpdate = (LinearLayout) findViewById(R.id.layout_update); 

		layoutAbout = (LinearLayout) findViewById(R.id.layout_about);
		layoutSetting = (LinearLayout) findViewById(R.id.layout_setting);
		llCache = (LinearLayout) findViewById(R.id.layout_cache);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		
		TextView jifenTextView = (TextView) findViewById(R.id.txt_jifen);
		// The points label is set once, at creation, and is not refreshed on resume.
		jifenTextView.setText("积分 "+AppManager.user.getPoints());
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		llCache.setOnClickListener(this);
		llFeedback.setOnClickListener(this);
		llUpdate.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// Only the phone number is filled in. The name view keeps its layout text.
		if (AppManager.user != null) {
			txtPersonalId.setText(AppManager.user.getPhone());
		}
	}

	/**
	 * When not logged in, it toasts and redirects to login. Otherwise the URL is the base plus the
	 * member id (id 42 gives Config.URL_GET_MY_CENTER + "42"). The parsed result goes into
	 * mMyCenter, and GET_DATA_SUCCESS closes the dialog.
	 */
	private void getMyCenter() {
		if (AppManager.isLogin() == false) {
			MyToast.makeText(this, R.string.toast_login_first, Toast.LENGTH_SHORT).show();
			jump2Login();
		} else {
			int memberId = AppManager.user.getId();
			String url = Config.URL_GET_MY_CENTER + memberId;
			if (progressDialog == null) {
				progressDialog = new MyProgressDialog(this);
			}
			progressDialog.show("正在获取信息");

			IResponseProcessor processor = new IResponseProcessor() {
				@Override
				public void processResponse(Handler handler, String jsonResult) {
					mMyCenter = JSON.parseObject(jsonResult, ResponseMyCenterJson.class);
					mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
				}
			};
			GetProcessor.getInstance(getApplicationContext()).startGet(mHandler, url, processor);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each id here matches a view registered in setupListeners. Any other id does nothing.
		switch (v.getId()) {
		case R.id.btn_logout:
			processLogOut();
			break;
		case R.id.layout_feedback:
			processFeedback();
			break; 
			
		case R.id.layout_update:
			processUpdate();
			break; 
		case R.id.layout_cache:
			processRemoveCache();
			break;
		case R.id.layout_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Failures while deleting are printed and swallowed, so AppManager.resetData and
	 * CLEAR_CACHE_FINISHED still run and the dialog still closes.
	 */
	private void processRemoveCache() {
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this);
		}
		progressDialog.show("正在清除缓存信息");
		AsyncExecuter.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String cachePath = Config.getInstance().sAppCachePath;
				try {
					deleteFilesInPath(cachePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppManager.resetData();
				mHandler.sendEmptyMessage(AppManager.CLEAR_CACHE_FINISHED); 
			}
		});
	}

	/**
	 * Deletes only the directory's direct regular files. Subdirectories and their contents stay. A
	 * null, missing or non-directory path returns without change, and each delete's result is
	 * ignored.
	 */
	private void deleteFilesInPath(String dir) {
		if(dir == null)
			return; 
		File path = new File(dir);
		if (path == null || path.exists() == false || path.isDirectory() == false)
			return;
		File[] fileList = path.listFiles();
		for (File f : fileList) {
			if (f.isFile())
				f.delete(); 
		}
	}
	private void processFeedback() //处理用户反馈
	{
		// The feedback screen's back button is made visible before that screen opens.
		UMFeedbackService.setGoBackButtonVisible();
		UMFeedbackService.openUmengFeedbackSDK(this);
	}
	
	private void processUpdate()  //检测更新
	{
		// With automatic popup off, the listener below decides what to show. Both listeners are
		// registered before update(this) starts the check.
		UmengUpdateAgent.setUpdateAutoPopup(false); 
		UmengUpdateListener listener = new UmengUpdateListener() { 
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                case 0: // has update 
                    UmengUpdateAgent.showUpdateDialog(PersonalCenterActivity.this, updateInfo); 
                    break;
                case 1: // has no update
                	MyToast.makeText(PersonalCenterActivity.this, R.string.toast_apk_not_need_update, Toast.LENGTH_SHORT).show();
                    break;
                case 2: // none wifi
                	MyToast.makeText(PersonalCenterActivity.this, R.string.toast_apk_no_wifi, Toast.LENGTH_SHORT).show();
                    break;
                case 3: // time out
                	MyToast.makeText(PersonalCenterActivity.this, R.string.toast_apk_download_timeout, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        };
		UmengUpdateAgent.setUpdateListener(listener);
        UmengDownloadListener downlistener = new UmengDownloadListener() { 
            public void OnDownloadEnd(int result) {
                // Only result 1 counts as success. Any other value toasts a failure, using the
                // application context rather than the activity.
                if(result != 1)
                {
                	MyToast.makeText(PersonalCenterActivity.this.getApplicationContext(), R.string.toast_apk_download_failed, Toast.LENGTH_SHORT).show();
                }
                else
                {
                	LogUtil.i(TAG, "check no need to update"); 
                }
            }
         };
 		UmengUpdateAgent.setOnDownloadListener(downlistener);
 		UmengUpdateAgent.update(this);
	}
}
