/*
 * Robolectric tests that drive the queue screens through their views against the test server,
 * checking what MyQueueActivity, QueueActivity, MyQueueListActivity and BranchInfoActivity show.
 * Some tests set up entries straight through post calls to CreateQueue and CancelQueue;
 * takeNumberForOne instead walks the whole path a guest taps, from the home screen to a new
 * number. takeNumberForOne also saves the small-table waiting count QueueActivity showed into
 * waitingSmall just before the number is taken, and aSecondGuestTakesTheNextNumberWithOneMoreAhead
 * compares that value across two guests. Each test logs in with its own phone number.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallevo.manager.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

/** My queue, taking a number, queue history (河西店, branch 2, unless told). */
public class QueueTest extends AppTestBase {

	// what QueueActivity showed waiting for 小桌 before the last number was taken
	private int waitingSmall;

	@Test
	public void myQueueShowsTheNumberAndCancellingOffersToTakeOne() throws Exception {
		MainActivity main = login("13900006001");
		// The entry is made on the server before the screen opens, so its queueNumber and front
		// fields are the values the screen must show.
		JSONObject made = post("CreateQueue", "groupId=1&branchId=2&number=6&memberId=" + AppManager.user.getId());
		main.findViewById(R.id.btn_queue).performClick();
		MyQueueActivity my = follow(main, MyQueueActivity.class);
		// The screen fills in from a server answer, so the test polls rather than reading the text
		// right away.
		waitUntil(() -> text(my, R.id.tv_queue_num).equals(made.getString("queueNumber")));
		assertEquals("河西店", text(my, R.id.tv_branch_info));
		assertEquals("暂无", text(my, R.id.tv_call_num));
		assertEquals(made.getString("front"), text(my, R.id.tv_front));
		my.findViewById(R.id.btn_cancel).performClick();
		// After cancelling, the screen falls back to its no-queue state: the none-queue text, a
		// visible bottom bar and no cancel button.
		waitUntil(() -> my.getString(R.string.toast_none_queue).equals(text(my, R.id.tv_first_load)));
		assertEquals("已取消排队", latestToast());
		assertEquals(View.VISIBLE, my.findViewById(R.id.bottom).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void aSecondGuestTakesTheNextNumberWithOneMoreAhead() throws Exception {
		MyQueueActivity first = takeNumberForOne("13900006002");
		int waiting = waitingSmall;
		AppManager.loginFlag = false;
		MyQueueActivity second = takeNumberForOne("13900006003");
		// The second guest sees one more waiting than the first did, e.g. 3 then 4, and its number
		// and its front count are each one higher.
		assertEquals(waiting + 1, waitingSmall);
		assertEquals(number(first, R.id.tv_queue_num) + 1, number(second, R.id.tv_queue_num));
		assertEquals(number(first, R.id.tv_front) + 1, number(second, R.id.tv_front));
	}

	@Test
	public void queueHistoryListsCurrentThenPastInPagesAndOpensMyQueue() throws Exception {
		login("13900006004");
		String member = "&memberId=" + AppManager.user.getId();
		// Twenty cancelled entries plus one current entry make 21 rows. The first page shows 20
		// (the current entry and 19 past ones), so the last past entry only appears once page 2 is
		// read.
		for (int i = 0; i < 20; i++) {
			JSONObject q = post("CreateQueue", "groupId=1&branchId=2&number=3" + member);
			post("CancelQueue", "queueId=" + q.getIntValue("queueId") + member);
		}
		JSONObject current = post("CreateQueue", "groupId=1&branchId=2&number=3" + member);
		MyQueueListActivity history = launch(MyQueueListActivity.class);
		ListView list = (ListView) history.findViewById(R.id.queue_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		assertEquals("当前排队", rowText(list, 0, R.id.tv_cate_type));
		assertEquals("河西店", rowText(list, 0, R.id.tv_branch_name));
		assertEquals("历史排队", rowText(list, 1, R.id.tv_cate_type));
		// Only the first row of each section shows its header; row 2 is the second past entry, so
		// its header is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list)
				.findViewById(R.id.ll_my_book_list_item_head).getVisibility());
		// the guest scrolls to the last row and stops: the next page is read
		serverFails("/API/GetMyQueueList", true); // page 2 fails
		pullUp(list);
		waitUntil(() -> "获取排队列表失败，请稍后重试".equals(latestToast()));
		// The failed page is read again by a second pull, which brings the count from 20 to 21.
		serverFails("/API/GetMyQueueList", false);
		pullUp(list);
		waitUntil(() -> list.getAdapter().getCount() == 21);
		// Row 0 is the current entry, so opening it shows that entry's number in MyQueueActivity.
		list.performItemClick(null, 0, 0);
		MyQueueActivity my = follow(history, MyQueueActivity.class);
		waitUntil(() -> text(my, R.id.tv_queue_num).equals(current.getString("queueNumber")));
	}

	@Test
	public void aBranchWithoutQueueDoesNothingAndASecondNumberIsRefused() throws Exception {
		login("13900006005");
		// The member already holds an entry, made here at branch 1, so the later start-queue at
		// the branch in row 0 is refused.
		post("CreateQueue", "groupId=1&branchId=1&number=2&memberId=" + AppManager.user.getId());
		MyQueueListActivity history = launch(MyQueueListActivity.class);
		history.findViewById(R.id.btn_add).performClick();
		BranchInfoActivity branches = follow(history, BranchInfoActivity.class);
		ListView list = (ListView) branches.findViewById(R.id.list_restaurant);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("暂不支持排队", rowText(list, 2, R.id.tv_branch_state));
		// Row 2's branch does not support queueing, so clicking it starts no activity.
		list.performItemClick(null, 2, 0);
		assertNull(shadowOf(branches).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		QueueActivity queue = follow(branches, QueueActivity.class);
		queue.findViewById(R.id.btn_start_queue).performClick();
		waitUntil(() -> "您已在排队中，请先取消当前排队".equals(shadowOf(
				(ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage().toString()));
		assertNull(shadowOf(queue).getNextStartedActivity());
	}

	/** From the home screen: my queue (none) → 排队 → 河西店 → the wheel up to 1人 → 开始排队. */
	private MyQueueActivity takeNumberForOne(String phone) throws Exception {
		MainActivity main = login(phone);
		main.findViewById(R.id.btn_queue).performClick();
		MyQueueActivity my = follow(main, MyQueueActivity.class);
		// This wait only ends if the phone holds no entry, so each caller needs a fresh number.
		waitUntil(() -> my.getString(R.string.toast_none_queue).equals(text(my, R.id.tv_first_load)));
		my.findViewById(R.id.btn_add).performClick();
		BranchInfoActivity branches = follow(my, BranchInfoActivity.class);
		ListView list = (ListView) branches.findViewById(R.id.list_restaurant);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		list.performItemClick(null, 1, 0);
		QueueActivity queue = follow(branches, QueueActivity.class);
		waitUntil(() -> text(queue, R.id.tv_queue_info).startsWith("小桌  "));
		// The info text is "小桌", two spaces, then the waiting count; splitting on two spaces and
		// taking index 1 turns "小桌  3" into 3.
		waitingSmall = Integer.parseInt(text(queue, R.id.tv_queue_info).split("  ")[1]);
		View wheel = queue.findViewById(R.id.wheel_cumstomer_count);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// On the WheelView shown here, this single move from y 10 to 5000 gives (10 - 5000) /
		// itemHeight steps, a negative count, which onTouchEvent clamps to item 0.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5000, 0));
		queue.findViewById(R.id.btn_start_queue).performClick();
		MyQueueActivity mine = follow(queue, MyQueueActivity.class);
		// Waits until the number arrives from the server, so callers can parse it.
		waitUntil(() -> !text(mine, R.id.tv_queue_num).isEmpty());
		return mine;
	}

	private static int number(MyQueueActivity my, int id) {
		// Throws NumberFormatException if the view text is not a whole number.
		return Integer.parseInt(text(my, id));
	}

	private static String rowText(ListView list, int position, int id) {
		// Asks the adapter for a fresh row with no recycled view, so rows that are not on screen
		// can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
