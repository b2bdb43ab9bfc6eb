/*
 * Runs a camera barcode scan loop for taking attendance and reports each check-in to a server.
 * onResume builds the screen and opens the camera, the camera button installs previewCb two
 * seconds later, and previewCb decodes a narrow band of each frame with ZBar. A decoded ID stops
 * the preview, beeps and sends a markatt request through ScanTask; invscan turns the JSON reply
 * into a status message in Constant.atendace and restarts this activity, whose onResume shows it.
 * Closing attendance takes the same path through CloseTask and invscan1. The tardy mode and the
 * status message live in Constant so they survive each restart.
 */
package garnerix.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.Api.Web;
import garnerix.pro.constant.Constant;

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

public class AttendanceCheckinActivity1 extends Activity {
	private Camera mCamera;
	MediaPlayer mMediaPlayer;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	FrameLayout preview;
	Button scanButton;

	TextView nameofscan;
	TextView scanText;

	ImageScanner scanner;
	Button tardy;
	Button closeattendance;
	/**
	 * Counts frames that produced a decode; it is only incremented.
	 */
	int scanCount = 0;
	/**
	 * Bounds of the preview frame from its last layout pass, in screen pixels; DrawOnTop and
	 * previewCb both derive their scan line from them.
	 */
	int startx;
	int endx;
	int starty;
	int endy;
	int y1;
	int y2;
	/**
	 * mid is shared: onDraw writes the drawn line's y, and each preview frame overwrites it with
	 * its own crop offset.
	 */
	int mid;
	int lastIndex = -1;
	/**
	 * 1 marks check-ins as tardy and 0 as normal; it is read from and written back to
	 * Constant.stateoftardy.
	 */
	int state = 0;
	String calid;
	Web web1;
	/**
	 * addurl holds the markatt request for ScanTask and addurl1 the closeatt request for
	 * CloseTask; each task reads its field when it runs in the background.
	 */
	public String addurl = "";
	public String addurl1 = "";
	String urllogin = "&bc=[bc]";
	String urllogin1 = "&bc=";
    String item;
    String itemno;
	String itemdescription;
	String itemcategory;
	String itemstatus;
	String itembrand;
	String logonPrefix = "logon=";
	String studentbarcodetext;
	String studentname;
	String studentid;
	int statusoftardy = 0;

	String scanresult = "";
	/**
	 * Set to 1 by onBackPressed so that a delayed scan start still pending does nothing.
	 */
	private int relase = 0;

	static {
		// Loads the native iconv library once, when the class is initialised, before any
		// ImageScanner is created.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.attendancescan);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		calid = Constant.calid1;

		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		// getCameraInstance turns an open failure into null, so the screen closes with a toast
		// rather than running without a camera.
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Credentials are URL-encoded once here and reused in every request string built in this
		// activity.
		name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);
		// The prefix ends with "id=", and each scan request is this prefix with the encoded scan
		// result after it, so earlier scans never pile up in it.
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=markatt&id=");

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// A density of 3 makes ZBar sample every third pixel column and row, trading detail for
		// speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// The first preview gets a null frame callback, so no frame is decoded until the camera
		// button installs previewCb.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Records the preview's bounds on every layout so the drawn line and the crop band follow
		// its actual size.
		preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				startx = left;
				starty = top;
				endx = right;
				endy = bottom;
			}
		});
		preview.addView(mPreview);

		nameofscan = (TextView) findViewById(R.id.inventoryname);
		scanText = (TextView) findViewById(R.id.resultmsz);
		// Shows the message left by the previous request; invscan and invscan1 set it before
		// restarting this activity.
		scanText.setText(Constant.atendace);
		nameofscan.setText("Scan next Student");
		scanButton = (Button) findViewById(R.id.cameraclick);
		DrawOnTop mDraw = new DrawOnTop(this);
		addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tardy = (Button) findViewById(R.id.tardybutton);
		closeattendance = (Button) findViewById(R.id.closeattbutton);

		// The mode is restored from Constant because every check-in restarts the activity, which
		// would otherwise reset state to 0.
		if (Constant.stateoftardy == 0) {
			state = 0;
			tardy.setBackgroundResource(R.drawable.setastardy);
		} else {
			state = 1;
			tardy.setBackgroundResource(R.drawable.removetardy);
		}
		closeattendance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AttendanceCheckinActivity1.this)
						.setMessage("Are you sure you want to close Attendance")
						.setTitle("Close Attendance")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// The close request carries calid, taken from
										// Constant.calid1; its reply is handled by invscan1.
										addurl1 = logonPrefix
												.concat(name)
												.concat("&pswd=")
												.concat(password)
												.concat("&action=closeatt&id=[id]&bc=[bc]&&calid=");
										addurl1 = addurl1.concat(calid);
										new CloseTask().execute();
										dialog.cancel();

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();

			}
		});

		/* toggles tardy mode for the following check-ins */
		tardy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new mode is written to Constant immediately so the restart after the next
				// check-in keeps it.
				if (state == 0) {
					state = 1;
					tardy.setBackgroundResource(R.drawable.removetardy);
					Constant.stateoftardy = state;
				}

				else {

					state = 0;
					Constant.stateoftardy = state;

					tardy.setBackgroundResource(R.drawable.setastardy);
				}

			}
		});
		/* starts scanning two seconds after the camera button is pressed */
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				scanButton.setBackgroundResource(R.drawable.camerea2);
				final Handler handler = new Handler();
				// When the delay ends, the preview is only restarted if the camera is still held: back
				// (which sets relase to 1) and onPause release it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (relase == 0 && mCamera != null) {
							scanText.setText("Scanning");
							mPreview = new CameraPreview(
									AttendanceCheckinActivity1.this, mCamera,
									previewCb, autoFocusCB);
							barcodeScanned = false;
							// The callback is set on the camera directly and barcodeScanned is
							// reset, so the next frame holding a code is decoded.
							mCamera.setPreviewCallback(previewCb);
							mCamera.startPreview();
							previewing = true;
						}
					}
				}, 2000);

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing here frees the camera while the screen is hidden; onResume opens it again.
		releaseCamera();
	}

	/* line drawn across the middle of the preview */

	class DrawOnTop extends View {

		public DrawOnTop(Context context) {

			super(context);
		}

		protected void onDraw(Canvas canvas) {

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE);

			// The line is two pixels thick at the vertical middle of the preview; for example top
			// 0 and bottom 1600 put it at 800.
			mid = starty + (endy - starty) / 2;
			y1 = mid + starty;
			y2 = endy - mid;

			canvas.drawRect(startx,mid, endx, mid+2, paint);

			super.onDraw(canvas);
		}

	}

	/* cam is closed and released */

	private void releaseCamera() {
		// The callback is cleared before release so no frame reaches previewCb for a released
		// camera, and the field is nulled so the delayed scan start sees it is gone.
		if (mCamera != null) {

			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/* opens the default camera */

	public static Camera getCameraInstance() {

		Camera c = null;

		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * Restarts the preview with decoding only when it is stopped; the previewing flag keeps it
	 * from starting twice.
	 */
	private void ActiviateCamera() {
		if (!previewing) {
			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);
		}
	}

	public void startscan() {

	}
	private boolean barcodeScanned = false;
	private boolean previewing = true;

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Focus is requested again only while previewing, so the focus loop ends once a scan
			// stops the preview.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// Y800 is a single 8-bit luminance plane, which matches the first bytes of the
			// camera's default NV21 preview data.
			Image barcode = new Image(size.width, size.height, "Y800");
			
			Constant.previewheight = size.width;
			Constant.previewwidht =size.height;
			
			barcode.setData(data);
			
			// only scan a band around the middle line of the preview
			mid = starty + (endy - starty) / 2 - (Constant.deviceheight/18);

			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			// Example: starty 0, endy 1600 and deviceheight 1920 give mid 800 - 106 = 694; a
			// 1280-wide frame gives ratio 0.667, so the crop starts at column 462 and spans 1280 /
			// 9 = 142 columns over the whole frame height.
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);
			int result = scanner.scanImage(barcode);

			// Cleared on every frame so only the symbols of the frame that succeeded are sent.
			scanresult = "";

			// scanImage returns a count of symbols found, so any non-zero result ends scanning for
			// this round.
			if (result != 0) {

				/* detection of barcode is completed */

				previewing = false;
				// Stopping the preview and clearing the callback first keeps later frames from
				// starting a second request while this one runs; after an error the user presses
				// the camera button to scan again.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mMediaPlayer = MediaPlayer.create(
						AttendanceCheckinActivity1.this, R.raw.beep);
				// A new player is made for each scan and releases itself when the beep ends.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
				SymbolSet syms = scanner.getResults();

				// All symbols in the frame are joined, so two codes seen in one frame are sent as
				// a single id.
				for (Symbol sym : syms) {
					scanresult += sym.getData();
					scanText.setText("");
					barcodeScanned = true;
				}
				// Rebuilt from the prefix on each scan with the id URL-encoded; a scan of A 12 is
				// sent as A+12.
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
					.concat("&action=markatt&id=").concat(encodeParam(scanresult));
				addurl = addurl.concat("&bc=[bc]&calid=");
				addurl = addurl.concat(calid);

				// &tardy=Y is added only while tardy mode is on.
				if (state == 1) {

					addurl = addurl.concat("&tardy=Y");
				}
				new ScanTask().execute();

				scanCount++;

			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus schedules doAutoFocus one second later, which gives a repeating
			// focus cycle while previewing.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	@Override
	public void onBackPressed() {
		// The camera is released before leaving, and relase stops a delayed scan start that is
		// still pending.
		releaseCamera();
		super.onBackPressed();
		Intent intent = new Intent(this, CarmBarcodeActivity.class);
		startActivity(intent);
		relase = 1;
		finish();

	}

	/* handles the close-attendance response */

	private void invscan1(String result) {
		Log.d("Close attendance", result);
		// Network and busy results only show a toast; any other reply must be JSON with result and
		// message keys, or the JSONException path shows the busy toast.
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER,
					(msg.getXOffset() / 2), (msg.getYOffset() / 2));
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {

			Toast msg = Toast.makeText(this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER,
					(msg.getXOffset() / 2), (msg.getYOffset() / 2));
			msg.show();

		} else {

			Log.d("Called", "15");
			try {Log.d("Called", "F");
			JSONObject mainJsonObject = new JSONObject(result);

			Log.d("Called", "E");
			mainJsonObject.getString("result").trim();
			Log.d("Called", "D");
			String jsonob1 = mainJsonObject.getString("message").trim();
			// The message becomes the status text shown once the activity restarts below.
			Constant.atendace = jsonob1;

			Intent intent = new Intent(this,
					AttendanceCheckinActivity1.class);
			startActivity(intent);
			finish();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
			Log.d("Called", "26");

		}
	}

	/* handles the check-in response for a scanned student */

	private void invscan(String result) {
		Log.d("result", result);
		// A toast here leaves the preview stopped and the status text unchanged; scanning resumes
		// only when the camera button is pressed.
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER,
					(msg.getXOffset() / 2), (msg.getYOffset() / 2));
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {

			Toast msg = Toast.makeText(this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER,
					(msg.getXOffset() / 2), (msg.getYOffset() / 2));
			msg.show();

		} else {

			Log.d("Called", "15");
			try {Log.d("Called", "F");
			JSONObject mainJsonObject = new JSONObject(result);

			Log.d("Called", "E");
			mainJsonObject.getString("result").trim();
			Log.d("Called", "D");
			String jsonob1 = mainJsonObject.getString("message").trim();
			Log.d("Called", "C");

			name = encodeParam(Constant.id);
			password = encodeParam(Constant.pass);
			// The reply message picks the branch: Student Not Found is shown as is in normal mode
			// and as Student ID Not Found in tardy mode.
			if (jsonob1.equals("Student Not Found")) {

				if (state == 0) {

					Constant.atendace = jsonob1;
				} else {
					Constant.atendace = "Student ID Not Found";
				}

				Intent intent = new Intent(this,
						AttendanceCheckinActivity1.class);
				startActivity(intent);
				finish();

			} else {
				// Other replies must carry a student value with a name; it is read as a string and
				// parsed again as an object, and a missing key leads to the catch below.
				String Student = mainJsonObject.getString("student").trim();
				JSONObject jobj1 = new JSONObject(Student);
				String Studentname = jobj1.getString("name").trim();

				if (jsonob1.equals("Already Checked In.")) {

					Constant.atendace = Studentname+" : Already Checked In ";

					Intent intent = new Intent(this,
							AttendanceCheckinActivity1.class);
					startActivity(intent);
					finish();

				} else {
					// Any message other than the two checked ones counts as a successful check-in,
					// marked TARDY when tardy mode is on.
					if (state == 1)
						Constant.atendace = Studentname+" : Checked In - TARDY";
					else
						Constant.atendace = Studentname+" : Checked In";

					// Restarting reopens the camera and shows the new status; decoding waits for
					// the next press of the camera button.
					Intent intent = new Intent(this,
							AttendanceCheckinActivity1.class);
					startActivity(intent);
					finish();

				}
			}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
			Log.d("Called", "26");

		}
	}



	/**
	 * Sends addurl off the main thread and hands the reply to invscan back on the main thread.
	 */
	private class ScanTask extends AsyncTask<Void, Void, String> {

		String res = "";

		@Override
		protected String doInBackground(Void... params) {
			web1 = new Web(AttendanceCheckinActivity1.this);
			res = web1.postData("Login", addurl);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			invscan(result);

		}

	}

	/**
	 * Same pattern as ScanTask, but sends addurl1 and passes the reply to invscan1.
	 */
	private class CloseTask extends AsyncTask<Void, Void, String> {

		String res = "";

		@Override
		protected String doInBackground(Void... params) {
			web1 = new Web(AttendanceCheckinActivity1.this);
			res = web1.postData("Login", addurl1);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			invscan1(result);

		}

	}

	/**
	 * Set in onResume and again in invscan; both hold URL-encoded credentials placed in every
	 * request string.
	 */
	private String name;
	private String password;

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch only wraps the checked
	 * exception; a null value throws NullPointerException from URLEncoder.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
