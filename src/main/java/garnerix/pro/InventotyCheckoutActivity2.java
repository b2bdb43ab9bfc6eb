/*
 * Scans a student barcode and asks the server for that student with action "getstu", as the first
 * step before equipment checkout. onResume opens the camera and builds the screen, and a button
 * press starts decoding 2 s later through previewCb. On a decode the preview stops, a query is
 * built with the code as id, and ScanTask posts it off the UI thread, passing the reply to
 * invscan. On success invscan stores the student's display line and id in Constant fields that
 * InventotyCheckoutActivity1 reads, then opens that screen. On an "error" result it restarts this
 * screen showing "Student Not Found".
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

public class InventotyCheckoutActivity2 extends Activity {

	static {
		// Loads the native iconv library once, when the class loads, before any ImageScanner is
		// created.
		System.loadLibrary("iconv");
	}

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
	public String addurl = "";
	/**
	 * Appended as literal text after the student id; the "[bc]" placeholder is never replaced
	 * here.
	 */
	String urllogin = "&bc=[bc]";
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	/**
	 * Set to 1 by onBackPressed; the delayed scan start runs only while it is 0.
	 */
	private int relase = 0;
	String scanresult = "";
	private boolean barcodeScanned = false;
	/**
	 * True while frames are decoded; doAutoFocus focuses only while it is set.
	 */
	private boolean previewing = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void onPause() {

		super.onPause();

		releaseCamera();
	}

	/**
	 * Clears the frame callback before releasing, and the null check lets onBackPressed and
	 * onPause both call it safely in turn.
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
	 * Camera.open() opens the first back-facing camera; any exception yields null, which onResume
	 * handles by finishing.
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

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// To prevent screen off
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set up on every resume because onPause releases the camera.
		setContentView(R.layout.inventoryceckout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// URL-encoding keeps characters such as '&' in the credentials from breaking the query.
		name = formValue(Constant.id);
		password = formValue(Constant.pass);
		// The scanned code becomes the id value, and "&bc=[bc]" is appended literally after it. A
		// code "A 1" gives "...&action=getstu&id=A+1&bc=[bc]". Each scan builds it anew.
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=getstu&id=");

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// ZBar scans every third pixel column and row, for all symbologies.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		// No preview callback yet, so nothing is decoded until the scan button's delayed start
		// installs previewCb.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			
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
		scanText = (TextView) findViewById(R.id.textView2);
		nameofscan = (TextView) findViewById(R.id.inventoryname);
		scanButton = (Button) findViewById(R.id.cameraclick);
		preview.addView(mPreview);
		DrawOnTop mDraw = new DrawOnTop(this);
		addContentView(mDraw, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		nameofscan.setText("Scan Next Student");
		// Shows Constant.inventorycheckout2output, either InventotyCheckoutActivity1's checkout
		// message or "Student Not Found".
		scanText.setText(Constant.inventorycheckout2output);
		scanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scanButton.setBackgroundResource(R.drawable.camerea2);
				Handler handler = new Handler();
				// Decoding starts 2000 ms after the press; relase set by onBackPressed, or the camera
				// released by onPause, cancels a pending start.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (relase == 0 && mCamera != null) {
							scanText.setText("Scanning");
							mPreview = new CameraPreview(
									InventotyCheckoutActivity2.this, mCamera,
									previewCb, autoFocusCB);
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

	private void ActiviateCamera() {

		if (!previewing) {

			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);
		}
	}

	public void startscan() {
	}

	/**
	 * UTF-8 form encoding; a space becomes "+", and the checked exception cannot occur because
	 * UTF-8 is always available.
	 */
	private static String formValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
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

			// Centre of the preview's vertical span, where the 2-pixel guide bar is drawn.
			mid = (starty) + (endy - starty) / 2;
			y1 = mid + starty;
			y2 = endy - mid;

			canvas.drawRect(startx, mid, endx, mid + 2, paint);

			super.onDraw(canvas);

		}// END onDraw()
	}// END onDrawOnTop

	/**
	 * The camera is released first, then CarmBarcodeActivity is opened and this screen finishes.
	 */
	public void onBackPressed() {
		releaseCamera();
		super.onBackPressed();

		Intent intent = new Intent(this,
				garnerix.pro.CarmBarcodeActivity.class);
		startActivity(intent);
		relase = 1;
		finish();

	}

	// Mimic continuous auto-focusing
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	PreviewCallback previewCb = new PreviewCallback() {

		public void onPreviewFrame(byte[] data, Camera camera) {

			Camera.Parameters parameters = camera.getParameters();

			Camera.Size size = parameters.getPreviewSize();
			Image barcode = new Image(size.width, size.height, "Y800");
			// Stored swapped because the portrait screen's height runs along the landscape frame's
			// width.
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;
			barcode.setData(data);

			// Only scan a band around the guide line
			mid = (starty) + (endy - starty) / 2 - (Constant.deviceheight / 18);
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			// Example: starty 0, endy 1200, deviceheight 1800 give mid 500; a 1280-wide frame
			// scales it to x 355 with a band 142 wide.
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);

			// A nonzero count means at least one symbol was decoded from the cropped band.
			int result = scanner.scanImage(barcode);
			scanresult = "";

			if (result != 0) {
				// Stopping the preview immediately keeps one decode to a single request.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				mMediaPlayer = MediaPlayer.create(
						InventotyCheckoutActivity2.this, R.raw.beep);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					// Several decoded symbols are joined into one id with no separator.
					scanresult += sym.getData();
					scanText.setText("");
					barcodeScanned = true;
				}

				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=getstu&id=")
					.concat(formValue(scanresult));
				addurl = addurl.concat(urllogin);

				new ScanTask().execute();

			}
		}
	};

	// Mimic continuous auto-focusing
	AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Every focus result queues the next autoFocus 1000 ms later while previewing stays
			// true.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private class ScanTask extends AsyncTask<Void, Void, String> {
		String res = "";

		@Override
		protected String doInBackground(Void... params) {

			// Runs on a background thread; the reply is handled by invscan on the UI thread.
			web1 = new Web(InventotyCheckoutActivity2.this);

			res = web1.postData("Login", addurl);

			return res;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			invscan(result);

		}

	}

	private void invscan(String result) {

		Log.d("Result1", result);

		// Sentinel responses are checked before JSON parsing. A response that isn't JSON with
		// "message" and "result" is logged and shown as a busy server.
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(InventotyCheckoutActivity2.this,
					"Check your Internet Connection", Toast.LENGTH_LONG);

			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(InventotyCheckoutActivity2.this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);

			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			try {
				JSONObject mainJsonObject = new JSONObject(result);

				String output = mainJsonObject.getString("message").trim();
				String jsonob = mainJsonObject.getString("result").trim();
				// Any trimmed "result" other than "error", in any letter case, is treated as a
				// found student.
				if (!jsonob.equalsIgnoreCase("error")) {

					// getString returns a nested object as its JSON text, so "student" parses
					// whether the server sends an object or a JSON string; missing "name" or "id"
					// raises JSONException and leads to the busy-server toast.
					jsonob = mainJsonObject.getString("student").trim();
					JSONObject mainJsonObject1 = new JSONObject(jsonob);
					studentname = mainJsonObject1.getString("name").trim();
					studentid = mainJsonObject1.getString("id").trim();
					// Example: name "Ann Lee" and id "42" give "Student Name: Ann Lee  (42)".
					output = "Student Name: ".concat(studentname).concat("  (")
							.concat(studentid).concat(")");
					scanText.setText(output);
					nameofscan.setText("Scan Equipment Barcode");
					addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
							.concat("&action=invcheckout&id=");
					addurl = addurl.concat(formValue(studentid));
					// InventotyCheckoutActivity1 shows this line and sends this id with each
					// equipment checkout.
					Constant.inventorycheckout1output = output;
					Constant.inventorycheckout1studentid = studentid;
					Intent intent = new Intent(
							InventotyCheckoutActivity2.this,
							garnerix.pro.InventotyCheckoutActivity1.class);

					startActivity(intent);
					finish();
				} else {
					// This screen is restarted so the new message appears and another student can
					// be scanned.
					Constant.inventorycheckout2output = "Student Not Found";
					Intent intent = new Intent(
							InventotyCheckoutActivity2.this,
							garnerix.pro.InventotyCheckoutActivity2.class);

					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(InventotyCheckoutActivity2.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}

		}
	}

}
