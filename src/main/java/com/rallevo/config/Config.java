/*
 * Holds app-wide settings in one lazily created singleton. Building it works out the folder paths
 * on external storage and fills every static web-service URL field from SERVER_IP. The instance
 * methods store the first-launch flag, the logged-in user and any string properties in one private
 * SharedPreferences file named "config". The static URL fields stay null until getInstance has run
 * once, so any reader depends on the singleton being created first. The image URL helpers also
 * read AppManager.groupInfo and call getId on it, so a null groupInfo throws there.
 */
package com.rallevo.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.rallevo.entry.User;
import com.rallevo.manager.AppManager;

import java.io.File;

/**
 * 主要配置数据
 * 
 */
public class Config {
	// server address
	public static final String SERVER_IP = System.getProperty("rallevo.server", "https://cloud.server.example/");


	// port
	public final static int WEB_SERVICE_PORT = 80;

	// Singleton
	private static volatile Config mConfig = null;
	/**
	 * Guards the one-time construction; mConfig is volatile so that a thread passing the first
	 * unlocked check sees a fully built instance.
	 */
	private static Object INSTANCE_LOCK = new Object();

	/**
	 * The outer null check skips locking once the instance exists. The inner check stops a second
	 * thread that waited on the lock from building another Config, which would rerun initPath and
	 * initUrl.
	 */
	public static Config getInstance() {
		if (mConfig == null) {
			synchronized (INSTANCE_LOCK) {
				if (mConfig == null) {
					mConfig = new Config();
				}
			}
		}
		return mConfig;
	}
	
	/**
	 * App file object and dir
	 */
	private static final String APP_FOLDER = "AppFolder";
	private static final String APP_DATA_FOLDER = "Data";
	private static final String APP_LOG_FOLDER = "Log";
	private static final String APP_CACHE_FOLDER = "Cache";
	private static final String APK_NAME = "app.apk";
	
	/**
	 * These instance paths are set only in the constructor and stay null if external storage was
	 * not mounted at that moment; nothing recomputes them later.
	 */
	public String sAppFolderPath;
	public String sAppDataPath;
	public String sAppLogPath;
	public String sAppCachePath;
	public String sApkFilePath;
	
	/*
	 * WEB Services
	 */
	public static String URL_POST_VALIDATION;
	/**
	 * These fields are static yet assigned by the private constructor, so each is null before the
	 * first getInstance call. Entries ending in "?" or "=" expect callers to append query
	 * parameters. The others are full endpoint addresses with no query string.
	 */
	public static String URL_GET_BRANCHES_BY_GROUP_ID;
	public static String URL_GET_BRANCHES_WITH_BOOK_INFO;
	public static String URL_GET_BRANCHES_WITH_QUEUE_INFO;
	public static String URL_GET_BRANCHES_WITH_BILL_INFO;
	public static String URL_GET_DISH_CATEGORIES_BY_GROUP_BRANCH;
	public static String URL_GET_DISHES_BY_CATEGORY;
	public static String URL_GET_IMAGE;
	public static String URL_GET_BUSINESS_HOUR;
	public static String URL_GET_IDLE_TABLE_LIST;
	public static String URL_POST_CREATE_BOOK;
	public static String URL_POST_CREATE_QUEUE;
	public static String URL_GET_SESSION_ID;
	public static String URL_GET_SESSION_STATE;
	public static String URL_GET_MYBOOK_LIST;
	public static String URL_GET_MYBOOK_LIST2;
	public static String URL_GET_CANCEL_BOOK;
	public static String URL_GET_ARRIVED_BOOK;
	public static String URL_POST_CREATE_BILL;
	public static String URL_GET_QUEUE_STATUS;
	public static String URL_GET_MY_CENTER;
	public static String URL_POST_UPDATE_USER_DATA;
	public static String URL_POST_UPDATE_USER_PASSWORD;
	public static String URL_GET_POSTER_LIST;
	public static String URL_GET_POSTER_IMG_URL;
	public static String URL_GET_USER_DETAIL; 
	public static String URL_GET_MY_QUEUES;
	public static String URL_GET_MY_BILLS;
	public static String URL_GET_MY_BILLS2;
	public static String URL_GET_MY_BILL_DETAIL;
	public static String URL_GET_MY_QUEUE;
	public static String URL_GET_CANCEL_QUEUE;
	public static String URL_POST_FORGOT_PWD_VALIDATION;
	public static String URL_POST_FORGOT_PWD_UPDATE;
	public static String URL_GET_APK_INFO;
	public static String URL_GET_ALL_DISHES;
	public static String URL_POST_LOGIN;
	public static String URL_POST_AUTOLOGIN;
	public static String URL_GET_HOT_DISHES;
	public static String URL_POST_MBILLDISH_EVALUATE;
	public static String URL_POST_MBILL_EVALUATE;
	public static String URL_GET_MBILL_EVALUATE;
	
	/**
	 * Both steps run once per process because the constructor is only reachable through
	 * getInstance; the URL step does not use the paths.
	 */
	private Config() {
		initPath();
		initUrl();
	}
	
	private void initPath() {
		String sdcardState = Environment.getExternalStorageState();
		// Any other state, such as removed or read-only media, leaves all five path fields null.
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			// SDcard exist
			String sAppFolderRootPath = Environment.getExternalStorageDirectory()
					.getPath();
			// Each folder path keeps a trailing separator so file names can be appended directly;
			// a root of "/sdcard" gives "/sdcard/AppFolder/" and an APK path of
			// "/sdcard/AppFolder/Data/app.apk".
			sAppFolderPath = sAppFolderRootPath + File.separator +
					APP_FOLDER + File.separator;
			sAppDataPath = sAppFolderPath + APP_DATA_FOLDER + File.separator;
			sAppLogPath = sAppFolderPath + APP_LOG_FOLDER + File.separator;
			sAppCachePath = sAppFolderPath + APP_CACHE_FOLDER + File.separator;
			sApkFilePath = sAppDataPath + APK_NAME;
		}
	}
	
	private void initUrl() {
		// One builder is reused for every entry; each toString copy is stored before delete(0,
		// length) empties it for the next endpoint.
		StringBuilder tUrl = new StringBuilder();

		// Paths are appended with no separator, so SERVER_IP needs its trailing "/" as in the
		// default; a system property value without it yields joined hosts and paths.
		tUrl.append(Config.SERVER_IP).append("API/GetValidation");
		URL_POST_VALIDATION = tUrl.toString();
		tUrl.delete(0, tUrl.length());

		tUrl.append(Config.SERVER_IP).append(
				"API/GetBranchesByGroupId?groupId=");
		URL_GET_BRANCHES_BY_GROUP_ID = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetBranchListWithBookInfo?");
		URL_GET_BRANCHES_WITH_BOOK_INFO = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetBranchListWithQueueInfo?");
		URL_GET_BRANCHES_WITH_QUEUE_INFO = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetBranchListWithBillInfo?");
		URL_GET_BRANCHES_WITH_BILL_INFO = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetDishCategoriesByGroupIdAndBranchId?");
		URL_GET_DISH_CATEGORIES_BY_GROUP_BRANCH = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetDishesByGroupIdAndBranchIdAndCategoryId?");
		URL_GET_DISHES_BY_CATEGORY = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		// Base for dish images; getDishBigImgUrl and getDishSmallImgUrl add the group id and a
		// size prefix after it.
		tUrl.append(Config.SERVER_IP).append("images/dish/");
		URL_GET_IMAGE = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetBusinessHours?groupId=");
		URL_GET_BUSINESS_HOUR = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetIdleTableList?");
		URL_GET_IDLE_TABLE_LIST = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/CreateBook");
		URL_POST_CREATE_BOOK = tUrl.toString();
		tUrl.delete(0, tUrl.length());

		tUrl.append(Config.SERVER_IP).append("API/CreateQueue");
		URL_POST_CREATE_QUEUE = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetMyBookList?");
		URL_GET_MYBOOK_LIST = tUrl.toString();
		// The second list URL is built by plain concatenation while the builder still holds the
		// first one; the delete below then clears it.
		URL_GET_MYBOOK_LIST2 =  Config.SERVER_IP + "API/GetMyBookList2?";
		tUrl.delete(0, tUrl.length());
		
		
		tUrl.append(Config.SERVER_IP).append("API/CancelBook?");
		URL_GET_CANCEL_BOOK = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/ArrivedBook?");
		URL_GET_ARRIVED_BOOK = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/CreateBill2");
		URL_POST_CREATE_BILL = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetQueueStatusByBranchId?");
		URL_GET_QUEUE_STATUS = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetMyCenter?memberId=");
		URL_GET_MY_CENTER = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/UpdateUserData");
		URL_POST_UPDATE_USER_DATA = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/UpdateUserPwd");
		URL_POST_UPDATE_USER_PASSWORD = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetPosterList?groupId=");
		URL_GET_POSTER_LIST = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("images/mposter/");
		URL_GET_POSTER_IMG_URL = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetMemberInfoById?id=");
		URL_GET_USER_DETAIL = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetMyQueueList?");
		URL_GET_MY_QUEUES = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetMyBillList?");
		URL_GET_MY_BILLS = tUrl.toString();
		// Same pattern as the booking list: the second bills URL bypasses the builder.
		URL_GET_MY_BILLS2 = Config.SERVER_IP + "API/GetMyBillList2?";
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetBillById?");
		URL_GET_MY_BILL_DETAIL = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetMyQueue?groupId=");
		URL_GET_MY_QUEUE = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/CancelQueue?");
		URL_GET_CANCEL_QUEUE = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetRememberPwdValidation");
		URL_POST_FORGOT_PWD_VALIDATION = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/UpdateRememberPwd");
		URL_POST_FORGOT_PWD_UPDATE = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetAndroidVersion?groupId=");
		URL_GET_APK_INFO = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetDishesByGroupIdAndBranchId2?");
		URL_GET_ALL_DISHES = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/Login3");
		URL_POST_LOGIN = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/AutoLogin2");
		URL_POST_AUTOLOGIN = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetHotDishList?");
		URL_GET_HOT_DISHES = tUrl.toString();
		tUrl.delete(0, tUrl.length());

		tUrl.append(Config.SERVER_IP).append("API/MBillDishEvaluate");
		URL_POST_MBILLDISH_EVALUATE = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/MBillEvaluate");
		URL_POST_MBILL_EVALUATE = tUrl.toString();
		tUrl.delete(0, tUrl.length());
		
		tUrl.append(Config.SERVER_IP).append("API/GetMBillEvaluate?");
		// The last entry is not cleared because the builder goes out of scope here.
		URL_GET_MBILL_EVALUATE = tUrl.toString();

	}
	
	/**
	 * config file name
	 */
	private static String CONFIG_FILE_NAME = "config";

	/**
	 * is first launch flag shared preference name
	 */
	private static String CONFIG_FIRST_LAUNCH = "firstLaunch";

	/**
	 * user info shared preference field name
	 */
	private static String CONFIG_USER_ID = "user_id";
	/**
	 * Only this key and CONFIG_COOKIE are public, so outside code can pass them to getProperty and
	 * setProperty; the other user keys are used only by the typed user methods.
	 */
	public static String CONFIG_USER_PHONE = "user_phone";
	private static String CONFIG_USER_NAME = "user_name";
	private static String CONFIG_USER_GENDER = "user_gender";
	private static String CONFIG_USER_BIRTHDAY = "user_birthday";
	private static String CONFIG_USER_CODE = "user_code";
	private static String CONFIG_USER_POINT = "user_points";

	/**
	 * cookie shared preference field name
	 */
	public static String CONFIG_COOKIE = "cookie";

	/**
	 * apk sec info
	 */
	private static String SEC_INFO = "AppSec";

	/** is app first launch */
	public boolean isFirstLaunch(Context context) {
		SharedPreferences sharedPreferences = getSP(context);
		// A missing key counts as a first launch, so a fresh install or cleared data returns true.
		return sharedPreferences.getBoolean(CONFIG_FIRST_LAUNCH, true);
	}

	/**
	 * change app first launch to false
	 * 
	 * @param context
	 */
	public void changeFirstLaunch(Context context) {
		SharedPreferences sharedPreferences = getSP(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(CONFIG_FIRST_LAUNCH, false);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	/**
	 * clear app first launch flag
	 * 
	 * @param context
	 */
	public void clearFirstLaunch(Context context) {
		SharedPreferences sharedPreferences = getSP(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(CONFIG_FIRST_LAUNCH, true);
		// Writing true has the same effect on isFirstLaunch as removing the key.
		editor.commit();
	}

	/**
	 * set user info
	 * 
	 * @param context
	 * @param user
	 */
	public void setUserInfo(Context context, User user) {
		// A null user is ignored and leaves any stored user unchanged.
		if (user != null) {
			// get shared preferences
			SharedPreferences sharedPreferences = getSP(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(CONFIG_USER_ID, user.getId());
			editor.putString(CONFIG_USER_PHONE, user.getPhone());
			// Optional fields are removed when absent so that values saved for an earlier user are
			// not read back. A gender of -1 counts as unset, matching the -1 default in
			// getUserInfo. The id, phone and points are always written.
			if (null != user.getName()) {
				editor.putString(CONFIG_USER_NAME, user.getName());
			} else {
				editor.remove(CONFIG_USER_NAME);
			}
			if (-1 != user.getGender()) {
				editor.putInt(CONFIG_USER_GENDER, user.getGender());
			} else {
				editor.remove(CONFIG_USER_GENDER);
			}
			if (null != user.getBirthday()) {
				editor.putString(CONFIG_USER_BIRTHDAY, user.getBirthday());
			} else {
				editor.remove(CONFIG_USER_BIRTHDAY);
			}
			if (null != user.getValidationCode()) {
				editor.putString(CONFIG_USER_CODE, user.getValidationCode());
			} else {
				editor.remove(CONFIG_USER_CODE);
			}
			editor.putInt(CONFIG_USER_POINT, user.getPoints());
			editor.commit();
		}
	}

	/**
	 * get user info
	 */
	public User getUserInfo(Context context) {
		User user = null;
		// get shared preferences
		SharedPreferences sharedPreferences = getSP(context);
		// An id of -1, whether never stored or written by clearUserInfo, means no logged-in user,
		// and the method returns null.
		int id = sharedPreferences.getInt(CONFIG_USER_ID, -1);
		// if user id is -1, user not login
		if (-1 != id) {
			String phone = sharedPreferences.getString(CONFIG_USER_PHONE, null);
			String name = sharedPreferences.getString(CONFIG_USER_NAME, null);
			int gender = sharedPreferences.getInt(CONFIG_USER_GENDER, -1);
			String birthday = sharedPreferences.getString(CONFIG_USER_BIRTHDAY,
					null);
			String code = sharedPreferences.getString(CONFIG_USER_CODE, null);
			// Missing points read as 0, and a missing gender as -1, the same value setUserInfo
			// treats as unset.
			int points = sharedPreferences.getInt(CONFIG_USER_POINT, 0);
			user = new User(id, phone, name, gender, birthday, code, points);
		}
		return user;
	}

	/**
	 * clear user info
	 */
	public void clearUserInfo(Context context) {
		// get shared preferences
		SharedPreferences sharedPreferences = getSP(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only the id is reset. The other user fields stay in the file, but getUserInfo ignores
		// them while the id is -1, and the next setUserInfo overwrites or removes them.
		editor.putInt(CONFIG_USER_ID, -1);
		editor.commit();
	}

	/**
	 * get config property
	 */
	public String getProperty(Context context, String key) {
		// Returns null for an absent key. Keys stored by the typed methods, such as the boolean
		// first-launch flag or the int user id, make getString throw ClassCastException.
		return getSP(context).getString(key, null);
	}

	/**
	 * set config property
	 */
	public void setProperty(Context context, String key, String value) {
		// get shared preferences
		SharedPreferences sharedPreferences = getSP(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * get sharePreferences
	 */
	private SharedPreferences getSP(Context context) {
		// Every accessor goes through this one file name with MODE_PRIVATE, so properties and user
		// fields share one key space; setProperty with a key like "user_id" would clash with the
		// typed methods.
		return context.getSharedPreferences(CONFIG_FILE_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取大菜图片URL
	 * @param imgName
	 * @return
	 */
	public static String getDishBigImgUrl(String imgName) {
		// Builds image base + group id + "/b_" + name; with group id 7 and "a.jpg" this gives
		// SERVER_IP + "images/dish/7/b_a.jpg".
		StringBuilder tUrl = new StringBuilder();
		tUrl.append(Config.URL_GET_IMAGE)
			.append(AppManager.groupInfo.getId())
			.append("/b_")
			.append(imgName);
		return tUrl.toString();
	}
	
	/**
	 * 获取小菜图片URL
	 * @param imgName
	 * @return
	 */
	public static String getDishSmallImgUrl(String imgName) {
		// Same layout as the big image but with the "/m_" prefix, giving SERVER_IP +
		// "images/dish/7/m_a.jpg" for the example above.
		StringBuilder tUrl = new StringBuilder();
		tUrl.append(Config.URL_GET_IMAGE)
			.append(AppManager.groupInfo.getId())
			.append("/m_")
			.append(imgName);
		return tUrl.toString();
	}
	
	/**
	 * 获取广告图片URL
	 * @param imgName
	 * @return
	 */
	public static String getAdImgUrl(String imgName) {
		StringBuilder tUrl = new StringBuilder();
		// Uses the poster base instead of the dish base with the "b_" prefix, giving SERVER_IP +
		// "images/mposter/7/b_a.jpg".
		tUrl.append(Config.URL_GET_POSTER_IMG_URL)
			.append(AppManager.groupInfo.getId())
			.append("/b_")
			.append(imgName);
		return tUrl.toString();
	}
}
