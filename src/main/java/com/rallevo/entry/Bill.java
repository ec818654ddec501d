/*
 * Tracks the order being built: ordered dishes grouped by category, plus a running total count and
 * amount. Plus and minus taps go through processAdd or processSub, which call processOrderDish or
 * processOrderPackageDish on the shared AppManager.bill. These first adjust counts through
 * setAmount and then add or drop list entries, so the entry logic sees the updated count.
 * getCreateBillValuePairs turns the order into form fields, with the dishes flattened into one
 * JSON array. resetOrderDish clears the counts on the menu objects and starts an empty list.
 */
package com.rallevo.entry;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallevo.hnxc.PackageOrderActivity;
import com.rallevo.manager.AppManager;
import com.rallevo.view.DeletePackageDishPop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Bill {

	private final static String KEY_BILL_MEMO = "memo";
	// 订单总价钱
	private float totalAmount;
	// 订单总数量
	private int totalCount;
	private String memo;
	private long timeStamp;
	private final static String KEY_GROUP_ID = "groupId";
	private final static String KEY_BRANCH_ID = "branchId";
	private final static String KEY_MEMBER_ID = "memberId";
	private final static String KEY_TABLE_ID = "tableId";
	private final static String KEY_DISHES = "dishes";
	private final static String KEY_CUSTOMER_NUMBER = "number";
	private final static String KEY_TIMESTAMP = "timestamp";

	/**
	 * Each pair holds a category and the dishes ordered from it; categories are matched by getId,
	 * and addDish only appends a pair when no existing category has the same id.
	 */
	private List<Pair<DishCategory, List<Dish>>> orderedDishList;

	public Bill() {
		super();
		this.totalCount = 0;
		this.totalAmount = 0f;
		orderedDishList = new ArrayList<Pair<DishCategory, List<Dish>>>();
	}

	public void setTimeStamp() {
		Date date = new Date();
		timeStamp = date.getTime();
	}

	public void processOrderDish(DishCategory dishCategory, Dish dish,
			int diffCount) {
		// Counts change before the list is touched, because subtractDish decides removal from the
		// dish's new count.
		setAmount(dishCategory, dish, diffCount);
		if (diffCount > 0) {
			addDish(dishCategory, dish);
		} else if (diffCount < 0) {
			subtractDish(dishCategory, dish);
		}
	}

	public void processOrderPackageDish(PackageDish pkgDish, int diffCount) {
		// The count change lands on the package's original menu dish and uses that dish's price,
		// while the list entry added or removed is the PackageDish itself.
		setAmount(pkgDish.getOriCategory(), pkgDish.getOriDish(), diffCount);
		if (diffCount > 0) {
			addDish(pkgDish.getOriCategory(), pkgDish);
		} else if (diffCount < 0) {
			subtractDish(pkgDish.getOriCategory(), pkgDish);
		}
	}

	private void setAmount(DishCategory dishCategory, Dish dish, int diffCount) {
		setTimeStamp();
		// Clamps the change so the count never drops below zero: with count 2 and diffCount -5,
		// diffCount becomes -2, so the dish and category counts fall by 2 and totalAmount by 2
		// times the price. Every call also refreshes timeStamp.
		int count = dish.getCount();
		if (count + diffCount < 0)
			diffCount = -count;
		dish.setCount(dish.getCount() + diffCount);
		dishCategory.setCount(dishCategory.getCount() + diffCount);
		totalCount += diffCount;
		totalAmount += (diffCount * dish.getPrice());
	}

	/**
	 * 当新订单菜品点击菜品加号时，判断是否已有同样菜品，无则添加，有则显示即可
	 * 
	 * @param dishCategory
	 * @param dish
	 */
	private void addDish(DishCategory dishCategory, Dish dish) {
		// A non-package dish already listed under its category is left as is, since its count
		// lives on the dish object; package dishes are always appended, so each ordered package is
		// its own entry.
		boolean categoryFindFlag = false, dishFindFlag = false;
		ArrayList<Dish> dishList;
		for (int i = 0; i < orderedDishList.size(); i++) {
			DishCategory orderedDishCategory = orderedDishList.get(i).first;
			if (dishCategory.getId() == orderedDishCategory.getId()) {
				List<Dish> curDishList = orderedDishList.get(i).second;
				if (!dish.isPackage()) {
					for (int j = 0; j < curDishList.size(); j++) {
						if (dish.getId() == curDishList.get(j)
								.getId()) {
							dishFindFlag = true;
							break;
						}
					}
				}
				if (!dishFindFlag) {
					curDishList.add(dish);
				}
				categoryFindFlag = true;
				break;
			}
		}
		if (!categoryFindFlag) {
			dishList = new ArrayList<Dish>();
			dishList.add(dish);
			orderedDishList.add(new Pair<DishCategory, List<Dish>>(
					dishCategory, dishList));
		}
	}

	/**
	 * 当新订单菜品点击菜品减号时，菜品数量减为零或为套餐时，从已点列表中移除
	 * 
	 * @param dishCategory
	 * @param dish
	 */
	private void subtractDish(DishCategory dishCategory, Dish dish) {
		// A non-package dish stays listed while its count is above zero.
		if (!dish.isPackage() && dish.getCount() > 0)
			return;
		for (int i = 0; i < orderedDishList.size(); i++) {
			DishCategory orderedDishCategory = orderedDishList.get(i).first;
			if (dishCategory.getId() == orderedDishCategory.getId()) {
				List<Dish> curDishList = orderedDishList.get(i).second;
				if (!dish.isPackage() && dish.getCount() <= 0) {
					curDishList.remove(dish);
				} else if (dish.isPackage()) {
					// Removes only the first entry with the same getPackageDishIdentify; the loop
					// breaks right after remove, so the for-each does not go on over the changed
					// list.
					PackageDish pd = (PackageDish) dish;
					for (Dish d : curDishList) {
						if (d.isPackage()) {
							if (((PackageDish) d).getPackageDishIdentify() == pd
									.getPackageDishIdentify()) {
								curDishList.remove(d);
								break;
							}
						}
					}
				}
				break;
			}
		}

	}

	/**
	 * 获取已点的套餐菜品
	 * 
	 * @return
	 */
	public ArrayList<PackageDish> getPackageDishList(
			DishCategory dishCategory, Dish dish) {

		// Returns null for a non-package dish; otherwise a list, possibly empty, of the ordered
		// package entries in the matching category whose original dish has the same id as dish.
		ArrayList<PackageDish> packageDishList = null;
		if (!dish.isPackage())
			return packageDishList;
		packageDishList = new ArrayList<PackageDish>();
		for (int i = 0; i < orderedDishList.size(); i++) {
			DishCategory orderedDishCategory = orderedDishList.get(i).first;
			if (dishCategory.getId() == orderedDishCategory.getId()) {
				List<Dish> curDishList = orderedDishList.get(i).second;
				for (Dish d : curDishList) {
					if (d.isPackage()) {
						PackageDish pd = (PackageDish) d;
						if (pd.getOriDish() != null) {
							if (pd.getOriDish().getId() == dish.getId())
								packageDishList.add(pd);
						}
					}
				}
			}
		}
		return packageDishList;
	}

	public void resetOrderDish() {

		// Category counts are reset on the AppManager.dishCategories entry with the same id, not
		// on the object stored in the pair.
		for (Pair<DishCategory, List<Dish>> pair : orderedDishList) {
			DishCategory billDishCategory = pair.first;
			for (DishCategory dishCategory : AppManager.dishCategories) {
				if (dishCategory.getId() == billDishCategory.getId()) {
					dishCategory.resetDishCategory();
					break;
				}
			}
			for (Dish dish : pair.second) {
				dish.resetDishOrder();
			}
		}
		totalCount = 0;
		totalAmount = 0f;
		memo = "";
		// A fresh list replaces the old one, so a list returned earlier by getOrderedDishList
		// keeps its contents; timeStamp is not cleared.
		orderedDishList = new ArrayList<Pair<DishCategory, List<Dish>>>();
	}

	public int getCount() {
		return totalCount;
	}

	public void setCount(int count) {
		this.totalCount = count;
	}

	public float getPrice() {
		return totalAmount;
	}

	public void setPrice(float amount) {
		this.totalAmount = amount;
	}

	public List<Pair<DishCategory, List<Dish>>> getOrderedDishList() {
		return orderedDishList;
	}

	public void setOrderedDishList(
			List<Pair<DishCategory, List<Dish>>> orderedDishList) {
		this.orderedDishList = orderedDishList;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public ArrayList<NameValuePair> getCreateBillValuePairs(int groupId,
			int branchId, int memberId, int tableId, int number) {
		// Numbers go out as decimal strings; timeStamp is the time of the last count change unless
		// set through setTimeStamp(long), and memo stays null until setMemo or resetOrderDish sets
		// it.
		String dishContent = getBillDishJsonString();
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(KEY_MEMBER_ID, memberId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_BRANCH_ID, branchId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_GROUP_ID, groupId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_TABLE_ID, tableId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_DISHES, dishContent));
		valuePairs
				.add(new BasicNameValuePair(KEY_CUSTOMER_NUMBER, number + ""));
		valuePairs.add(new BasicNameValuePair(KEY_TIMESTAMP, timeStamp + ""));
		valuePairs.add(new BasicNameValuePair(KEY_BILL_MEMO, memo));
		return valuePairs;
	}

	/**
	 * One JSON element per ordered entry; fastjson writes its public fields.
	 */
	class BillDish {
		public int dishId;
		public int count;
		public String memo;
		// package
		public boolean isPackage;
		public ArrayList<PackageDishCategory> packageObj;

		public void setBillDish(int dishId, int count, String memo) {
			this.dishId = dishId;
			this.count = count;
			if (memo == null)
				this.memo = "";
			else
				this.memo = memo;
			this.isPackage = false;
			this.packageObj = null;
		}

		public void setPackageBillDish(int dishId, int count, String memo,
				ArrayList<PackageDishCategory> packageObj) {
			// setBillDish clears isPackage and packageObj, so the package fields must be set after
			// it.
			setBillDish(dishId, count, memo);
			this.isPackage = true;
			this.packageObj = packageObj;
		}

	}

	private String getBillDishJsonString() {
		ArrayList<BillDish> billDishList = new ArrayList<BillDish>();
		// Category grouping is dropped: the entries of every category go into one flat list in
		// list order, and the true argument asks fastjson for pretty-printed output.
		for (int i = 0; i < orderedDishList.size(); i++) {
			List<Dish> cateDishList = orderedDishList.get(i).second;
			for (Dish dish : cateDishList) {
				BillDish billDish = new BillDish();
				if (dish.isPackage()) {
					billDish.setPackageBillDish(dish.getId(), dish.getCount(),
							dish.getMemo(), ((PackageDish) dish)
									.getPackageContent());
				} else {
					billDish.setBillDish(dish.getId(), dish.getCount(),
							dish.getMemo());
				}
				billDishList.add(billDish);

			}
		}
		return JSON.toJSONString(billDishList, true);
	}

	// 菜品点击加号处理
	public static void processAdd(Dish dish, DishCategory dishCategory,
			final Context context, final TextView tvCount,
			final RelativeLayout rlOp,
			final IOrderDish orderProcessCallBack) {
		// Package dishes are not counted here: the dish and category are put in AppManager for
		// PackageOrderActivity, opened in create mode, and the callback is not called. Other
		// dishes gain one, then the view and the caller are refreshed.
		if (dish.isPackage()) {
			AppManager.curEditDish = dish;
			AppManager.curEditDishCategory = dishCategory;
			Intent intent = new Intent(context, PackageOrderActivity.class);
			intent.putExtra(PackageOrderActivity.FIELD_TYPE, PackageOrderActivity.TYPE_CREATE);
			context.startActivity(intent);
		} else {
			AppManager.bill.processOrderDish(dishCategory, dish, 1);
			// 设置菜品数量和隐藏减件
			setDisplay(tvCount, rlOp, dish);

			// 更新外部数据
			orderProcessCallBack.orderProcess();
		}
	}

	public interface IOrderDish {
		public void orderProcess();
	}

	// 菜品点击减号处理
	public static void processSub(final Dish dish,
			final DishCategory dishCategory, final Context context,
			final TextView tvCount, final RelativeLayout rlOp,
			final IOrderDish orderProcessCallBack) {
		if (dish.isPackage()) {
			// Which package entry to remove depends on the ones ordered for this menu dish; when
			// PackageDish.isDelPkgNeedSel says a choice is needed, a DeletePackageDishPop takes
			// over and its own callback refreshes the view, so the method returns early. Otherwise
			// the first entry loses one.
			ArrayList<PackageDish> pdList = AppManager.bill
					.getPackageDishList(dishCategory, dish);
			if (PackageDish.isDelPkgNeedSel(pdList)) {
				DeletePackageDishPop pop = new DeletePackageDishPop(context,
						pdList, new DeletePackageDishPop.IOrderProcess() {
							@Override
							public void process() {
								setDisplay(tvCount, rlOp, dish);
								// 更新外部数据
								orderProcessCallBack.orderProcess();
							}
						});
				pop.show();
				return;
			} else {
				PackageDish pd = pdList.get(0);
				AppManager.bill.processOrderPackageDish(pd, -1);
			}
		} else {
			AppManager.bill.processOrderDish(dishCategory, dish, -1);
		}
		// 设置菜品数量和隐藏减件
		setDisplay(tvCount, rlOp, dish);
		// 更新外部数据
		orderProcessCallBack.orderProcess();
	}

	/**
	 * 设置菜品数量和隐藏减件
	 * 
	 * @param tvCount
	 * @param rlOp
	 * @param dish
	 */
	public static void setDisplay(TextView tvCount, RelativeLayout rlOp,
			Dish dish) {
		// 设置数量显示
		if (dish.getCount() * 100 % 100 == 0) {
			// The text shows the count as is when count times 100 is a multiple of 100, else with
			// two decimals; rlOp is hidden at zero, shown above zero and left unchanged for a
			// negative count.
			tvCount.setText(dish.getCount() + "");
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			tvCount.setText(df.format(dish.getCount()));
		}
		// 设置减件显示
		if (dish.getCount() == 0) {
			// 隐藏rlOp
			rlOp.setVisibility(View.GONE);
		} else if (dish.getCount() > 0) {
			// 显示rlOp
			rlOp.setVisibility(View.VISIBLE);
		}
	}
}
