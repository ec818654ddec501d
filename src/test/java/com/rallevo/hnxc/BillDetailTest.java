/*
 * Places a two-dish bill with a direct server call, then walks from home to my orders to the
 * bill's detail. It checks the totals and a dish row, praises a dish and submits a star rating,
 * then reads the results back from CloudServer. A second test covers a rating already given from
 * another device, an unknown bill id and a launch with no id. Server-side state is checked through
 * post, not through the app's screens.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallevo.manager.AppManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Seeing and rating a placed bill. */
public class BillDetailTest extends AppTestBase {

	@Test
	public void placedBillShowsItsDishesTakesPraiseAndStars() throws Exception {
		MyBillDetailActivity detail = openPlacedBill("13900070701");
		ListView dishes = (ListView) detail.findViewById(R.id.list_ordered);
		// The total count of 3 is the 2 + 1 dishes ordered in openPlacedBill; the list has one row
		// per dish.
		assertEquals("3 26.0 2", text(detail, R.id.txt_total_count) + " " + text(detail, R.id.txt_total_price) + " " + dishes.getCount());
		// Row 1 is the second dish ordered, the one with the memo.
		View row = dishes.getAdapter().getView(1, null, dishes);
		assertEquals("手撕包菜 少辣 X1", text(row, R.id.tv_dish_name) + " " + text(row, R.id.tv_memo) + " " + text(row, R.id.tv_count));
		row.findViewById(R.id.btn_praise).performClick();
		// Praise is sent in the background, so the test polls the server's copy of the bill until
		// that dish's evaluate is 1.
		waitUntil(() -> bill(detail).getJSONArray("data").getJSONObject(1).getIntValue("evaluate") == 1);

		ListView items = startRating(detail);
		ViewGroup taste = items.getAdapter().getView(0, null, items).findViewById(R.id.layout_star);
		taste.getChildAt(3).performClick(); // four stars
		// A new row view is built so the second click acts on the state the adapter kept from the
		// first.
		taste = items.getAdapter().getView(0, null, items).findViewById(R.id.layout_star);
		taste.getChildAt(3).performClick(); // the lit fourth again: three
		((EditText) detail.findViewById(R.id.et_evaluate)).setText("好吃");
		detail.findViewById(R.id.btn_evaluate).performClick();
		View panel = detail.findViewById(R.id.ll_evaluate);
		waitUntil(() -> panel.getVisibility() == View.GONE);
		assertEquals(1, bill(detail).getIntValue("evaluate"));
		// Read back from the server, the taste item's answer must be 3, the value the two clicks
		// left.
		try (InputStream in = new URL(server.getUrl() + "API/GetMBillEvaluate?groupId=1&mbillId=" + id(detail)).openStream()) {
			assertEquals(3, JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0).getIntValue("answer"));
		}
	}

	@Test
	public void ratingTakenElsewhereUnknownAndMissingBillsAreRefused() throws Exception {
		MyBillDetailActivity detail = openPlacedBill("13900070702");
		startRating(detail);
		// Rating the same bill from another device first makes the server refuse the app's own
		// submission. The reply shows on the progress dialog, and the panel stays open.
		post("MBillEvaluate", "memberId=" + AppManager.user.getId() + "&mbillId=" + id(detail)
				+ "&evaluate=[{\"id\":1,\"answer\":5}]&content=");
		detail.findViewById(R.id.btn_evaluate).performClick();
		waitUntil(() -> "该订单已评价".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_evaluate).getVisibility());

		// 99999 is an id the server has no bill for.
		MyBillDetailActivity unknown = launch(MyBillDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MyBillDetailActivity.class).putExtra(MyBillDetailActivity.KEY_ID, 99999));
		waitUntil(() -> "订单不存在".equals(latestToast()));
		assertEquals("订单不存在", text(unknown, R.id.tv_first_load));

		launch(MyBillDetailActivity.class);
		// Without KEY_ID the toast is already shown when launch returns, so no wait is needed.
		assertEquals("获取订单详情失败，请稍后重试", latestToast());
	}

	/** Signs in, places a bill from another device, then home → my orders → its row → the bill's detail. */
	private static MyBillDetailActivity openPlacedBill(String phone) throws Exception {
		MainActivity main = login(phone);
		// Creates the bill on the server: two of dish 1301 and one of dish 1202 with a memo, for
		// two guests at table 101.
		post("CreateBill2", "memberId=" + AppManager.user.getId() + "&groupId=1&branchId=1&tableId=101&number=2"
				+ "&dishes=[{\"dishId\":1301,\"count\":2},{\"dishId\":1202,\"count\":1,\"memo\":\"少辣\"}]");
		main.findViewById(R.id.btn_menu).performClick();
		MyBillListActivity list = follow(main, MyBillListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.bill_list);
		waitUntil(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() == 2); // the bill and the footer
		lv.performItemClick(null, 0, 0);
		MyBillDetailActivity detail = follow(list, MyBillDetailActivity.class);
		waitUntil(() -> ((ListView) detail.findViewById(R.id.list_ordered)).getAdapter() != null);
		return detail;
	}

	/** Waits for the rating items, then btn_evaluate opens them. */
	private static ListView startRating(MyBillDetailActivity detail) throws Exception {
		// The rating items arrive with the detail request, so the private field is polled before
		// the button is clicked.
		waitUntil(() -> ReflectionHelpers.getField(detail, "mEvaluateList") != null);
		detail.findViewById(R.id.btn_evaluate).performClick();
		ListView items = (ListView) detail.findViewById(R.id.evaluate_list);
		assertEquals(4, items.getCount());
		return items;
	}

	private static int id(MyBillDetailActivity detail) {
		// The id comes from the intent the list used to open the detail; it is 0 if absent.
		return detail.getIntent().getIntExtra(MyBillDetailActivity.KEY_ID, 0);
	}

	private static JSONObject bill(MyBillDetailActivity detail) {
		try {
			// Checked exceptions are wrapped because this runs inside waitUntil conditions, which
			// are BooleanSupplier lambdas.
			return post("GetBillById", "memberId=" + AppManager.user.getId() + "&billId=" + id(detail));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
