/*
 * Covers the my-bookings list with paging, a failing page and a history section. Also covers a new
 * booking made through the calendar, wheel, branch and table screens, and its refusal when
 * repeated. Further tests cover booking detail with dialing and cancelling, BookActivity's period
 * wheels and past-time check, and branches that take no bookings. Helpers seed bookings through
 * api as another device of the signed-in member. Dates are offsets from LocalDate.now(), so
 * results do not depend on the day of the run.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.BookListAdapter;
import com.rallevo.entry.Table;
import com.rallevo.manager.AppManager;
import com.rallevo.util.CalendarUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BookTest extends AppTestBase {

	/** Opens MyBookListActivity by the home screen's book button. */
	private static MyBookListActivity openList(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.btn_book).performClick();
		MyBookListActivity list = follow(main, MyBookListActivity.class);
		// pb_first_load hides once the first page request has finished, whether or not it returned
		// rows.
		waitUntil(() -> list.findViewById(R.id.pb_first_load).getVisibility() == View.GONE);
		return list;
	}

	/** Calls the server as another device of the signed-in member would (POST when form is given). */
	private static String api(String path, String form) throws Exception {
		// The member and group are appended with "?" or "&" as needed, so "CancelBook?bookId=7"
		// becomes "CancelBook?bookId=7&memberId=…&groupId=1"; this needs a signed-in
		// AppManager.user.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "API/" + path
				+ (path.contains("?") ? "&" : "?") + "memberId=" + AppManager.user.getId() + "&groupId=1").openConnection();
		if (form != null) {
			// setDoOutput turns the request into a POST carrying the form.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Any answer other than a successful result stops the test here, with the answer as the
		// message.
		assertTrue(answer, answer.startsWith("{\"result\":0"));
		return answer;
	}

	private static void book(int branch, int days, int hour, int table) throws Exception {
		// bookDate is today plus days in yyyy-MM-dd form; every booking is for 11:30, two guests
		// and one table, with hour passed as businessHoursId.
		api("CreateBook", "branchId=" + branch + "&bookDate=" + LocalDate.now().plusDays(days)
				+ "&arriveTime=11:30&businessHoursId=" + hour + "&number=2&tableIds=" + table);
	}

	/** The calendar cell of today plus days on the first page (which starts on this week's Sunday). */
	private static View cell(BookActivity book, int days) {
		GridView grid = (GridView) ((ViewPager) book.findViewById(R.id.calendar_view_pager)).getChildAt(0)
				.findViewById(R.id.grid_calendar);
		// getDayOfWeek numbers Monday 1 to Sunday 7, so % 7 gives Sunday 0, matching the calendar.
		// On a Wednesday, days 7 gives cell 3 + 7 = 10, and cells stay on the first page while the
		// index is below 14.
		int index = LocalDate.now().getDayOfWeek().getValue() % 7 + days;
		// The cell view is built by the adapter without being attached, and the test clicks it
		// directly.
		return grid.getAdapter().getView(index, null, grid).findViewById(R.id.calendar_item);
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static BookListAdapter adapter(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.book_list);
		// The book list has a footer, so its adapter is a HeaderViewListAdapter; unwrapping it
		// gives counts and items without the footer.
		return (BookListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String row(Activity list, int position, int id) {
		// Rows are built fresh from the adapter, so they reflect its data, not what is on screen.
		View row = adapter(list).getView(position, null, (ListView) list.findViewById(R.id.book_list));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void wheel(Activity book, int id, int item) {
		((WheelView) book.findViewById(id)).setCurrentItem(item);
	}

	/** Drags the wheel up and lets it go, as a finger does. */
	private static void drag(Activity book, int id) {
		View wheel = book.findViewById(id);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// The arguments are obtain(downTime, eventTime, action, x, y, metaState): the finger
			// goes down at y 1000 and moves and lifts at y 0, an upward drag of 1000 px.
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 1000 : 0, 0));
		}
	}

	@Test
	public void myBookingsShowCurrentThenHistoryPageByPageAndAddOpensBook() throws Exception {
		// A new phone number starts with no bookings.
		MyBookListActivity list = openList(login("13900050001"));
		assertEquals("您还没有预订记录", text(list, R.id.tv_first_load));
		// Makes 21 bookings at branch 3. i / 3 spreads them over days 50 to 56 with three tables a
		// day, one more than the 20 rows the app's first page holds.
		for (int i = 0; i < 21; i++) {
			book(3, 50 + i / 3, 1, new int[] { 301, 302, 311 }[i % 3]);
		}
		// With 10-item pages, page 3 starts with the 21st booking in the server's order.
		// Cancelling it moves it to history, so the app's list should end with it.
		int oldest = JSON.parseObject(api("GetMyBookList2?page=3&size=10", null)).getJSONArray("data")
				.getJSONObject(0).getIntValue("id");
		api("CancelBook?bookId=" + oldest, null);
		list.findViewById(R.id.btn_back).performClick();
		// Leaving through back and home and reopening makes the list load again with the
		// cancellation.
		MyBookListActivity again = openList(follow(list, MainActivity.class));
		BookListAdapter adapter = adapter(again);
		// The first page the app loads holds 20 rows.
		assertEquals(20, adapter.getCount());
		ListView lv = (ListView) again.findViewById(R.id.book_list);
		serverFails("/API/GetMyBookList2", true); // page 2 fails
		pullUp(lv);
		// The failed page is reported in the footer text; pulling up again once the path works
		// retries and brings in the 21st row.
		waitUntil(() -> "加载失败，请稍后重试".equals(text(again, R.id.listview_foot_more)));
		serverFails("/API/GetMyBookList2", false);
		pullUp(lv);
		waitUntil(() -> adapter.getCount() == 21);
		// Current bookings come first under one heading, and the cancelled one comes last under
		// the history heading.
		assertEquals("当前预订", row(again, 0, R.id.tv_cate_type));
		assertEquals("历史预订", row(again, 20, R.id.tv_cate_type));
		assertEquals("取消", row(again, 20, R.id.tv_state));
		assertEquals(oldest, adapter.getItem(20).getId());
		again.findViewById(R.id.btn_add).performClick();
		follow(again, BookActivity.class);
	}

	@Test
	public void newBookingFromCalendarThroughBranchAndTableShowsInMyBookings() throws Exception {
		MyBookListActivity list = openList(login("13900050002"));
		list.findViewById(R.id.btn_add).performClick();
		BookActivity book = follow(list, BookActivity.class);
		// 11:00 appears once the business hours have loaded.
		waitUntil(() -> text(book, R.id.txt_select_period).equals("11:00"));
		// Picks the day one week from today.
		cell(book, 7).performClick();
		// As the later row text shows, these wheel items choose dinner at 18:00 for 4 guests.
		wheel(book, R.id.wheel_dining_species, 1);
		wheel(book, R.id.wheel_period, 2);
		wheel(book, R.id.wheel_cumstomer_count, 3);
		book.findViewById(R.id.btn_op).performClick();
		BranchInfoActivity branches = follow(book, BranchInfoActivity.class);
		ListView lv = (ListView) branches.findViewById(R.id.list_restaurant);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		click(lv, 0);
		BookTableActivity tables = follow(branches, BookTableActivity.class);
		ListView tv = (ListView) tables.findViewById(R.id.lv_table);
		waitUntil(() -> tv.getAdapter() != null);
		((RadioButton) tables.findViewById(2)).setChecked(true);
		// The radio button with view id 2 selected table category 2, which the loop checks for
		// every listed table; free is the idle count before booking.
		int free = tv.getAdapter().getCount();
		for (int i = 0; i < free; i++) {
			assertEquals(2, ((Table) tv.getAdapter().getItem(i)).getCategoryId());
		}
		click(tv, 0);
		BookInfoConfirmActivity confirm = follow(tables, BookInfoConfirmActivity.class);
		confirm.findViewById(R.id.btn_confirm_book_info).performClick();
		MyBookListActivity mine = follow(confirm, MyBookListActivity.class);
		waitUntil(() -> mine.findViewById(R.id.pb_first_load).getVisibility() == View.GONE);
		assertEquals("五一广场店", row(mine, 0, R.id.tv_branch_name));
		// The table name is the one chosen in BookTableActivity, kept in AppManager.curBook.
		assertEquals(LocalDate.now().plusDays(7) + " 18:00   4人    " + AppManager.curBook.getTableName(),
				row(mine, 0, R.id.tv_info));
		// the booked table is no longer idle for that date and hour, nor can it be booked again
		BookTableActivity after = launch(BookTableActivity.class);
		// Relaunched for the same AppManager.curBook, category 2 must now list one table fewer.
		waitUntil(() -> ((ListView) after.findViewById(R.id.lv_table)).getAdapter() != null);
		((RadioButton) after.findViewById(2)).setChecked(true);
		assertEquals(free - 1, ((ListView) after.findViewById(R.id.lv_table)).getAdapter().getCount());
		BookInfoConfirmActivity twice = launch(BookInfoConfirmActivity.class);
		twice.findViewById(R.id.btn_confirm_book_info).performClick();
		// The refusal text appears as the progress dialog's message rather than as a toast.
		waitUntil(() -> "所选客位已被预订，请重新选择".equals(
				String.valueOf(shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	@Test
	public void bookingDetailDialsTheBranchAndCancelMovesItToHistory() throws Exception {
		MainActivity main = login("13900050003");
		// Books branch 1, 60 days ahead, table 121, before the list opens, so it is the first row.
		book(1, 60, 1, 121);
		MyBookListActivity list = openList(main);
		click((ListView) list.findViewById(R.id.book_list), 0);
		MyBookActivity detail = follow(list, MyBookActivity.class);
		assertEquals("五一广场店", text(detail, R.id.tv_branch_info));
		assertEquals("预订时间：" + LocalDate.now().plusDays(60) + " 11:30", text(detail, R.id.tv_book_date));
		assertEquals("预订客位：牡丹厅", text(detail, R.id.tv_book_table));
		assertEquals("预订人数：2", text(detail, R.id.tv_book_count));
		assertEquals("预订状态：预定成功", text(detail, R.id.tv_state));
		detail.findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The call intent needs CALL_PHONE, which AppTestBase grants before each test.
		assertEquals(Intent.ACTION_CALL + " tel:0731-84112288", call.getAction() + " " + call.getData());
		detail.findViewById(R.id.btn_cancel).performClick();
		// The cancel button opens a ConfirmDialog, and the test clicks its confirm button on the
		// latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The detail screen finishes once the server has cancelled the booking.
		waitUntil(detail::isFinishing);
		list.findViewById(R.id.btn_back).performClick();
		MyBookListActivity again = openList(follow(list, MainActivity.class));
		// The only booking now heads the history section as cancelled.
		assertEquals("历史预订", row(again, 0, R.id.tv_cate_type));
		assertEquals("取消", row(again, 0, R.id.tv_state));
	}

	@Test
	public void bookActivityBuildsTimesFromBusinessHoursAndRefusesAPassedTime() throws Exception {
		launch(MainActivity.class);
		// selectDate is set before launch so BookActivity opens on yesterday, which later makes
		// 21:00 a passed time.
		Date yesterday = CalendarUtil.getDayByPosition(new Date(), -1);
		AppManager.selectDate = yesterday;
		BookActivity book = launch(BookActivity.class);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday), text(book, R.id.txt_select_date));
		waitUntil(() -> text(book, R.id.txt_select_period).equals("11:00"));
		wheel(book, R.id.wheel_period, 6);
		wheel(book, R.id.wheel_period, 7);
		assertEquals("午餐14:00", text(book, R.id.txt_select_dining_spaecies) + text(book, R.id.txt_select_period));
		// Switching the meal to dinner resets the period to dinner's first time.
		wheel(book, R.id.wheel_dining_species, 1);
		assertEquals("晚餐17:00", text(book, R.id.txt_select_dining_spaecies) + text(book, R.id.txt_select_period));
		wheel(book, R.id.wheel_period, 8);
		wheel(book, R.id.wheel_period, 9);
		assertEquals("21:00", text(book, R.id.txt_select_period));
		book.findViewById(R.id.btn_op).performClick();
		// The toast is shown and no branch screen starts, because yesterday at 21:00 has passed.
		assertEquals("预订时间已过，请重新选择", latestToast());
		assertNull(shadowOf(book).getNextStartedActivity());
		// the calendar: a page is two weeks from a Sunday; a cell sets the date, its month and weekday
		cell(book, 1).performClick();
		Date tomorrow = CalendarUtil.getDayByPosition(new Date(), 1);
		// The Chinese locale's weekday, such as "星期三", becomes "周三" to match the app's label.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd/E", java.util.Locale.CHINA).format(tomorrow).replace("星期", "周"),
				text(book, R.id.txt_select_date) + text(book, R.id.txt_select_day_of_week));
		((ViewPager) book.findViewById(R.id.calendar_view_pager)).setCurrentItem(1);
		// The month header follows the page: page 1 starts 14 days after this Sunday, so its month
		// can differ from page 0's.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(CalendarUtil.getDateByPosition(1)), text(book, R.id.txt_Date));
		// With tomorrow chosen, 21:00 is in the future, so the same button now opens the branch
		// list.
		book.findViewById(R.id.btn_op).performClick();
		follow(book, BranchInfoActivity.class);
		assertEquals("21:00 9", AppManager.curBook.getArriveTime() + " " + AppManager.curBook.getNumber());
	}

	@Test
	public void wheelsScrolledBeforeBusinessHoursLoadKeepWorking() throws Exception {
		launch(MainActivity.class);
		final BookActivity book;
		synchronized (server) { // the server answers after the wheels are scrolled
			// The launch and both drags happen inside the block, and the wait starts only after
			// the lock is released.
			book = launch(BookActivity.class);
			drag(book, R.id.wheel_dining_species);
			drag(book, R.id.wheel_period);
		}
		waitUntil(() -> text(book, R.id.txt_select_period).equals("11:00"));
		// After the late answer, the meal wheel still shows lunch, its item 0.
		assertEquals("午餐", text(book, R.id.txt_select_dining_spaecies));
	}

	@Test
	public void branchTakingNoBookingsOffersItsPhoneOrSaysItHasNone() throws Exception {
		launch(MainActivity.class);
		BookActivity book = launch(BookActivity.class);
		waitUntil(() -> text(book, R.id.txt_select_period).equals("11:00"));
		cell(book, 1).performClick();
		book.findViewById(R.id.btn_op).performClick();
		BranchInfoActivity branches = follow(book, BranchInfoActivity.class);
		ListView lv = (ListView) branches.findViewById(R.id.list_restaurant);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		// Row 1 is a branch that takes no bookings: instead of the table screen it shows a pop-up
		// with its phone number.
		click(lv, 1);
		assertNull(shadowOf(branches).getNextStartedActivity());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.btn_phone).performClick();
		assertEquals("tel:0731-88865566", String.valueOf(shadowOf(branches).getNextStartedActivity().getData()));
		// Row 3 also takes no bookings but has no phone number, so only a toast appears.
		click(lv, 3);
		assertNull(shadowOf(branches).getNextStartedActivity());
		assertEquals(branches.getString(R.string.toast_none_phone), latestToast());
	}
}
