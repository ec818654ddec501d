/*
 * Logs a user in with a phone number and a texted validation code. Typing in the phone field
 * updates a tip line. The resend button runs ValidationProcessor on AsyncExecuter, and its success
 * message starts a one-second Timer countdown that keeps the button disabled for sixty seconds.
 * Login posts the phone, code, group id and device info as JSON through PostProcessor;
 * ResponseLoginJson.processLoginResponse turns the reply into mHandler messages. Success stores
 * the user in AppManager and Config and opens the main screen. mPhone is shared state, set by the
 * text watcher, the focus check and processGetValidation, and read at login.
 */
package com.rallevo.hnxc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.config.Config;
import com.rallevo.entry.DeviceInfo;
import com.rallevo.entry.ResponseLoginJson;
import com.rallevo.entry.User;
import com.rallevo.manager.AppManager;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.net.ValidationProcessor;
import com.rallevo.util.AsyncExecuter;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private MyProgressDialog progressDialog;
	private EditText etPhone;
	private EditText etValidationCode;
	private Button btnResend;
	private Button btnLogin;
	private TextView tvPhoneTips;
	
	private String mPhone;
	private ResponseLoginJson mResponseLoginJson;
	
	/**
	 * PERIOD is the tick length in milliseconds; SEND_DELAY_SECOND is the countdown length in
	 * seconds.
	 */
	private static final long PERIOD = 1000;
	private static final long SEND_DELAY_SECOND = 60;
	private Date mStartDate;
	private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		findView();
		setupListeners();
		initData();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelSendCtrlTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void findView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.login_header_title));

		etPhone = (EditText) findViewById(R.id.et_phone);
		etValidationCode = (EditText) findViewById(R.id.et_validation_code);
		btnResend = (Button) findViewById(R.id.btn_resend);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvPhoneTips = (TextView) findViewById(R.id.tv_phone_tips);
	}

	@Override
	protected void setupListeners() {
		btnLogin.setOnClickListener(this);
		btnResend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mPhone = etPhone.getText().toString();
				String tips = "";
				// Empty input asks for a number, and format is checked only from 11 characters on,
				// so a number still being typed is not flagged.
				if (mPhone == null || mPhone.length() == 0) {
					tips = "请输入手机号";
				}else if (mPhone.length() >= 11) {
					if (!isMobilePhoneNumFormat(mPhone)) {
						tips = "手机号格式错误";
					}
				}
				tvPhoneTips.setText(tips);
			}
		});
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkInputPhone();
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Fills in the last saved phone; setText fires the text watcher, which sets mPhone and the
		// tip.
		String phone = Config.getInstance().getProperty(this, Config.CONFIG_USER_PHONE);
		if (phone != null) {
			etPhone.setText(phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resend:
			processGetValidation();
			break;
		case R.id.btn_login:
			processLogin();
			break;
		case R.id.btn_back:
			processBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Each tick takes the whole seconds since mStartDate, e.g. 15.4 s gives 15 and the label shows
	 * 45. The button is re-enabled only once more than 60 s have passed, so at exactly 60 it still
	 * shows 0.
	 */
	private void scheduleResendTask() {
		TimerTask resendTask = new TimerTask() {

			@Override
			public void run() {
				Date date = new Date();
				final long passedSec = ((date.getTime() - mStartDate
						.getTime()) / 1000);
				// TimerTask runs on the timer's own thread, so the button changes are posted to
				// the main thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (passedSec > SEND_DELAY_SECOND) {
							btnResend.setText(R.string.btn_retry_get_validation_code);
							btnResend.setEnabled(true);
							cancelSendCtrlTask();
						} else {
							btnResend.setText(new StringBuilder().append(SEND_DELAY_SECOND - passedSec).append("秒后重新发送").toString());
						}
					}
				});
			}
		};
		mTimer = new Timer();
		// A zero delay makes the first countdown text appear at once.
		mTimer.scheduleAtFixedRate(resendTask, 0, PERIOD);
	}

	/**
	 * The null check lets this run more than once, from the last tick and again from onDestroy.
	 */
	private void cancelSendCtrlTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	private void processBack() {
		jump2Main();
	}

	private void processLogin() {
		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(this, R.string.toast_network_disconnect,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only the code is read here; the phone comes from mPhone as last set by the field
		// listeners or the resend step.
		String inputValidationCode = etValidationCode.getText().toString().trim();
		if (inputValidationCode.length() == 0) {
			MyToast.makeText(this, R.string.toast_input_validation_code,
					Toast.LENGTH_SHORT).show();
			return;
		}
		DeviceInfo deviceInfo = AppManager.getDeviceInfo(getApplicationContext());
		// The device info goes to the server as one JSON string inside the login fields.
		String loginInfo = JSON.toJSONString(deviceInfo);
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(LoginActivity.this);
		}

		progressDialog.show("开始登录");

		ArrayList<NameValuePair> valuePairs = User.getLoginPostInfo(mPhone,
				inputValidationCode, AppManager.groupInfo.getId(), loginInfo);
		PostProcessor.getInstance(getApplicationContext()).startPost(mHandler,
				Config.URL_POST_LOGIN, valuePairs, new IResponseProcessor() {

					@Override
					public void processResponse(Handler handler,
							String jsonResult) {
						ResponseLoginJson.processLoginResponse(handler,
								jsonResult);
					}
				});
	}

	/**
	 * A null response shows a failure toast; otherwise the user is built, flagged as logged in,
	 * saved to config, and the main screen opens.
	 */
	private void processLoginSuccess() {
		if (mResponseLoginJson == null) {
			MyToast.makeText(this, R.string.toast_login_failed,
					Toast.LENGTH_SHORT).show();
		} else {
			AppManager.user = buildUser();
			AppManager.loginFlag = true;
			Config.getInstance().setUserInfo(this, AppManager.user);
			jump2Main();
		}
	}
	
	private User buildUser(){
		if (mResponseLoginJson == null) {
			return null;
		}
		return new User(mResponseLoginJson.getId(), mPhone, mResponseLoginJson.getName(),
				mResponseLoginJson.getGender(), mResponseLoginJson.getBirthday(),
				mResponseLoginJson.getCode(), mResponseLoginJson.getPoints());
	}
	
	/**
	 * Unlike the text watcher, this checks the format at any non-empty length.
	 */
	private void checkInputPhone(){
		mPhone = etPhone.getText().toString();
		String tips = "";
		if (mPhone == null || mPhone.length() == 0) {
			tips = "请输入手机号";
		}else if (!isMobilePhoneNumFormat(mPhone)) {
			tips = "手机号格式错误";
		}
		tvPhoneTips.setText(tips);
	}

	private void processGetValidation() {
		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(this, R.string.toast_network_disconnect,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mPhone = etPhone.getText().toString();
		if (!isMobilePhoneNumFormat(mPhone)) {
			MyToast.makeText(this, R.string.toast_phone_num_error, Toast.LENGTH_SHORT).show();
			checkInputPhone();
			return;
		}
		// The button stays disabled until the countdown ends or the request fails.
		btnResend.setEnabled(false);
		ArrayList<NameValuePair> valuePairs = User
				.getValidationPostInfo(mPhone);
		AsyncExecuter.getInstance().execute(
				new ValidationProcessor(getApplicationContext(), mHandler, valuePairs));
	}

	private void processGetValidationSuccess() {
		// The start time is set before scheduling, because the first tick runs at once and reads
		// it.
		mStartDate = new Date();
		scheduleResendTask();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.DISMISS_PROGRESS_DIALOG:
				// dismiss the progress dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case AppManager.POST_DATA_FAILED: {
				// login post failed
				String info = (String) msg.obj;
				if (info == null) {
					info = getResources().getString(
							R.string.toast_post_data_failed);
				}
				if (progressDialog != null) {
					progressDialog.show(info);
				}
				mHandler.sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				break;
			}
			case AppManager.POST_DATA_SUCCESS:
				// login post succeeded
				mResponseLoginJson = (ResponseLoginJson) msg.obj;
				processLoginSuccess();
				mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			case AppManager.GET_VALIDATION_SUCCESS:
				processGetValidationSuccess();
				break;
			case AppManager.GET_VALIDATION_FAILED:
				MyToast.makeText(LoginActivity.this, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
				btnResend.setEnabled(true);
				break;
			default:
				// Any unknown message code just closes the progress dialog.
				mHandler.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
		}
	};
}
