package garnerix.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.database.DatabaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AttendanceTest extends AppTestBase {

	static ListView events(Attedance screen) {
		ListView list = (ListView) screen.findViewById(R.id.listatemattendance);
		await(() -> list.getAdapter() != null);
		return list;
	}

	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id))
				.getText().toString();
	}

	/** Opens the events list and taps the event at the position. */
	static Attedance tap(int position) {
		Attedance screen = fromMenu(R.id.Attedancehomebutton, Attedance.class);
		ListView list = events(screen);
		list.measure(320, 470);
		list.layout(0, 0, 320, 470);
		shadowOf(list).performItemClick(position);
		return screen;
	}

	@Test
	public void listsTheOpenEvents() {
		ListView list = events(fromMenu(R.id.Attedancehomebutton, Attedance.class));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Fall Concert Rehearsal", row(list, 0, R.id.tvatt1));
		assertEquals("12/18/2026", row(list, 0, R.id.tvatt2));
		assertEquals("Winter Concert", row(list, 2, R.id.tvatt1));
	}

	@Test
	public void showsTheMessageWhenNoEventIsOpen() {
		CarmBarcodeActivity menu = menu("ELM300", "elm2026");
		menu.findViewById(R.id.Attedancehomebutton).performClick();
		Attedance screen = next(menu, Attedance.class);
		await(() -> !text(screen, R.id.meassage).isEmpty());
		assertEquals("No open attendance events", text(screen, R.id.meassage));
	}

	@Test
	public void eventWithStatusPageOpensItWithTheAccount() {
		CharmsOfficeWebViewActivity2 page = next(tap(2), CharmsOfficeWebViewActivity2.class);
		assertEquals("https://www.office.example/attendance/status.asp?username=LHS100&passwd=band2026&calid=C503",
				shadowOf(page.webview).getLastLoadedUrl());
	}

	@Test
	public void checkInMarksStudentsOnceAndTellsUnknownOnes() {
		AttendanceCheckinActivity screen = next(tap(0), AttendanceCheckinActivity.class);
		scan(screen, "S1001");
		assertEquals("Ann Lee : Checked In", result(screen));
		scan(screen, "S1001");
		assertEquals("Ann Lee : Already Checked In", result(screen).trim());
		scan(screen, "S9999");
		assertEquals("Student Not Found", result(screen));
	}

	@Test
	public void tardyModeMarksTardiesAndTellsUnknownIds() {
		AttendanceCheckinActivity screen = next(tap(1), AttendanceCheckinActivity.class);
		screen.findViewById(R.id.tardybutton).performClick();
		scan(screen, "S1002");
		assertEquals("Ben Ortiz : Checked In - TARDY", result(screen));
		scan(screen, "S9999");
		assertEquals("Student ID Not Found", result(screen));
	}

	@Test
	public void restartingCheckInScreenShowsEachReply() {
		next(tap(0), AttendanceCheckinActivity.class);
		AttendanceCheckinActivity1 screen = Robolectric.buildActivity(AttendanceCheckinActivity1.class).setup().get();
		scan(screen, "S1002");
		assertEquals("Ben Ortiz : Checked In", result(next(screen, AttendanceCheckinActivity1.class)));
	}

	@Test
	public void closingAttendanceKeepsTheEventAndListsTheOthers() {
		AttendanceCheckinActivity screen = next(tap(0), AttendanceCheckinActivity.class);
		screen.findViewById(R.id.closeattbutton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);

		ListView list = events(next(screen, Attedance.class));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Marching Band Camp", row(list, 0, R.id.tvatt1));
		DatabaseAdapter store = new DatabaseAdapter(screen);
		store.open();
		Cursor closed = store.getAllNotes();
		closed.moveToFirst();
		assertEquals("C501", closed.getString(0));
		closed.close();
		store.close();
	}

}
