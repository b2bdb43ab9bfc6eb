package garnerix.pro;

import static org.junit.Assert.assertEquals;

import com.fenrerio.charmsmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UniformTest extends AppTestBase {

	static final String SHAKO_RETURNED = "Item Returned\nfrom Ann Lee\n  Category = Hat\n  Item number = H-08";

	@Test
	public void returnTellsFromWhomAndWhyNot() {
		UniformCheckinActivity screen = fromMenu(R.id.uniformCheckin, UniformCheckinActivity.class);
		scan(screen, "U3002");
		assertEquals(SHAKO_RETURNED, result(screen));
		scan(screen, "U3001");
		assertEquals("Uniform Not Checked Out", result(screen));
	}

	@Test
	public void restartingReturnScreenShowsTheReply() {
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
		scan(screen, "E2001");
		assertEquals("Uniform Not Found", result(screen));
		scan(screen, "U3001");
		assertEquals("Marching jacket Checked Out To Ben Ortiz", result(screen));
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
		uniform = next(uniform, UniformcheckoutActivity1.class);
		assertEquals("Uniform Not Found", result(uniform));
		scan(uniform, "U3001");
		assertEquals("Marching jacket Checked Out To Ann Lee",
				result(next(uniform, UniformcheckoutActivity2.class)));
	}

}
