/*
 * Scans a QR code from the camera preview and returns its text to the caller as the RESULT extra
 * with RESULT_OK. The camera is opened in onResume and released in onPause. The preview starts
 * only once both the camera and the surface exist, and whichever of the two arrives second calls
 * startPreview. Frames are taken one at a time through a one-shot preview callback: a failed
 * decode re-arms it, and a successful one finishes the activity.
 */
package com.rallevo.hnxc;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描页面：type 1 扫描桌台二维码，2 扫描菜品二维码；
 * 扫描结果以 "RESULT" 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_2dim_code_scan);
		SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = previewView.getHolder();
		surfaceHolder.addCallback(this);
		TextView tvTips = (TextView) findViewById(R.id.tv_tips);
		// The type extra changes only the hint text, and a missing extra counts as 1.
		if (getIntent().getIntExtra("type", 1) == 2) {
			tvTips.setText(R.string.toast_2dimCode_scan_dish_tips);
		} else {
			tvTips.setText(R.string.toast_2dimCode_scan_tips);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Without a camera the screen closes with no result set, so the caller receives
		// RESULT_CANCELED.
		if (camera == null) {
			finish();
			return;
		}
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 解码一帧预览画面，成功则返回结果，失败则继续扫描下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// camera is null once onPause has released it, so a frame delivered after that is ignored.
		if (camera == null) {
			return;
		}
		String text = decode(data);
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra("RESULT", text);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Re-arming here asks for exactly one more frame, so decoding never overlaps itself.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 从NV21预览数据中识别二维码
	 * @param data
	 * @return 二维码内容，识别不到返回null
	 */
	private String decode(byte[] data) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The luminance source covers the whole preview frame from offset 0,0 without flipping.
		// ZXing reads the Y plane at the start of the NV21 buffer.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
