/*
 * Runs app start and login against the office service. The splash screen starts the login screen
 * after about 3 s, and it starts nothing while paused. With a remembered login, it asks the
 * service again and goes straight home. Logging in fills the Constant fields, and the saved
 * preferences keep the school code only when remember is on. Failures each end in a toast: a wrong
 * password, no network, an empty reply, no server and a reply that is not JSON.
 */
package garnerix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.Api.Web;
import garnerix.pro.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

	/**
	 * The app's default preferences, which login and start both read and write.
	 */
	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startOpensLoginScreenAfterThreeSeconds() {
		// await polls up to 1000 times with 10 ms sleeps, about 10 s, so the 3 s delay fits. The
		// 2900 ms bound leaves slack for clock rounding.
		long started = System.currentTimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(System.currentTimeMillis() - started >= 2900);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startLeftEarlyOpensNothingUntilItIsBack() throws InterruptedException {
		// The splash is paused and left 3.3 s, past its delay. Nothing may start until it resumes.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause();
		Thread.sleep(3300);
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		splash.resume();
		await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
	}

	@Test
	public void rememberedLoginStartsAtHomeWithItsSections() {
		// After a remembered login, the stored values are changed and the static ones cleared. The
		// splash must ask the service again and overwrite them.
		next(logIn("ELM300", "elm+2026", true), HomeActivity.class);
		preferences().edit().putString(Constant.sharedprefhasunif, "true")
				.putString(Constant.sharedprefschcode, "Old Name").commit();
		// The chained assignment blanks all three static fields, as a new process would.
		Constant.School = Constant.hasunifo = Constant.id = "";

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The start asks the service again and stores the session it gives.
		await(() -> "Elm Street Academy".equals(preferences().getString(Constant.sharedprefschcode, "")));
		HomeActivity home = next(splash, HomeActivity.class);
		assertEquals("Elm Street Academy", text(home, R.id.realSchoolName));
		assertEquals("false", preferences().getString(Constant.sharedprefhasunif, ""));
		assertEquals("false", Constant.hasunifo);
		assertEquals("ELM300", Constant.id);
		// The remembered password stays out of backups.
		assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void loginSetsTheAccountAndForgetsItWhenNotRemembered() {
		// With remember on, the school code is stored. A later login with it off overwrites the
		// code and the password with "-1".
		next(logIn(SCHOOL, PASSWORD, true), HomeActivity.class);
		assertEquals(SCHOOL, preferences().getString(Constant.sharedprefname, "-1"));

		MainActivity main = logIn(SCHOOL, PASSWORD, false);
		// The toast text is matched exactly, including its padding spaces.
		assertEquals("       Log in Successfull       ", ShadowToast.getTextOfLatestToast());
		assertEquals("Lincoln High School", Constant.School);
		assertEquals("Ms. Rivera", Constant.teacher);
		assertEquals("true", Constant.hasatt);
		assertEquals(PASSWORD, Constant.pass);
		assertEquals("-1", preferences().getString(Constant.sharedprefname, ""));
		assertEquals("-1", preferences().getString(Constant.sharedprefpassword, ""));
		next(main, HomeActivity.class);
		// No log line may contain the password text.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("band")));
	}

	@Test
	public void loginScreenOpenedWithoutExtraShowsTheLastSchoolCode() {
		// With no extra, the login screen fills the code field from Constant.id.
		Constant.id = SCHOOL;
		assertEquals(SCHOOL, text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.name));
	}

	@Test
	public void wrongPasswordClearsBothFields() {
		// A refused login clears both fields and starts no screen.
		MainActivity main = logIn(SCHOOL, "wrong", false);
		assertEquals("Either the school code or the password was incorrect. Please re-try",
				ShadowToast.getTextOfLatestToast());
		assertEquals("", text(main, R.id.name));
		assertEquals("", text(main, R.id.password));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineAndEmptyRepliesAreReported() throws Exception {
		// The network info is saved so it can be restored. Setting it to null makes the app see no
		// connection, and the login never leaves the screen.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(shadowOf(logIn(SCHOOL, PASSWORD, false)).getNextStartedActivity());
		assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// done is just true because logIn already waits for the toast. An empty body is reported
		// as a busy server.
		replying("", () -> logIn(SCHOOL, PASSWORD, false), () -> true);
		assertEquals("Server Busy. Please re-try", ShadowToast.getTextOfLatestToast());

		// Nothing listens there any more: a failed request is reported as a busy server.
		office.stop();
		// With the office stopped, postData itself returns Web.SERVER_BUSY.
		assertEquals(Web.SERVER_BUSY, new Web(RuntimeEnvironment.getApplication()).postData("Login", ""));

		// A reply that is not JSON gives the same busy toast as an empty one.
		replying(GARBLED, () -> logIn(SCHOOL, PASSWORD, false), () -> true);
		assertEquals("Server Busy. Please re-try", ShadowToast.getTextOfLatestToast());
	}

}
