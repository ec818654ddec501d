/*
 * Supplies the pages of an ad banner. When the poster list is non-empty there is one page per
 * poster, and the image comes from the AsynImageLoad singleton, either returned at once or
 * delivered later through a callback. When the list is null or empty, the pages show the bundled
 * default images instead. getItemPosition returns POSITION_NONE, so every page is rebuilt whenever
 * the data changes.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallevo.config.Config;
import com.rallevo.entry.PosterImg;
import com.rallevo.hnxc.R;
import com.rallevo.util.AsynImageLoad;

import java.util.ArrayList;

/**
 * 广告适配器
 */
public class MenuAdViewPagerAdapter extends PagerAdapter {


	private AsynImageLoad asynImageLoad;// 异步加载广告图片
	/**
	 * Shown as the background when the asynchronous load delivers no bitmap.
	 */
	private static final int pic = R.drawable.banner_1;
	// 广告的本地默认图片
	public static final int[] DefaultImgs = new int[] { R.drawable.banner_1,R.drawable.banner_2 };
	ArrayList<PosterImg> mPostList;
	private Context context;
	private int imgHeight;
	private int imgWidth;

	
	public MenuAdViewPagerAdapter(Context appContext, ArrayList<PosterImg> mPostList,int imgWidth,int imgHeight) {
		this.context = appContext;
		this.mPostList = mPostList;
		// The singleton is obtained with the application context, not the caller's context.
		asynImageLoad = AsynImageLoad.getInstance(context.getApplicationContext());
		
		this.imgHeight = imgHeight;
		this.imgWidth = imgWidth;
	}

	/**
	 * Returning POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged, so
	 * a newly arrived poster list replaces the default pages.
	 */
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// When the poster list is null or empty, the count falls back to the number of default
		// images, which is 2.
		int size = DefaultImgs.length;
		if (mPostList != null && !mPostList.isEmpty())
			size = mPostList.size();
		return size;

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		((ViewPager) container).removeView((View) obj);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.menu_ad_pager_item, null);
		final ImageView imageAd = (ImageView)view.findViewById(R.id.image_ad);
		if (mPostList != null && !mPostList.isEmpty() && position >= 0 && position < mPostList.size()) {
			PosterImg adImg = mPostList.get(position);

			String imgName = adImg.getImage();
			// The callback captures imageAd, so a bitmap that arrives later lands on this page's
			// ImageView.
			Bitmap bitmap = asynImageLoad.loadDrawable(imgName, Config.getAdImgUrl(imgName), imgWidth, imgHeight,
					2, new AsynImageLoad.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, int imgPosition) {
							if (bitmap == null) {
								imageAd.setBackgroundResource(pic);
							} else {
								imageAd.setImageBitmap(bitmap);
							}
						}
					}, position);

			// A bitmap returned directly is shown now; when the result is null, the page relies on
			// the callback.
			if (bitmap != null) {
				imageAd.setImageBitmap(bitmap);
			}
		} else {
			// Guards the index into DefaultImgs, so positions past its length are left without an
			// image.
			if(position >= 0 && position < DefaultImgs.length)
				imageAd.setBackgroundResource(DefaultImgs[position]);
		}
		((ViewPager) container).addView(view);
		
		return view;
	}
	
}
