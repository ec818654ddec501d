/*
 * Drives the launch, home, SMS login, personal center, settings and about screens under
 * Robolectric. Each screen is checked by the intent it starts next, by the toasts and texts it
 * shows, and by the user it leaves in AppManager and in Config's saved user info. That login state
 * is static and shared, so most tests sign in with login(phone) using a phone number of their own.
 * The navigation helpers build on one another: openCenter signs in and opens the personal center,
 * and openSetting goes one screen further. openDatePicker and pick then work on the birthday
 * dialog of the settings screen, and asynchronous work is awaited with waitUntil before asserting.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.rallevo.config.Config;
import com.rallevo.entry.User;
import com.rallevo.manager.AppManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Launch, home, SMS login, personal center, settings and about. */
public class HomeAccountTest extends AppTestBase {

	@Test
	public void welcomeWithSavedUserLogsInAgainAndHandsOverToMain() throws Exception {
		login("13900004001");
		User saved = saved();
		String code = saved.getValidationCode();
		// The 99 is a marker. The test ends expecting 0, so the welcome flow must replace the
		// saved record with a fresh login result rather than reuse it, while the validation code
		// stays the same.
		saved.setPoints(99);
		Config.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), saved);
		// Clearing the in-memory login leaves the saved user info as the only way WelcomeActivity
		// can sign in again.
		AppManager.loginFlag = false;
		AppManager.user = null;
		AppManager.groupInfo = null;
		follow(launch(WelcomeActivity.class), MainActivity.class);
		assertTrue(AppManager.isLogin());
		User user = saved();
		assertEquals(code, user.getValidationCode());
		assertEquals(0, user.getPoints());
	}

	@Test
	public void homeShowsPostersAndLeadsTheSignedInUserToItsJobs() throws Exception {
		MainActivity main = login("13900004002");
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_ad_view_pager);
		RadioGroup dots = (RadioGroup) main.findViewById(R.id.rg_ad_show);
		// The served posters arrive asynchronously, so the pager must reach three pages and the
		// indicator group three buttons before paging.
		waitUntil(() -> pager.getAdapter().getCount() == 3 && dots.getChildCount() == 3);
		pager.setCurrentItem(2);
		// The checked indicator id equals the page index: moving to page 2 checks the button whose
		// id is 2.
		assertEquals(2, dots.getCheckedRadioButtonId());
		int[] buttons = { R.id.btn_menu, R.id.btn_book, R.id.btn_queue, R.id.btn_personal_center };
		Class<?>[] jobs = { MyBillListActivity.class, MyBookListActivity.class, MyQueueActivity.class,
				PersonalCenterActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Each click is checked at once because next() consumes the started intent, so the
			// queue is empty again before the back-key checks.
			assertEquals(jobs[i].getName(), next(main).getComponent().getClassName());
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the warning toast and starts nothing. The second, sent
		// with the same event, starts an intent with the home category.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", latestToast());
		assertNull(next(main));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void homeWithoutUserOrPostersSendsToLoginAndShowsDefaultBanners() throws Exception {
		// The empty poster list is set before launch, so the pager shows two banner pages with two
		// indicator buttons.
		AppManager.posterList = new ArrayList<>();
		MainActivity main = launch(MainActivity.class);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_ad_view_pager)).getAdapter().getCount());
		assertEquals(2, ((RadioGroup) main.findViewById(R.id.rg_ad_show)).getChildCount());
		// With no signed-in user, each of the four home buttons opens LoginActivity instead of its
		// own screen and shows the sign-in prompt toast.
		for (int id : new int[] { R.id.btn_menu, R.id.btn_book, R.id.btn_queue, R.id.btn_personal_center }) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
			assertEquals("请先登录", latestToast());
		}
	}

	@Test
	public void loginBySmsCodeSavesTheUserAndReturnsHome() throws Exception {
		String phone = "13900004003";
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.btn_resend).performClick();
		// Requesting a code turns the resend button into a countdown text. secondsLeft can only
		// parse that text after this wait.
		waitUntil(() -> text(login, R.id.btn_resend).endsWith("秒后重新发送"));
		int left = secondsLeft(login);
		// The countdown reads at most 60. A value above 50 means only a few ticks passed before
		// this read, and the button stays disabled meanwhile.
		assertTrue(left <= 60 && left > 50);
		assertFalse(login.findViewById(R.id.btn_resend).isEnabled());
		// Waiting for a smaller value proves the countdown keeps ticking.
		waitUntil(() -> secondsLeft(login) < left);
		((EditText) login.findViewById(R.id.et_validation_code)).setText(server.lastCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		follow(login, MainActivity.class);
		assertTrue(AppManager.isLogin());
		User user = saved();
		assertEquals(phone, user.getPhone());
		assertTrue(user.getId() > 0);
		assertNotNull(user.getValidationCode());
	}

	@Test
	public void loginRejectsBadPhoneAndMissingOrWrongCode() throws Exception {
		String phone = "13900004004";
		LoginActivity login = openLogin();
		EditText etPhone = (EditText) login.findViewById(R.id.et_phone);
		// The tip updates as the text changes: a number not starting with 1 gets a format tip, and
		// an empty field asks for input.
		etPhone.setText("23900004004");
		assertEquals("手机号格式错误", text(login, R.id.tv_phone_tips));
		etPhone.setText("");
		assertEquals("请输入手机号", text(login, R.id.tv_phone_tips));
		// Ten digits are refused with a toast when a code is requested.
		etPhone.setText("1390000400");
		login.findViewById(R.id.btn_resend).performClick();
		assertEquals("电话号码格式错误", latestToast());
		etPhone.setText(phone);
		login.findViewById(R.id.btn_resend).performClick();
		waitUntil(() -> server.lastCode(phone) != null);
		// With a code issued but nothing typed, sign-in is refused with a prompt toast.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", latestToast());
		((EditText) login.findViewById(R.id.et_validation_code))
				.setText(server.lastCode(phone).equals("000000") ? "111111" : "000000");
		// The entered code is 000000, or 111111 when 000000 was the one issued, so it never
		// matches.
		login.findViewById(R.id.btn_login).performClick();
		// A wrong code is reported as the progress dialog's message, not as a toast, and sign-in
		// and navigation do not happen.
		waitUntil(() -> "验证码错误".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
		assertFalse(AppManager.isLogin());
		assertNull(next(login));
	}

	@Test
	public void personalCenterShowsTheUserAndLogsOut() throws Exception {
		// Storage is reported mounted so the cache path can be written. The file stands for an
		// earlier cached picture.
		storage(Environment.MEDIA_MOUNTED);
		File cached = new File(Config.getInstance().sAppCachePath, "2_old.png");
		// The non-short-circuit | runs both calls. The assertion passes if either the folders or
		// the file were newly created.
		assertTrue(cached.getParentFile().mkdirs() | cached.createNewFile());
		PersonalCenterActivity center = openCenter("13900004005");
		assertEquals("13900004005", text(center, R.id.txt_personal_id));
		// A fresh account shows zero points.
		assertEquals("积分 0", text(center, R.id.txt_jifen));
		center.findViewById(R.id.layout_update).performClick();
		waitUntil(() -> "当前已是最新版本".equals(latestToast()));
		center.findViewById(R.id.layout_feedback).performClick();
		// Clearing the cache works asynchronously, so the test waits until the file is gone and
		// AppManager.newBillFlag is true.
		center.findViewById(R.id.layout_cache).performClick();
		waitUntil(() -> !cached.exists() && AppManager.newBillFlag);
		// The remaining clicks run with external storage reported as removed.
		storage(Environment.MEDIA_REMOVED);
		center.findViewById(R.id.layout_setting).performClick();
		assertEquals(SettingActivity.class.getName(), next(center).getComponent().getClassName());
		center.findViewById(R.id.layout_about).performClick();
		assertEquals(AboutActivity.class.getName(), next(center).getComponent().getClassName());
		// Logging out clears the in-memory user, the saved user info and the saved cookie, which
		// reads back as an empty string, then returns to MainActivity.
		center.findViewById(R.id.btn_logout).performClick();
		follow(center, MainActivity.class);
		assertFalse(AppManager.isLogin());
		assertNull(AppManager.user);
		assertNull(saved());
		assertEquals("", Config.getInstance().getProperty(RuntimeEnvironment.getApplication(), Config.CONFIG_COOKIE));
	}

	@Test
	public void settingsSavesNameGenderAndBirthdayPickedInTheDialog() throws Exception {
		SettingActivity setting = openSetting("13900004006");
		assertEquals("13900004006", text(setting, R.id.txt_account_id));
		((EditText) setting.findViewById(R.id.et_name)).setText("王小明");
		setting.findViewById(R.id.rb_female).performClick();
		// 1992 is a leap year, so 29 February exists in the day list. The dialog writes the picked
		// date as year-month-day with zero padding: 1992-02-29.
		ListView[] lists = openDatePicker(setting);
		pick(lists[0], "1992年");
		pick(lists[1], "2月");
		pick(lists[2], "29日");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals("1992-02-29", text(setting, R.id.txt_birthday));
		((EditText) setting.findViewById(R.id.et_email)).setText("wang@example.com");
		// Saving finishes the activity once the update succeeds; the toast and the saved user are
		// read only after that.
		setting.findViewById(R.id.btn_op).performClick();
		waitUntil(setting::isFinishing);
		assertEquals("个人资料修改成功", latestToast());
		User user = saved();
		assertEquals("王小明", user.getName());
		assertEquals(AppManager.GENDER_FEMALE, user.getGender());
		assertEquals("1992-02-29", user.getBirthday());
		// Logging out and signing in with another number must give a user with no name, gender -1
		// and no birthday, so the previous profile does not carry over.
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.btn_personal_center).performClick();
		follow(main, PersonalCenterActivity.class).findViewById(R.id.btn_logout).performClick();
		login("13900004010");
		user = saved();
		assertNull(user.getName());
		assertEquals(-1, user.getGender());
		assertNull(user.getBirthday());
	}

	@Test
	public void settingsAsksForNameBirthdayAndGender() throws Exception {
		SettingActivity setting = openSetting("13900004007");
		// Saving checks the fields in a fixed order: name, then birthday, then gender. The first
		// one missing stops the save with its own toast.
		setting.findViewById(R.id.btn_op).performClick();
		assertEquals("请输入姓名", latestToast());
		((EditText) setting.findViewById(R.id.et_name)).setText("李四");
		setting.findViewById(R.id.btn_op).performClick();
		assertEquals("请选择生日", latestToast());
		// Confirming the picker without scrolling still fills the birthday, since the next
		// complaint is about gender.
		openDatePicker(setting);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		setting.findViewById(R.id.btn_op).performClick();
		assertEquals("请选择性别", latestToast());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void datePickerOffersTheDaysOfTheMonthInTheMiddle() throws Exception {
		ListView[] lists = openDatePicker(openSetting("13900004008"));
		// 1991 is not a leap year, so February must end at 28.
		pick(lists[0], "1991年");
		String[] months = { "2月", "3月", "4月" };
		int[] days = { 28, 31, 30 };
		for (int i = 0; i < months.length; i++) {
			pick(lists[1], months[i]);
			int max = 0;
			// The largest day among the first 31 rows must equal the month's length: 28 for 2月, 31
			// for 3月 and 30 for 4月.
			for (int p = 0; p < 31; p++) {
				max = Math.max(max, Integer.parseInt(((String) lists[2].getAdapter().getItem(p)).replace("日", "")));
			}
			assertEquals(months[i], days[i], max);
		}
	}

	@Test
	public void aboutOpensFromPersonalCenterAndGoesBack() throws Exception {
		PersonalCenterActivity center = openCenter("13900004009");
		center.findViewById(R.id.layout_about).performClick();
		AboutActivity about = follow(center, AboutActivity.class);
		assertEquals("关于我们", text(about, R.id.txt_title));
		assertEquals("湘厨点餐 1.0", text(about, R.id.txt_version));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}

	private static User saved() {
		// Returns the user persisted by Config, or null after logout, as the logout test asserts.
		return Config.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call sees a later one, or
		// null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int secondsLeft(LoginActivity login) {
		// Strips the countdown suffix and parses the rest. Any other button text throws
		// NumberFormatException.
		return Integer.parseInt(text(login, R.id.btn_resend).replace("秒后重新发送", ""));
	}

	private static LoginActivity openLogin() throws InterruptedException {
		MainActivity main = launch(MainActivity.class);
		// With no signed-in user, the personal-center button leads to LoginActivity.
		main.findViewById(R.id.btn_personal_center).performClick();
		return follow(main, LoginActivity.class);
	}

	private static PersonalCenterActivity openCenter(String phone) throws InterruptedException {
		MainActivity main = login(phone);
		main.findViewById(R.id.btn_personal_center).performClick();
		return follow(main, PersonalCenterActivity.class);
	}

	private static SettingActivity openSetting(String phone) throws InterruptedException {
		PersonalCenterActivity center = openCenter(phone);
		center.findViewById(R.id.layout_setting).performClick();
		return follow(center, SettingActivity.class);
	}

	/** Taps the birthday; returns the year, month and day lists of the dialog. */
	private static ListView[] openDatePicker(SettingActivity setting) {
		// Idling the main looper runs the work posted by the click, so the dialog and its three
		// lists exist before they are read.
		setting.findViewById(R.id.txt_birthday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return new ListView[] { dialog.findViewById(R.id.list_year), dialog.findViewById(R.id.list_month),
				dialog.findViewById(R.id.list_day) };
	}

	/** Scrolls the list down until its middle (highlighted) row shows the text. */
	private static void pick(ListView list, String wanted) {
		// The search starts at the first visible row and tests the row after it, so a match at p
		// itself is skipped. Selecting p then puts the wanted entry one row below the top.
		int p = list.getFirstVisiblePosition();
		while (p + 1 < list.getCount() && !wanted.equals(list.getAdapter().getItem(p + 1))) {
			p++;
		}
		// Fails with "no" and the text when no later row holds it.
		assertTrue("no " + wanted, p + 1 < list.getCount());
		list.setSelection(p);
		// Idling lets the scroll handling run before the next read or click.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
