/*
 * Robolectric tests that drive the uniform check-in and check-out screens by scanning codes and
 * comparing the text each screen shows with the expected reply. Within a test the scans build on
 * one another, so their order matters: a loan or a return made by one step changes what a later
 * step shows. The multi-screen flows read each reply on the screen that next returns, not on the
 * screen that was scanned.
 */
package garnerix.pro;

import static org.junit.Assert.assertEquals;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.constant.Constant;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class UniformTest extends AppTestBase {

	/**
	 * Four lines joined by newlines, the last two indented by two spaces; three tests expect it
	 * after U3002 is scanned on a check-in screen.
	 */
	static final String SHAKO_RETURNED = "Item Returned\nfrom Ann Lee\n  Category = Hat\n  Item number = H-08";

	/** On a tall screen, whose height is more than the camera frame's width. */
	@Test
	@Config(qualifiers = "w360dp-h800dp-xxhdpi")
	public void returnTellsFromWhomAndWhyNot() {
		UniformCheckinActivity screen = fromMenu(R.id.uniformCheckin, UniformCheckinActivity.class);
		scan(screen, "U3002");
		assertEquals(SHAKO_RETURNED, result(screen));
		// A second scan on the same screen is answered on its own: U3002's return does not carry
		// over to U3001.
		scan(screen, "U3001");
		assertEquals("Uniform Not Checked Out", result(screen));
	}

	@Test
	public void restartingReturnScreenShowsTheReply() {
		// The screen is built directly by Robolectric rather than reached through the menu, so
		// home is called with the school and password first.
		home(SCHOOL, PASSWORD);
		UniformCheckinActivity1 screen = Robolectric.buildActivity(UniformCheckinActivity1.class).setup().get();
		scan(screen, "U3002");
		assertEquals(SHAKO_RETURNED, result(next(screen, UniformCheckinActivity1.class)));
	}

	@Test
	public void checkoutLendsAndRetriesAfterUnknownUniform() {
		UniformcheckoutActivity screen = fromMenu(R.id.uniformCheckout, UniformcheckoutActivity.class);
		scan(screen, "S1002");
		assertEquals("Student Name: Ben Ortiz  (S1002)", result(screen));
		// E2001 fails as a uniform, but the student is kept: U3001 is then lent to Ben Ortiz
		// without scanning S1002 again.
		scan(screen, "E2001");
		assertEquals("Uniform Not Found", result(screen));
		scan(screen, "U3001");
		assertEquals("Marching jacket Checked Out To Ben Ortiz", result(screen));
		// After a loan the screen takes a student code again, so S9999 is looked up as a student.
		scan(screen, "S9999");
		assertEquals("Student Not Found", result(screen));
	}

	@Test
	public void twoScreenCheckoutPassesTheStudentOn() {
		home(SCHOOL, PASSWORD);
		UniformcheckoutActivity2 student = Robolectric.buildActivity(UniformcheckoutActivity2.class).setup().get();
		scan(student, "S1001");
		UniformcheckoutActivity1 uniform = next(student, UniformcheckoutActivity1.class);
		assertEquals("Student Name: Ann Lee  (S1001)", result(uniform));
		scan(uniform, "U3002");
		// A not-found uniform leads to a fresh screen of the same class, and Ann Lee is still the
		// borrower when U3001 is scanned there.
		uniform = next(uniform, UniformcheckoutActivity1.class);
		assertEquals("Uniform Not Found", result(uniform));
		scan(uniform, "U3001");
		// After a loan, control goes back to the student screen class.
		assertEquals("Marching jacket Checked Out To Ann Lee",
				result(next(uniform, UniformcheckoutActivity2.class)));
	}

	@Test
	public void returnAfterAMalformedReplySendsOnlyTheNewCode() throws IOException {
		UniformCheckinActivity screen = fromMenu(R.id.uniformCheckin, UniformCheckinActivity.class);
		scanReplied(screen, "U3001", GARBLED);
		UniformCheckinActivity1 again = Robolectric.buildActivity(UniformCheckinActivity1.class).setup().get();
		scanReplied(again, "U3001", GARBLED);
		// Both failed U3001 scans leave no trace: the reply to U3002 matches the plain return
		// text.
		scan(again, "U3002");
		assertEquals(SHAKO_RETURNED, result(next(again, UniformCheckinActivity1.class)));
	}

	@Test
	public void checkoutAfterAMalformedReplyTakesTheSameStepAgain() throws IOException {
		home(SCHOOL, PASSWORD);
		UniformcheckoutActivity2 student = Robolectric.buildActivity(UniformcheckoutActivity2.class).setup().get();
		scanReplied(student, "S1002", GARBLED);
		// S1002's garbled reply is not kept: the uniform is later lent to Ann Lee, not Ben Ortiz.
		scan(student, "S1001");
		UniformcheckoutActivity1 uniform = next(student, UniformcheckoutActivity1.class);
		scanReplied(uniform, "U3002", GARBLED);
		scan(uniform, "U3001");
		assertEquals("Marching jacket Checked Out To Ann Lee", result(next(uniform, UniformcheckoutActivity2.class)));

		UniformcheckoutActivity screen = Robolectric.buildActivity(UniformcheckoutActivity.class).setup().get();
		// On the single check-out screen, a garbled reply also leaves it at the same step: the
		// student step after S1001, then the uniform step after U3001.
		scanReplied(screen, "S1001", GARBLED);
		scan(screen, "S1002");
		assertEquals("Student Name: Ben Ortiz  (S1002)", result(screen));
		scanReplied(screen, "U3001", GARBLED);
		scan(screen, "U3002");
		assertEquals("Uniform Not Found", result(screen));
	}

	@Test
	public void comingBackToCheckoutStartsAgainWithAStudent() {
		home(SCHOOL, PASSWORD);
		// A student code is placed in the shared static field before the screen opens; the test
		// then checks that S1001 is still taken as a student and answered with a name.
		Constant.inventorycheckout1studentid = "S1001";
		UniformcheckoutActivity screen = leaveWhileScanning(UniformcheckoutActivity.class, null, "S1002");
		scan(screen, "S1001");
		assertEquals("Student Name: Ann Lee  (S1001)", result(screen));
		// The other four uniform screens go through the same leave-and-return path; the last three
		// are given no code.
		leaveWhileScanning(UniformCheckinActivity.class, null, "U3002");
		leaveWhileScanning(UniformCheckinActivity1.class, null, null);
		leaveWhileScanning(UniformcheckoutActivity1.class, null, null);
		leaveWhileScanning(UniformcheckoutActivity2.class, null, null);
	}

}
