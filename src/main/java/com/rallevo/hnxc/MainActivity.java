/*
 * Home screen that shows a poster pager above four navigation buttons. On creation it binds the
 * views, registers update and push handling, and builds the pager from AppManager.posterList. When
 * that shared list is null, it fetches the list from the server. A successful fetch posts
 * GET_DATA_SUCCESS to mHandler, which rebuilds the pager adapter and the radio-button indicator
 * row. Each button checks the network and then the login before opening its screen. The back key
 * needs two presses within two seconds to send the app to the home screen.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.MenuAdViewPagerAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.PosterImg;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.DensityUtil;
import com.rallevo.util.LogUtil;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "mainActivity";

	private Button btnBook, btnMenu, btnQueue, btnPersonalCenter;
	private ViewPager mainAdViewPager;

	private RadioGroup rgAdShow;

	private MenuAdViewPagerAdapter mAdPagerAdapter;

	private Intent intent;
	private MyProgressDialog progressDialog;

	/**
	 * Poster size in pixels, set by calculateImgSize before the first adapter is built; every
	 * adapter instance receives these values.
	 */
	private int imgHeight;
	private int imgWidth;

	/**
	 * Time of the last back press that showed the exit toast; it starts at zero, so the first
	 * press always shows the toast.
	 */
	protected long mExitTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
		setupListeners();

		initTitleInMain();
		initUmengWidget();

		initJPushWidget();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		// groupInfo is prepared before getPosterList, which reads its id to build the request URL.
		if (AppManager.groupInfo == null) {
			AppManager.initGroupInfo(getApplicationContext());
		}

		// Retries the poster fetch on each resume until a list has been stored.
		if (AppManager.posterList == null) {
			getPosterList();
		}
	}

	@Override
	protected void findView() {
		mainAdViewPager = (ViewPager) findViewById(R.id.main_ad_view_pager);
		btnBook = (Button) findViewById(R.id.btn_book);
		btnMenu = (Button) findViewById(R.id.btn_menu);
		btnQueue = (Button) findViewById(R.id.btn_queue);
		btnPersonalCenter = (Button) findViewById(R.id.btn_personal_center);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		rgAdShow = (RadioGroup) findViewById(R.id.rg_ad_show);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
	}

	@Override
	protected void setupListeners() {
		btnBook.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnQueue.setOnClickListener(this);
		btnPersonalCenter.setOnClickListener(this);
		mainAdViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// Page n checks the radio button at child index n, which assumes
					// setViewPagerAdapterAndRel added one button per page in the same order.
					@Override
					public void onPageSelected(int position) {
						((RadioButton) rgAdShow.getChildAt(position))
								.setChecked(true);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	@Override
	protected void initData() {
		// Sizes must be computed before setViewPagerAdapterAndRel, which passes them to the
		// adapter.
		calculateImgSize();
		Config.getInstance();
		if (AppManager.groupInfo == null) {
			AppManager.initGroupInfo(getApplicationContext());
		}
		// The pager is built at once from the cached list, which may be null, and rebuilt when a
		// fetch succeeds.
		setViewPagerAdapterAndRel();
		if (AppManager.posterList == null) {
			getPosterList();
		}
	}

	/** 为友盟更新设置下载与更新监听 */
	private void initUmengWidget() {

		UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadEnd(int result) {
				// Any result other than 1 counts as a failed download and only shows a toast.
				if (result != 1) {
					MyToast.makeText(
							getApplicationContext(),
							R.string.toast_apk_download_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		UmengUpdateAgent.update(this);
		// With auto popup off, the listener below decides whether to show the update dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Only status 0 shows the dialog; every other status is ignored.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
					break;
				default:
					break;
				}
			}
		});
		MobclickAgent.onError(this);
	}

	private void initJPushWidget() {
		// Only a logged-in user with a non-zero id is registered, with the id as push alias and
		// null tags.
		if (AppManager.user != null && AppManager.user.getId() != 0) {
			JPushInterface.setAliasAndTags(this, AppManager.user.getId() + "",
					null);
		}
		JPushInterface.init(getApplicationContext()); // 初始化 JPush
	}

	private void calculateImgSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half the screen height left after removing 44dp; for example, 1920px tall with 44dp
		// giving 132px yields (1920 - 132) / 2 = 894px, and integer division drops an odd pixel.
		imgHeight = (dm.heightPixels - DensityUtil.dip2px(
				getApplicationContext(), 44.0F)) / 2;
		imgWidth = dm.widthPixels;
	}

	private void getPosterList() {
		// The group id is appended to the base URL, so groupInfo must be non-null when this runs.
		String url = Config.URL_GET_POSTER_LIST + AppManager.groupInfo.getId();

		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler,
				url, new IResponseProcessor() {

					@Override
					public void processResponse(Handler handler, String jsonResult) {
						// Storing the list in the shared AppManager field lets later resumes skip
						// the fetch; the view update is left to mHandler.
						AppManager.posterList = (ArrayList<PosterImg>) JSON
								.parseArray(jsonResult, PosterImg.class);
						// show the loaded posters
						mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
					}
				});

	}

	/**
	 * Created with the activity on the main thread, so adapter rebuilds triggered here run there;
	 * failed and unknown messages only lead to the dialog being dismissed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.DISMISS_PROGRESS_DIALOG: // dismiss the progress dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			case AppManager.GET_DATA_FAILED:
				// Re-posts a dismiss message, so every path ends in the single dismiss case.
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;

			case AppManager.GET_DATA_SUCCESS: // posters loaded
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				setViewPagerAdapterAndRel();
				break;

			default:
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
		}

	};

	private void setViewPagerAdapterAndRel() {

		mAdPagerAdapter = new MenuAdViewPagerAdapter(this,
				AppManager.posterList, imgWidth, imgHeight);
		mainAdViewPager.setAdapter(mAdPagerAdapter);

		// The indicator count defaults to the adapter's built-in images and switches to the poster
		// count when a non-empty list exists.
		int count = MenuAdViewPagerAdapter.DefaultImgs.length;

		if (AppManager.posterList != null && !AppManager.posterList.isEmpty()) {
			count = AppManager.posterList.size();
		}
		// Old buttons are cleared so that repeated rebuilds do not stack extra indicators.
		rgAdShow.removeAllViews();
		for (int i = 0; i < count; i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(
					this).inflate(R.layout.rg_ad_item, null);
			// The button id equals its page index.
			radioButton.setId(i);

			rgAdShow.addView(radioButton, i);

			// The first page is shown after setAdapter, so its button starts checked.
			if (i == 0) {
				radioButton.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			processJump2Menu();
			break;
		case R.id.btn_book:
			processBook();
			break;
		case R.id.btn_queue:
			processQueue();
			break;
		case R.id.btn_personal_center:
			processPersonalCenter();
			break;
		}
	}

	private void processJump2Menu() {
		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(getApplicationContext(),
					R.string.toast_network_disconnect, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Without login, the user is sent to the login screen and no target screen opens.
			if (!AppManager.isLogin()) {
				MyToast.makeText(MainActivity.this, R.string.toast_login_first,
						Toast.LENGTH_SHORT).show();
				jump2Login();
				return;
			}

			// Opens the bill list with a slide transition; the other buttons use the default
			// transition.
			intent = new Intent(MainActivity.this, MyBillListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_activity_open_enter,
					R.anim.translate_activity_open_exit);
		}

	}

	private void processBook() {
		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(getApplicationContext(),
					R.string.toast_network_disconnect, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!AppManager.isLogin()) {
				MyToast.makeText(MainActivity.this, R.string.toast_login_first,
						Toast.LENGTH_SHORT).show();
				jump2Login();
				return;
			}
			intent = new Intent(MainActivity.this, MyBookListActivity.class);
			startActivity(intent);
		}

	}

	private void processQueue() {

		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(getApplicationContext(),
					R.string.toast_network_disconnect, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!AppManager.isLogin()) {
				MyToast.makeText(MainActivity.this, R.string.toast_login_first,
						Toast.LENGTH_SHORT).show();
				jump2Login();
				return;
			}
			intent = new Intent(MainActivity.this, MyQueueActivity.class);
			startActivity(intent);
		}

	}

	private void processPersonalCenter() {

		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(getApplicationContext(),
					R.string.toast_network_disconnect, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!AppManager.isLogin()) {
				MyToast.makeText(MainActivity.this, R.string.toast_login_first,
						Toast.LENGTH_SHORT).show();
				jump2Login();
				return;
			}
			// A local Intent is used here, while the other handlers reuse the intent field.
			Intent intent = new Intent(MainActivity.this,
					PersonalCenterActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A press more than 2000ms after the recorded one shows the toast and restarts the
			// window. A second press inside the window launches the home screen without finishing
			// this activity. handled stays false for the back key.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyToast.makeText(this, R.string.toast_once_again_exit,
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(mHomeIntent);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void exit() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			System.exit(0);
		} catch (Exception e) {

		}
	}

	@Override
	protected void wifiNotice(boolean isConnect) {
		super.wifiNotice(isConnect);
		// On reconnect, initData recomputes sizes, rebuilds the pager and fetches posters if they
		// are still missing.
		if (isConnect) {
			initData();
		}

	}
}
