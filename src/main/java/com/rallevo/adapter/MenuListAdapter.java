/*
 * Feeds a list view with dish rows taken from a list of dish categories. Rows are either every
 * dish in category order or only the dishes that match a search string. The constructor builds the
 * flat list through setCategoryMode, and setSearchMode swaps in a filtered copy. getView binds
 * each row's name, price, unit, ordered count and thumbnail, and sends taps on the row, its minus
 * button and its image to Bill.processAdd, Bill.processSub and the zoom screen.
 * getCategoryIndexForPosition and getPositionForSection walk the full category list, so their
 * numbers line up with rows only in category mode.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevo.config.Config;
import com.rallevo.entry.Bill;
import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.hnxc.ImageZoomDialog;
import com.rallevo.hnxc.R;
import com.rallevo.util.AsynImageLoad;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 餐单列表Adapter
 */
public class MenuListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, build the tag image spans and start the zoom activity.
	 */
	private Context context;
	
	/**
	 * 餐单分类列表
	 */
	private ArrayList<DishCategory> mDishCategoryList;
	/**
	 * 菜单列表
	 */
	private ArrayList<Dish> mDishList;
	
	/**
	 * Thumbnail size handed to the image loader for every row.
	 */
	private static final int IMG_WIDTH = 52;
	private static final int IMG_HEIGHT = 52;

	/**
	 * Placeholder set as the image background when no bitmap is available at bind time or the
	 * loader delivers null.
	 */
	private static final int pic = R.drawable.bg_default_pic_small;
	/**
	 * Obtained once in the constructor from the application context and shared by all rows.
	 */
	private AsynImageLoad asynImageLoad;

	private Bill.IOrderDish orderProcessCallBack;//订单页面回调
	
	/**
	 * dishCategories must be non-null, because setCategoryMode iterates it right away.
	 */
	public MenuListAdapter(Context context,
			ArrayList<DishCategory> dishCategories,Bill.IOrderDish orderProcess) {
		this.context = context;
		this.mDishCategoryList = dishCategories;
		this.orderProcessCallBack = orderProcess;
		asynImageLoad = AsynImageLoad.getInstance(context.getApplicationContext());

		// The list must exist before setCategoryMode, which clears it rather than creating it.
		mDishList = new ArrayList<Dish>();
		setCategoryMode();
	}

	/**
	 * 分类模式
	 */
	public void setCategoryMode() {
		// Rebuilt from scratch, so calling this after a search brings back every dish; categories
		// whose dish list is null add nothing.
		mDishList.clear();
		for (DishCategory dishCategory : mDishCategoryList) {
			if(dishCategory.getDishs()!=null){
				mDishList.addAll(dishCategory.getDishs());
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 搜索模式
	 */
	public void setSearchMode(CharSequence prefix){
		// Only the search text is lowercased. Name, pinyin and code are matched as stored with
		// contains, so a match may sit anywhere in the field, not just at its start.
		String prefixString = prefix.toString().toLowerCase();
		ArrayList<Dish> filterDishList = new ArrayList<Dish>();
		// A blank or whitespace-only string leaves mDishList as it was, whether that is the full
		// list or an earlier search result; setCategoryMode is what restores all dishes.
		if(!prefixString.trim().equals("")){//有筛选关键字
			for (DishCategory dishCategory : mDishCategoryList) {
				ArrayList<Dish> categoryDishes = dishCategory.getDishs();
				if(categoryDishes==null){//该分类没有菜品
					continue;
				}
				for (Dish dish : categoryDishes) {
					// Each continue moves on as soon as one field matches, so a dish is added at
					// most once even when its name, pinyin and code all match.
					if(dish.getName()!=null && dish.getName().contains(prefixString) ){
						filterDishList.add(dish);
						continue;
					}
					if(dish.getPinyin()!=null && dish.getPinyin().contains(prefixString) ){
						filterDishList.add(dish);
						continue;
					}
					
					if(dish.getCode()!=null && dish.getCode().contains(prefixString) ){
						filterDishList.add(dish);
						continue;
					}
				}
			}
			// The filtered list replaces the field's object rather than refilling it; a later
			// setCategoryMode clears and refills this filtered list.
			mDishList = filterDishList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDishList.size();
	}

	@Override
	public Dish getItem(int position) {
		Dish dish = null;
		// Negative or too-large positions, and every position when the list is empty, give null
		// instead of throwing.
		if(position<0 || position>=mDishList.size()){
			return dish;
		}else{
			dish = mDishList.get(position);
		}
		return dish;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, not any id of the dish.
		return position;
	}
	
	/**
	 * Linear scan by id that returns the first matching category, or null when the list is null or
	 * no id matches.
	 */
	private DishCategory getDishCategory(  int dishCategoryId ) {

		if (mDishCategoryList != null) {

			for (DishCategory dc:mDishCategoryList) {
				if (dc.getId() == dishCategoryId) {

					return dc;

				}
			}

		}
		return null;

	}
	
	/**
	 * 根据位置获取索引
	 */
	public int getCategoryIndexForPosition(int position) {
		// Adds up the sizes of the categories before each one until position falls in its range.
		// With sizes 3, null, 4, position 5 misses [0,3), skips the null list and hits [3,7),
		// giving 2. Positions past the end give -1.
		int catCount = 0;
		for (int i = 0; i < mDishCategoryList.size(); i++) {
			List<Dish> dishCateList = mDishCategoryList.get(i).getDishs();
			if (dishCateList != null) {
				if (position >= catCount
						&& position < dishCateList.size() + catCount) {
					return i;
				} else {
					catCount += dishCateList.size();
				}
			}
		}
		return -1;
	}

	/**
	 * 获取分类的头的位置
	 */
	public int getPositionForSection(int section) {
		// Sums the dish counts of the categories before section; null lists count as zero. With
		// sizes 3 and 4, section 2 gives 7 and section 0 gives 0.
		int catCount = 0;
		int position = 0;
		for (int i = 0; i < mDishCategoryList.size(); i++) {
			if (i >= section) {
				break;
			}
			List<Dish> dishCateList = mDishCategoryList.get(i).getDishs();
			if (dishCateList != null) {
				catCount += dishCateList.size();
				position = catCount;
			}
		}
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Dish dish = getItem(position);
		// The category is looked up by the dish's category id so the add and minus handlers can
		// pass it to Bill.
		final DishCategory dishCategory = getDishCategory(dish.getCategoryId());
		ViewHolder  holder  =  null;
		// A new row view gets its child views looked up once and stored as the tag; a recycled
		// view reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_food_name);
			holder.unit = (TextView) convertView.findViewById(R.id.txt_food_unit);
			holder.price = (TextView) convertView.findViewById(R.id.txt_food_price);
			holder.image = (ImageView) convertView.findViewById(R.id.image_food);
			holder.count = (TextView)convertView.findViewById(R.id.txt_ordered_count);
			holder.btnMinus = (ImageButton)convertView.findViewById(R.id.btn_minus);
			holder.layoutOpreate = (RelativeLayout)convertView.findViewById(R.id.layout_opreate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		SpannableString ss = getNameInfo(dish);
		holder.name.setText(ss);
		holder.price.setText("￥" + dish.getPrice());
		holder.unit.setText("/" + dish.getUnit());
		
		// The same count view and operate layout are later handed to processAdd and processSub, so
		// those calls update this row in place.
		Bill.setDisplay( holder.count, holder.layoutOpreate,dish);
		
		// 加载图片
		final ImageView imageView = holder.image;
		// Clearing the recycled image and tagging it with this row's position lets the callback
		// below tell whether the view has since been rebound to another row.
		imageView.setImageDrawable(null);
		imageView.setTag(position);
		Bitmap bitmap = null;
		final ViewHolder tempHolder = holder;
		String imgName = dish.getImage();
		// A bitmap returned at once is used right after this call; the callback covers a result
		// delivered later with the row position as imageviewTag.
		bitmap = asynImageLoad.loadDrawable(imgName, Config
				.getDishSmallImgUrl(imgName), IMG_WIDTH, IMG_HEIGHT, 1, new AsynImageLoad.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, int imageviewTag) {
				// The result is applied only if the view still carries this row's position; a view
				// recycled for another row is left alone.
				if ((Integer) imageView.getTag() == imageviewTag) {
						if(bitmap == null){
							tempHolder.image.setBackgroundResource(pic);
						}else{
							tempHolder.image.setImageBitmap(bitmap);
						}
				}
			}
		}, position);
		if (bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		} else {
			holder.image.setBackgroundResource(pic);
		}
		
		//增加菜品到购物车
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bill.processAdd(dish,dishCategory, context, tempHolder.count, tempHolder.layoutOpreate,orderProcessCallBack);
			}
		});
		
		//从购物车减少菜品
		holder.btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bill.processSub(dish,dishCategory, context, tempHolder.count, tempHolder.layoutOpreate,orderProcessCallBack);
			}
		});
		
		//点击后查看大图
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ImageZoomDialog.class);
				// Only the image name is passed; the zoom screen gets the image from this extra.
				intent.putExtra("imageName", dish.getImage());
				context.startActivity(intent);
			}
		});
		
		return convertView;

	}
	
	/**
	 * Builds the row title as placeholder text plus image spans. For a new, recommended dish named
	 * Tofu, the text is "[new] [recommend] Tofu": the new tag spans 0 to 5 and the recommend tag
	 * spans 6 to 17. A null name leaves only the tags.
	 */
	private SpannableString getNameInfo(Dish dish){
		StringBuilder sb = new StringBuilder();
		int newStart = -1,newEnd = -1,recStart = -1,recEnd = -1;
		if(dish.isNew()){
			newStart = sb.length();
			sb.append("[new]");
			newEnd = sb.length();
			sb.append(" ");
		}
		if(dish.isRecommended()){
			recStart = sb.length();
			sb.append("[recommend]");
			recEnd = sb.length();
			sb.append(" ");
		}
		if(dish.getName()!=null){
			sb.append(dish.getName());
		}
	
		// The ImageSpans draw the tag drawables in place of the placeholder characters, whose
		// offsets were recorded while the text was appended.
		SpannableString ss = new SpannableString(sb.toString());   
		if(dish.isNew()){
			ImageSpan newImageSpan = new ImageSpan(context, R.drawable.tag_new);   
			ss.setSpan(newImageSpan, newStart, newEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		}
		if(dish.isRecommended()){
			ImageSpan recImageSpan = new ImageSpan(context, R.drawable.tag_recommend);   
			ss.setSpan(recImageSpan, recStart , recEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		}
		return ss;
	}
	
	
	/**
	 * Caches a row's child views so rebinding a recycled view skips the findViewById lookups.
	 */
	static class  ViewHolder{
		TextView name;
		TextView unit;
		TextView price;
		ImageView image;
		TextView count;//数量
		ImageButton btnMinus;//减按钮
		RelativeLayout layoutOpreate;
	}
}
