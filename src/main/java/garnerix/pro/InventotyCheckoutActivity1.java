/*
 * Scans an equipment barcode with the camera and ZBar, then sends a checkout request for the
 * student id that InventotyCheckoutActivity2 left in Constant.inventorycheckout1studentid.
 * onResume opens the camera and builds the screen, and a button press starts frame decoding 2 s
 * later. previewCb decodes a band of each frame; on a hit it stops the preview, beeps, builds the
 * query with the scanned code and runs ScanTask. ScanTask posts the query off the UI thread and
 * passes the reply to invscan. invscan then opens InventotyCheckoutActivity2 with the server
 * message, or restarts this screen with "Inventory Not Found".
 */
package garnerix.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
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

public class InventotyCheckoutActivity1 extends Activity {

	static {
		// Loads the native iconv library once, when the class loads, before any ImageScanner is
		// created.
		System.loadLibrary("iconv");
	}
	float bottom1;
	float top1;
	ImageScanner scanner;
	private Camera mCamera;
	private CameraPreview mPreview;
	MediaPlayer mMediaPlayer;
	private Handler autoFocusHandler;
	TextView nameofscan;
	private String name;
	private String password;
	FrameLayout preview;
	Button scanButton;
	TextView scanText;
	Web web1;
	String studentid;
	String studentname;
	int startx, starty, endx, endy, mid, y1, y2;
	int scanCount = 0, lastIndex = -1, state = 0;
	String studentbarcodetext;
	/**
	 * Set to 1 by onBackPressed; the delayed scan start runs only while it is 0.
	 */
	private int relase = 0;
	public String addurl = "";
	String urllogin = "&bc=[bc]";
	/**
	 * Key of the barcode parameter; the URL-encoded scanned code is appended directly after it.
	 */
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	String scanresult = "";
	/**
	 * True while frames are being delivered; releaseCamera and a successful decode clear it, and
	 * doAutoFocus focuses only while it is true.
	 */
	private boolean barcodeScanned = false;
	private boolean previewing = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		// To prevent screen off
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The layout and camera are set up in onResume rather than onCreate because onPause
		// releases the camera, so every return to this screen must reopen it.
		setContentView(R.layout.inventoryceckout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Credentials are URL-encoded so that characters such as '&' or '=' cannot split the
		// query, e.g. "a&b" becomes "a%26b".
		name = formValue(Constant.id);
		password = formValue(Constant.pass);
		// The query ends in "&bc=", and each scan request is this base with the scanned code
		// after it, built anew so that no barcode of an earlier scan stays in it.
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=invcheckout&id=");
		addurl = addurl.concat(formValue(Constant.inventorycheckout1studentid)).concat(urllogin1);

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// ZBar scans every third pixel column and row; config symbol 0 applies the setting to all
		// symbologies.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		// Built with a null preview callback, so frames are shown but not decoded until the scan
		// button is pressed.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Records the preview frame's bounds; DrawOnTop uses them for the guide line and previewCb
		// uses them for the crop band.
		preview.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				int padding = top + (bottom - top) / 6;
				top1 = (bottom - top) / 6;

				bottom1 = (bottom - top) / 3;

				startx = left;
				starty = top;
				endx = right;
				endy = bottom;
			}
		});
		scanText = (TextView) findViewById(R.id.textView2);
		nameofscan = (TextView) findViewById(R.id.inventoryname);
		scanButton = (Button) findViewById(R.id.cameraclick);
		preview.addView(mPreview);
		DrawOnTop mDraw = new DrawOnTop(this);
		addContentView(mDraw, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		nameofscan.setText("Scan Equipment Barcode");
		// Shows the text left in Constant.inventorycheckout1output, either the student line from
		// InventotyCheckoutActivity2 or "Inventory Not Found" after a failed lookup.
		scanText.setText(Constant.inventorycheckout1output);
		scanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scanButton.setBackgroundResource(R.drawable.camerea2);
				Handler handler = new Handler();
				// onBackPressed sets relase to 1 and onPause releases the camera, so a run still
				// pending after either does nothing.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (relase == 0 && mCamera != null) {
							mPreview = new CameraPreview(
									InventotyCheckoutActivity1.this, mCamera,
									previewCb, autoFocusCB);
							barcodeScanned = false;

							scanText.setText("Scanning...");
							// Setting previewCb on the camera is what routes each frame into
							// decoding.
							mCamera.setPreviewCallback(previewCb);
							mCamera.startPreview();
							previewing = true;
						}
					}
				}, 2000);

			}
		});

	}

	private void ActiviateCamera() {

		if (!previewing) {

			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);
		}
	}

	public void onPause() {

		super.onPause();

		// Releasing here frees the camera for other apps; onResume opens it again.
		releaseCamera();

	}

	/**
	 * The callback is cleared before release so no frame reaches a released camera, and the null
	 * check makes a second call harmless, as when onBackPressed is followed by onPause.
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
	 * Camera.open() opens the first back-facing camera; any failure, such as the camera being in
	 * use, is swallowed and yields null.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {

			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
		}
		return c; // returns null if camera is unavailable
	}

	public void startscan() {
	}

	/**
	 * Form-encodes with UTF-8, so a space becomes "+"; UTF-8 is always supported, so the checked
	 * exception is only rethrown unchecked.
	 */
	private static String formValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The camera is released before leaving, then CarmBarcodeActivity is opened and this screen
	 * finishes.
	 */
	public void onBackPressed() {
		releaseCamera();
		super.onBackPressed();
		relase = 1;
		Intent intent = new Intent(this,
				garnerix.pro.CarmBarcodeActivity.class);
		startActivity(intent);
		finish();

	}

	class DrawOnTop extends View {

		public DrawOnTop(Context context) {
			super(context);

		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE);
			// mid is the vertical centre of the preview: top 0 and bottom 1200 give 600, and a
			// 2-pixel blue bar is drawn from there.
			mid = (starty) + (endy - starty) / 2;
			y1 = mid + starty;
			y2 = endy - mid;

			canvas.drawRect(startx, mid, endx, mid + 2, paint);

			super.onDraw(canvas);

		}// END onDraw()

	}// END onDrawOnTop

	// Mimic continuous auto-focusing
	private Runnable doAutoFocus = new Runnable() {
		// The previewing check stops the focus chain after a decode or release, when no autoFocus
		// should be issued.
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	PreviewCallback previewCb = new PreviewCallback() {

		public void onPreviewFrame(byte[] data, Camera camera) {

			Camera.Parameters parameters = camera.getParameters();

			Camera.Size size = parameters.getPreviewSize();
			// "Y800" makes ZBar read the buffer as 8-bit grayscale, which matches the luminance
			// plane at the start of a default NV21 preview frame.
			Image barcode = new Image(size.width, size.height, "Y800");
			// Width and height are stored swapped because the screen is portrait while the camera
			// frame is landscape.
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;
			barcode.setData(data);

			// Only scan a band around the guide line
			mid = (starty) + (endy - starty) / 2-(Constant.deviceheight/18);
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			// Example: starty 0, endy 1200, deviceheight 1800 give mid 600 - 100 = 500; a
			// 1280-wide frame gives ratio 0.711, so the crop starts at x 355 and is 142 wide, over
			// the full frame height.
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);

			// scanImage returns the number of symbols found, so 0 means this frame had no readable
			// code.
			int result = scanner.scanImage(barcode);
			scanresult = "";

			if (result != 0) {
				// Stopping frame delivery at once ensures a decode sends one request instead of
				// one per following frame.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				mMediaPlayer = MediaPlayer.create(
						InventotyCheckoutActivity1.this, R.raw.beep);
				// Each beep player releases itself when playback ends.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					// If several symbols are decoded, their data is joined into one string with no
					// separator.
					scanresult += sym.getData();
					scanText.setText("");
					barcodeScanned = true;
				}
				// The whole query is rebuilt so that only this scan's code follows "&bc=".
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=invcheckout&id=")
					.concat(formValue(Constant.inventorycheckout1studentid)).concat(urllogin1).concat(formValue(scanresult));
				new ScanTask().execute();

			}
		}
	};

	// Mimic continuous auto-focusing
	AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each focus completion schedules the next attempt 1000 ms later, giving a repeating
			// focus cycle.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private class ScanTask extends AsyncTask<Void, Void, String> {
		String res = "";

		@Override
		protected String doInBackground(Void... params) {

			// The web call runs on a background thread; onPostExecute then passes the reply to
			// invscan on the UI thread.
			web1 = new Web(InventotyCheckoutActivity1.this);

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
	 * "-2" and "-1" are checked before any JSON parsing. Anything else must be JSON with "message"
	 * and "result"; otherwise it is logged and shown as a busy server.
	 */
	private void invscan(String result) {

		Log.d("Result1", result);

		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(InventotyCheckoutActivity1.this,
					"Check your Internet Connection", Toast.LENGTH_LONG);

			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(InventotyCheckoutActivity1.this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);

			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			try {
				JSONObject mainJsonObject = new JSONObject(result);

				String output = mainJsonObject.getString("message").trim();
				String jsonob = mainJsonObject.getString("result").trim();
				// Any trimmed "result" other than "error", in any letter case, counts as success.
				if (!jsonob.equalsIgnoreCase("error")) {
					scanText.setText(output);
					// The message reaches InventotyCheckoutActivity2 through this static field and
					// is shown there when that screen resumes.
					Constant.inventorycheckout2output = output;
					Intent intent = new Intent(
							InventotyCheckoutActivity1.this,
							garnerix.pro.InventotyCheckoutActivity2.class);

					startActivity(intent);
					finish();
				} else {

					// This screen is restarted to show the message;
					// Constant.inventorycheckout1studentid is left as it was, so the next scan
					// checks out to the same student.
					Constant.inventorycheckout1output = "Inventory Not Found";
					Intent intent = new Intent(
							InventotyCheckoutActivity1.this,
							garnerix.pro.InventotyCheckoutActivity1.class);

					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(InventotyCheckoutActivity1.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}

		}
	}

}
