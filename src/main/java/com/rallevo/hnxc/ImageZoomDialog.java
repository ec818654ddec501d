/*
 * Full-screen view of one dish's large image, named by the imageName extra. A ViewSwitcher holds
 * the loading view and the ImageView, and showImage switches to the image once. A tap on either
 * view closes the activity.
 */
package com.rallevo.hnxc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.rallevo.config.Config;
import com.rallevo.util.AsynImageLoad;

/**
 * 菜品大图：加载时显示进度，加载完显示图片，点击关闭
 */
public class ImageZoomDialog extends Activity implements View.OnClickListener {

	private ViewSwitcher viewSwitcher;
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		viewSwitcher.setOnClickListener(this);
		imageView.setOnClickListener(this);
		loadImage(getIntent().getStringExtra("imageName"));
	}

	/**
	 * 加载菜品大图，缓存中有则直接显示
	 * @param imageName
	 */
	private void loadImage(String imageName) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap bitmap = AsynImageLoad.getInstance(getApplicationContext()).loadDrawable(
				imageName, Config.getDishBigImgUrl(imageName), dm.widthPixels,
				dm.heightPixels, 3, new AsynImageLoad.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, int position) {
						// Skips the update when the image arrives after the activity has started
						// finishing.
						if (!isFinishing()) {
							showImage(imageBitmap);
						}
					}
				}, 0);
		if (bitmap != null) {
			showImage(bitmap);
		}
	}

	private void showImage(Bitmap bitmap) {
		// A null bitmap falls back to the default picture, so the switcher still leaves the
		// loading state when no image comes back.
		if (bitmap == null) {
			imageView.setImageResource(R.drawable.bg_default_pic_small);
		} else {
			imageView.setImageBitmap(bitmap);
		}
		// Keeps showImage idempotent, so a second call does not switch back to the other child.
		if (viewSwitcher.getCurrentView() != imageView) {
			viewSwitcher.showNext();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
