/*
 * Shows the ordering menu: a category list beside a dish list, backed by the shared AppManager
 * state (dishCategories, bill, newBillFlag). On each resume it either reuses the cached categories
 * or, for a new bill, resets the bill and chains two GET requests, first the categories and then
 * all dishes. Their results come back through mHandler and are acted on only when op matches the
 * request in flight. Fetched dishes are attached to their categories in place before both adapters
 * are built. Scrolling the dish list moves the category highlight, and typing in the search box
 * puts the dish adapter in search mode until cleared. A scanned code yields a dish id that is
 * looked up across all categories and then either opens package ordering or asks for confirmation
 * before adding one unit to the bill.
 */
package com.rallevo.hnxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.MenuCategoryAdapter;
import com.rallevo.adapter.MenuListAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Bill;
import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.entry.ResponseCategoryDishesJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.Base64Decode;
import com.rallevo.util.LogUtil;
import com.rallevo.view.ConfirmDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * op records which request is in flight; the handler needs it because GET_DATA_FAILED is
	 * shared by both requests and selects a different toast per request.
	 */
	private final static int OP_GET_DISH_CATEGORY = 1;
	private final static int OP_GET_DISHES = 2;
	private int op;
	/**
	 * Only page 1 is ever requested, so this size bounds how many dishes a single load can return.
	 */
	private final static int PAGE_SIZE = 10000;
	private TextView txtTotalCount;
	private TextView txtTotalPrice;
	private Button btnNextStep;
	private Button btnOrderByDimCode;
	private ListView lvMenu;
	private ListView lvCategory;
	private LinearLayout llBottom;

	private ProgressBar pbFirstLoad;
	private TextView tvFirstLoad;
	private EditText etSearch;
	private RelativeLayout rlSearchArea;
	private ImageButton btnSearchDelete;

	private MenuListAdapter mMenuListAdapter;
	private MenuCategoryAdapter mCategoryAdapter;

	/**
	 * Index into mDishCategories of the highlighted category, or -1 when none; reset on every
	 * resume.
	 */
	private int mLastCategoryIndex;

	private ArrayList<DishCategory> mDishCategories;
	/**
	 * True while the dish list is grouped by category; false while search text is active, which
	 * stops scrolling from moving the category highlight.
	 */
	private boolean mCategoryModeFlag;
	/**
	 * Dish and category found by the last scan, kept between addDish and the confirm dialog
	 * callback; cleared at the start of each scan and on cancel.
	 */
	private DishCategory dishCatBy2Dim;
	private Dish dishBy2Dim;
	private ConfirmDialog confirmOrderDialog;

	/**
	 * Created during field initialisation with no explicit Looper, so it binds to the thread
	 * building the activity and UI updates from request callbacks run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.LOAD_DISH_CATEGORIES_SUCCESS: // categories loaded
				// The op check drops a categories result that arrives after the dishes request has
				// started.
				if (op == OP_GET_DISH_CATEGORY) {
					loadDishCategoriesSuccess();
				}
				break;
			case AppManager.GET_DATA_FAILED: // request failed
				if (op == OP_GET_DISH_CATEGORY) {
					MyToast.makeText(MenuActivity.this,
							R.string.toast_get_dish_categories_failed, Toast.LENGTH_SHORT)
							.show();
					loadDishCategoriesFailed(getResources().getString(
							R.string.load_error));
				} else if (op == OP_GET_DISHES) {
					MyToast.makeText(MenuActivity.this,
							R.string.toast_get_dishes_failed, Toast.LENGTH_SHORT)
							.show();
					loadDishesFailed(getResources().getString(
							R.string.load_error));
				}
				break;
			// The dishes request sends this even when its response was empty or unparsable, so
			// here it only means the request finished.
			case AppManager.GET_DATA_SUCCESS: // dishes loaded
				if (op == OP_GET_DISHES) {
					loadDishesSuccess();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		findView();
		setupListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.i("menu", "onstart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so a newBillFlag set while another screen
		// was in front resets the bill and reloads the menu here.
		initData();
		clearEditFocus();
		// Rereads the shared bill so totals reflect any change made while this activity was not in
		// front.
		setBottomView();

		LogUtil.i("menu", "onresume");
	}
	
	
	@Override
	protected void findView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnOp = (Button) findViewById(R.id.btn_op);

		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.menu_header_title);
		btnOp.setText(R.string.title_recommend_dish);
		btnOp.setBackgroundResource(R.drawable.selector_comment_btn);
		btnOp.setVisibility(View.VISIBLE);

		txtTotalCount = (TextView) findViewById(R.id.txt_total_count);
		txtTotalPrice = (TextView) findViewById(R.id.txt_total_price);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		btnOrderByDimCode = (Button) findViewById(R.id.btn_order_by_dimCode);
		llBottom = (LinearLayout) findViewById(R.id.layout_bottom);

		lvMenu = (ListView) findViewById(R.id.list_menu_food);
		lvCategory = (ListView) findViewById(R.id.list_menu_item_category);
		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);
		etSearch = (EditText) findViewById(R.id.et_search);
		rlSearchArea = (RelativeLayout) findViewById(R.id.rl_search_area);
		// Search area and clear button stay hidden until categories are shown, by initData's
		// cached branch or by loadDishesSuccess.
		rlSearchArea.setVisibility(View.INVISIBLE);
		btnSearchDelete = (ImageButton) findViewById(R.id.btn_search_delete);
		btnSearchDelete.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnOp.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		btnOrderByDimCode.setOnClickListener(this);

		lvCategory.setFocusable(true);
		lvCategory.setFocusableInTouchMode(true);
		lvCategory.setItemChecked(0, true);
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				moveToSelectCategory(position, true);
			}
		});

		lvMenu.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!mCategoryModeFlag || mMenuListAdapter == null)
					return;
				// Skips updates once the last item is visible, so scroll events at the very end of
				// the list leave the highlight unchanged.
				if (firstVisibleItem + visibleItemCount < totalItemCount) {
					int curCategoryIndex = mMenuListAdapter
							.getCategoryIndexForPosition(firstVisibleItem);

					// Passes false so a highlight driven by scrolling does not jump the list; the
					// range check rejects indexes the adapter returns outside the category list,
					// such as -1.
					if (mLastCategoryIndex != curCategoryIndex
							&& curCategoryIndex >= 0
							&& curCategoryIndex < mDishCategories.size()) {
						moveToSelectCategory(curCategoryIndex, false);
					}
				}
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text switches to search with the trimmed text. Erasing the text by
				// keyboard only hides the clear button; category mode returns only through
				// setCategoryMode.
				if (s != null && s.length() > 0) {
					mCategoryModeFlag = false;
					btnSearchDelete.setVisibility(View.VISIBLE);
					mMenuListAdapter.setSearchMode(s.toString().trim());
					txtTitle.setText("搜索中");
				} else {
					btnSearchDelete.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnSearchDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCategoryMode();
			}
		});
	}

	@Override
	protected void initData() {
		mLastCategoryIndex = -1;
		mCategoryModeFlag = true;

		// Reuse the cached categories unless a new bill is flagged; the other branch clears the
		// flag first and drops both adapters so new ones are built against the freshly loaded
		// list.
		if (AppManager.dishCategories != null && !AppManager.newBillFlag) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.GONE);

			rlSearchArea.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);

			setDishCategoriesAdapter();
		} else {
			// new order
			AppManager.newBillFlag = false;
			AppManager.bill = new Bill();

			mDishCategories = null;
			mCategoryAdapter = null;
			mMenuListAdapter = null;
			// Detaching the adapter keeps dishes of the previous load off screen while the new
			// request runs.
			lvMenu.setAdapter(null);

			lvCategory.setVisibility(View.INVISIBLE);
			llBottom.setVisibility(View.INVISIBLE);
			rlSearchArea.setVisibility(View.INVISIBLE);

			loadDishCategories();
		}
	}

	private void setBottomView() {
		int count = 0;
		float price = 0;
		// Both totals stay 0 for an empty bill; the price shows one decimal, so 12 becomes "12.0".
		if (AppManager.bill.getCount() > 0) {
			count = AppManager.bill.getCount();
			price = AppManager.bill.getPrice();
		}
		txtTotalCount.setText(count + "");
		txtTotalPrice.setText(String.format("%.1f", price));
	}

	/**
	 * Needs mDishCategories and both adapters set and a valid section. Moving from 2 to 5 clears
	 * category 2's sel flag, sets 5's, shows its name as title and, if scrollMenu, jumps the dish
	 * list to the first position the adapter gives for section 5.
	 */
	private void moveToSelectCategory(int section, boolean scrollMenu) {
		// Leaving search first makes the section positions valid for the dish list.
		setCategoryMode();

		if (mLastCategoryIndex >= 0
				&& mLastCategoryIndex < mDishCategories.size()
				&& section != mLastCategoryIndex) {
			mDishCategories.get(mLastCategoryIndex).setSel(false);
		}
		mLastCategoryIndex = section;
		mDishCategories.get(section).setSel(true);
		mCategoryAdapter.notifyDataSetChanged();

		txtTitle.setText(mDishCategories.get(section).getName());

		if (scrollMenu) {
			int position = mMenuListAdapter.getPositionForSection(section);
			lvMenu.setSelection(position);
		}
	}

	private void setCategoryMode() {
		mCategoryModeFlag = true;
		mMenuListAdapter.setCategoryMode();

		// Emptying the text fires the TextWatcher with empty input, which hides the clear button.
		etSearch.setText("");
		if (mLastCategoryIndex >= 0
				&& mLastCategoryIndex < mDishCategories.size()) {
			txtTitle.setText(mDishCategories.get(mLastCategoryIndex).getName());
		}

		clearEditFocus();
	}

	private void clearEditFocus() {
		// clear etSearch's focus
		lvCategory.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager
				.hideSoftInputFromWindow(etSearch.getWindowToken(),
						0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_by_dimCode:
			startScanTwoDimCode();
			break;
		case R.id.btn_next_step:
			jump2OrderedList();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_op:
			startActivity(new Intent(this, DishRecommendActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the first category whose sel flag is set, or 0 if none; with 4 categories all
	 * unselected the loop ends at 4 and index falls back to 0. The dish adapter is built first
	 * because moveToSelectCategory uses it. Only the first creation of the category adapter
	 * selects and scrolls; later calls just refresh it.
	 */
	private void setDishCategoriesAdapter() {
		mDishCategories = AppManager.dishCategories;
		int index = 0;
		for (index = 0; index < mDishCategories.size(); index++) {
			if (mDishCategories.get(index).isSel()) {
				break;
			}
		}
		if (index >= mDishCategories.size())
			index = 0;

		mLastCategoryIndex = index;

		setMenuDishAdapter();
		if (mCategoryAdapter == null) {
			mCategoryAdapter = new MenuCategoryAdapter(this, mDishCategories);
			lvCategory.setAdapter(mCategoryAdapter);

			moveToSelectCategory(index, true);
		} else {
			mCategoryAdapter.notifyDataSetChanged();
		}
	}

	/***
	 * 加载分类列表
	 */
	private void loadDishCategories() {
		// Set before the request so the handler routes the reply to the category handlers.
		op = OP_GET_DISH_CATEGORY;

		pbFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(getResources().getString(R.string.load_ing));

		StringBuilder sb = new StringBuilder();
		sb.append(Config.URL_GET_DISH_CATEGORIES_BY_GROUP_BRANCH);
		// Categories are requested for AppManager.branchInfo, while loadDishes uses
		// AppManager.billBranch.
		sb.append("groupId=").append(AppManager.groupInfo.getId());
		sb.append("&branchId=").append(AppManager.branchInfo.getId());

		String url = sb.toString();

		GetProcessor.getInstance(this.getApplicationContext()).startGet(
				mHandler, url, new IResponseProcessor() {

					@Override
					public void processResponse(Handler handler, String jsonResult) {
						// A null parse result counts as failure; on success the list goes into
						// AppManager.dishCategories, so later resumes reuse it without a request.
						ArrayList<DishCategory> dishCategories = (ArrayList<DishCategory>) JSON.parseArray(jsonResult, DishCategory.class);
						if (dishCategories != null) {
							AppManager.dishCategories = dishCategories;
							mDishCategories = dishCategories;
							mHandler.sendEmptyMessage(AppManager.LOAD_DISH_CATEGORIES_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
						}
					}

				});
	}

	/**
	 * 分类列表获取成功，获取菜品列表
	 */
	private void loadDishCategoriesSuccess() {
		// An empty category list ends loading with a message and no dishes request is made.
		if (AppManager.dishCategories.isEmpty()) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_dish_category);
		} else {
			loadDishes();
		}
	}

	private void loadDishCategoriesFailed(String info) {
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(info);
	}

	private void loadDishes() {
		// Connectivity is checked here before the dishes request, not before the categories
		// request.
		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(getApplicationContext(),
					R.string.toast_network_disconnect, Toast.LENGTH_SHORT).show();
			loadDishesFailed(getResources().getString(R.string.load_error));
		} else {
			op = OP_GET_DISHES;

			StringBuilder sb = new StringBuilder();
			sb.append(Config.URL_GET_ALL_DISHES);
			sb.append("groupId=").append(AppManager.groupInfo.getId());
			sb.append("&branchId=").append(AppManager.billBranch.getId());
			sb.append("&page=").append(1);
			sb.append("&size=").append(PAGE_SIZE);

			String url = sb.toString();

			GetProcessor.getInstance(this.getApplicationContext()).startGet(
					mHandler, url, new IResponseProcessor() {

						@Override
						public void processResponse(Handler handler, String jsonResult) {
							// Null, empty or dish-less replies leave the categories without dishes
							// but still report success below.
							if (jsonResult != null && jsonResult.length() != 0) {
								ResponseCategoryDishesJson response = JSON
										.parseObject(jsonResult, ResponseCategoryDishesJson.class);

								if (response != null
										&& response.getData() != null
										&& response.getData().size() > 0) {
									addDishes2Category(response.getData());
								}
							}

							mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
						}

					});
		}
	}

	private void loadDishesSuccess() {
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.GONE);
		lvCategory.setVisibility(View.VISIBLE);
		rlSearchArea.setVisibility(View.VISIBLE);
		llBottom.setVisibility(View.VISIBLE);

		// setDishCategoriesAdapter calls setMenuDishAdapter again, which then only refreshes the
		// adapter just created.
		setMenuDishAdapter();
		setDishCategoriesAdapter();
	}

	private void loadDishesFailed(String info) {
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(info);
	}

	private void setMenuDishAdapter() {
		if (mMenuListAdapter == null) {
			// The callback runs when a dish is ordered from the list, refreshing totals and the
			// category list from the bill.
			mMenuListAdapter = new MenuListAdapter(MenuActivity.this,
					mDishCategories, new Bill.IOrderDish() {

						@Override
						public void orderProcess() {
							setBottomView();

							mCategoryAdapter.notifyDataSetChanged();
						}
					});
			lvMenu.setAdapter(mMenuListAdapter);
		} else {
			mMenuListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends each dish to the first category whose id equals its categoryId; a dish with
	 * categoryId 7 and categories 3 and 7 lands in 7, and dishes matching no category are dropped.
	 * Missing dish lists are created on first use.
	 */
	private void addDishes2Category(ArrayList<Dish> dishList) {
		if (dishList != null) {
			for (Dish dish : dishList) {
				int categoryId = dish.getCategoryId();
				for (DishCategory category : mDishCategories) {
					if (category.getId() == categoryId) {
						if (category.getDishs() == null) {
							category.setDishs(new ArrayList<Dish>());
						}

						category.getDishs().add(dish);
						break;
					}
				}
			}
		}
	}

	private void jump2OrderedList() {
		// The ordered list opens only when the bill holds at least one item; otherwise a toast
		// says the order is empty.
		if (AppManager.bill.getCount() > 0) {
			Intent intent = new Intent(this, OrderedActivity.class);
			startActivity(intent);
		} else {
			MyToast.makeText(this, R.string.toast_order_empty,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开始扫描2维码
	 */
	private void startScanTwoDimCode () {
		Intent intent = new Intent(this, CaptureActivity.class);
	    // The extra "type" value 2 and request code 2 are matched in onActivityResult.
	    intent.putExtra("type", 2);
	    startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case 2:
            if (resultCode == RESULT_OK)
            {
                // The scanner returns its text under the "RESULT" key; a null value is reported by
                // addDish.
                String scanStr = data.getStringExtra("RESULT");
                addDish(scanStr);
            }
            else if (resultCode == RESULT_CANCELED)
            {
                Toast.makeText(this, "扫描取消", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, "扫描异常", Toast.LENGTH_SHORT).show();
            }
        default:
        	break;
	    }
	}
	
	
	/**
	 * 用菜品条码添加
	 * @param twoDimCodeInfo
	 */
	private void addDish (String twoDimCodeInfo) {
		// Clears the previous scan so a failed lookup leaves nothing for the dialog to order.
		dishCatBy2Dim = null;
		dishBy2Dim = null;
		
		if (twoDimCodeInfo == null) {
			MyToast.makeText(this, R.string.toast_2dimcode_scan_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// -1 means the code could not be turned into an id.
		int dishId = getDishIDFromTwoDimCode(twoDimCodeInfo);
		if (dishId != -1) {
			boolean findFlag = false;
			// Linear search over every category's dishes; the first match wins and ends both
			// loops.
			for (DishCategory c : mDishCategories) {
				final List<Dish> dishList = c.getDishs();
				if (dishList != null) {
					for (Dish d : dishList) {
						if (d != null && d.getId() == dishId) {
							dishCatBy2Dim = c;
							dishBy2Dim = d;
							findFlag = true;
							break;
						}
					}
					if (findFlag) {
						break;
					}
				}
			}
			
			if (findFlag) {
				// Package dishes hand dish and category to PackageOrderActivity through AppManager
				// fields; other dishes are confirmed by name in a dialog.
				if (dishBy2Dim.isPackage) {
					AppManager.curEditDish = dishBy2Dim;
					AppManager.curEditDishCategory = dishCatBy2Dim;
					Intent intent = new Intent(this, PackageOrderActivity.class);
					intent.putExtra(PackageOrderActivity.FIELD_TYPE, PackageOrderActivity.TYPE_CREATE);
					startActivity(intent);
				} else {
					showConfirmDialog(dishBy2Dim.getName());
				}
			} else {
				MyToast.makeText(this, R.string.toast_dish_not_found, Toast.LENGTH_SHORT).show();
			}
		} else {
			MyToast.makeText(this, R.string.toast_2dimcode_decode_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Takes the text after the first '=', Base64-decodes it and accepts only an all-digit result,
	 * so "=" followed by the Base64 form of "0042" yields 42. No '=', nothing after it, a decode
	 * exception, non-digits or a value too large for int all return -1.
	 */
	private int getDishIDFromTwoDimCode(String twoDimCodeInfo) {
		int id = -1;
		if (twoDimCodeInfo != null) {
			int index = twoDimCodeInfo.indexOf("=");
			if (index != -1 && index < twoDimCodeInfo.length() - 1) {
				String enCodeDishID = twoDimCodeInfo.substring(index + 1);
				byte[] arr = null;
				try {
					arr = Base64Decode.decode(enCodeDishID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (arr != null) {
					// Uses the platform default charset; non-digit characters in the result are
					// rejected by the check below.
					String strDishId = new String(arr);
					
					if (strDishId.matches("[0-9]+")) {
						try {
							id = Integer.parseInt(strDishId);
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
				}
			}
		}

		return id;
	}

	/**
	 * 添加菜品提示框
	 * @param confirmContent
	 */
    private void showConfirmDialog(String confirmContent) {
    	// Confirm adds one unit of the scanned dish to the bill, then refreshes whichever adapters
    	// exist and the totals; cancel only clears the held dish.
    	confirmOrderDialog = new ConfirmDialog(MenuActivity.this, confirmContent, new ConfirmDialog.ConfirmProcess() {

			@Override
			public void doConfirm() {
				AppManager.bill.processOrderDish(dishCatBy2Dim, dishBy2Dim, 1);
				if (mCategoryAdapter != null) {
					mCategoryAdapter.notifyDataSetChanged();
				}
				if (mMenuListAdapter != null) {
					mMenuListAdapter.notifyDataSetChanged();
				}
				setBottomView();
			}

			@Override
			public void doCancel() {
				dishBy2Dim = null;
				dishCatBy2Dim = null;
			}
    	});
    			confirmOrderDialog.show();
    }
}
