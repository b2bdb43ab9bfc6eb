/*
 * Runs the equipment screens against the office service: returns, single-screen checkout and
 * two-screen checkout. In two-screen checkout, InventotyCheckoutActivity2 takes the student and
 * InventotyCheckoutActivity1 takes the item, and each screen starts the next one with the reply.
 * Several tests check that a reply that is not JSON leaves the step unchanged, so the next scan is
 * taken as the same kind of code. The last test pauses and resumes each screen during the 2 s scan
 * delay.
 */
package garnerix.pro;

import static org.junit.Assert.assertEquals;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.constant.Constant;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EquipmentTest extends AppTestBase {

	/**
	 * Expected result for returning E2002: a header, the student it came from, then details on
	 * their own lines, each indented by two spaces.
	 */
	static final String CLARINET_RETURNED = "Item Returned\nFrom Ben Ortiz\n  Category = Woodwind\n"
			+ "  Description = Clarinet\n  Item number = C-204\n  Brand = Buffet";

	@Test
	public void returnTellsFromWhomAndWhyNot() {
		InventoryCheckinActivity screen = fromMenu(R.id.inventoryCheckin, InventoryCheckinActivity.class);
		scan(screen, "E2002");
		assertEquals(CLARINET_RETURNED, result(screen));
		// The same item cannot be returned twice, because after the first return it is no longer
		// checked out.
		scan(screen, "E2002");
		assertEquals("Equipment Not Checked Out", result(screen));
	}

	@Test
	public void restartingReturnScreenShowsTheReply() {
		// Logging in sets the account, and the restarting return screen is then built directly
		// with no intent.
		home(SCHOOL, PASSWORD);
		InventoryCheckinActivity1 screen = Robolectric.buildActivity(InventoryCheckinActivity1.class).setup().get();
		scan(screen, "E2002");
		assertEquals(CLARINET_RETURNED, result(next(screen, InventoryCheckinActivity1.class)));
	}

	@Test
	public void checkoutLendsToEachStudentInTurn() {
		// Checkout alternates between two steps. A student scan shows the name and asks for
		// equipment. An item scan lends it and resets the prompt to "Scan Next Student".
		InventotyCheckoutActivity screen = fromMenu(R.id.inventoryCheckout, InventotyCheckoutActivity.class);
		scan(screen, "S1001");
		assertEquals("Student Name: Ann Lee  (S1001)", result(screen));
		scan(screen, "E2001");
		assertEquals("Trumpet Checked Out To Ann Lee", result(screen));
		assertEquals("Scan Next Student", text(screen, R.id.inventoryname));
		scan(screen, "S1002");
		assertEquals("Student Name: Ben Ortiz  (S1002)", result(screen));
		assertEquals("Scan Equipment Barcode", text(screen, R.id.inventoryname));
	}

	@Test
	public void checkoutRetriesAfterUnknownStudentOrItem() {
		InventotyCheckoutActivity screen = fromMenu(R.id.inventoryCheckout, InventotyCheckoutActivity.class);
		// An unknown student keeps the screen on the student step. After a valid student, E2002 is
		// refused, and the screen stays on the item step, so E2001 is then lent.
		scan(screen, "S9999");
		assertEquals("Student Not Found", result(screen));
		scan(screen, "S1001");
		scan(screen, "E2002");
		assertEquals("Inventory Not Found", result(screen));
		scan(screen, "E2001");
		assertEquals("Trumpet Checked Out To Ann Lee", result(screen));
	}

	@Test
	public void twoScreenCheckoutPassesTheStudentOn() {
		home(SCHOOL, PASSWORD);
		// The student screen starts the item screen with the student's reply. A refused item
		// restarts the item screen, and a lent item starts the student screen again.
		InventotyCheckoutActivity2 student = Robolectric.buildActivity(InventotyCheckoutActivity2.class).setup().get();
		scan(student, "S1001");
		InventotyCheckoutActivity1 item = next(student, InventotyCheckoutActivity1.class);
		assertEquals("Student Name: Ann Lee  (S1001)", result(item));
		scan(item, "E2002");
		item = next(item, InventotyCheckoutActivity1.class);
		assertEquals("Inventory Not Found", result(item));
		scan(item, "E2001");
		assertEquals("Trumpet Checked Out To Ann Lee", result(next(item, InventotyCheckoutActivity2.class)));
	}

	@Test
	public void checkoutAfterAMalformedReplyTakesTheSameStepAgain() throws IOException {
		InventotyCheckoutActivity screen = fromMenu(R.id.inventoryCheckout, InventotyCheckoutActivity.class);
		// Each reply that is not JSON leaves the screen on its current step: first the student
		// step, then the item step.
		scanReplied(screen, "S1002", GARBLED);
		scan(screen, "S1001");
		assertEquals("Student Name: Ann Lee  (S1001)", result(screen));
		scanReplied(screen, "E2002", GARBLED);
		scan(screen, "E2001");
		assertEquals("Trumpet Checked Out To Ann Lee", result(screen));
	}

	@Test
	public void twoScreenCheckoutAfterMalformedRepliesSendsOnlyTheNewCode() throws IOException {
		// On the two-screen flow, a reply that is not JSON keeps each screen in place, and the
		// next scan sends only the new code.
		home(SCHOOL, PASSWORD);
		InventotyCheckoutActivity2 student = Robolectric.buildActivity(InventotyCheckoutActivity2.class).setup().get();
		scanReplied(student, "S1002", GARBLED);
		scan(student, "S1001");
		InventotyCheckoutActivity1 item = next(student, InventotyCheckoutActivity1.class);
		scanReplied(item, "E2002", GARBLED);
		scan(item, "E2001");
		assertEquals("Trumpet Checked Out To Ann Lee", result(next(item, InventotyCheckoutActivity2.class)));
	}

	@Test
	public void returnAfterAMalformedReplySendsOnlyTheNewCode() throws IOException {
		// Both return screens get a reply that is not JSON before the valid return. The final
		// result shows only E2002's details.
		InventoryCheckinActivity screen = fromMenu(R.id.inventoryCheckin, InventoryCheckinActivity.class);
		scanReplied(screen, "E2001", GARBLED);
		InventoryCheckinActivity1 again = Robolectric.buildActivity(InventoryCheckinActivity1.class).setup().get();
		scanReplied(again, "E2001", GARBLED);
		scan(again, "E2002");
		assertEquals(CLARINET_RETURNED, result(next(again, InventoryCheckinActivity1.class)));
	}

	@Test
	public void leavingWhileAScanStartsKeepsEachScreenWhole() {
		home(SCHOOL, PASSWORD);
		// Sets the shared checkout student id, because no student scan comes before the screens
		// below.
		Constant.inventorycheckout1studentid = "S1001";
		// Each screen is paused during the 2 s scan delay and resumed. The test passes if none of
		// the five throws.
		leaveWhileScanning(InventotyCheckoutActivity.class, null, "S1001");
		leaveWhileScanning(InventoryCheckinActivity.class, null, "E2002");
		leaveWhileScanning(InventotyCheckoutActivity1.class, null, null);
		leaveWhileScanning(InventotyCheckoutActivity2.class, null, null);
		leaveWhileScanning(InventoryCheckinActivity1.class, null, null);
	}

}
