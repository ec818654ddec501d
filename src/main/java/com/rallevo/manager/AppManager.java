/*
 * Holds app-wide state as public static fields that activities read and write directly, for
 * example user, which WelcomeActivity sets and SettingActivity edits. It also defines the integer
 * codes used as Handler message types between the network layer and activities. Further constant
 * groups cover book, queue and bill states, each with a lookup that maps a state to its display
 * label. It also has static helpers for network checks, building a device description, loading the
 * group info from resources, reading package info and making an MD5 hex digest.
 */
package com.rallevo.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.rallevo.entry.Bill;
import com.rallevo.entry.Book;
import com.rallevo.entry.BranchInfo;
import com.rallevo.entry.DeviceInfo;
import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.entry.GroupInfo;
import com.rallevo.entry.PosterImg;
import com.rallevo.entry.User;
import com.rallevo.hnxc.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;

public class AppManager {

	/**
	 * Shared signed-in user; it is null until WelcomeActivity loads a saved user, and screens that
	 * dereference it rely on that having happened.
	 */
	public static User user;
	public static ArrayList<PosterImg> posterList;
	public static ArrayList<DishCategory> dishCategories;

	public static DishCategory curEditDishCategory;

	public static Dish curEditDish;

	public static Bill bill;
	public static boolean newBillFlag;
	public static Book curBook;

	public static BranchInfo branchInfo;

	public static Date selectDate;
	public static GroupInfo groupInfo;
	// 网络状态
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * Codes used as Handler msg.what values; handlers switch on them, so each value must stay
	 * distinct from the others a handler receives.
	 */
	public static final int POST_DATA_RETRY = 441;
	public static final int POST_DATA_FAILED = 442;
	public static final int POST_DATA_SUCCESS = 443;

	// 450 未登录错误，请重新登录
	public static final int RESPONSE_NOT_LOGIN = 450;
	public static final int HTTP_SERVICE_ERROR_EXCEPTION_BY_APK = 500;
	public static final int NET_EXCEPTION_BY_APK = 501;
	public static final int SERVER_RESPONSE_EXCEPTION_BY_APK = 502;
	public static final int RESOLVE_EXCEPTION_BY_APK = 503;

	public static final int HTTP_SERVICE_ERROR_EXCEPTION = 401;
	public static final int NET_EXCEPTION = 402;
	public static final int SERVER_RESPONSE_EXCEPTION = 403;
	public static final int RESOLVE_EXCEPTION = 404;
	// 提交数据
	public static final int START_SUBMIT_DATA = 423;

	public static final int DATA_2_JSON_FAILED = 424;

	public static final int SUBMIT_DATA_SUCCESS = 420;
	public static final int RETRY_SUBMIT_DATA = 421;
	public static final int SUBMIT_DATA_FAILED = 422;

	public static final int GET_DATA_SUCCESS = 433;
	public static final int GET_DATA_RETRY = 431;
	public static final int GET_DATA_FAILED = 432;

	public static final int CLEAR_CACHE_FINISHED = 850;

	public static final int LOAD_DATA_SUCCESS = 800;
	public static final int LOAD_DISH_CATEGORIES_SUCCESS = 801;
	
	public static final int DISMISS_PROGRESS_DIALOG = 414;

	public static BranchInfo billBranch = null;

	public static final int UPDATE_APK_SUCCESS = 506;
	public static final int UPDATE_APK_PROGRESS = 504;
	public static final int UPDATE_APK_EMPTY = 505;
	public static final int UPDATE_APK_FAIL = 507;
	public static final int APK_NOT_NEED_UPDATE = 509;

	public static final int APK_UPDATE_STEP_END = 510;
	public static final int APK_NEED_UPDATE = 508;
	public static final int GET_VALIDATION_SUCCESS = 460;
	public static final int REGISTER_SUCCESS = 462;
	public static final int GET_VALIDATION_FAILED = 461;
	
	/**
	 * Stored gender values; any other value is treated as not chosen on the settings screen.
	 */
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE= 1;
	
	public static final String GENDER_MALE_LABEL = "先生";
	public static final String GENDER_FEMALE_LABEL = "女士";
	
	private static volatile AppManager appManager = null;
	private static Object INSTANCE_LOCK = new Object();

	// 登录标识
	public static boolean loginFlag = false;

	/**
	 * Double-checked locking: the volatile field plus the second null check inside the lock make
	 * sure only one instance is created when several threads call this at once. The context
	 * argument is not used.
	 */
	public static AppManager getInstance(Context context) {
		if (appManager == null) {
			synchronized (INSTANCE_LOCK) {
				if (appManager == null) {
					appManager = new AppManager();
				}
			}
		}
		return appManager;
	}

	public static boolean isLogin() {
		return loginFlag;
	}

	/**
	 * Returns true if either the Wi-Fi or the mobile network reports CONNECTED; it checks both, so
	 * a device with only one of them connected still returns true.
	 */
	public static boolean isNetworkConnected(Context context) {

		boolean flag = false;
		
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkInfo != null){
			NetworkInfo.State wifiState = networkInfo.getState();
			if(wifiState != null && NetworkInfo.State.CONNECTED == wifiState){
				flag = true;
			}
		}
		networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo != null){
			NetworkInfo.State mobileState = networkInfo.getState();
			if(mobileState != null && NetworkInfo.State.CONNECTED == mobileState){
				flag = true;
			}
		}

		return flag;

	}

	/**
	 * Returns 0 when there is no active network, or for mobile with empty extra info; for mobile,
	 * extra info "CMNET" in any case gives NETTYPE_CMNET and any other non-empty value gives
	 * NETTYPE_CMWAP.
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		if (activeInfo != null) {
			int nType = activeInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = activeInfo.getExtraInfo();
				if (extraInfo != null && extraInfo.length() != 0) {
					if (extraInfo.toLowerCase().equals("cmnet")) {
						netType = NETTYPE_CMNET;
					} else {
						netType = NETTYPE_CMWAP;
					}
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
			}
		}
		return netType;
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo.setModel(Build.MODEL);
		deviceInfo.setSystemVersion(Build.VERSION.RELEASE);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// Width, height and density are stored as strings, e.g. 1080 becomes "1080", because the
		// setters take strings.
		deviceInfo.setDeviceWidth(""+screenWidth);
		deviceInfo.setDeviceHeight(""+screenHeight);
		deviceInfo.setDeviceDensity(""+metrics.density);
		
		// 获取手机id
		TelephonyManager tele = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tele.getDeviceId();
		deviceInfo.setDeviceId(id);

		// The version sent comes from the version_name string resource, not from the package
		// manager.
		String version = context.getString(R.string.version_name);
		deviceInfo.setVersion(version);

		return deviceInfo;

	}

	
	//--------------------------status--------------------------------
	public static final int BOOK_STATE_BOOKED = 1;
	public static final int BOOK_STATE_ARRIVED = 2;
	public static final int BOOK_STATE_CANCEL = 3;

	//已电话确认
	public static final int BOOK_STATE_CONFIRM_PHONE = 5;

	//过期
	public static final int BOOK_STATE_PASSED = 10;

	public static final String BOOK_STATE_BOOKED_LABEL = "预定成功";
	public static final String BOOK_STATE_ARRIVED_LABEL = "已到";
	public static final String BOOK_STATE_CANCEL_LABEL = "取消";
	public static final String BOOK_STATE_CONFIRM_PHONE_LABEL = "已电话确认";
	public static final String BOOK_STATE_PASSED_LABEL = "过期";
	
	public final static int QUEUE_STATE_QUEUE = 1;
	public final static int QUEUE_STATE_START = 2;
	public final static int QUEUE_STATE_OPEN = 3;
	public final static int QUEUE_STATE_CANCEL = 4;
	public final static int QUEUE_STATE_PASS = 10;
	
	public final static String QUEUE_STATE_QUEUE_LABEL = "排队";
	public final static String QUEUE_STATE_START_LABEL = "叫号";
	public final static String QUEUE_STATE_OPEN_LABEL = "开台";
	public final static String QUEUE_STATE_CANCEL_LABEL = "取消";
	public final static String QUEUE_STATE_PASS_LABEL = "过期";
	
	/**
	 * The draft state uses 1000, while the other bill states use small numbers, the same ones some
	 * book and queue states use.
	 */
	public final static int BILL_STATE_DRAFT = 1000;//待下单
	public final static int BILL_STATE_ORDERED = 2;//订单完成
	public final static int BILL_STATE_CANCEL = 3;//废弃
	public final static int BILL_STATE_PASSED = 10;//订单过期
	public final static int BILL_STATE_BILL = 1;//下单成功
	
	
	public final static String BILL_STATE_DRAFT_LABEL = "待下单";
	public final static String BILL_STATE_ORDERED_LABEL = "订单完成";
	public final static String BILL_STATE_CANCEL_LABEL = "废弃";
	public final static String BILL_STATE_PASSED_LABEL = "过期";
	public final static String BILL_STATE_BILL_LABEL = "下单成功";

	/**
	 * Unknown states fall through to the "未知状态" label; for example getBookLabel(4) returns it,
	 * because 4 is not one of 1, 2, 3, 5 or 10.
	 */
	public static String getBookLabel(int state) {
		String label = "未知状态";

		switch (state) {

		case BOOK_STATE_BOOKED:
			label = BOOK_STATE_BOOKED_LABEL;
			break;
		case BOOK_STATE_ARRIVED:
			label = BOOK_STATE_ARRIVED_LABEL;
			break;
		case BOOK_STATE_CANCEL:
			label = BOOK_STATE_CANCEL_LABEL;
			break;
		case BOOK_STATE_CONFIRM_PHONE:
			label = BOOK_STATE_CONFIRM_PHONE_LABEL;
			break;
		case BOOK_STATE_PASSED:
			label = BOOK_STATE_PASSED_LABEL;
			break;
		default:
			break;
		}

		return label;
	}

	public static String getBillStateLabel(int state) {

		String label = "未知状态";

		switch (state) {
		case BILL_STATE_DRAFT:
			label = BILL_STATE_DRAFT_LABEL;
			break;
		case BILL_STATE_ORDERED:
			label = BILL_STATE_ORDERED_LABEL;
			break;
		case BILL_STATE_CANCEL:
			label = BILL_STATE_CANCEL_LABEL;
			break;
		case BILL_STATE_PASSED:
			label = BILL_STATE_PASSED_LABEL;
			break;
		case BILL_STATE_BILL:
			label = BILL_STATE_BILL_LABEL;
			break;
		default:
			break;
		}

		return label;
	}

	public static String getQueueLabel(int state) {

		String label = "未知状态";

		switch (state) {

		case QUEUE_STATE_QUEUE:
			label = QUEUE_STATE_QUEUE_LABEL;
			break;
		case QUEUE_STATE_START:
			label = QUEUE_STATE_START_LABEL;
			break;
		case QUEUE_STATE_OPEN:
			label = QUEUE_STATE_OPEN_LABEL;
			break;
		case QUEUE_STATE_CANCEL:
			label = QUEUE_STATE_CANCEL_LABEL;
			break;
		case QUEUE_STATE_PASS:
			label = QUEUE_STATE_PASS_LABEL;
			break;
		default:
			break;
		}

		return label;

	}

	public static void initGroupInfo(Context context){
		   // The group_id resource is trimmed and then parsed, so a non-numeric value throws
		   // NumberFormatException to the caller.
		   int groupId = Integer.parseInt(context.getResources().getString(R.string.group_id).trim());
		   String groupName = context.getResources().getString(R.string.group_name).trim();
		   
		   groupInfo = new GroupInfo(groupId,groupName);
	}
	
	//-----------------data---------------------------
	public static void resetData(){
			// Starts a fresh bill and sets newBillFlag so that other screens can tell it is new.
			bill = new Bill();
			newBillFlag = true;
			
	}
	
	public static  PackageInfo getPackageInfo(Context context){
		 PackageInfo info = null;
		 try {
			 
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			if(pm != null &&  packageName!= null){
				info =pm.getPackageInfo(packageName, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		 // Returns an empty PackageInfo instead of null when the lookup fails, so callers can read
		 // its fields without a null check.
		 if(info == null) info = new PackageInfo();

		return info;
	}
	
	 /**
	  * MD5 of the string's default-charset bytes, written as 32 uppercase hex digits; a null
	  * argument or any other exception is caught, and the method then returns null.
	  */
	 public  static String md5Encode(String val) {
	        MessageDigest md5 = null;
	        String res = null;
	        try {
	            md5 = MessageDigest.getInstance("MD5");
	            md5.update(val.getBytes());
	            byte[] m = md5.digest();
	            StringBuilder hex = new StringBuilder(m.length * 2);
	            for (byte b : m) {
	                // Pads bytes below 0x10 with a leading zero so that each byte gives exactly
	                // two digits, e.g. 0x0A becomes "0a" rather than "a".
	                if ((b & 0xFF) < 0x10) {
	                    hex.append("0");
	                }

	                hex.append(Integer.toHexString(b & 0xFF));
	            }
	            // Upper-casing happens after the whole digest is built, so "0a" becomes "0A".
	            res = hex.toString().toUpperCase();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return res;

	    }
}
