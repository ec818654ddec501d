/*
 * Shows an ordering menu: a sliding category list and a paged dish list for the chosen category,
 * with plus and minus buttons that change the shared AppManager.bill and a bottom bar with its
 * total count and price. On each resume it either fetches the categories from the server (first
 * visit or a new bill) or reuses the cached AppManager.dishCategories. Choosing a category loads
 * its dishes 20 at a time as the user scrolls to the bottom, and keeps them inside that
 * DishCategory so going back to it reuses the loaded pages. Network callbacks reach the screen
 * only through mHandler, and the op field decides which message kinds are acted on.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallevo.adapter.MenuCategoryAdapter;
import com.rallevo.config.Config;
import com.rallevo.entry.Bill;
import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.entry.ResponseCategoryDishesJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.util.AsynImageLoad;
import com.rallevo.util.LogUtil;
import com.rallevo.view.MyToast;
import com.rallevo.view.SlidingMenuView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MenuActivity2 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "menuactivity2";
	/**
	 * Request kinds kept in op, so the handler knows whether a shared success or failure message
	 * belongs to a category fetch or a dish fetch.
	 */
	private static final int OP_GET_DISH_CATEGORY = 1;
	private static final int OP_GET_DISHES = 2;
	/**
	 * Used both as the page size sent to the server and to detect the last page: any page shorter
	 * than 20 items ends the category.
	 */
	private static final int PAGE_SIZE = 20;

	private TextView txtTotalCount;
	private TextView txtTotalPrice;
	private LinearLayout layoutBottom;
	private Button btnAllSort;
	private SlidingMenuView slidingMenuView;
	private ListView menuDishList;
	private ListView categoryList;
	private TextView tvDishCategory;
	private TextView tvDishCategoryCount;
	private TextView tvFirstLoad;
	private ProgressBar pbFirstLoad;
	private TextView footMsg;
	private ProgressBar footPB;
	private LinearLayout listFooter;

	private MenuCategoryAdapter mCategoryAdapter;
	private MenuListAdapter2 mMenuListAdapter;
	private ArrayList<DishCategory> mDishCategories;
	private DishCategory mCurDishCategory;

	/**
	 * Set by onScroll when the last row, footer included, is on screen; read and cleared when
	 * scrolling comes to rest.
	 */
	private boolean isLastRow = false;
	/**
	 * Becomes true once a short or empty page arrives, and stops further page requests for the
	 * current category until another category is chosen.
	 */
	private boolean isAllRead = false;
	/**
	 * One-based number of the page last requested for the current category; it is stepped back
	 * when a request cannot be sent or fails, so the next bottom scroll asks for the same page
	 * again.
	 */
	private int pageIndex;
	/**
	 * Holds the kind of the latest request started, compared against OP_GET_DISH_CATEGORY and
	 * OP_GET_DISHES in mHandler.
	 */
	private int op;

	/**
	 * Row views are looked up once per inflated row and kept in its tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
		TextView unit;
		TextView count;
		TextView categoryOrderedCount;
		Button btnPlus;
		Button btnMinus;
		Button btnOnlyPlus;
		LinearLayout layoutOpreate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menu2);

		findView();
		setupListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.i(TAG, "onstart");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onresume");

		// Runs on every resume rather than once in onCreate, so coming back from the ordered list
		// picks up a new bill or changed counts.
		initData();
		setBottomView();
	}

	protected void findView() {
		btnOp = (Button) findViewById(R.id.btn_op);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);

		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.menu_header_title));
		btnOp.setVisibility(View.VISIBLE);
		btnOp.setText(getResources().getString(R.string.btn_next_step));

		txtTotalCount = (TextView) findViewById(R.id.txt_total_count);
		txtTotalPrice = (TextView) findViewById(R.id.txt_total_price);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		btnAllSort = (Button) findViewById(R.id.btn_all_sort);
		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		categoryList = (ListView) findViewById(R.id.list_menu_item_category);
		menuDishList = (ListView) findViewById(R.id.list_menu_food);

		tvDishCategory = (TextView) findViewById(R.id.tv_dish_category);
		tvDishCategoryCount = (TextView) findViewById(R.id.tv_dish_category_count);

		listFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footMsg = (TextView) listFooter.findViewById(R.id.listview_foot_more);
		footPB = (ProgressBar) listFooter.findViewById(R.id.listview_foot_pb);
		// The footer is added here, before setMenuDishAdapter calls setAdapter, which older
		// Android versions require for footer views.
		menuDishList.addFooterView(listFooter);

		pbFirstLoad = (ProgressBar) findViewById(R.id.pb_first_load);
		tvFirstLoad = (TextView) findViewById(R.id.tv_first_load);
	}

	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		layoutBottom.setOnClickListener(this);
		btnAllSort.setOnClickListener(this);
		btnOp.setOnClickListener(this);

		// 设置分类列表的焦点
		categoryList.setFocusable(true);
		categoryList.setFocusableInTouchMode(true);
		categoryList.setItemChecked(0, true);

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				processSelDishCategory(position);
				// Calls scroll() on the sliding view, the same call the all-sort button makes.
				slidingMenuView.scroll();
			}
		});

		menuDishList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载当前分类的下一页菜品
				if (!isAllRead && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					pageIndex++;
					loadDishesByCategory(mCurDishCategory);
					isLastRow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so this holds when the footer row is
				// reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
	}

	protected void initData() {
		// A missing cache or a new-bill flag starts a fresh empty Bill and drops the category
		// adapter, so setDishCategoriesAdapter later builds a new one and selects a category.
		if (AppManager.dishCategories == null || AppManager.newBillFlag == true) {
			AppManager.newBillFlag = false;
			AppManager.bill = new Bill();
			mDishCategories = null;
			mCategoryAdapter = null;
			loadDishCategories();
		} else {
			setDishCategoriesAdapter();
		}
	}

	private void setBottomView() {
		// With nothing ordered the bottom bar is hidden, so it cannot be used to open the empty
		// ordered list.
		if (AppManager.bill.getCount() > 0) {
			txtTotalCount.setText(String.valueOf(AppManager.bill.getCount()));
			txtTotalPrice.setText(String.valueOf(AppManager.bill.getPrice()));	
			layoutBottom.setVisibility(View.VISIBLE);
		} else {
			layoutBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the chosen category as selected, then either fetches its first page or redraws the
	 * dishes it already holds; out-of-range positions are ignored.
	 */
	private void processSelDishCategory(int position) {
		int categorySize = mDishCategories.size();
		if (position < 0 || position >= categorySize)
			return;

		if (mCurDishCategory != null) {
			mCurDishCategory.setSel(false);
		}
		mCurDishCategory = mDishCategories.get(position);
		mCurDishCategory.setSel(true);

		tvDishCategory.setText(mCurDishCategory.getName());
		categoryList.setVisibility(View.GONE);
		mCategoryAdapter.notifyDataSetChanged();
		categoryList.setVisibility(View.VISIBLE);

		isAllRead = false;
		isLastRow = false;
		int dishCount = 0;
		// An empty dish list counts as not loaded, so a category that returned no dishes is
		// fetched again each time it is chosen.
		if (mCurDishCategory.getDishs() == null || mCurDishCategory.getDishs().size() == 0) {
			mCurDishCategory.setDishs(new ArrayList<Dish>());
			pageIndex = 1;
			menuDishList.setVisibility(View.INVISIBLE);
			loadDishesByCategory(mCurDishCategory);
		} else {
			dishCount = mCurDishCategory.getDishs().size();
			// Rebuilds the paging state from the cached count, e.g. 45 dishes gives (44 / 20) + 1
			// = 3 pages, and 45 % 20 = 5 marks the category complete; 40 dishes gives page 2 and
			// stays open, so the next bottom scroll asks for page 3.
			pageIndex = (dishCount - 1) / PAGE_SIZE + 1;
			if (dishCount % PAGE_SIZE != 0) {
				isAllRead = true;
				isLastRow = true;
			}
			loadDishesSuccess();
		}
	}

	/**
	 * Selects the first category already flagged isSel, or position 0 if none is, when the adapter
	 * is first built; an existing adapter is only refreshed so ordered counts redraw.
	 */
	private void setDishCategoriesAdapter() {
		mDishCategories = AppManager.dishCategories;

		int dishCategorySize = mDishCategories.size();
		int i = 0;
		for (i = 0; i < dishCategorySize; i++) {
			if (mDishCategories.get(i).isSel()) {
				break;
			}
		}
		if (i >= dishCategorySize) {
			i = 0;
		}
		if (mCategoryAdapter == null) {
			mCategoryAdapter = new MenuCategoryAdapter(this, mDishCategories);
			categoryList.setAdapter(mCategoryAdapter);
			processSelDishCategory(i);
		} else {
			mCategoryAdapter.notifyDataSetChanged();
			if(mMenuListAdapter != null) {
				mMenuListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called by the dish row buttons so per-category ordered counts in the side list redraw after
	 * each change.
	 */
	private void refreshDishCategories() {
		mCategoryAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void loadDishCategories() {
		op = OP_GET_DISH_CATEGORY;
		pbFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(getResources().getString(R.string.load_ing));

		// The query string is appended straight onto the configured base, so that base must
		// already end with a separator.
		StringBuilder strUrl = new StringBuilder(Config.URL_GET_DISH_CATEGORIES_BY_GROUP_BRANCH);
		strUrl.append("groupId=").append(AppManager.groupInfo.getId()).append("&branchId=")
				.append(AppManager.billBranch.getId());
		String url = strUrl.toString();
		GetProcessor.getInstance(getApplicationContext()).startGet(mHandler, url, new IResponseProcessor() {
			@Override
			public void processResponse(Handler handler, String jsonResult) {
				// A null parse result reports GET_DATA_FAILED; an empty array counts as success
				// and leads to the no-categories message.
				ArrayList<DishCategory> dishCategories = (ArrayList<DishCategory>) JSON.parseArray(jsonResult,
						DishCategory.class);
				if (dishCategories != null) {
					// Stored globally before the message is sent, because
					// loadDishCategoriesSuccess reads AppManager.dishCategories rather than a
					// parameter.
					AppManager.dishCategories = dishCategories;
					// 菜品分类加载成功
					mHandler.sendEmptyMessage(AppManager.LOAD_DISH_CATEGORIES_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
				}
			}
		});
	}

	private void loadDishCategoriesSuccess() {
		if (AppManager.dishCategories.isEmpty()) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_dish_category);
		}else {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.GONE);
		}
		setDishCategoriesAdapter();
	}

	private void loadDishCategoriesFailed(String info) {
		pbFirstLoad.setVisibility(View.GONE);
		tvFirstLoad.setVisibility(View.VISIBLE);
		tvFirstLoad.setText(info);
	}

	@SuppressWarnings("unchecked")
	private void loadDishesByCategory(final DishCategory dishCategory) {
		if (!AppManager.isNetworkConnected(getApplicationContext())) {
			MyToast.makeText(getApplicationContext(), R.string.toast_network_disconnect, Toast.LENGTH_SHORT).show();
			// Undoes the increment made by the scroll listener, so the same page is asked for once
			// the network is back.
			pageIndex--;
		} else {
			op = OP_GET_DISHES;
			// The first page uses the full-screen progress view; later pages show progress in the
			// list footer.
			if (1 == pageIndex) {
				pbFirstLoad.setVisibility(View.VISIBLE);
				tvFirstLoad.setVisibility(View.VISIBLE);
				tvFirstLoad.setText(getResources().getString(R.string.load_ing));
				footMsg.setVisibility(View.GONE);
				footPB.setVisibility(View.GONE);
			} else {
				footMsg.setText(R.string.load_ing);
				footMsg.setVisibility(View.VISIBLE);
				footPB.setVisibility(View.VISIBLE);
			}
			StringBuilder strUrl = new StringBuilder(Config.URL_GET_DISHES_BY_CATEGORY);
			strUrl.append("groupId=").append(AppManager.groupInfo.getId()).append("&branchId=")
					.append(AppManager.billBranch.getId()).append("&categoryId=").append(dishCategory.getId())
					.append("&page=").append(pageIndex).append("&size=").append(PAGE_SIZE);
			String url = strUrl.toString();
			GetProcessor.getInstance(getApplicationContext()).startGet(mHandler, url, new IResponseProcessor() {
				@Override
				public void processResponse(Handler handler, String jsonResult) {
					// A null or empty body adds nothing and leaves isAllRead as it was, but
					// GET_DATA_SUCCESS is still sent.
					if (jsonResult != null && jsonResult.length() != 0) {
						ResponseCategoryDishesJson response = JSON.parseObject(jsonResult,
								ResponseCategoryDishesJson.class);
	
						if (response != null && response.getData() != null && response.getData().size() > 0) {
							// Appends to the category captured when the request started, which may
							// no longer be mCurDishCategory if the user switched meanwhile; the
							// handler then renders mCurDishCategory.
							dishCategory.getDishs().addAll(response.getData());
	
							// For example a page of 7 items is shorter than 20, so no further page
							// is requested.
							if (response.getData().size() < PAGE_SIZE) {
								isAllRead = true;
							}
						} else {
							isAllRead = true;
						}
					}
					// 菜品加载完成
					mHandler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
				}
			});
		}
	}

	/**
	 * Shows the no-dishes message when the current category is empty, otherwise shows the footer
	 * with either the complete or the load-more text, then rebinds the adapter.
	 */
	private void loadDishesSuccess() {
		if (mCurDishCategory.getDishs().isEmpty()) {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(R.string.none_dish_in_category);
			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.GONE);
		} else {
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.GONE);
			if (isAllRead) {
				footMsg.setText(R.string.load_full);
			} else {
				footMsg.setText(R.string.load_more);
			}
			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.VISIBLE);
		}
		setMenuDishAdapter();
		menuDishList.setVisibility(View.VISIBLE);
	}

	/**
	 * On a first-page failure the list is hidden and the message shown full screen; on later pages
	 * the footer shows it and loaded dishes stay.
	 */
	private void loadDishesFailed(String info) {
		if (1 == pageIndex) {
			menuDishList.setVisibility(View.INVISIBLE);
			pbFirstLoad.setVisibility(View.GONE);
			tvFirstLoad.setVisibility(View.VISIBLE);
			tvFirstLoad.setText(info);
			footPB.setVisibility(View.GONE);
			footMsg.setVisibility(View.GONE);
		} else {
			footPB.setVisibility(View.GONE);
			footMsg.setText(info);
		}
		// Steps back the page that failed, so the next bottom scroll retries it.
		pageIndex--;
		setMenuDishAdapter();
	}

	/**
	 * A single adapter is reused for every category by swapping the DishCategory it reads.
	 */
	private void setMenuDishAdapter() {
		if (mMenuListAdapter == null) {
			mMenuListAdapter = new MenuListAdapter2(mCurDishCategory);
			menuDishList.setAdapter(mMenuListAdapter);
		} else {
			mMenuListAdapter.setData(mCurDishCategory);
			mMenuListAdapter.notifyDataSetChanged();
		}
	}

	// 进入已点列表页面
	private void jump2OrderedList() {
		// Opens the ordered list only when the bill holds at least one dish; otherwise it shows a
		// toast.
		if (AppManager.bill == null || AppManager.bill.getCount() <= 0) {
			MyToast.makeText(this, R.string.toast_order_empty, Toast.LENGTH_SHORT).show();
		} else {
			Intent orderedListIntent = new Intent(this, OrderedActivity.class);
			startActivity(orderedListIntent);
		}
	}

	private void processBack() {
		this.finish();
	}

	// 处理事件
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.LOAD_DISH_CATEGORIES_SUCCESS:// 获取菜品分类列表成功
				// Each message is acted on only when op matches; a category result arriving after
				// a dish request has started is dropped.
				if (op == OP_GET_DISH_CATEGORY) {
					loadDishCategoriesSuccess();
				}
				break;
			case AppManager.GET_DATA_SUCCESS:// 获取菜品列表成功
				if (op == OP_GET_DISHES) {
					loadDishesSuccess();
				}
				break;
			case AppManager.GET_DATA_FAILED:// 网络请求失败
				if (op == OP_GET_DISH_CATEGORY) {
					MyToast.makeText(MenuActivity2.this, R.string.toast_get_dish_categories_failed, Toast.LENGTH_SHORT)
							.show();
					loadDishCategoriesFailed(getResources().getString(R.string.load_error));
				} else if (op == OP_GET_DISHES) {
					MyToast.makeText(MenuActivity2.this, R.string.toast_get_dishes_failed, Toast.LENGTH_SHORT).show();
					loadDishesFailed(getResources().getString(R.string.load_error));
				}
				break;
			}
		}
	};

	/**
	 * 菜品列表适配器
	 */
	public class MenuListAdapter2 extends BaseAdapter {
		/**
		 * Target size passed to the image loader for row thumbnails.
		 */
		private static final int IMG_HEIGHT = 52;
		private static final int IMG_WIDTH = 52;
		private static final int pic = R.drawable.bg_default_pic_small;
		private AsynImageLoad asynImageLoad = AsynImageLoad.getInstance(getApplicationContext());
		private DishCategory mDishCategory;

		public MenuListAdapter2(DishCategory dishCategory) {
			mDishCategory = dishCategory;
		}

		/**
		 * Switches the category this adapter reads and redraws at once.
		 */
		public void setData(DishCategory dishCategory) {
			mDishCategory = dishCategory;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.mDishCategory.getDishs().size();
		}

		public Object getItem(int position) {
			return this.mDishCategory.getDishs().get(position);
		}

		public long getItemId(int position) {
			return this.mDishCategory.getDishs().get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final Dish dish = this.mDishCategory.getDishs().get(position);

			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MenuActivity2.this).inflate(R.layout.menu_list_item2, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.txt_food_name);
				viewHolder.unit = (TextView) convertView.findViewById(R.id.txt_food_unit);
				viewHolder.price = (TextView) convertView.findViewById(R.id.txt_food_price);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image_food);
				viewHolder.count = (TextView) convertView.findViewById(R.id.txt_ordered_count);
				viewHolder.btnPlus = (Button) convertView.findViewById(R.id.btn_plus);
				viewHolder.btnMinus = (Button) convertView.findViewById(R.id.btn_minus);
				viewHolder.btnOnlyPlus = (Button) convertView.findViewById(R.id.btn_only_plus);
				viewHolder.layoutOpreate = (LinearLayout) convertView.findViewById(R.id.layout_opreate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(dish.getName());
			viewHolder.price.setText(dish.getPrice() + "元");
			viewHolder.unit.setText("/" + dish.getUnit());
			// Whole counts are printed with String.valueOf, others with two decimals, e.g. a count
			// of 1.5 gives 150 % 100 = 50, so it shows as 1.50.
			if (dish.getCount() * 100 % 100 == 0) {
				viewHolder.count.setText(String.valueOf(dish.getCount()));
			} else {
				viewHolder.count.setText(new DecimalFormat("0.00").format(dish.getCount()));
			}

			// A dish with any count shows the plus and minus group; an unordered dish shows only
			// the single plus button.
			if (dish.getCount() > 0) {
				viewHolder.layoutOpreate.setVisibility(View.VISIBLE);
				viewHolder.btnOnlyPlus.setVisibility(View.GONE);
			} else {
				viewHolder.layoutOpreate.setVisibility(View.GONE);
				viewHolder.btnOnlyPlus.setVisibility(View.VISIBLE);
			}

			// 设置菜品图片
			final String imgName = dish.getImage();
			viewHolder.image.setImageDrawable(null);
			// Tags the recycled image view with this row's dish; the callback compares by identity
			// and ignores bitmaps that arrive after the row shows another dish.
			viewHolder.image.setTag(dish);
			// A non-null return is shown at once; otherwise the callback fills in the image when
			// loading finishes.
			Bitmap bitmap = asynImageLoad.loadDrawable(imgName, Config.getDishSmallImgUrl(imgName), IMG_WIDTH,IMG_HEIGHT,1,
					new AsynImageLoad.ImageCallback() {
				@Override
						public void imageLoaded(Bitmap imageBitmap, int imageTag) {
							if (viewHolder.image.getTag() != dish) {
								return;
							}
							if (imageBitmap == null) {
								// A failed load sets the placeholder as the background, not as the
								// image drawable.
								viewHolder.image.setBackgroundResource(pic);
					} else {
								viewHolder.image.setImageBitmap(imageBitmap);
					}
				}
			}, position);
			if (bitmap != null) {
				viewHolder.image.setImageBitmap(bitmap);
			}

			viewHolder.btnPlus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Adds one of this dish to the shared bill, then updates the bottom totals,
					// the dish rows and the category counts.
					AppManager.bill.processOrderDish(mDishCategory, dish, 1);

					viewHolder.layoutOpreate.setVisibility(View.VISIBLE);
					viewHolder.btnOnlyPlus.setVisibility(View.GONE);

					setBottomView();
					notifyDataSetChanged();
					refreshDishCategories();
				}
			});
			viewHolder.btnMinus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppManager.bill.processOrderDish(mDishCategory, dish, -1);
					// The buttons switch back only when the count reaches exactly zero after the
					// decrement.
					if (dish.getCount() == 0) {
						viewHolder.layoutOpreate.setVisibility(View.GONE);
						viewHolder.btnOnlyPlus.setVisibility(View.VISIBLE);
					}

					setBottomView();
					notifyDataSetChanged();
					refreshDishCategories();
				}
			});
			viewHolder.btnOnlyPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same as btnPlus; this button is the only one shown while the dish count is
					// zero.
					AppManager.bill.processOrderDish(mDishCategory, dish, 1);

					viewHolder.layoutOpreate.setVisibility(View.VISIBLE);
					viewHolder.btnOnlyPlus.setVisibility(View.GONE);

					setBottomView();
					notifyDataSetChanged();
					refreshDishCategories();
				}
			});

			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes only the image name to the zoom screen under the imageName extra.
					Intent intent = new Intent(MenuActivity2.this, ImageZoomDialog.class);
					intent.putExtra("imageName", dish.getImage());
					startActivity(intent);
				}
			});
			return convertView;
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_op:
			jump2OrderedList();
			break;
		case R.id.btn_back:
			processBack();
			break;
		case R.id.layout_bottom:
			jump2OrderedList();
			break;
		case R.id.btn_all_sort:
			slidingMenuView.scroll();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			processBack();
			// Back finishes the activity directly; returning false means the key is not reported
			// as handled.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
