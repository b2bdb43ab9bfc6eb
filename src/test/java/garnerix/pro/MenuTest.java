/*
 * Runs the home screen, the barcode menu, the portal and logout. The menu's three sections and its
 * no-sections text are shown or hidden per account, and visibility() reads all four in a fixed
 * order. Each button is checked by the screen it starts. getNextStartedActivity removes each
 * intent it returns, so later checks see only later starts. logOut() verifies that the remembered
 * password is replaced and that the login screen keeps the school code.
 */
package garnerix.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.constant.Constant;

import org.junit.Test;

public class MenuTest extends AppTestBase {

	/**
	 * Order: inventory, uniform, attendance, then the text shown when no section is available.
	 */
	static int[] visibility(Activity menu) {
		return new int[] { menu.findViewById(R.id.inventorylayout).getVisibility(),
				menu.findViewById(R.id.uniformlayout).getVisibility(),
				menu.findViewById(R.id.attendancelayout).getVisibility(),
				menu.findViewById(R.id.Tesxtforfalse).getVisibility() };
	}

	@Test
	public void homeShowsTheSchoolAndOpensMenuAndPortal() {
		HomeActivity home = home(SCHOOL, PASSWORD);
		assertEquals("Lincoln High School", text(home, R.id.realSchoolName));
		home.findViewById(R.id.barcode).performClick();
		next(home, CarmBarcodeActivity.class);
		home.findViewById(R.id.everythingelse).performClick();
		next(home, EverythingelseAxtivity.class);
	}

	@Test
	public void menuOpensEachSectionAndGoesHome() {
		CarmBarcodeActivity menu = menu(SCHOOL, PASSWORD);
		// The full account shows all three sections and hides the no-sections text.
		assertArrayEquals(new int[] { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE },
				visibility(menu));
		int[] buttons = { R.id.inventoryCheckin, R.id.inventoryCheckout, R.id.uniformCheckin,
				R.id.uniformCheckout, R.id.Attedancehomebutton };
		Class<?>[] screens = { InventoryCheckinActivity.class, InventotyCheckoutActivity.class,
				UniformCheckinActivity.class, UniformcheckoutActivity.class, Attedance.class };
		// Each click's intent is taken off the queue as it is checked, so the next button is
		// matched against its own start.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// Both the account button and the back key go to the home screen.
		menu.findViewById(R.id.accountbutton).performClick();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.onBackPressed();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuShowsOnlyTheAccountsSections() {
		// One account lacks uniforms. The other has no sections at all, so only the explanatory
		// text shows.
		assertArrayEquals(new int[] { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE },
				visibility(menu("ELM300", "elm+2026")));
		assertArrayEquals(new int[] { View.GONE, View.GONE, View.GONE, View.VISIBLE },
				visibility(menu("OAK200", "oak2026")));
	}

	@Test
	public void portalOpensTheAccountInTheBrowser() {
		HomeActivity home = home(SCHOOL, PASSWORD);
		home.findViewById(R.id.everythingelse).performClick();
		// The portal screen starts the browser with ACTION_VIEW and a login URL that carries the
		// account. The password's ampersand is encoded as %26.
		Intent browser = shadowOf(next(home, EverythingelseAxtivity.class)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.portal.example/app/mobile/login.asp?username=LHS100&passwd=band%262026",
				browser.getDataString());
	}

	@Test
	public void logoutForgetsThePasswordAndKeepsTheSchoolCode() {
		// Logging in with remember on stores the password, so logOut can see it replaced. Logout
		// is tried from the menu and from the portal.
		HomeActivity home = next(logIn(SCHOOL, PASSWORD, true), HomeActivity.class);
		home.findViewById(R.id.barcode).performClick();
		logOut(next(home, CarmBarcodeActivity.class));

		home = next(logIn(SCHOOL, PASSWORD, true), HomeActivity.class);
		home.findViewById(R.id.everythingelse).performClick();
		EverythingelseAxtivity portal = next(home, EverythingelseAxtivity.class);
		// Taking the browser intent off the queue lets logOut's next() find the login screen.
		shadowOf(portal).getNextStartedActivity(); // the browser
		logOut(portal);
	}

	/**
	 * Checks the remembered password, presses logout, then checks that the password is overwritten
	 * and that the login screen it starts shows the school code.
	 */
	static void logOut(Activity screen) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
		assertEquals(PASSWORD, preferences.getString(Constant.sharedprefpassword, ""));
		screen.findViewById(R.id.logoutbutton).performClick();
		// The default here is "", so reading "-1" shows the key was overwritten, not removed.
		assertEquals("-1", preferences.getString(Constant.sharedprefpassword, ""));
		assertEquals(SCHOOL, text(next(screen, MainActivity.class), R.id.name));
	}

}
