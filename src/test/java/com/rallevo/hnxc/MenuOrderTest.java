/*
 * Covers the my-orders list with its paging, current and history sections and unsent local bill.
 * It also covers branch choice, the menu screen (categories, search, counts, picture zoom,
 * recommendations), scanned dish and package codes, and the Bill and PackageDish arithmetic for
 * packages. The UI tests reach the menu through myOrders and openMenu, and scan feeds a QR code
 * through CaptureActivity back to the menu. AppManager.bill holds the order in progress, shared by
 * the menu, recommendation and package screens. Server data and failures are changed through
 * reflection on server and through serverFails.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.BillListAdapter;
import com.rallevo.entry.Bill;
import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.entry.PackageDish;
import com.rallevo.manager.AppManager;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/** My orders and the menu. */
public class MenuOrderTest extends AppTestBase {

	@Test
	public void myOrdersPageCurrentAndHistoryAndKeepTheUnsentOrderFirst() throws Exception {
		MainActivity main = login("13900070001");
		// 21 bills make two pages: the first shows 20 rows plus the footer (21), and the second
		// adds the last bill (22).
		for (int i = 0; i < 21; i++) {
			post("CreateBill2", "memberId=" + AppManager.user.getId()
					+ "&groupId=1&branchId=1&tableId=101&number=2&dishes=[{\"dishId\":1301,\"count\":2}]");
		}
		// Reflection on the test server's bills list backdates this user's first bill by a day so
		// it falls into history. The break stops after that one bill.
		for (Object bill : (List<?>) ReflectionHelpers.getField(server, "bills")) { // my first bill: yesterday
			if ((int) ReflectionHelpers.getField(bill, "memberId") == AppManager.user.getId()) {
				ReflectionHelpers.setField(bill, "created", LocalDateTime.now().minusDays(1));
				break;
			}
		}
		main.findViewById(R.id.btn_menu).performClick();
		MyBillListActivity list = follow(main, MyBillListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.bill_list);
		waitUntil(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() == 21); // 20 and the footer
		// The next page fails once with a toast. The second pull-up asks for the same page again,
		// so the count reaches 22 with nothing skipped.
		serverFails("/API/GetMyBillList2", true);
		pullUp(lv);
		waitUntil(() -> list.getString(R.string.toast_get_bill_list_failed).equals(latestToast()));
		serverFails("/API/GetMyBillList2", false);
		pullUp(lv); // the failed page again
		waitUntil(() -> lv.getCount() == 22);
		// The wrapped adapter has no footer. Row 0 heads the current bills, and row 20, the
		// backdated bill, heads history.
		BillListAdapter adapter = (BillListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals(list.getString(R.string.cur_bill_type), text(adapter.getView(0, null, lv), R.id.tv_cate_type));
		assertEquals(list.getString(R.string.history_bill_type), text(adapter.getView(20, null, lv), R.id.tv_cate_type));

		// Ordering dish row 1 once leaves an unsent bill in AppManager.bill. After resuming, the
		// list shows it at row 0 with state 1000.
		MenuActivity menu = openMenu(list);
		((ListView) menu.findViewById(R.id.list_menu_food)).getAdapter().getView(1, null, null).performClick();
		resume(list);
		waitUntil(() -> lv.getCount() == 22 && adapter.getItem(0).getState() == 1000);
		// One portion at 58.0 gives this summary, and the add button switches to its new-bill
		// label.
		assertEquals("共 1 份  总额 58.0 元", text(adapter.getView(0, null, lv), R.id.tv_info));
		assertEquals(list.getString(R.string.btn_new_bill), text(list, R.id.btn_add));
		// Tapping the unsent bill reopens the menu with its 58.0 total.
		lv.performItemClick(null, 0, 0);
		MenuActivity again = follow(list, MenuActivity.class);
		assertEquals("58.0", text(again, R.id.txt_total_price));
		// Adding now asks for confirmation. With the branch request set to fail, confirming still
		// opens the branch list with type 3 and empties AppManager.bill.
		list.findViewById(R.id.btn_add).performClick();
		serverFails("/API/GetBranchListWithBillInfo", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		BranchInfoActivity branches = follow(list, BranchInfoActivity.class);
		assertEquals(3, branches.getIntent().getIntExtra("type", 0));
		assertEquals(0, AppManager.bill.getCount());
		waitUntil(() -> list.getString(R.string.toast_get_branches_failed).equals(latestToast()));
		serverFails("/API/GetBranchListWithBillInfo", false);
		ListView shops = (ListView) branches.findViewById(R.id.list_restaurant);
		// The failed first page is requested again, and all five rows appear.
		pullUp(shops); // the failed first page again
		waitUntil(() -> shops.getCount() == 5);

		// The earlier menu, resumed, shows 0 for dish row 1 because the bill it counted was
		// replaced.
		resume(again); // back on the menu, the new bill's menu has nothing ordered
		waitUntil(() -> again.findViewById(R.id.list_menu_item_category).getVisibility() == View.VISIBLE);
		ListView food = (ListView) again.findViewById(R.id.list_menu_food);
		assertEquals("0", text(food.getAdapter().getView(1, null, food), R.id.txt_ordered_count));
	}

	@Test
	public void menuFollowsCategoriesSearchesCountsAndOpensPictureAndRecommendations() throws Exception {
		MenuActivity menu = openMenu(myOrders("13900070002"));
		ListView dishes = (ListView) menu.findViewById(R.id.list_menu_food);
		ListView cats = (ListView) menu.findViewById(R.id.list_menu_item_category);
		assertEquals(4, cats.getCount());
		// Going to the next step with nothing ordered is refused with a toast.
		menu.findViewById(R.id.btn_next_step).performClick();
		assertEquals(menu.getString(R.string.toast_order_empty), latestToast());
		// Tapping category 1 scrolls the dish list to row 3, just after category 0's three dishes.
		// The title follows the top category in both directions.
		cats.performItemClick(null, 1, 0);
		idle();
		assertEquals(3, dishes.getFirstVisiblePosition());
		assertEquals("小炒", text(menu, R.id.txt_title));
		dishes.setSelection(0);
		idle();
		assertEquals("招牌菜", text(menu, R.id.txt_title));
		((EditText) menu.findViewById(R.id.et_search)).setText("肉");
		// Searching for 肉 leaves two dishes, and clearing the search restores all nine.
		assertEquals(2, dishes.getCount());
		menu.findViewById(R.id.btn_search_delete).performClick();
		assertEquals(9, dishes.getCount());

		View fish = dishes.getAdapter().getView(0, null, dishes);
		// Two taps add two portions and minus removes one: the count is 1, category 0's badge is 1
		// and the total is 88.0, so this dish costs 88.
		fish.performClick();
		fish.performClick();
		fish.findViewById(R.id.btn_minus).performClick();
		assertEquals("1", text(fish, R.id.txt_ordered_count));
		assertEquals("1", text(cats.getAdapter().getView(0, null, cats), R.id.tv_cate_order_num));
		assertEquals("88.0", text(menu, R.id.txt_total_price));

		// Tapping the picture opens ImageZoomDialog, and the test waits for its switcher to show
		// the second child.
		fish.findViewById(R.id.image_food).performClick();
		ViewSwitcher zoom = follow(menu, ImageZoomDialog.class).findViewById(R.id.imagezoomdialog_view_switcher);
		waitUntil(() -> zoom.getDisplayedChild() == 1);

		menu.findViewById(R.id.btn_op).performClick();
		DishRecommendActivity rec = follow(menu, DishRecommendActivity.class);
		ListView hot = (ListView) rec.findViewById(R.id.lv_dish);
		waitUntil(() -> hot.getAdapter() != null && hot.getCount() == 4); // 推荐
		// Adding row 2 at 38 raises the total from 88 to 126.0.
		hot.getAdapter().getView(2, null, hot).performClick(); // 辣椒炒肉 38
		assertEquals("126.0", text(rec, R.id.txt_total_price));
		((RadioGroup) rec.findViewById(R.id.rg_category)).getChildAt(1).performClick();
		assertEquals(3, hot.getCount()); // 新菜
		// Back on the menu, the recommended dish is the second portion and shows in category 1's
		// badge.
		resume(menu);
		assertEquals("2", text(menu, R.id.txt_total_count));
		assertEquals("1", text(cats.getAdapter().getView(1, null, cats), R.id.tv_cate_order_num));
	}

	@Test
	public void scannedDishCodesAndPackagesCountOnlyWhenFoundAndComplete() throws Exception {
		MenuActivity menu = openMenu(myOrders("13900070003"));
		// Scanning dish 1202 asks for confirmation with the dish's name, and confirming adds it at
		// 22.0.
		scan(menu, "1202");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("手撕包菜", text(ask.getWindow().getDecorView(), R.id.content));
		ask.findViewById(R.id.btn_confirm).performClick();
		assertEquals("22.0", text(menu, R.id.txt_total_price));
		scan(menu, "3101"); // 星沙店's
		assertEquals(menu.getString(R.string.toast_dish_not_found), latestToast());

		// Package 1401 opens PackageOrderActivity, and one custom item alone is not enough to
		// confirm.
		scan(menu, "1401");
		PackageOrderActivity pkg = follow(menu, PackageOrderActivity.class);
		ListView items = (ListView) pkg.findViewById(R.id.lv_package);
		View add = items.getAdapter().getView(1, null, items).findViewById(R.id.btn_add); // 辣椒炒肉 of 任选2件
		add.performClick();
		pkg.findViewById(R.id.btn_confirm).performClick();
		assertEquals(pkg.getString(R.string.toast_package_uncomplete), latestToast());
		// After three taps in all the count shows 2. Confirming then completes the package, and
		// the bill holds 2 entries at 22 + 128 = 150.0.
		add.performClick();
		add.performClick();
		assertEquals("2", text(items.getAdapter().getView(1, null, items), R.id.tv_count));
		pkg.findViewById(R.id.btn_confirm).performClick();
		assertTrue(pkg.isFinishing());
		assertEquals("2 150.0", AppManager.bill.getCount() + " " + AppManager.bill.getPrice());
	}

	@Test
	public void billCountsEachPackageAndTellsThemApartByTheirChoices() {
		Bill bill = new Bill();
		DishCategory sets = JSON.parseObject("{id:14}", DishCategory.class);
		// Package 1401 costs 128. Group 1 is fixed (dish 1102 once), and group 2 is custom,
		// needing 2 items among 1201 and 1202.
		Dish set = JSON.parseObject("{id:1401,price:128,isPackage:true,packageObj:[{id:1,maxNumber:1,isCustom:false,"
				+ "dishes:[{dishId:1102,amount:1}]},{id:2,maxNumber:2,isCustom:true,dishes:[{dishId:1201},{dishId:1202}]}]}", Dish.class);
		// a takes two of 1201, b takes one of each, and c copies a. One 1201 alone, as on the next
		// line, is incomplete.
		PackageDish a = choose(set, sets, 2, 0), b = choose(set, sets, 1, 1), c = PackageDish.getPackageDishByPackageDish(a);
		assertFalse(choose(set, sets, 1, 0).isPackageOrderComplete());
		assertTrue(a.isPackageOrderComplete());
		// Equal choices give equal signatures, so a and c match while b differs.
		assertTrue(a.getSignature().equals(c.getSignature()) && !a.getSignature().equals(b.getSignature()));
		for (PackageDish p : Arrays.asList(a, b, c)) {
			bill.processOrderPackageDish(p, 1);
		}
		// Three packages count 3 at 3 × 128 = 384. Because their choices differ, deleting one
		// needs a selection.
		assertEquals(Arrays.asList(3, 384f, true),
				Arrays.asList(set.getCount(), bill.getPrice(), PackageDish.isDelPkgNeedSel(bill.getPackageDishList(sets, set))));
		// Removing b leaves a and c with equal choices, so no selection is needed, and the bill
		// holds 2 at 2 × 128 = 256.
		bill.processOrderPackageDish(b, -1);
		ArrayList<PackageDish> left = bill.getPackageDishList(sets, set);
		assertEquals(Arrays.asList(a, c, false, 2, 256f),
				Arrays.asList(left.get(0), left.get(1), PackageDish.isDelPkgNeedSel(left), bill.getCount(), bill.getPrice()));
	}

	private static PackageDish choose(Dish set, DishCategory category, int first, int second) {
		// Sets the amounts of both dishes in content group 1, the custom group of 1401.
		PackageDish p = PackageDish.getPackageDishByDishInfo(set, category);
		p.getPackageContent().get(1).getDishes().get(0).setAmount(first);
		p.getPackageContent().get(1).getDishes().get(1).setAmount(second);
		return p;
	}

	private static MyBillListActivity myOrders(String phone) throws Exception {
		MainActivity main = login(phone);
		main.findViewById(R.id.btn_menu).performClick();
		return follow(main, MyBillListActivity.class);
	}

	/** My orders' add: branch 2 takes no orders, branch 1 opens its menu. */
	private static MenuActivity openMenu(MyBillListActivity list) throws Exception {
		list.findViewById(R.id.btn_add).performClick();
		BranchInfoActivity branches = follow(list, BranchInfoActivity.class);
		ListView lv = (ListView) branches.findViewById(R.id.list_restaurant);
		waitUntil(() -> lv.getCount() == 5);
		// Clearing earlier intents makes the assertNull check only the tap on branch 2, which must
		// start nothing.
		shadowOf(branches).clearNextStartedActivities();
		lv.performItemClick(null, 1, 0);
		assertNull(shadowOf(branches).getNextStartedActivity());
		lv.performItemClick(null, 0, 0);
		MenuActivity menu = follow(branches, MenuActivity.class);
		ListView dishes = (ListView) menu.findViewById(R.id.list_menu_food);
		// Branch 1's menu is ready once the adapter holds all nine dishes.
		waitUntil(() -> dishes.getAdapter() != null && dishes.getCount() == 9);
		return menu;
	}

	/** Scans a dish's QR code in the CaptureActivity the menu starts and hands the result back. */
	private static void scan(MenuActivity menu, String dishId) throws Exception {
		// The dish id is Base64-encoded into the id parameter of the URL shown to the camera.
		String text = "http://hnxc/dish?id=" + Base64.encodeToString(dishId.getBytes(), Base64.NO_WRAP);
		menu.findViewById(R.id.btn_order_by_dimCode).performClick();
		// The menu starts the capture for a result. That intent launches CaptureActivity and is
		// handed back with the capture's result code and data.
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		CaptureActivity capture = launch(CaptureActivity.class, intent);
		showQrCode(capture, text);
		shadowOf(menu).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	private static void idle() {
		// Runs pending main-looper tasks so scrolling and title changes land before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
