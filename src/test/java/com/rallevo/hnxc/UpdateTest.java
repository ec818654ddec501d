/*
 * Tests UpdateApkUtil.checkAPKVersion against the test server's version answer, which publish
 * changes by writing into the server's version JSON object. The caller Handler records the what of
 * every message it gets in ends, so a test can count how many checks ended back at the caller and
 * with which step. After each test the served build is set back to 1.0 and storage to removed, so
 * the tests do not depend on their order.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.rallevo.config.Config;
import com.rallevo.manager.AppManager;
import com.rallevo.util.UpdateApkUtil;
import com.rallevo.view.ConfirmDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The app's self-update, UpdateApkUtil.checkAPKVersion, against GetAndroidVersion. */
public class UpdateTest extends AppTestBase {

	/**
	 * Filled on the main looper, in the order the messages arrive.
	 */
	private final List<Integer> ends = new ArrayList<>();
	private final Handler caller = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			ends.add(msg.what);
		}
	};

	@After
	public void restoreServedVersion() {
		publish("1.0", "rallevo-1.0.apk");
		storage(Environment.MEDIA_REMOVED);
	}

	@Test
	public void sameVersionNoFileOrDeclinedUpdateEndAtTheCallersHandler() throws Exception {
		// With the server at 1.0 the check ends at the caller. The check after it, at 1.1 with an
		// empty file name, ends there too and shows no dialog.
		MainActivity main = launch(MainActivity.class);
		UpdateApkUtil.getInstance().checkAPKVersion(main, caller);
		waitUntil(() -> ends.size() == 1);
		publish("1.1", "");
		UpdateApkUtil.getInstance().checkAPKVersion(main, caller);
		waitUntil(() -> ends.size() == 2);
		assertNull(ShadowDialog.getLatestDialog());

		publish("1.1", "rallevo-1.1.apk");
		UpdateApkUtil.getInstance().checkAPKVersion(main, caller);
		// While the offer is open, the caller gets nothing. Cancelling it sends
		// APK_UPDATE_STEP_END and starts no activity.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertEquals(2, ends.size());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		waitUntil(() -> ends.size() == 3);
		assertEquals(AppManager.APK_UPDATE_STEP_END, (int) ends.get(2));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void newerVersionDownloadsWithProgressRetriesAFailedDownloadAndInstalls() throws Exception {
		// Storage is mounted only for this test; the @After method removes it again.
		storage(Environment.MEDIA_MOUNTED);
		MainActivity main = launch(MainActivity.class);
		publish("1.1", "rallevo-1.1.apk");
		UpdateApkUtil.getInstance().checkAPKVersion(main, caller);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("检查到有新版本。现在更新？", text(offer.getWindow().getDecorView(), R.id.content));

		publish("1.1", "rallevo-1.1b.apk"); // the offered file is gone from the server
		offer.findViewById(R.id.btn_confirm).performClick();
		// The failed download brings up a second ConfirmDialog, distinct from offer. The file is
		// published back before that dialog is confirmed, so the retry can succeed.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != offer);
		publish("1.1", "rallevo-1.1.apk");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

		// A one-element array, so the lambda can hand back the intent it found.
		Intent[] install = new Intent[1];
		waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		File apk = new File(Config.getInstance().sApkFilePath);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		try (InputStream in = new URL(server.getUrl() + "download/rallevo-1.1.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// The progress dialog is UpdateApkUtil's private pd field. It must be closed at 100 once
		// the download is done.
		ProgressDialog progress = ReflectionHelpers.getField(UpdateApkUtil.getInstance(), "pd");
		waitUntil(() -> !progress.isShowing());
		assertEquals(100, progress.getProgress());
		// A finished install sends no APK_UPDATE_STEP_END to the caller.
		assertFalse(ends.contains(AppManager.APK_UPDATE_STEP_END));
	}

	/** Puts another build on the server, as the group's back office would. */
	private static void publish(String version, String file) {
		// Changes the server's JSON object in place, so every later version answer carries the new
		// values.
		JSONObject served = ReflectionHelpers.getField(server, "version");
		served.put("version", version);
		served.put("file", file);
	}
}
