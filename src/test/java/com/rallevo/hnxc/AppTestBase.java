package com.rallevo.hnxc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallevo.config.Config;
import com.rallevo.db.DBHelper;
import com.rallevo.db.DBManager;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.stub.CloudServer;
import com.rallevo.util.AsynImageLoad;
import com.rallevo.util.HttpConnect;
import com.rallevo.util.UpdateApkUtil;
import com.rallevo.view.MyToast;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app in Robolectric against the cloud API replacement in stubs/server, started once on
 * 127.0.0.1; every test starts from a fresh app state (no user, no cached data or singletons).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so one server serves every test in this JVM.
	 */
	protected static CloudServer server;
	private static final List<ActivityController<?>> launched = new ArrayList<>();
	private static final List<String> failing = new ArrayList<>();

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port. The app reads the address from the
			// "rallevo.server" property.
			server = CloudServer.start(0);
			System.setProperty("rallevo.server", server.getUrl());
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
		// Clears the static state of these classes so singletons, the signed-in user and caches
		// are rebuilt in each test.
		for (Class<?> c : new Class<?>[] { AppManager.class, HttpConnect.class, GetProcessor.class,
				PostProcessor.class, AsynImageLoad.class, UpdateApkUtil.class, DBManager.class,
				DBHelper.class, MyToast.class }) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Object-typed fields such as the instance locks are kept. A static non-boolean
				// primitive field here would make the set throw.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() != Object.class) {
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? false : null);
				}
			}
		}
	}

	/** Pauses and closes the screens a test left open, so their timers stop with it. */
	@After
	public void closeApp() {
		// Screens the app already destroyed throw here, and that is ignored.
		for (ActivityController<?> controller : launched) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the app
			}
		}
		launched.clear();
		// serverFails removes each path from failing, so this loop ends with every route restored
		// for the next test.
		while (!failing.isEmpty()) {
			serverFails(failing.get(0), false);
		}
	}

	/** Runs the main looper until the condition holds (background requests post back to it). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 s. Each round runs 50 ms of the main looper so posted results arrive,
		// then sleeps so background threads can progress.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		launched.add(controller);
		// setup takes the activity through create, start and resume, so it is visible when
		// returned.
		return controller.setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Pauses and resumes the activity, as coming back to it from another screen does. */
	protected static void resume(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
	}

	/** Waits for the activity to start another one, asserts which, and starts it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// A lambda cannot assign a local variable, so the intent is kept in a one-element array.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		org.junit.Assert.assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return launch(cls, next[0]);
	}

	/**
	 * From the home screen, signs in through LoginActivity with the SMS code the server made;
	 * returns the home screen it hands back to.
	 */
	protected static MainActivity login(String phone) throws InterruptedException {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.btn_personal_center).performClick();
		LoginActivity login = follow(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.btn_resend).performClick();
		// The code request is asynchronous, so this waits until the server has made a code.
		waitUntil(() -> server.lastCode(phone) != null);
		((EditText) login.findViewById(R.id.et_validation_code)).setText(server.lastCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(AppManager::isLogin);
		return follow(login, MainActivity.class);
	}

	/** Posts a form to the server as another device of the member would; returns its JSON answer. */
	protected static JSONObject post(String api, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "API/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Shows text as a real QR code to the scanning screen's camera, as one NV21 preview frame. */
	protected static void showQrCode(CaptureActivity capture, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 is a full-size Y plane followed by half as many VU bytes, e.g. 640 x 480 gives
		// 307200 + 153600 = 460800. Chroma 128 means no color.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int i = 0; i < size.width * size.height; i++) {
			// QR modules become black (0) luminance and the background white (255).
			nv21[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** While fails, the server answers this path (e.g. "/API/GetMyBillList2") with an error, as a failing server would. */
	protected static void serverFails(String path, boolean fails) {
		HttpServer http = ReflectionHelpers.getField(server, "server");
		// While failing, the path answers 500 with no body. Turning off a path that is not in the
		// list does nothing.
		if (fails && failing.add(path)) {
			http.createContext(path, ex -> {
				ex.sendResponseHeaders(500, -1);
				ex.close();
			});
		} else if (failing.remove(path)) {
			http.removeContext(path);
		}
	}

	/** Scrolls the list to its last row and lets it come to rest, as pulling it up for more does. */
	protected static void pullUp(AbsListView lv) throws Exception {
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// reportScrollStateChange is private, so it is called through reflection to give the
		// scroll listener a fling followed by rest.
		Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
		report.setAccessible(true);
		report.invoke(lv, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		report.invoke(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Sets the external storage state; Config takes its folders from it when next made. */
	protected static void storage(String state) {
		ShadowEnvironment.setExternalStorageState(state);
		// Clearing mConfig makes the next Config.getInstance read the new storage state.
		ReflectionHelpers.setStaticField(Config.class, "mConfig", null);
	}

	protected static String latestToast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		// Custom toasts carry no text of their own, so the text is read from R.id.toast_text in
		// their view.
		if (text == null && toast.getView() != null) {
			TextView tv = toast.getView().findViewById(R.id.toast_text);
			text = tv == null ? null : tv.getText().toString();
		}
		return text;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
