/*
 * Scans student barcodes with the camera and ZBar to mark attendance for the event whose id
 * arrives as calid, and can close that event's attendance. onResume opens the camera and wires the
 * views. The scan button starts decoding after 2 s, and the preview callback decodes a narrow band
 * around the drawn blue line. It then builds a markatt query and posts it in ScanTask, whose reply
 * invscan turns into a status line. The close button builds a closeatt query for CloseTask, whose
 * reply invscan1 handles, while the query strings, tardy state and stateofrequesttosever flag are
 * fields shared across these steps.
 */
package garnerix.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.Api.Web;
import garnerix.pro.constant.Constant;
import garnerix.pro.database.Cart;
import garnerix.pro.database.DatabaseAdapter;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;
import net.sourceforge.zbar.android.CameraTest.CameraPreview;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("NewApi")
public class AttendanceCheckinActivity extends Activity {

	/**
	 * Opened in onResume and released in onPause or on back; it is set to null on release, which
	 * the delayed runnables check before using it.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	MediaPlayer mMediaPlayer;
	Button scanButton;
	ImageScanner scanner;
	TextView scanText;
	Web web1;
	/**
	 * Incremented once per decoded frame, not once per symbol in it.
	 */
	int scanCount = 0;
	TextView nameofscan;
	String item;
	String itemno;
	String itemstatus;
	String itemcategory;
	String itembrand;
	String itemdescription;
	String studentname;
	String studentid;
	String studentbarcodetext;
	int lastIndex = -1;
	FrameLayout preview;
	final int DIALOG_LOADING = 1;
	Button tardy, closeattendance;
	Dialog dialog;
	String calid;
	/**
	 * Tardy toggle: 0 normal, 1 tardy. It is read when a scan query is built and when its reply is
	 * worded, and is mirrored in Constant.stateoftardy.
	 */
	int state = 0;
	AlertDialog.Builder alt_bld;

	static {
		// Loaded once when the class is first used, before onResume creates the ImageScanner.
		System.loadLibrary("iconv");
	}

	private String name;
	private String password;
	/**
	 * Set to 1 by a back press so that a scan start still waiting on its 2 s delay does nothing.
	 */
	private int relase = 0;
	public String addurl = "";
	public String addurl1 = "";
	String urllogin = "&bc=[bc]";
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	int statusoftardy = 0;
	String scanresult = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		super.onResume();
		this.getWindow()
		.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.attendancescan);
		calid = this.getIntent().getStringExtra("calid");
		Constant.calid1 = calid;
		Log.d("WID", "ATTENDANCE CHECKIN ACTIVITY CALID: " + calid);
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Encoded once here and reused by every query built later, so their characters cannot
		// break the query string.
		name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);
		// Base of the mark-attendance query. A scan request is this base with the id, bc
		// placeholder, calid and optional tardy flag added, so earlier scans never pile up in it.
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=markatt&id=");
		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// Density 3 in each direction makes ZBar scan every third column and row of the image.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// This first preview has no frame callback, so the camera shows a picture but nothing is
		// decoded until the scan button is tapped.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {

				// These bounds feed both DrawOnTop and the crop in previewCb; until the first
				// layout pass they stay 0.
				startx = left;
				starty = top;
				endx = right;
				endy = bottom;
			}

		});
		preview.addView(mPreview);
		scanText = (TextView) findViewById(R.id.resultmsz);
		nameofscan = (TextView) findViewById(R.id.inventoryname);
		scanButton = (Button) findViewById(R.id.cameraclick);

		// Overlay added above the layout; it draws the aiming line that marks the decode band.
		final DrawOnTop mDraw = new DrawOnTop(AttendanceCheckinActivity.this);
		addContentView(mDraw, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tardy = (Button) findViewById(R.id.tardybutton);

		closeattendance = (Button) findViewById(R.id.closeattbutton);
		closeattendance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new Dialog(AttendanceCheckinActivity.this);

				LayoutParams WMLP = dialog.getWindow().getAttributes();
				WMLP.gravity = Gravity.CENTER;

				dialog.getWindow().setAttributes(WMLP);

				AlertDialog.Builder alt_bld = new AlertDialog.Builder(
						new ContextThemeWrapper(
								AttendanceCheckinActivity.this,
								R.style.AppBaseTheme));
				LayoutParams WMLP1 = dialog.getWindow().getAttributes();
				WMLP1.gravity = Gravity.CENTER;

				dialog.getWindow().setAttributes(WMLP1);
				alt_bld.setMessage("Are you sure you want to close Attendance")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// id and bc are sent as literal placeholders; only calid
										// varies between close requests.
										addurl1 = logonPrefix
												.concat(name)
												.concat("&pswd=")
												.concat(password)
												.concat("&action=closeatt&id=[id]&bc=[bc]&calid=");
										addurl1 = addurl1.concat(calid);

										// The buttons stay disabled until invscan1 handles the
										// reply.
										scanButton.setEnabled(false);
										tardy.setEnabled(false);
										closeattendance.setEnabled(false);

										new CloseTask().execute();
										dialog.cancel();
										// Dismissed again in CloseTask.onPostExecute.
										showDialog(DIALOG_LOADING);

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										dialog.cancel();
									}
								}).show();
			}
		});
		tardy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Each tap flips between normal and tardy and swaps the button image to show the
				// other choice.
				if (state == 0) {
					Constant.stateoftardy = 1;
					state = 1;
					tardy.setBackgroundResource(R.drawable.removetardy);
				} else {
					Constant.stateoftardy = 0;
					state = 0;
					tardy.setBackgroundResource(R.drawable.setastardy);
				}
			}
		});

		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This image stays until ScanTask finishes and restores the normal one.
				scanButton.setBackgroundResource(R.drawable.camerea2);

				final Handler handler1 = new Handler();
				// Scanning starts 2 s after the tap. It is skipped once the camera is released, by a
				// back press (which sets relase) or a pause.
				handler1.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (relase == 0 && mCamera != null) {

							scanText.setText("Scanning");
							mPreview = new CameraPreview(
									AttendanceCheckinActivity.this, mCamera,
									previewCb, autoFocusCB);
							// Attaching previewCb here is what sends frames to the decoder;
							// restarting the preview alone does not.
							barcodeScanned = false;
							mCamera.setPreviewCallback(previewCb);
							mCamera.startPreview();
							previewing = true;

						}
					}

				}, 2000);

			}

		});

	}

	int startx;
	int starty;
	int endx;
	int endy;
	int y1;
	int y2;
	int mid;

	int stateofrequesttosever = 0;

	@Override
	public void onPause() {
		super.onPause();
		// onResume reopens the camera when the screen comes back.
		releaseCamera();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:

			dialog = new Dialog(
					AttendanceCheckinActivity.this,
					android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.loading);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}

			});

			break;

		}
		return dialog;

	}

	/**
	 * previewing is cleared so the autofocus loop stops, and the callback is removed before
	 * release so no frame reaches previewCb afterwards.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;

		}
	}

	/**
	 * Gates the autofocus loop: doAutoFocus only calls autoFocus while this is true.
	 */
	private boolean previewing = true;

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			Camera.Parameters parameters = camera.getParameters();
			Size size = parameters.getPreviewSize();
			// Y800 tells ZBar to read the frame as an 8-bit grey image, taken from the luminance
			// bytes at the start of the preview data.
			Image barcode = new Image(size.width, size.height, "Y800");
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;
			barcode.setData(data);

			// The crop runs along frame x, derived from screen-vertical layout values scaled by
			// size.width / deviceheight. The band is deviceheight/9 screen px wide, centred on the
			// DrawOnTop line. Example: starty 0, endy 1200, deviceheight 1800 gives mid = 600 - 100
			// = 500, so with a 900 px wide frame, frame x 250..350 is scanned.
			mid = starty + ((endy - starty) / 2) - (Constant.deviceheight / 18);

			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);
			// A nonzero result from scanImage is treated as a decode; zero drops the frame and
			// waits for the next one.
			int result = scanner.scanImage(barcode);
			scanresult = "";

			if (result != 0) {

				// To stop the preview
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				Handler handler1 = new Handler();
				// After 2 s only the picture returns; previewCb is not reattached, so decoding
				// resumes only when the scan button is tapped again.
				handler1.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (mCamera != null)
							mCamera.startPreview();
					}

				}, 2000);
				mMediaPlayer = MediaPlayer.create(
						AttendanceCheckinActivity.this, R.raw.beep);
				// Each beep player releases itself when playback ends.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
				SymbolSet syms = scanner.getResults();
				// All symbols in the frame are joined into one id; two codes "12" and "34" become
				// "1234".
				for (Symbol sym : syms) {

					scanresult += sym.getData();
					scanText.setText("");
					barcodeScanned = true;

				}
				// Example: id 1234, calid 7 and tardy on give
				// ...&action=markatt&id=1234&bc=[bc]&calid=7&tardy=Y.
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
					.concat("&action=markatt&id=").concat(encodeParam(scanresult));
				addurl = addurl.concat("&bc=[bc]&calid=");
				addurl = addurl.concat(calid);

				if (state == 1) {
					addurl = addurl.concat("&tardy=Y");
				}

				// Blocks onBackPressed until invscan clears the flag 1.5 s after the reply.
				stateofrequesttosever = 1;

				new ScanTask().execute();
				scanCount++;

			}

		}

	};

	/** Mimic continuous auto-focusing */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// Every focus result, success or not, schedules the next attempt 1 s later; the loop ends
		// once previewing is false.
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Camera.open() opens the first back-facing camera; any exception yields null, which onResume
	 * treats as no camera.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private boolean barcodeScanned = false;

	/**
	 * UTF-8 is always supported, so the catch is not expected to run; "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the preview and decoding only when they are not already running, so a repeat call
	 * does nothing.
	 */
	private void ActiviateCamera() {
		if (previewing == true) {

		} else {
			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);

		}

	}

	/**
	 * Draws the blue aiming line across the preview at its vertical middle, the place previewCb
	 * centres its decode band on.
	 */
	class DrawOnTop extends View {
		public DrawOnTop(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE);

			// With starty 0 and endy 1200 the line covers y 600 to 602. This writes the shared mid
			// field, which previewCb recomputes before each use.
			mid = starty + ((endy - starty) / 2);
			y1 = mid + starty;
			y2 = endy - mid;
			canvas.drawRect(startx, mid, endx, mid + 2, paint);
			super.onDraw(canvas);
		}

	}

	public void startscan() {

	}

	@Override
	public void onBackPressed() {
		// While a scan request is in flight, back presses are ignored.
		if (stateofrequesttosever == 0) {
			releaseCamera();
			// Set after release so a pending delayed scan start sees it and skips.
			relase = 1;
			Intent intent = new Intent(AttendanceCheckinActivity.this,
					CarmBarcodeActivity.class);

			startActivity(intent);
			finish();
		}

	}

	private void invscan1(String result) {
		Log.d("Close attendance", result);
		Log.d("WID", "RESULT: " + result);
		// A non-JSON reply other than "-1" or "-2" ends in the JSONException catch, which shows a
		// toast. On any failure the screen stays open with its buttons enabled again.
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(AttendanceCheckinActivity.this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(AttendanceCheckinActivity.this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			Log.d("Called", "15");
			JSONObject mainJsonObject;
			try {

				Log.d("Called", "F");
				mainJsonObject = new JSONObject(result);
				Log.d("Called", "E");

				String resultcode = mainJsonObject.getString("result").trim();
				Log.d("Called", "D");
				String jsonob1 = mainJsonObject.getString("message").trim();
				Log.d("WID", "jsonObj1: " + jsonob1);
				Constant.atendace = jsonob1;
				Cart Cartdb = new Cart(Constant.carttitle, Constant.carttitle);
				// The closed event is kept in the local store.
				DatabaseAdapter cartstore = new DatabaseAdapter(AttendanceCheckinActivity.this);
				cartstore.insertNote(Cartdb);
				cartstore.close();

				Intent intent = new Intent(AttendanceCheckinActivity.this, Attedance.class);
				startActivity(intent);
				finish();

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AttendanceCheckinActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
			Log.d("Called", "26");

		}
		// A failed close leaves the screen open, so its buttons work again.
		scanButton.setEnabled(true);
		tardy.setEnabled(true);
		closeattendance.setEnabled(true);

		Handler handler = new Handler();
		// Back presses are accepted again 1.5 s after the reply.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stateofrequesttosever = 0;
			}
		}, 1500);

	}

	/**
	 * Posts the close query off the main thread; onPostExecute runs on the main thread, dismisses
	 * the loading dialog and passes the reply to invscan1.
	 */
	private class CloseTask extends AsyncTask<Void, Void, String> {

		String res = "";

		@Override
		protected String doInBackground(Void... params) {
			Log.d("WID", "ADDURL333");
			web1 = new Web(AttendanceCheckinActivity.this);
			Log.d("WID", "ADDURL111");
			res = web1.postData("Login", addurl1);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			Log.d("WID", "ADDURL222");
			Log.d("WID", "ON POST EXECUTE CALLED");
			dismissDialog(DIALOG_LOADING);

			invscan1(result);

		}
	}

	private void invscan(String result) {
		// Reset to its base so the next scan starts from a clean query.
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=markatt&id=");
		Log.d("result", result);
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(AttendanceCheckinActivity.this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(AttendanceCheckinActivity.this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			Log.d("Called", "15");
			JSONObject mainJsonObject;
			try {

				Log.d("Called", "F");
				mainJsonObject = new JSONObject(result);
				Log.d("Called", "E");

				String resultcode = mainJsonObject.getString("result").trim();
				Log.d("Called", "D");
				String jsonob1 = mainJsonObject.getString("message").trim();
				Log.d("Called", "C");
				String Studentname;
				// Encoded again from Constant before the next query is built.
				name = encodeParam(Constant.id);
				password = encodeParam(Constant.pass);
				// In normal state "Student Not Found" is shown as sent; in tardy state it becomes
				// "Student ID Not Found".
				if (jsonob1.equals("Student Not Found")) {

					if (state == 0) {
						Constant.atendace = jsonob1;
					} else {
						Constant.atendace = "Student ID Not Found";
					}
				} else {
					// The student value is read as text and parsed again as an object to get the
					// name.
					String Student = mainJsonObject.getString("student").trim();
					JSONObject studentjson = new JSONObject(Student);
					Studentname = studentjson.getString("name").trim();
					// Example: name Sam with "Already Checked In." shows "Sam : Already Checked
					// In"; any other message shows "Sam : Checked In", or "Sam : Checked In -
					// TARDY" in tardy state.
					if (jsonob1.equals("Already Checked In.")) {
						Constant.atendace = Studentname + " : "
								+ "Already Checked In " + "";
					} else {
						Intent newact = new Intent(
								AttendanceCheckinActivity.this,
								AttendanceCheckinActivity1.class);

						if (state == 1) {
							Constant.atendace = Studentname + " : "
									+ "Checked In - TARDY" + "";
						} else {
							Constant.atendace = Studentname + " : "
									+ "Checked In" + "";
						}
					}
				}
				// Error replies show a toast instead and leave the previous status text in place.
				scanText.setText(Constant.atendace);

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AttendanceCheckinActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
			Log.d("Called", "26");

		}

		Handler handler = new Handler();
		// Back presses are allowed again 1.5 s after the reply, whatever its outcome.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stateofrequesttosever = 0;
			}
		}, 1500);

	}

	// asynctask
	private class ScanTask extends AsyncTask<Void, Void, String> {

		String res = "";

		@Override
		protected String doInBackground(Void... params) {
			Log.d("WID", "ASYNC TASK STARTED...");
			web1 = new Web(AttendanceCheckinActivity.this);
			res = web1.postData("Login", addurl);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			scanButton.setBackgroundResource(R.drawable.camera);
			invscan(result);

		}
	}

}
