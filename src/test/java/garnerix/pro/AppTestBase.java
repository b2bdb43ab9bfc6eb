package garnerix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrerio.charmsmobile.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpServer;

import garnerix.pro.Api.Web;
import garnerix.pro.constant.Constant;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import office.OfficeService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app in Robolectric against the office web service stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String SCHOOL = "LHS100", PASSWORD = "band&2026";

	/** A reply that is not JSON. */
	static final String GARBLED = "Service Unavailable";

	OfficeService office;

	@Before
	public void startOffice() throws IOException {
		office = OfficeService.start(0);
		Web.urlstring = office.url();
		// The host's part: a device would play the beep.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Static state starts anew with each process of the app.
		Constant.stateoftardy = 0;
	}

	@After
	public void stopOffice() {
		office.stop();
	}

	/** Logs in on the login screen, after the launcher has read the screen size. */
	static MainActivity logIn(String code, String password, boolean remember) {
		Robolectric.buildActivity(SplashActivity.class).create();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.name)).setText(code);
		((EditText) main.findViewById(R.id.password)).setText(password);
		((ToggleButton) main.findViewById(R.id.onoffbutton)).setChecked(remember);
		int toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.done).performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		return main;
	}

	static HomeActivity home(String code, String password) {
		return next(logIn(code, password, false), HomeActivity.class);
	}

	/** Logs in and opens the barcode menu from the home screen. */
	static CarmBarcodeActivity menu(String code, String password) {
		HomeActivity home = home(code, password);
		home.findViewById(R.id.barcode).performClick();
		return next(home, CarmBarcodeActivity.class);
	}

	/** Logs in to the full account and opens a screen from the barcode menu. */
	static <T extends Activity> T fromMenu(int button, Class<T> screen) {
		CarmBarcodeActivity menu = menu(SCHOOL, PASSWORD);
		menu.findViewById(button).performClick();
		return next(menu, screen);
	}

	/** Builds the activity that the given one started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no reply in time", done.getAsBoolean());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The scan screens' result line. */
	static String result(Activity screen) {
		TextView view = (TextView) screen.findViewById(R.id.textView2);
		return (view != null ? view : (TextView) screen.findViewById(R.id.resultmsz)).getText().toString();
	}

	/**
	 * Presses scan, lets the 2 s pass, hands the screen's camera a preview frame that shows the
	 * barcode held level across the portrait screen, and waits until the reply is handled.
	 */
	static void scan(Activity screen, String code) {
		show(screen, code);
		await(() -> !result(screen).isEmpty() || shadowOf(screen).peekNextStartedActivity() != null);
	}

	/** Scans while the service answers with the body, and waits for the toast that tells of it. */
	static void scanReplied(Activity screen, String code, String body) throws IOException {
		int toasts = ShadowToast.shownToastCount();
		replying(body, () -> show(screen, code), () -> ShadowToast.shownToastCount() > toasts);
	}

	/** Runs the step while the service answers every request with the body, until done holds. */
	static void replying(String body, Runnable step, BooleanSupplier done) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		String service = Web.urlstring;
		Web.urlstring = "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
		try {
			step.run();
			await(done);
		} finally {
			Web.urlstring = service;
			server.stop(0);
		}
	}

	/**
	 * Scans the code (when one is given), presses scan again and leaves the screen before the
	 * 2 s pass, then comes back to it.
	 */
	static <T extends Activity> T leaveWhileScanning(Class<T> screen, Intent intent, String code) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		if (code != null) {
			scan(controller.get(), code);
		}
		controller.get().findViewById(R.id.cameraclick).performClick();
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return controller.resume().get();
	}

	static void show(Activity screen, String code) {
		screen.findViewById(R.id.cameraclick).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Camera camera = ReflectionHelpers.getField(screen, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.height, 1);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// Landscape frame: the code's bars run along the frame's rows, its modules down its columns.
		for (int y = 0; y < size.height; y++) {
			Arrays.fill(nv21, y * size.width, (y + 1) * size.width, bars.get(y, 0) ? 0 : (byte) 255);
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

}
