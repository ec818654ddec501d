/*
 * Shared base for the app's screens. On create it registers a receiver for connectivity
 * broadcasts, and on destroy it unregisters that same receiver; each broadcast is passed to
 * wifiNotice, which subclasses override. It reports resume and pause to MobclickAgent. Subclasses
 * must assign the title-bar fields before calling any initTitle method, because those methods use
 * the fields directly. The jump2 helpers start other screens, and processLogOut clears the login
 * state before going back to the main screen.
 */
package com.rallevo.hnxc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevo.config.Config;
import com.rallevo.manager.AppManager;
import com.rallevo.util.HttpConnect;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	
	
	protected final static int MIN_PASSWORD_LENGTH = 6;
	
	/**
	 * Title-bar views stay null until a subclass assigns them, for example in its findView;
	 * calling an initTitle method earlier throws a NullPointerException.
	 */
	protected ImageButton btnBack;
	protected ImageView ivLogo;
	protected TextView txtTitle;
	protected Button btnOp;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onDestroy unregisters this exact instance, so a subclass must call super.onCreate or
		// unregistering in onDestroy will fail.
		mActivityReceiver = new ActivityReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mActivityReceiver, mFilter);
	}
	
	
	protected void findView(){
	}
	
	
	
	protected void setupListeners(){
	}
	
	
	protected void initData(){
	}

	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown so that no broadcast reaches a destroyed
		// activity.
		unregisterReceiver(mActivityReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent must stay paired, one per lifecycle
		// callback.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	public class ActivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter holds only this action, so this branch runs for every broadcast that
			// reaches the receiver.
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				// The flag is whatever AppManager.isNetworkConnected returns, passed on unchanged.
				boolean isWifiAvailable = AppManager.isNetworkConnected(getApplicationContext());
				wifiNotice(isWifiAvailable);
			}
		}
	}
	
	
	/**
	 * Hook that does nothing by default; subclasses override it to react to connectivity changes.
	 */
	protected void wifiNotice(boolean isWifiAvailable){
		
	}
	
	
	/**
	 * Unlike the other jump2 helpers, this does not call finish, so the current screen stays on
	 * the back stack under the login screen.
	 */
	protected void jump2Login(){
		Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	
	protected void jump2Main(){
		Intent intent = new Intent(BaseActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
		// The animation override is called after startActivity and finish so that it applies to
		// this transition.
		overridePendingTransition(R.anim.translate_activity_close_enter, R.anim.translate_activity_close_exit);
	}
	
	protected void jump2Menu(){
		Intent intent = new Intent(BaseActivity.this, MenuActivity2.class);
		startActivity(intent);
		finish();
	}
	
	protected void jump2PersonalCenter(){
		Intent intent = new Intent(BaseActivity.this, PersonalCenterActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Assigned in onCreate and used again in onDestroy.
	 */
	private ActivityReceiver mActivityReceiver;
	
	protected void jump2MyBillList(){
		Intent intent = new Intent(BaseActivity.this, MyBillListActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 处理注销登录操作的方法
	 */
	protected void processLogOut(){
		// In-memory login state is cleared first, then stored user info and cookies, and only then
		// does the user land on the main screen, which finishes this one.
		AppManager.loginFlag = false;
		AppManager.user = null;
		Config.getInstance().clearUserInfo(BaseActivity.this);
		HttpConnect.getInstance(getApplicationContext()).cleanCookie();
		jump2Main();
	}
	
	/**
	 * Needs ivLogo, unlike the other title setups, which need btnBack and txtTitle.
	 */
	protected void initTitleInMain(){
		ivLogo.setVisibility(View.VISIBLE);
	}
	
	protected void initTitleLogin(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.login_header_title));
	}
	
	protected void initTitleForgotPwd(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.forgor_pwd_title));
	}
	
	protected void initTitleInPersonalCenter(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.personal_center_header_title));
	}
	
	protected void initMyBook(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.title_my_book));
	}
	
	protected void initTitleInBranchInfoList(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.restaurant_list_header_title));
	}
	
	protected void initTitleInBookInfoConfirm(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.add_booking_header_title));
	}
	
	protected void initTitleInQueueSuccess(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.queue_success_title));
	}
	
	protected void initTitleInQueue(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.queue_title));
	}
	
	protected void initTitleTableSel(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.select_table));
	}
	
	protected void initTitleInAbout(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.about_title));
	}
	
	protected void initTitleInMyMessage(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.message_title));
	}
	
	/**
	 * The settings and password-edit titles also show btnOp, labelled with the complete text; the
	 * subclass must assign btnOp first.
	 */
	protected void initTitleInSetting(){
		btnBack.setVisibility(View.VISIBLE);
		btnOp.setVisibility(View.VISIBLE);
		btnOp.setText(getResources().getString(R.string.btn_title_complete));
		txtTitle.setText(getResources().getString(R.string.setting_title));
	}
	
	protected void initTitleInPasswordEdit(){
		btnBack.setVisibility(View.VISIBLE);
		btnOp.setVisibility(View.VISIBLE);
		btnOp.setText(getResources().getString(R.string.btn_title_complete));
		txtTitle.setText(getResources().getString(R.string.password_edit_title));
	}
	
	protected void initTitleInDishEdit(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.dish_edit_title));
	}
	
	protected void initTitleInOrderedDetail(){
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.ordered_detail_title));
	}
	
	
	protected boolean isMobilePhoneNumFormat(String content){
        // An optional three-digit prefix, written either in parentheses or followed by a hyphen,
        // comes before a 1 and ten more digits. matches() requires the whole string to fit:
        // "13812345678" and "(010)13812345678" pass, while "138123" fails. A null argument throws.
        String regex = "^((\\(\\d{3}\\))|(\\d{3}\\-))?1[0-9]{10}";
        return content.matches(regex);
	}
	
	
}
