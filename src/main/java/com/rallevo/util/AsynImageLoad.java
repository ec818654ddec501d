/*
 * Loads images in three tiers: a soft-reference map in memory, then a file named by the cache key
 * under Config's cache folder, then a download through HttpConnect. loadDrawable returns a bitmap
 * at once only on a memory hit. Otherwise it queues a task on the shared AsyncExecuter pool that
 * reads or downloads the image, scales it and passes the result to postResult. postResult runs on
 * the main looper, where the map is filled and the callback invoked, so callbacks always arrive on
 * the UI thread. The single instance keeps the Context from the first getInstance call.
 */
package com.rallevo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.rallevo.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 异步加载图片：先取内存缓存，再取本地缓存文件（Config.sAppCachePath），
 * 都没有时从服务器下载；图片按指定宽高缩放后在主线程回调
 */
public class AsynImageLoad {
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile AsynImageLoad asynImageLoad = null;
	private static Object INSTANCE_LOCK = new Object();
	private Context context;
	// 内存缓存，只在主线程中读写
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private Handler mainHandler;

	/**
	 * 图片加载完成的回调，加载失败时bitmap为null
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, int position);
	}

	/**
	 * Later calls ignore their context argument.
	 */
	public static AsynImageLoad getInstance(Context context) {
		if (asynImageLoad == null) {
			synchronized (INSTANCE_LOCK) {
				if (asynImageLoad == null) {
					asynImageLoad = new AsynImageLoad(context);
				}
			}
		}
		return asynImageLoad;
	}

	private AsynImageLoad(Context context) {
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 加载图片：已缓存时直接返回，否则返回null并在后台加载，完成后回调callback
	 * 
	 * @param imgName 图片名
	 * @param imgUrl 图片地址
	 * @param width 缩放后的宽（px）
	 * @param height 缩放后的高（px）
	 * @param imgType 图片类别（1：菜品小图，2：广告图，3：菜品大图），不同类别的同名图片分开缓存
	 * @param callback
	 * @param position 回调时原样带回，用于确认列表项未被复用
	 * @return
	 */
	public Bitmap loadDrawable(String imgName, final String imgUrl,
			final int width, final int height, int imgType,
			final ImageCallback callback, final int position) {
		// Even an empty name gets an answer through the callback, a null bitmap, posted so it runs
		// after this method has returned null.
		if (imgName == null || imgName.length() == 0) {
			postResult(null, null, callback, position);
			return null;
		}
		// For imgType 2 and name "a.jpg" the key is "2_a.jpg"; loadBitmap uses the same key as the
		// cache file name, so types are kept apart on disk too.
		final String key = imgType + "_" + imgName;
		SoftReference<Bitmap> reference = imageCache.get(key);
		if (reference != null) {
			// A reference the garbage collector has cleared falls through to a reload, whose
			// result replaces the entry.
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		AsyncExecuter.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Width and height are not part of the key, so the map holds whatever size was
					// first loaded for a key, while the cache file keeps the unscaled bytes.
					bitmap = scaleBitmap(loadBitmap(key, imgUrl), width, height);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception above leaves bitmap null, so each task still calls back exactly
				// once.
				postResult(key, bitmap, callback, position);
			}
		});
		return null;
	}

	private void postResult(final String key, final Bitmap bitmap,
			final ImageCallback callback, final int position) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// Failed loads are not cached, so the next call tries again.
				if (bitmap != null) {
					imageCache.put(key, new SoftReference<Bitmap>(bitmap));
				}
				callback.imageLoaded(bitmap, position);
			}
		});
	}

	/**
	 * 读取图片：有本地缓存文件时读文件，否则下载并存入缓存文件
	 */
	private Bitmap loadBitmap(String key, String imgUrl) throws Exception {
		String cachePath = Config.getInstance().sAppCachePath;
		// With no cache path the file tier is skipped: every miss downloads and nothing is
		// written.
		File cacheFile = cachePath == null ? null : new File(cachePath, key);
		if (cacheFile != null && cacheFile.exists()) {
			return BitmapFactory.decodeFile(cacheFile.getPath());
		}
		HttpEntity entity = HttpConnect.getInstance(context).getFile(imgUrl);
		byte[] data = EntityUtils.toByteArray(entity);
		if (cacheFile != null) {
			// The bytes are saved before decoding, so they stay on disk even when they do not
			// decode.
			saveFile(cacheFile, data);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private void saveFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
		} catch (IOException e) {
			// 缓存写不进去时，本次照常显示
			e.printStackTrace();
			// loadBitmap takes any existing file as a cached image, so a partly written file is
			// removed.
			file.delete();
		}
	}

	/**
	 * 将图片缩放到width x height（宽高不大于0时不缩放）
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The image is stretched to exactly width x height without keeping its aspect ratio;
		// filter true smooths it.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
