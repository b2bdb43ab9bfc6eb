/*
 * Runs the attendance flow against the office service: the open events list, tapping an event,
 * scanning students on the two check-in screens, tardy mode, closing an event and replies that are
 * not JSON. Most tests reach the events list through fromMenu, which logs in to the full account
 * first. tap() lays out the list and clicks a row, and the test then builds whatever screen that
 * row started. Scans go through the base class, which feeds a barcode frame to the screen's camera
 * and waits for the result line.
 */
package garnerix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.database.DatabaseAdapter;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AttendanceTest extends AppTestBase {

	/**
	 * The adapter is set only after the service replies, so this waits for it before anyone reads
	 * rows.
	 */
	static ListView events(Attedance screen) {
		ListView list = (ListView) screen.findViewById(R.id.listatemattendance);
		await(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Passes no recycled view, so the adapter inflates and fills a fresh row just for this read.
	 */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id))
				.getText().toString();
	}

	/** Opens the events list and taps the event at the position. */
	static Attedance tap(int position) {
		Attedance screen = fromMenu(R.id.Attedancehomebutton, Attedance.class);
		ListView list = events(screen);
		// Measuring and laying out the list gives it child rows. The item click needs a child at
		// the position.
		list.measure(320, 470);
		list.layout(0, 0, 320, 470);
		shadowOf(list).performItemClick(position);
		return screen;
	}

	@Test
	public void listsTheOpenEvents() {
		ListView list = events(fromMenu(R.id.Attedancehomebutton, Attedance.class));
		// The full account has four open events. Row 0 shows its name in tvatt1 and its date in
		// tvatt2.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Fall Concert Rehearsal", row(list, 0, R.id.tvatt1));
		assertEquals("12/18/2026", row(list, 0, R.id.tvatt2));
		assertEquals("Winter Concert", row(list, 2, R.id.tvatt1));
	}

	@Test
	public void showsTheMessageWhenNoEventIsOpen() {
		// This account has no open events, so the screen shows its message instead of a list.
		CarmBarcodeActivity menu = menu("ELM300", "elm+2026");
		menu.findViewById(R.id.Attedancehomebutton).performClick();
		Attedance screen = next(menu, Attedance.class);
		// The message arrives with the reply, so the test waits until it is non-empty.
		await(() -> !text(screen, R.id.meassage).isEmpty());
		assertEquals("No open attendance events", text(screen, R.id.meassage));
	}

	@Test
	public void eventWithStatusPageOpensItWithTheAccount() {
		// Event 2 has a status page. The screen appends username, passwd and calid to its query,
		// and the password's ampersand is percent-encoded as %26 so it is not read as a separator.
		// Event 3's URL has no query, so a "?" is added and the parameters end with a bare "&" and
		// no calid.
		CharmsOfficeWebViewActivity2 page = next(tap(2), CharmsOfficeWebViewActivity2.class);
		assertEquals("https://www.office.example/attendance/status.asp?username=LHS100&passwd=band%262026&calid=C503",
				shadowOf(page.webview).getLastLoadedUrl());
		// A status URL without a query gets one.
		page = next(tap(3), CharmsOfficeWebViewActivity2.class);
		assertEquals("https://www.office.example/attendance/summary.asp?username=LHS100&passwd=band%262026&",
				shadowOf(page.webview).getLastLoadedUrl());
	}

	@Test
	public void eventsListTellsOfAMalformedReply() throws IOException {
		// The click is made before replying(), but the screen is built inside it, so its events
		// request reaches the server that answers with text that is not JSON.
		CarmBarcodeActivity menu = menu(SCHOOL, PASSWORD);
		menu.findViewById(R.id.Attedancehomebutton).performClick();
		int toasts = ShadowToast.shownToastCount();
		replying(GARBLED, () -> next(menu, Attedance.class), () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("Server Busy. Please re-try", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkInMarksStudentsOnceAndTellsUnknownOnes() {
		// Row 0 opens check-in. The first scan checks the student in and the second reports it was
		// already done. trim() drops spacing around that reply. An unknown id gets its own
		// message.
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
		// Pressing the tardy button before scanning switches the mode, and tardy mode words an
		// unknown id differently.
		AttendanceCheckinActivity screen = next(tap(1), AttendanceCheckinActivity.class);
		screen.findViewById(R.id.tardybutton).performClick();
		scan(screen, "S1002");
		assertEquals("Ben Ortiz : Checked In - TARDY", result(screen));
		scan(screen, "S9999");
		assertEquals("Student ID Not Found", result(screen));
	}

	@Test
	public void restartingCheckInScreenShowsEachReply() {
		// The screen built from tap(0) is thrown away, leaving the chosen event in place.
		// AttendanceCheckinActivity1 is then built with no intent, and each reply shows on the new
		// copy of itself that it starts.
		next(tap(0), AttendanceCheckinActivity.class);
		AttendanceCheckinActivity1 screen = Robolectric.buildActivity(AttendanceCheckinActivity1.class).setup().get();
		scan(screen, "S1002");
		assertEquals("Ben Ortiz : Checked In", result(next(screen, AttendanceCheckinActivity1.class)));
	}

	@Test
	public void scanAfterAMalformedReplySendsOnlyItsOwnCode() throws IOException {
		AttendanceCheckinActivity screen = next(tap(0), AttendanceCheckinActivity.class);
		// After a reply that is not JSON, the next scan's result names only the newly scanned
		// student on both check-in screens.
		scanReplied(screen, "S1002", GARBLED);
		scan(screen, "S1001");
		assertEquals("Ann Lee : Checked In", result(screen));

		AttendanceCheckinActivity1 again = Robolectric.buildActivity(AttendanceCheckinActivity1.class).setup().get();
		scanReplied(again, "S1001", GARBLED);
		scan(again, "S1002");
		assertEquals("Ben Ortiz : Checked In", result(next(again, AttendanceCheckinActivity1.class)));
	}

	@Test
	public void leavingWhileAScanStartsAndComingBackScansAgain() {
		// The screen is paused before its 2 s delay ends and then resumed. A later scan must still
		// reach the service and show its result.
		AttendanceCheckinActivity screen = leaveWhileScanning(AttendanceCheckinActivity.class,
				shadowOf(tap(0)).getNextStartedActivity(), "S1001");
		scan(screen, "S1002");
		assertEquals("Ben Ortiz : Checked In", result(screen));
		// The restarting screen gets the same pause and resume with no intent and no earlier scan.
		// The test passes if nothing throws.
		leaveWhileScanning(AttendanceCheckinActivity1.class, null, null);
	}

	@Test
	public void eachBeepIsReleasedWhenItEnds() {
		AttendanceCheckinActivity screen = next(tap(0), AttendanceCheckinActivity.class);
		scan(screen, "S1001");
		// startOffice gives every sound a 100 ms length, so after one second the beep has ended
		// and its player must have been released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MediaPlayer beep = ReflectionHelpers.getField(screen, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
	}

	/** Confirms closing while the service answers with text that is not JSON. */
	static void closeReplied(Activity screen) throws IOException {
		// The close button opens a confirm dialog. Its positive button is pressed inside
		// replying(), so the close request gets text that is not JSON.
		screen.findViewById(R.id.closeattbutton).performClick();
		int toasts = ShadowToast.shownToastCount();
		replying(GARBLED, () -> ((AlertDialog) ShadowAlertDialog.getLatestDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick(), () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("Server Busy. Please re-try", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingThatGetsAMalformedReplyCanBeTriedAgain() throws IOException {
		AttendanceCheckinActivity screen = next(tap(0), AttendanceCheckinActivity.class);
		closeReplied(screen);
		// A failed close leaves close, tardy and scan enabled, so the user can try again.
		assertTrue(screen.findViewById(R.id.closeattbutton).isEnabled());
		assertTrue(screen.findViewById(R.id.tardybutton).isEnabled());
		assertTrue(screen.findViewById(R.id.cameraclick).isEnabled());
		// The restarting screen, built without an intent, must report the same busy toast.
		closeReplied(Robolectric.buildActivity(AttendanceCheckinActivity1.class).setup().get());
	}

	@Test
	public void closingAttendanceKeepsTheEventAndListsTheOthers() {
		AttendanceCheckinActivity screen = next(tap(0), AttendanceCheckinActivity.class);
		// Confirming the close makes the screen start the events list. The wait holds until that
		// start is queued.
		screen.findViewById(R.id.closeattbutton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);

		ListView list = events(next(screen, Attedance.class));
		// The closed event drops off the list, leaving three of the four.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Marching Band Camp", row(list, 0, R.id.tvatt1));
		// The closed event's id is kept in the local store, read back here through the first row's
		// first column.
		DatabaseAdapter store = new DatabaseAdapter(screen);
		store.open();
		Cursor closed = store.getAllNotes();
		closed.moveToFirst();
		assertEquals("C501", closed.getString(0));
		closed.close();
		store.close();
	}

}
