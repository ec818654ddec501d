/*
 * Renders a list of dishes as rows with name, price, unit, a thumbnail, the ordered count and a
 * tag chosen by the list type. Tapping a row calls Bill.processAdd, and tapping the minus button
 * calls Bill.processSub. Both calls receive the dish, its category looked up from
 * AppManager.dishCategories, the row's count views and the callback given to the constructor.
 * Thumbnails come from the shared AsynImageLoad instance, and tapping the image opens
 * ImageZoomDialog with the dish's image name.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.rallevo.manager.AppManager;
import com.rallevo.util.AsynImageLoad;

import java.util.ArrayList;

public class RecommendDishAdapter extends BaseAdapter {
	/**
	 * Requested thumbnail width and height, handed to the image loader for every row.
	 */
	private static final int IMG_WIDTH = 52;
	private static final int IMG_HEIGHT = 52;
	private static final int pic = R.drawable.bg_default_pic_small;
	private Context context;
	private ArrayList<Dish> mDishList;
	/**
	 * Callback passed through to Bill on every add or subtract.
	 */
	private Bill.IOrderDish orderProcessCallBack;
	private AsynImageLoad asynImageLoad;
	private String mListType;
	

	public RecommendDishAdapter(Context context, ArrayList<Dish> dishList,
			String listType, Bill.IOrderDish orderProcess) {
		this.context = context;
		this.orderProcessCallBack = orderProcess;
		asynImageLoad = AsynImageLoad.getInstance(context.getApplicationContext());
		setData(dishList, listType);
	}

	/**
	 * Stores the caller's list reference without copying it. listType must be non-null because
	 * setTag calls equals on it.
	 */
	public void setData(ArrayList<Dish> dishList, String listType) {
		mDishList = dishList;
		mListType = listType;
	}

	@Override
	public int getCount() {
		return mDishList.size();
	}

	@Override
	public Dish getItem(int position) {
		Dish dish = null;
		// Out-of-range positions, including negative ones, return null instead of throwing.
		if (position>=0 && position<mDishList.size()) {
			dish = mDishList.get(position);
		}
		return dish;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据分类id获取菜品分类信息
	 */
	private DishCategory getDishCategory(int categoryId) {
		// Linear scan that returns the first category whose id matches. Returns null when the
		// shared list is null or has no match.
		DishCategory dishCategory = null;
		if (AppManager.dishCategories != null) {
			for (DishCategory category : AppManager.dishCategories) {
				if (category.getId() == categoryId) {
					dishCategory = category;
					break;
				}
			}
		}
		return dishCategory;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Dish dish = getItem(position);
		// Looked up on each call and captured, together with holder, by the click listeners below,
		// so those listeners act on this position's dish.
		final DishCategory dishCategory = getDishCategory(dish.getCategoryId());
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recommend_dish_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.txt_food_name);
			viewHolder.unit = (TextView) convertView
					.findViewById(R.id.txt_food_unit);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.txt_food_price);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image_food);
			viewHolder.count = (TextView)
					convertView.findViewById(R.id.txt_ordered_count);
			viewHolder.btnMinus = (ImageButton)
					convertView.findViewById(R.id.btn_minus);
			viewHolder.layoutOpreate = (RelativeLayout)
					convertView.findViewById(R.id.layout_opreate);
			viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
			viewHolder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			convertView.setTag(viewHolder);
			holder = viewHolder;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			holder = viewHolder;
		}
		// Tag views are set first and depend only on the list type and the position.
		setTag(viewHolder, position, dish);
		viewHolder.name.setText(dish.getName());
		viewHolder.price.setText("￥" + dish.getPrice());
		viewHolder.unit.setText("/" + dish.getUnit());

		Bill.setDisplay(viewHolder.count, viewHolder.layoutOpreate, dish);
		if (dish.getCount() > 0) {//如果该菜品点了一份以上，则"—"就显示出来
			viewHolder.layoutOpreate.setVisibility(View.VISIBLE);
		} else {
			viewHolder.layoutOpreate.setVisibility(View.GONE);
		}
		final ImageView imageView = viewHolder.image;
		// Clearing the drawable and tagging the view with its position keeps a recycled row from
		// showing the previous dish's thumbnail.
		imageView.setImageDrawable(null);
		imageView.setTag(position);
		String imgName = dish.getImage();
		// A bitmap that is ready is returned directly and shown below. Otherwise the result
		// arrives later through the callback, which receives the position as its tag.
		Bitmap bitmap = asynImageLoad.loadDrawable(imgName,
				Config.getDishSmallImgUrl(imgName), IMG_WIDTH, IMG_HEIGHT, 1,
				new AsynImageLoad.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, int imageviewTag) {
						// Late results are dropped unless the view still holds the requested
						// position. For example, a row reused from position 3 for position 12
						// ignores the callback for 3.
						if ((Integer) imageView.getTag() == imageviewTag) {
							if (bitmap == null) {
								holder.image
										.setBackgroundResource(R.drawable.bg_default_pic_small);
							} else {
								holder.image.setImageBitmap(bitmap);
							}
						}

					}
				}, position);
		// 如果没有保存在本地就有默认的图片显示
		if (bitmap != null) {
			viewHolder.image.setImageBitmap(bitmap);
		} else {
			viewHolder.image.setBackgroundResource(R.drawable.bg_default_pic_small);
		}
		// Listeners are reassigned on every call, so a recycled row acts on its current dish
		// rather than the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bill.processAdd(dish, dishCategory, context,
						holder.count, holder.layoutOpreate,
						orderProcessCallBack);
			}
		});
		viewHolder.btnMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bill.processSub(dish, dishCategory, context,
						holder.count, holder.layoutOpreate,
						orderProcessCallBack);
			}
		});
		viewHolder.image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageZoomDialog.class);
				intent.putExtra("imageName", dish.getImage());
				context.startActivity(intent);
			}
			
		});
		return convertView;
	}

	/**
	 * 设置标签，分为"推荐" “新菜”和排行
	 */
	private void setTag(ViewHolder viewHolder, int position, Dish dish) {
		// Only the three literal list types change the tag views. Any other value leaves them as
		// the recycled row had them.
		if (mListType.equals("推荐")) {
			viewHolder.ivTag.setVisibility(View.VISIBLE);
			viewHolder.tvTag.setVisibility(View.GONE);
			viewHolder.ivTag.setBackgroundResource(R.drawable.tag_recommend);
		} else if (mListType.equals("新菜")){
			viewHolder.ivTag.setVisibility(View.VISIBLE);
			viewHolder.tvTag.setVisibility(View.GONE);
			viewHolder.ivTag.setBackgroundResource(R.drawable.tag_new);
		}else if (mListType.equals("排行")){
			viewHolder.ivTag.setVisibility(View.GONE);
			viewHolder.tvTag.setVisibility(View.VISIBLE);
			String text = "";
			int bg = 0;
			// The first three ranks use dedicated backgrounds with no text. From the fourth
			// position on, the text is the 1-based rank, so position 4 shows 5.
			switch (position) {
			case 0:
				bg = R.drawable.rank_1;
				break;
			case 1:
				bg = R.drawable.rank_2;
				break;
			case 2:
				bg = R.drawable.rank_3;
				break;
			default:
				bg = R.drawable.rank_other;
				text = "" + (position + 1);
				break;
			}
			viewHolder.tvTag.setBackgroundResource(bg);
			viewHolder.tvTag.setText(text);
		}
	}

	/**
	 * Holds the row's child views so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView name;
		TextView unit;
		TextView price;
		ImageView image;

		TextView count;
		ImageButton btnMinus;
		RelativeLayout layoutOpreate;

        TextView tvTag;
		ImageView ivTag;
	};


}
