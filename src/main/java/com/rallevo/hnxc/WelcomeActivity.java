/*
 * Splash screen that tries to log in automatically before opening MainActivity. onCreate hands a
 * DataLoader to AsyncExecuter. The loader makes sure AppManager.groupInfo is set and reads the
 * saved user from Config. Without a saved phone and validation code it just schedules the jump to
 * the main screen. Otherwise it posts an auto-login request, and the reply comes back to mHandler.
 * Both a failed and a successful login end in LOAD_DATA_SUCCESS, which starts MainActivity and
 * finishes this one.
 */
package com.rallevo.hnxc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.config.Config;
import com.rallevo.entry.DeviceInfo;
import com.rallevo.entry.ResponseLoginJson;
import com.rallevo.entry.User;
import com.rallevo.manager.AppManager;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.util.AsyncExecuter;
import com.rallevo.util.LogUtil;
import com.rallevo.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class WelcomeActivity extends Activity {

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case AppManager.POST_DATA_FAILED:
					LogUtil.i(TAG,"login failed");
					// A failed login still goes on to the main screen, only without setting
					// AppManager.loginFlag.
					this.sendEmptyMessage(AppManager.LOAD_DATA_SUCCESS);	
					break;
				case AppManager.POST_DATA_SUCCESS:
					LogUtil.i(TAG,"login success");
					ResponseLoginJson responseLoginJson = (ResponseLoginJson) msg.obj;
					processLoginSuccess(responseLoginJson);					
					break;
				case AppManager.LOAD_DATA_SUCCESS:
					processJump2Main();	
					break;
			}
		}

	};
	public static final String TAG="welcome";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		float density = getResources().getDisplayMetrics().density;
		LogUtil.i("density",""+density);
		
		//启动异步加载数据
		AsyncExecuter.getInstance().execute(new DataLoader());

	}

	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Config.getInstance();

		if(!AppManager.isNetworkConnected(getApplicationContext())){
			MyToast.makeText(this, R.string.toast_network_disconnect , Toast.LENGTH_SHORT).show();
		}
		
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	class DataLoader implements Runnable{

		@Override
		public void run() {
			LogUtil.i(TAG,"start load data ");
			// groupInfo has to exist before processLogin reads groupInfo.getId() for the request.
			if(AppManager.groupInfo == null){
   				  AppManager.initGroupInfo(getApplicationContext());
   			}
			User user = Config.getInstance().getUserInfo(getApplicationContext());
			// Without complete saved credentials there is nothing to log in with, so the main
			// screen opens after a 1000 ms pause.
			if(user == null || user.getPhone() == null || user.getValidationCode() == null){
				mHandler.sendEmptyMessageDelayed(AppManager.LOAD_DATA_SUCCESS, 1000);
				return;
			}
			
			//将用户信息加入到AppManager
			AppManager.user = user;
			
			//提交用户信息自动登录			
			processLogin(user.getPhone(),user.getValidationCode());
			
	
		}
		
		
		
	}
	
	private void processJump2Main(){
		// 跳转到主页面
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void processLoginSuccess(ResponseLoginJson responseLoginJson){

		// The code returned by the server replaces the stored one and is saved, so the next
		// auto-login sends the new value.
		AppManager.user.setValidationCode(responseLoginJson.getCode());
		AppManager.user.setPoints(responseLoginJson.getPoints());
		// 登录成功
		AppManager.loginFlag = true;
		// 保存登录信息
		Config.getInstance()
				.setUserInfo(this, AppManager.user);
		mHandler.sendEmptyMessage(AppManager.LOAD_DATA_SUCCESS);
			
	}
	
	private void processLogin(String phone,String validationCode){

		DeviceInfo deviceInfo = AppManager.getDeviceInfo(getApplicationContext());
		String deviceInfoStr = JSON.toJSONString(deviceInfo);
		ArrayList<NameValuePair> valuePairs = User.getAutoLoginPostInfo(
				phone, validationCode,AppManager.groupInfo.getId(),
				deviceInfoStr);

		// ResponseLoginJson.processLoginResponse parses the reply and sends POST_DATA_SUCCESS,
		// carrying a ResponseLoginJson, or POST_DATA_FAILED to mHandler.
		PostProcessor.getInstance(getApplicationContext()).startPost(mHandler,Config.URL_POST_AUTOLOGIN, valuePairs,
				new IResponseProcessor() {

					@Override
					public void processResponse(Handler handler,
							String jsonResult) {
						ResponseLoginJson.processLoginResponse(handler,
								jsonResult);
					}
				});
	}
}
