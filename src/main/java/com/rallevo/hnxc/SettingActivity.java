/*
 * Lets the signed-in user edit their profile (name, gender, birthday, email) and send it to the
 * server. initData copies the shared AppManager.user into the form fields. The listeners keep the
 * working fields in step with the form, and the Complete button runs checkInput and then posts the
 * update through PostProcessor. The result comes back as messages to mHandler. On success the
 * handler saves the user locally and closes the screen; on failure it shows the error in the
 * progress dialog for a second and then dismisses it.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevo.config.Config;
import com.rallevo.entry.ResponseJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.view.DatePickerDialog;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SettingActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private TextView txtAccountName;
	private TextView txtAccountId;
	private EditText editName;
	private EditText editEmail;
	private TextView txtBirthday;
	private RadioGroup rgSex;
	private RadioButton rbMale ;
	private RadioButton rbFemale;
	private Button btnLogout ;
	private LinearLayout layoutPasswordEdit;
	private Intent intent;
	private MyProgressDialog progressDialog;
	/**
	 * Working copies of the editable values: initData fills them from AppManager.user, the
	 * listeners and checkInput change them, and processComplete writes them back to the shared
	 * user.
	 */
	private String mBirthday;
	private int mGender;
	private String mName;
	private String mMail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findView();		
		setupListeners();
		initTitleInSetting();
		// Must come after findView, because it writes into the views that findView looks up.
		initData();
	}
	
		@Override
		protected void findView() {
			txtTitle = (TextView)findViewById(R.id.txt_title);
			btnBack = (ImageButton)findViewById(R.id.btn_back);
			btnOp = (Button)findViewById(R.id.btn_op);
			txtAccountName = (TextView)findViewById(R.id.txt_account_name);
			txtAccountId = (TextView)findViewById(R.id.txt_account_id);
			btnLogout = (Button)findViewById(R.id.btn_logout);
			editName = (EditText)findViewById(R.id.et_name);
			txtBirthday = (TextView)findViewById(R.id.txt_birthday);
			editEmail = (EditText)findViewById(R.id.et_email);
			rgSex = (RadioGroup)findViewById(R.id.rg_sex);
			rbFemale = (RadioButton)findViewById(R.id.rb_female);
			rbMale = (RadioButton)findViewById(R.id.rb_male);
			layoutPasswordEdit = (LinearLayout)findViewById(R.id.layout_password_edit);
		}
	
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		layoutPasswordEdit.setOnClickListener(this);
		rgSex.setOnCheckedChangeListener(this);
		txtBirthday.setOnClickListener(this);
		btnOp.setOnClickListener(this);
	}
	
	@Override
	protected void initData(){
		// A stored gender that is neither GENDER_MALE nor GENDER_FEMALE leaves both radio buttons
		// unchecked, so checkInput rejects the form until the user picks one.
		mGender = AppManager.user.getGender();
		mBirthday = AppManager.user.getBirthday();
		mName = AppManager.user.getName();
		mMail = null;
		if(mGender == AppManager.GENDER_MALE){
			rbMale.setChecked(true);
		}
		else if(mGender == AppManager.GENDER_FEMALE){
			rbFemale.setChecked(true);
		}
		
		if(mBirthday != null){
			txtBirthday.setText(mBirthday);
		}
		
		if(mName != null){
			editName.setText(mName);
		}
		
		if(mMail != null){
			editEmail.setText(mMail);
		}
		
		txtAccountId.setText(AppManager.user.getPhone());
		
	
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_logout:
			processLogOut();
			break;
		case R.id.txt_birthday:
			DatePickerDialog dialog = new DatePickerDialog(SettingActivity.this,new DatePickerDialog.ISetSelectData() {
				
				@Override
				public void setData(int year, int month, int day) {
					
					// Builds yyyy-MM-dd with the month and day zero-padded, e.g. year 2024, month
					// 3, day 7 gives "2024-03-07"; the month is used exactly as the dialog passes
					// it.
					mBirthday = new StringBuilder(String.valueOf(year)).append("-")
							 .append(String.format("%02d",month)).append("-")
			                 .append(String.format("%02d",day)).toString();
					txtBirthday.setText(mBirthday);
				}
			});
			dialog.show();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_op:
			processComplete();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.rb_female:
			mGender = AppManager.GENDER_FEMALE;
			break;
		case R.id.rb_male:
			mGender = AppManager.GENDER_MALE;
			break;
			
		default:
			break;
		}
		
	}
	
	private boolean checkInput() {

		// Trimming makes a name made only of spaces count as empty, so it fails the check below.
		mName = editName.getText().toString().trim();

		// check name
		if(mName == null || mName.length() == 0){
			MyToast.makeText(this, R.string.toast_edit_input_name, Toast.LENGTH_SHORT).show();
			return false; 
		}

		// check birthday
		if (mBirthday == null) {
			MyToast.makeText(this, R.string.toast_edit_input_birthday,Toast.LENGTH_SHORT).show();
			return false;
		}

		// check gender
		if (mGender != AppManager.GENDER_MALE && mGender != AppManager.GENDER_FEMALE) {
			MyToast.makeText(this, R.string.toast_edit_input_gender, Toast.LENGTH_SHORT).show();
			return false;
		}
	
		// read mail
		mMail = editEmail.getText().toString().trim();

		return true;
	}
	
	private void processComplete() {
		if (checkInput()) {
			// The dialog is created and shown only when none exists, which is the first submit or
			// the first after onPause cleared it; a later submit reuses the existing instance
			// without calling show again.
			if (progressDialog == null) {
				progressDialog = new MyProgressDialog(this);
				progressDialog.show("正在提交信息");
			}
			
			// The shared user is changed before the request goes out, so these values stay on
			// AppManager.user even if the post fails.
			AppManager.user.setName(mName);
			AppManager.user.setGender(mGender);
			AppManager.user.setBirthday(mBirthday);
			ArrayList<NameValuePair> valuePairs = AppManager.user.getUpdateUserInfoValuePairs();

			// ResponseJson.processPostResponseResult parses the reply and reports the outcome as
			// POST_DATA_* or NET_EXCEPTION messages sent to mHandler below.
			PostProcessor.getInstance(getApplicationContext()).startPost(
					mHandler, Config.URL_POST_UPDATE_USER_DATA, valuePairs,
					new IResponseProcessor() {
 
						@Override
						public void processResponse(Handler handler, String jsonResult) {
							ResponseJson.processPostResponseResult(handler, jsonResult);
						}
					});

		}
	}

	/**
	 * Turns the post outcome into UI feedback; the progress dialog is always closed by sending
	 * DISMISS_PROGRESS_DIALOG back to this same handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.POST_DATA_RETRY:
				break;
			case AppManager.POST_DATA_SUCCESS:
				MyToast.makeText(SettingActivity.this, R.string.toast_update_user_data_success,
						Toast.LENGTH_SHORT).show();
				this.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				updateUserDataSuccess();
				break;
			case AppManager.POST_DATA_FAILED:
				String info = (String)msg.obj;
				if(info == null){
					info = getResources().getString(R.string.toast_update_user_data_failed);
				}
				if(progressDialog != null) progressDialog.show(info);
							
				// Delaying the dismissal by 1000 ms keeps the failure text readable in the dialog
				// before it closes.
				this.sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG,1000) ;
				
				break;
			case AppManager.NET_EXCEPTION:

				MyToast.makeText(SettingActivity.this, R.string.toast_net_error,
						Toast.LENGTH_SHORT).show();
				if(progressDialog != null) progressDialog.show("网络异常，请重试");
				
				this.sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG,1000);
				break;

			case AppManager.DISMISS_PROGRESS_DIALOG:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
				
			default:
				// Any unexpected message code still closes the progress dialog, so it cannot stay
				// open.
				this.sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG) ;
				break;
			}
		};
	};
	
	private void updateUserDataSuccess(){
		// The local copy is saved only after the server has accepted the change; the screen then
		// closes.
		Config.getInstance().setUserInfo(this, AppManager.user);

		finish();
	}
	
	
	
	public void onPause() {
		super.onPause();

		// Clearing the reference is why every handler branch checks progressDialog for null, since
		// replies can arrive after the activity is paused.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

}
