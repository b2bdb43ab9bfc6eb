/*
 * Runs a two-step barcode workflow with the camera. A scanned student card is sent to the server
 * as a student lookup. After a student is found, each later scan is sent as a uniform checkout for
 * that student until one succeeds, and then the next scan looks up a student again. onResume
 * builds the preview, the guide-line overlay and the scan button; a press attaches previewCb,
 * which decodes a band around the guide line with ZBar and starts a ScanTask on a hit. ScanTask
 * posts addurl and passes the reply to invscan, invscan1 or invscan2, picked by
 * stateoffchangeactivity, and that handler then moves the state on.
 */
package garnerix.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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

@SuppressLint("NewApi") 
public class UniformcheckoutActivity extends Activity {

	/**
	 * Held from onResume to releaseCamera and null otherwise, which is why the delayed runnables
	 * check it before use.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	/**
	 * Drives the autofocus loop: autoFocusCB posts doAutoFocus here one second after each focus
	 * pass.
	 */
	private Handler autoFocusHandler;

	TextView scanText;
	TextView nameofscan;
	Button scanButton;
	float bottom1;
	float top1;

	ImageScanner scanner;

	MediaPlayer mMediaPlayer;
	Web web1;
	/**
	 * Set to 1 on a barcode hit and back to 0 1.5 s after its reply is handled; onBackPressed does
	 * nothing unless it is 0.
	 */
	int stateofrequesttosever = 0;
	/**
	 * Picks both the request built for the next hit and the reply handler ScanTask calls.
	 */
	int stateoffchangeactivity = 0;
	/**
	 * Counts only hits sent in state 0; state 2 lookups are not counted.
	 */
	int scanCount = 0;
	int lastIndex = -1;
	String studentname;
	String studentid;
	int state = 0;
	/**
	 * Set to 1 by onBackPressed so the scan button's delayed runnable does not start a released
	 * camera.
	 */
	private int relase = 0;
	/**
	 * The request string ScanTask posts; each hit rebuilds it from the logon prefix, the encoded
	 * credentials and the action.
	 */
	public String addurl = "";
	/**
	 * Appended after the id of each getstu request, so a lookup sends this literal bc value rather
	 * than a scanned code.
	 */
	String urllogin = "&bc=[bc]";
	/**
	 * Ends each prepared unifcheckout URL; previewCb adds the encoded uniform code right after it.
	 */
	String urllogin2 = "&bc=";
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	String scanresult = "";
	String studentbarcodetext;
	/**
	 * Written by both the overlay and previewCb, and each one sets its own value right before
	 * reading it.
	 */
	int mid;
	/**
	 * startx to endy are the preview's bounds from the layout listener, read by the overlay and
	 * the crop; they are 0 until the first layout pass.
	 */
	int startx;
	int starty;
	int endx;
	int endy;
	int y1;
	int y2;
	private boolean barcodeScanned = false;
	/**
	 * doAutoFocus only refocuses while this is true, so the focus loop stops after a hit or a
	 * release.
	 */
	private boolean previewing = true;
	FrameLayout preview;

	/**
	 * name and password are URL-encoded copies of Constant.id and Constant.pass, refreshed on each
	 * resume.
	 */
	private String name;
	private String password;

	static {
		// Loaded when the class is initialised, before onResume creates any ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All setup sits in onResume, since onPause releases the camera and each resume must open
		// it and rebuild the views again.
		super.onCreate(savedInstanceState);

	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {

		super.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Each resume replaces the content view, so the preview, overlay and listeners below are
		// new objects every time.
		setContentView(R.layout.inventoryceckout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		autoFocusHandler = new Handler();
		// Null when the camera cannot be opened; the activity then closes instead of running
		// without a camera.
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// A student loaded before the pause is dropped with the rest of the screen.
		stateoffchangeactivity = 0;

		name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);
		// Default request before any scan; previewCb replaces it on each hit.
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=getstu&id=");

		scanner = new ImageScanner();
		// With a density of 3, ZBar reads every third pixel line in each direction; symbology 0
		// applies the setting to all code types.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// Shows the picture with no frame callback, so nothing is decoded until the scan button
		// attaches previewCb.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		scanText = (TextView) findViewById(R.id.textView2);
		nameofscan = (TextView) findViewById(R.id.inventoryname);
		scanButton = (Button) findViewById(R.id.cameraclick);

		Camera.Parameters params = mCamera.getParameters();

		int height = params.getPreviewSize().height;

		String dbgmsg = "Height =: " + String.valueOf(height);
		dbgmsg = dbgmsg.concat(" weight= ");
		// Draws the guide line that marks where previewCb looks for codes.
		DrawOnTop mDraw = new DrawOnTop(this);
		addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Refreshes the stored bounds on every layout of the preview, so the line and the crop
		// band follow size changes.
		preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				int center = top + (bottom - top) / 6;
				top1 = (bottom - top) / 6;
				bottom1 = (bottom - top) / 3;
				startx = left;
				starty = top;
				endx = right;
				endy = bottom;

			}
		});

		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button keeps this pressed image until ScanTask's onPostExecute puts the
				// normal one back.
				scanButton.setBackgroundResource(R.drawable.camerea2);
				mPreview = new CameraPreview(
						UniformcheckoutActivity.this, mCamera,
						previewCb, autoFocusCB);
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// If back was pressed or the screen paused during the 2 s delay, the camera is
						// already released and nothing is started.
						if (relase == 0 && mCamera != null) {

							scanText.setText("Scanning...");
							mPreview = new CameraPreview(
									UniformcheckoutActivity.this, mCamera,
									previewCb, autoFocusCB);
							barcodeScanned = false;
							// Attaching previewCb is what turns decoding on; each hit detaches it,
							// so scanning resumes only through another press.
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
		// The camera is freed whenever the activity leaves the foreground; onResume opens it
		// again.
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Cleared first, so a pending doAutoFocus does not call autoFocus on the released or
			// null camera.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Opens the default camera; any exception is swallowed and returned as null.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// Y800 is 8-bit greyscale; ZBar reads the first width*height bytes, which in the
			// default NV21 preview format are the luminance plane.
			Image barcode = new Image(size.width, size.height, "Y800");
			// The frame width is stored as the preview height, matching the crop below, which
			// measures frame width along the screen height.
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;
			barcode.setData(data);
			// Only scan a horizontal band around the middle of the preview
			mid = starty + ((endy - starty) / 2) - Constant.deviceheight / 18;
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			// The band starts at mid in frame pixels, is size.width/9 wide and spans the full
			// frame height. Example: deviceheight 1800, preview 0 to 1800, frame width 1920: mid =
			// 900 - 100 = 800, ratio ≈ 1.067, crop x 853, width 213, which is screen rows 800 to
			// 1000, centred on the guide line at 900.
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);

			// Returns the number of symbols found; 0 means the band held no code and the frame is
			// dropped.
			int result = scanner.scanImage(barcode);
			scanresult = "";
			if (result != 0) {
				// On a hit, frame delivery and the focus loop stop, so the same code is not read
				// again while the request runs.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				Handler handler = new Handler();
				// Only the picture restarts after 2 s; previewCb stays detached until the scan
				// button is pressed again.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCamera != null)
							mCamera.startPreview();
					}
				}, 2000);

				// A new player is created for each hit and releases itself when the beep ends.
				mMediaPlayer = MediaPlayer
						.create(UniformcheckoutActivity.this,
								R.raw.beep);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();

				SymbolSet syms = scanner.getResults();
				// The data of all symbols found are joined with no separator; codes AB and 12 in
				// one frame become AB12.
				for (Symbol sym : syms) {
					scanresult = String.valueOf(scanresult)
							+ sym.getData();
					scanText.setText("");
					barcodeScanned = true;
				}

				stateofrequesttosever = 1;
				// Example: "A B&1" becomes "A+B%261", so a scanned code cannot add parameters of
				// its own to the request.
				String encodedresult = encodeParam(scanresult);
				// In state 0 and state 2 the code is the id of a getstu request and urllogin is
				// appended after it. In state 1 it fills the bc value of the loaded student's
				// unifcheckout request. Each request is built anew, so no earlier scan stays in it.
				if (stateoffchangeactivity == 0) {

					addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
						.concat("&action=getstu&id=").concat(encodedresult);
					addurl = addurl.concat(urllogin);
					new ScanTask().execute();
					scanCount++;

				} else if (stateoffchangeactivity == 1) {

					addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
						.concat("&action=unifcheckout&id=").concat(studentid).concat(urllogin2)
						.concat(encodedresult);
					new ScanTask().execute();

				} else if (stateoffchangeactivity == 2) {

					addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
						.concat("&action=getstu&id=").concat(encodedresult);
					addurl = addurl.concat(urllogin);
					new ScanTask().execute();

				}

			}
		}
	};

	/**
	 * UTF-8 is a charset every Java runtime must support, so the checked exception is rethrown
	 * unchecked instead of being declared.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	/**
	 * Each focus pass, successful or not, schedules the next one 1 s later; the loop ends when
	 * doAutoFocus finds previewing false.
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private void ActiviateCamera() {
		// Restarts the picture and decoding only when not already previewing; it does not restart
		// the focus loop.
		if (previewing != true) {
			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);

		}
	}

	public void startscan() {

	}

	@Override
	public void onBackPressed() {
		Log.d("back pressed value", stateofrequesttosever + "");
		// While a request is running, or within 1.5 s of its reply, back is ignored.
		if (stateofrequesttosever == 0) {
			releaseCamera();
			relase = 1;
			Intent intent = new Intent(this, CarmBarcodeActivity.class);

			startActivity(intent);
			finish();
		}
	}

	/**
	 * Handles a state 0 lookup reply. NO_INTERNET and SERVER_BUSY only show a toast and change
	 * neither the state nor addurl. Any other reply must be JSON with message and result strings,
	 * and any result other than error, in any case, counts as a found student.
	 */
	private void invscan(String result) {

		Log.d("Result1", result);

		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(this, "Server Busy. Please re-try",
					Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			JSONObject mainJsonObject = null;
			try {
				mainJsonObject = new JSONObject(result);
				String success = mainJsonObject.getString("message").trim();
				String output = mainJsonObject.getString("result").trim();
				if (!output.equalsIgnoreCase("error")) {
					stateoffchangeactivity = 1;

					// The student value is parsed again as its own object for name and id; a
					// missing key throws JSONException and ends in the busy toast.
					String jsonob = mainJsonObject.getString("student")
							.trim();

					JSONObject mainJsonObject2 = new JSONObject(
							jsonob);
					studentname = mainJsonObject2.getString("name")
							.trim();
					studentid = mainJsonObject2.getString("id").trim();
					String output1 = "Student Name: ".concat(studentname);
					output1 = output1.concat("  (");
					output1 = output1.concat(studentid);
					output1 = output1.concat(")");
					scanText.setText(output1);
					nameofscan.setText("Scan Uniform Barcode");
					// Prepares the checkout URL for this student, ending at the bc separator;
					// previewCb builds the same form with the scanned code added.
					addurl = logonPrefix;
					addurl = addurl.concat(name);
					addurl = addurl.concat("&pswd=");
					addurl = addurl.concat(password);
					addurl = addurl
							.concat("&action=unifcheckout&id=");
					addurl = addurl.concat(studentid);
					addurl = addurl.concat(urllogin2);
					Constant.inventorycheckout1output = output1;
					Constant.inventorycheckout1studentid = studentid;

					scanText.setText(Constant.inventorycheckout1output);
				} else {
					// The student was not found, so the state stays at the first lookup and
					// the next scan is a student card again.
					stateoffchangeactivity = 0;
					addurl = logonPrefix;
					addurl = addurl.concat(name);
					addurl = addurl.concat("&pswd=");
					addurl = addurl.concat(password);
					addurl = addurl.concat("&action=getstu&id=");

					Constant.inventorycheckout2output = "Student Not Found";
					scanText.setText(Constant.inventorycheckout2output);

				}
			} catch (JSONException e) {
				// A reply that is not the expected JSON is shown as a busy server, and the state
				// stays as it was.
				e.printStackTrace();
				Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
		}
		// Runs after every reply, errors included, so the back button is freed 1.5 s after any
		// answer.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stateofrequesttosever = 0;
			}
		}, 1500);
	}

	/**
	 * Posts addurl off the UI thread and hands the reply text to onPostExecute on the UI thread.
	 * addurl is read when doInBackground starts, so previewCb builds the full request before
	 * calling execute.
	 */
	private class ScanTask extends AsyncTask<Void, Void, String> {
		String res = "";

		@Override
		protected String doInBackground(Void... params) {

			// A new Web helper is created for each request.
			web1 = new Web(UniformcheckoutActivity.this);

			res = web1.postData("Login", addurl);

			return res;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 0: first student lookup, 1: uniform checkout, 2: student lookup after a checkout
			// The invscan methods advance the state when the server reports a success; otherwise it
			// stays, and the next scan takes the same step again.
			if (stateoffchangeactivity == 0) {

				invscan(result);

				scanButton.setBackgroundResource(R.drawable.camera);

			} else if (stateoffchangeactivity == 1) {

				scanButton.setBackgroundResource(R.drawable.camera);
				invscan1(result);

			} else {

				scanButton.setBackgroundResource(R.drawable.camera);
				invscan2(result);

			}

		}
	}

	/**
	 * Handles a lookup made after a checkout (state 2). It works like invscan except that
	 * not-found sets state 2 rather than 0; both states send the next scan as a lookup, but state
	 * 2 replies come back here.
	 */
	private void invscan2(String result) {

		Log.d("Result1", result);
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(this, "Server Busy. Please re-try",
					Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			JSONObject mainJsonObject = null;
			try {
				mainJsonObject = new JSONObject(result);
				String success = mainJsonObject.getString("message").trim();
				String output = mainJsonObject.getString("result").trim();
				if (!output.equalsIgnoreCase("error")) {
					stateoffchangeactivity = 1;

					String jsonob = mainJsonObject.getString("student")
							.trim();

					JSONObject mainJsonObject2 = new JSONObject(
							jsonob);
					studentname = mainJsonObject2.getString("name")
							.trim();
					studentid = mainJsonObject2.getString("id").trim();
					String output1 = "Student Name: ".concat(studentname);
					output1 = output1.concat("  (");
					output1 = output1.concat(studentid);
					output1 = output1.concat(")");
					scanText.setText(output1);
					nameofscan.setText("Scan Uniform Barcode");
					addurl = logonPrefix;
					addurl = addurl.concat(name);
					addurl = addurl.concat("&pswd=");
					addurl = addurl.concat(password);
					addurl = addurl
							.concat("&action=unifcheckout&id=");
					addurl = addurl.concat(studentid);
					addurl = addurl.concat(urllogin2);
					Constant.inventorycheckout1output = output1;
					Constant.inventorycheckout1studentid = studentid;
				} else {

					stateoffchangeactivity = 2;
					addurl = logonPrefix;
					addurl = addurl.concat(name);
					addurl = addurl.concat("&pswd=");
					addurl = addurl.concat(password);
					addurl = addurl.concat("&action=getstu&id=");
					Constant.inventorycheckout2output = "Student Not Found";
					scanText.setText("Student Not Found");

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
		}
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stateofrequesttosever = 0;
			}
		}, 1500);

	}

	/**
	 * This handles a uniform checkout reply. On success the state becomes 2, so the next scan is a
	 * student lookup. On error the state stays 1 and the same student's checkout URL is
	 * rebuilt for another try.
	 */
	private void invscan1(String result) {

		Log.d("Result1", result);

		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(this, "Server Busy. Please re-try",
					Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			JSONObject mainJsonObject = null;
			try {
				mainJsonObject = new JSONObject(result);
				String success = mainJsonObject.getString("message").trim();
				String output = mainJsonObject.getString("result").trim();
				if (!output.equalsIgnoreCase("error")) {
					stateoffchangeactivity = 2;
					// On success, the server's message text is shown as the checkout result.
					scanText.setText(success);
					Constant.inventorycheckout2output = success;
					nameofscan.setText("Scan Next Student");
					addurl = logonPrefix;
					addurl = addurl.concat(name).concat("&pswd=")
							.concat(password)
							.concat("&action=getstu&id=");
				} else {
					stateoffchangeactivity = 1;
					nameofscan.setText("Scan Uniform Barcode");
					addurl = logonPrefix;
					addurl = addurl.concat(name);
					addurl = addurl.concat("&pswd=");
					addurl = addurl.concat(password);
					addurl = addurl
							.concat("&action=unifcheckout&id=");
					// studentid still holds the id from the last successful lookup, since state 1
					// is only set there.
					addurl = addurl.concat(studentid);
					addurl = addurl.concat(urllogin2);
					Constant.inventorycheckout1output = "Uniform Not Found";
					scanText.setText("Uniform Not Found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
		}
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stateofrequesttosever = 0;
			}
		}, 1500);
	}

	/**
	 * Scales source to cover the whole target and cuts the overflow equally from both sides,
	 * keeping the aspect ratio. Example: a 200x100 source into 100x100 gives xScale 0.5, yScale 1,
	 * scale 1 and a 200x100 rect at left -50, so 50 px are cut from each side.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// Compute the scaling factors to fit the new height and width,
		// respectively.
		// To cover the final image, the final scaling factor must be the
		// bigger of these two.
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// The target rectangle for the new, scaled version of the source
		// bitmap
		RectF targetRect = new RectF(left, top, left + scaledWidth, top
				+ scaledHeight);

		// Finally, we create a new bitmap of the specified size and draw our
		// new,
		// scaled bitmap onto it.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
				source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}

	/**
	 * View laid over the content whose only drawing is the guide line.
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
			// Sets mid to the exact vertical centre of the preview, replacing previewCb's value;
			// for bounds 0 to 1800 the 2 px line covers rows 900 to 902 across the preview's
			// width.
			mid = starty + ((endy - starty) / 2);
			int x = mid - ((endy - starty) / 16);
			int x1 = mid + ((endy - starty) / 16);

			y1 = mid + starty;
			y2 = endy - mid;
			canvas.drawRect(startx, mid, endx, mid + 2, paint);
			super.onDraw(canvas);
		}
	}
}
