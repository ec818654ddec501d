/*
 * Covers the ordered-list screen, where dishes and packages are edited, and placing an order by
 * scanning a table's QR code. It also covers the refusal of codes for another branch or of
 * malformed codes, and MenuActivity2 with per-category paging and recycled picture rows. Tests
 * reach a menu either through the UI (openMenu) or by setting AppManager's branch fields directly
 * (pickBranch1) and launching the screen. AppManager.bill carries the order across the menu,
 * package, edit and ordered screens. row builds list rows from adapters, and scan passes a
 * CaptureActivity result back to the screen that started it.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rallevo.entry.BranchInfo;
import com.rallevo.entry.PackageDish;
import com.rallevo.entry.ResponseMyBillListItemJson;
import com.rallevo.manager.AppManager;
import com.rallevo.util.AsynImageLoad;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The ordered list, placing the order by the table's QR code, the second menu screen. */
public class OrderedTest extends AppTestBase {

	/** Signs in, then home → my orders → add → branch 1 → the menu with its 9 dishes. */
	private static MenuActivity openMenu(String phone) throws Exception {
		MainActivity main = login(phone);
		main.findViewById(R.id.btn_menu).performClick();
		MyBillListActivity bills = follow(main, MyBillListActivity.class);
		bills.findViewById(R.id.btn_add).performClick();
		BranchInfoActivity branches = follow(bills, BranchInfoActivity.class);
		ListView lv = (ListView) branches.findViewById(R.id.list_restaurant);
		// Waits for more than one row, then picks branch 1 at row 0.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		lv.performItemClick(null, 0, 0);
		return menuLoaded(follow(branches, MenuActivity.class));
	}

	private static MenuActivity menuLoaded(MenuActivity menu) throws Exception {
		ListView dishes = (ListView) menu.findViewById(R.id.list_menu_food);
		waitUntil(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 9);
		return menu;
	}

	/** The app started, then what BranchInfoActivity (type 3) sets for branch 1. */
	private static void pickBranch1() {
		// MainActivity is launched first, then the branch fields are set by hand, with billBranch
		// sharing the object held in branchInfo.
		launch(MainActivity.class);
		AppManager.branchInfo = new BranchInfo(1, "五一广场店", "长沙市芙蓉区五一大道188号");
		AppManager.billBranch = AppManager.branchInfo;
		AppManager.newBillFlag = true;
	}

	private static View row(Activity a, int listId, int position) {
		// Builds a fresh row from the adapter rather than reading the one on screen, so the row
		// reflects the current adapter data.
		ListView lv = (ListView) a.findViewById(listId);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Plus on 双人套餐 (row 8), choosing the custom items at these rows. */
	private static void orderPackage(MenuActivity menu, int... rows) throws Exception {
		// Row 8 holds the package. Each listed row's add is tapped once: (1, 2) picks one item
		// each from rows 1 and 2.
		row(menu, R.id.list_menu_food, 8).performClick();
		PackageOrderActivity pkg = follow(menu, PackageOrderActivity.class);
		for (int r : rows) {
			row(pkg, R.id.lv_package, r).findViewById(R.id.btn_add).performClick();
		}
		pkg.findViewById(R.id.btn_confirm).performClick();
		assertTrue(pkg.isFinishing());
	}

	/** Shows text as a QR code to the started CaptureActivity's camera; hands its result back. */
	private static void scan(Activity from, String text) throws Exception {
		CaptureActivity capture = follow(from, CaptureActivity.class);
		showQrCode(capture, text);
		// The capture must finish with RESULT_OK. Its result is delivered to the screen that
		// started it, against the capture's own intent.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(from).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
	}

	private static String tableCode(int branchId, int tableId, String tableName) {
		// Joins five comma-separated fields and Base64-encodes the UTF-8 bytes: tableCode(1, 101,
		// "A01") encodes "pengpeng,1,1,101,A01".
		return Base64.getEncoder().encodeToString(("pengpeng,1," + branchId + "," + tableId + "," + tableName)
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void orderedListEditsDishAndPackageAfterRemovingOneOfTwoDifferingPackages() throws Exception {
		MenuActivity menu = openMenu("13900070301");
		// Orders two fish and two packages whose custom choices differ (rows 1 and 2 versus rows 1
		// and 3).
		row(menu, R.id.list_menu_food, 0).performClick();
		row(menu, R.id.list_menu_food, 0).performClick();
		orderPackage(menu, 1, 2);
		orderPackage(menu, 1, 3);
		// Minus on the package opens a popup listing both packages, since they differ. Deleting
		// the first closes the popup and leaves 2 fish + 1 package = 3.
		row(menu, R.id.list_menu_food, 8).findViewById(R.id.btn_minus).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView pkgs = (ListView) pop.getContentView().findViewById(R.id.order_list);
		assertEquals(2, pkgs.getAdapter().getCount());
		View first = pkgs.getAdapter().getView(0, null, pkgs);
		assertTrue(text(first, R.id.tv_package_content).endsWith("辣椒炒肉X1、手撕包菜X1"));
		first.findViewById(R.id.btn_delete).performClick();
		assertFalse(pop.isShowing());
		assertEquals("3", text(menu, R.id.txt_total_count));

		menu.findViewById(R.id.btn_next_step).performClick();
		OrderedActivity ordered = follow(menu, OrderedActivity.class);
		// 2 × 88 + 128 = 304.0. The fish is grouped under its category and the package under 套餐.
		assertEquals("304.0", text(ordered, R.id.txt_total_price));
		View fish = row(ordered, R.id.list_ordered, 0), pkg = row(ordered, R.id.list_ordered, 1);
		assertEquals("招牌菜", text(fish, R.id.tv_dish_category));
		assertEquals("X2", text(fish, R.id.tv_count));
		assertEquals("套餐", text(pkg, R.id.tv_dish_category));

		fish.findViewById(R.id.btn_edit).performClick();
		DishEditActivity edit = follow(ordered, DishEditActivity.class);
		// One fewer fish plus a remark gives a count of 2 and 88 + 128 = 216.0, with the remark
		// shown as the row's memo.
		edit.findViewById(R.id.btn_sub).performClick();
		((EditText) edit.findViewById(R.id.edit_remark)).setText("少放辣");
		edit.findViewById(R.id.btn_confrim_edit).performClick();
		resume(ordered);
		assertEquals("2", text(ordered, R.id.txt_total_count));
		assertEquals("216.0", text(ordered, R.id.txt_total_price));
		assertEquals("X1", text(row(ordered, R.id.list_ordered, 0), R.id.tv_count));
		assertEquals("少放辣", text(row(ordered, R.id.list_ordered, 0), R.id.tv_memo));

		row(ordered, R.id.list_ordered, 1).findViewById(R.id.btn_edit).performClick();
		PackageOrderActivity edited = follow(ordered, PackageOrderActivity.class);
		// Taking away item row 3 makes the package incomplete, so confirming is refused and the
		// bill keeps 2 entries. Adding row 2 completes it again.
		row(edited, R.id.lv_package, 3).findViewById(R.id.btn_sub).performClick();
		edited.findViewById(R.id.btn_confirm).performClick();
		assertEquals(edited.getString(R.string.toast_package_uncomplete), latestToast());
		assertEquals(2, AppManager.bill.getCount());
		row(edited, R.id.lv_package, 2).findViewById(R.id.btn_add).performClick();
		edited.findViewById(R.id.btn_confirm).performClick();
		((EditText) ordered.findViewById(R.id.et_bill_memo)).setText("靠窗的位置");
		resume(ordered);
		assertEquals("2", text(ordered, R.id.txt_total_count));
		assertEquals("216.0", text(ordered, R.id.txt_total_price));
		// Entry 1 of the ordered list is the package group. The edited package's signature must
		// equal this string exactly.
		PackageDish left = (PackageDish) AppManager.bill.getOrderedDishList().get(1).second.get(0);
		assertEquals("120111202112030", left.getSignature());
		// The bill memo typed before resuming is kept both on screen and in AppManager.bill.
		assertEquals("靠窗的位置", text(ordered, R.id.et_bill_memo));
		assertEquals("靠窗的位置", AppManager.bill.getMemo());
	}

	@Test
	public void placingTheOrderByTheTableCodeShowsItInMyOrders() throws Exception {
		MenuActivity menu = openMenu("13900070401");
		// One fish and one package make 88 + 128 = 216, placed at table A01 of branch 1.
		row(menu, R.id.list_menu_food, 0).performClick();
		orderPackage(menu, 1, 2);
		menu.findViewById(R.id.btn_next_step).performClick();
		OrderedActivity ordered = follow(menu, OrderedActivity.class);
		((EditText) ordered.findViewById(R.id.et_bill_memo)).setText("不要香菜");
		ordered.findViewById(R.id.btn_next_step).performClick();
		scan(ordered, tableCode(1, 101, "A01"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.tv_table_info)).getText().toString().endsWith("A01"));
		// The table dialog refuses to confirm until a customer count is entered.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals(ordered.getString(R.string.toast_order_input_customer_count), latestToast());
		((EditText) dialog.findViewById(R.id.et_customer_count)).setText("3");
		dialog.findViewById(R.id.btn_confirm).performClick();

		// Placing the order opens my orders, whose first bill matches this order, and
		// AppManager.bill is emptied.
		MyBillListActivity bills = follow(ordered, MyBillListActivity.class);
		ListView lv = (ListView) bills.findViewById(R.id.bill_list);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		ResponseMyBillListItemJson bill = (ResponseMyBillListItemJson) lv.getAdapter().getItem(0);
		assertEquals(2, bill.getTotal());
		assertEquals(216f, bill.getPrice(), 0.001);
		assertEquals("A01", bill.getTableName());
		assertTrue(text(row(bills, R.id.bill_list, 0), R.id.tv_info).startsWith("共 2 份  总额 216.0 元"));
		assertEquals(0, AppManager.bill.getCount());
	}

	@Test
	public void tableCodeOfAnotherBranchOrNotATableCodeIsRefused() throws Exception {
		pickBranch1();
		// Skips the branch list: the menu is launched directly on the hand-set branch 1.
		MenuActivity menu = menuLoaded(launch(MenuActivity.class));
		row(menu, R.id.list_menu_food, 0).performClick();
		menu.findViewById(R.id.btn_next_step).performClick();
		OrderedActivity ordered = follow(menu, OrderedActivity.class);

		ordered.findViewById(R.id.btn_next_step).performClick();
		// A code for branch 3 does not match branch 1, and a code with only four fields cannot be
		// decoded. Neither opens a table dialog.
		scan(ordered, tableCode(3, 301, "大厅1号"));
		assertEquals(ordered.getString(R.string.toast_2dimcode_info_not_match), latestToast());
		ordered.findViewById(R.id.btn_next_step).performClick();
		scan(ordered, Base64.getEncoder().encodeToString("pengpeng,1,1,101".getBytes(StandardCharsets.UTF_8)));
		assertEquals(ordered.getString(R.string.toast_2dimcode_decode_error), latestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void secondMenuLoadsEachCategoryAndCountsIntoTheOrderedList() throws Exception {
		pickBranch1();
		serverFails("/images/dish/1/m_d1102.png", true); // 毛氏红烧肉's picture fails to load
		MenuActivity2 menu = launch(MenuActivity2.class);
		ListView dishes = (ListView) menu.findViewById(R.id.list_menu_food);
		ListView categories = (ListView) menu.findViewById(R.id.list_menu_item_category);
		waitUntil(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 4);
		ListAdapter food = dishes.getAdapter();
		// Row 0's view gets the fish picture, then is reused for row 1, whose picture fails,
		// leaving no drawable and only a background.
		View reused = food.getView(0, null, dishes);
		ImageView image = (ImageView) reused.findViewById(R.id.image_food);
		waitUntil(() -> image.getDrawable() != null);
		Bitmap fish = ((BitmapDrawable) image.getDrawable()).getBitmap();
		food.getView(1, reused, dishes); // the row recycled for 毛氏红烧肉
		waitUntil(() -> image.getBackground() != null);
		assertNull(image.getDrawable());
		serverFails("/images/dish/1/m_d1102.png", false);
		// Row 1 and then row 0 are bound to the view before row 1's picture arrives. Once that
		// picture is cached, the view must still show the fish bitmap, so a late picture never
		// lands on a rebound row.
		food.getView(1, reused, dishes);
		food.getView(0, reused, dishes); // recycled back before that picture came
		Map<?, ?> cache = ReflectionHelpers.getField(AsynImageLoad.getInstance(menu), "imageCache");
		waitUntil(() -> cache.containsKey("1_d1102.png"));
		assertSame(fish, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals("招牌菜", text(menu, R.id.tv_dish_category));
		// The bottom bar stays hidden until something is ordered.
		assertEquals(View.GONE, menu.findViewById(R.id.layout_bottom).getVisibility());

		// Tapping only_plus and then plus orders two fish: 2 × 88 = 176.0.
		row(menu, R.id.list_menu_food, 0).findViewById(R.id.btn_only_plus).performClick();
		row(menu, R.id.list_menu_food, 0).findViewById(R.id.btn_plus).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_bottom).getVisibility());
		assertEquals("176.0", text(menu, R.id.txt_total_price));
		assertEquals("2", text(row(menu, R.id.list_menu_item_category, 0), R.id.tv_cate_order_num));

		// Category 1 loads in full, so its fourth row is the footer saying everything is loaded.
		menu.findViewById(R.id.btn_all_sort).performClick();
		categories.performItemClick(null, 1, 0);
		waitUntil(() -> "擂辣椒皮蛋".equals(text(row(menu, R.id.list_menu_food, 2), R.id.txt_food_name)));
		assertEquals(menu.getString(R.string.load_full), text(row(menu, R.id.list_menu_food, 3), R.id.listview_foot_more));
		// Adding 擂辣椒皮蛋 and removing one fish gives 2 portions at 176 − 88 + 26.5 = 114.5, so that
		// dish costs 26.5.
		row(menu, R.id.list_menu_food, 2).findViewById(R.id.btn_only_plus).performClick();
		categories.performItemClick(null, 0, 0);
		row(menu, R.id.list_menu_food, 0).findViewById(R.id.btn_minus).performClick();
		assertEquals("2", text(menu, R.id.txt_total_count));
		assertEquals("114.5", text(menu, R.id.txt_total_price));

		menu.findViewById(R.id.btn_op).performClick();
		OrderedActivity ordered = follow(menu, OrderedActivity.class);
		assertEquals("114.5", text(ordered, R.id.txt_total_price));
		assertEquals("擂辣椒皮蛋", text(row(ordered, R.id.list_ordered, 1), R.id.tv_dish_name));
	}

	@Test
	public void secondMenuAsksAgainForAPageThatFailedOrHadNoNetwork() throws Exception {
		// The extra dishes join category 13 of the server's first branch. seeded marks where the
		// additions start, so they can be removed afterwards.
		JSONArray all = ((JSONArray) ReflectionHelpers.getField(server, "branches")).getJSONObject(0).getJSONArray("dishes");
		int seeded = all.size();
		for (int i = 1; i <= 19; i++) { // 主食 of 21 dishes: a second page of one
			all.add(JSON.parseObject("{id:" + (1310 + i) + ",categoryId:13,name:'点心" + i + "',price:5,unit:'份'}"));
		}
		try {
			pickBranch1();
			MenuActivity2 menu = launch(MenuActivity2.class);
			ListView dishes = (ListView) menu.findViewById(R.id.list_menu_food);
			waitUntil(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 4);
			((ListView) menu.findViewById(R.id.list_menu_item_category)).performItemClick(null, 2, 0);
			waitUntil(() -> dishes.getCount() == 21); // 20 and the footer
			ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// With both network infos removed, a pull-up only shows the disconnect toast. The
			// saved infos are put back afterwards.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
			pullUp(dishes);
			assertEquals(menu.getString(R.string.toast_network_disconnect), latestToast());
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			// The page request then fails once. The next pull-up asks again and adds the last
			// dish, giving 22 rows.
			serverFails("/API/GetDishesByGroupIdAndBranchIdAndCategoryId", true);
			pullUp(dishes);
			waitUntil(() -> menu.getString(R.string.toast_get_dishes_failed).equals(latestToast()));
			serverFails("/API/GetDishesByGroupIdAndBranchIdAndCategoryId", false);
			pullUp(dishes);
			waitUntil(() -> dishes.getCount() == 22);
		} finally {
			// Removes the added dishes even when an assertion fails, so the server's list is back
			// at its seeded size.
			all.subList(seeded, all.size()).clear();
		}
	}
}
