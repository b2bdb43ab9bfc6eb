/*
 * Scans a uniform barcode for a student chosen on the previous screen and sends a checkout request
 * for it. onResume opens the camera, builds the request prefix from Constant.id, Constant.pass and
 * Constant.inventorycheckout1studentid, and wires a button that starts frame decoding after a
 * delay. On a hit, previewCb rebuilds addurl with the scanned value and runs ScanTask, which posts
 * it off the UI thread and hands the reply to unifscan. unifscan either reopens this screen with
 * "Uniform Not Found" or stores the server message in Constant.inventorycheckout2output and opens
 * UniformcheckoutActivity2.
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

public class UniformcheckoutActivity1 extends Activity {

	FrameLayout preview;
	/**
	 * Bounds of the preview frame from its last layout pass. Both the overlay line and the decode
	 * crop read them, and they stay 0 until the first layout.
	 */
	int starty, endx, endy, startx;
	TextView nameofscan;
	private Camera mCamera;
	MediaPlayer mMediaPlayer;
	ImageScanner scanner;
	private Handler autoFocusHandler;
	private String name;
	private String password;
	TextView scanText;
	String studentbarcodetext;
	Web web1;
	Button scanButton;
	/**
	 * mid is shared: DrawOnTop sets it to the preview centre, and previewCb overwrites it with a
	 * crop offset on every frame.
	 */
	int mid, y1, y2;
	String studentname, studentid;
	int scanCount = 0, lastIndex = -1;
	int state = 0;
	public String addurl = "";
	String urllogin = "&bc=[bc]";
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	/**
	 * Only onBackPressed sets this to 1. The delayed scan start checks it, so leaving the screen
	 * cancels a pending start.
	 */
	private int relase = 0;
	String scanresult = "";

	private CameraPreview mPreview;

	static {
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
		setContentView(R.layout.inventoryceckout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);
		// Builds "logon=<id>&pswd=<pass>&action=unifcheckout&id=<student id>&bc=". previewCb
		// sends it anew with the scanned value after the trailing "&bc=".
		addurl = logonPrefix.concat(name);
		addurl = addurl.concat("&pswd=");
		addurl = addurl.concat(password);
		addurl = addurl.concat("&action=unifcheckout");
		addurl = addurl.concat("&id=");
		addurl = addurl.concat(encodeParam(Constant.inventorycheckout1studentid));
		addurl = addurl.concat(urllogin1);

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third pixel row and column, which trades very small
		// codes for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// This first preview has no frame callback, so the camera only shows and focuses until the
		// button is pressed.
		mPreview = new CameraPreview(UniformcheckoutActivity1.this, mCamera,
				null, autoFocusCB);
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
		preview.addView(mPreview);
		scanText = (TextView) findViewById(R.id.textView2);
		nameofscan = (TextView) findViewById(R.id.inventoryname);
		scanButton = (Button) findViewById(R.id.cameraclick);

		DrawOnTop mDraw = new DrawOnTop(this);
		addContentView(mDraw, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		/* Name of activity */
		nameofscan.setText("Scan Uniform Barcode");
		// Shows the student line that UniformcheckoutActivity2 left in
		// Constant.inventorycheckout1output, or "Uniform Not Found" after a failed lookup.
		scanText.setText(Constant.inventorycheckout1output);

		scanButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scanButton.setBackgroundResource(R.drawable.camerea2);
				Handler handler = new Handler();
				// Scanning starts 2000 ms after the press. onBackPressed sets relase to 1 and onPause
				// releases the camera, so a pending start does not run after leaving.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (relase == 0 && mCamera != null) {
							mPreview = new CameraPreview(
									UniformcheckoutActivity1.this, mCamera,
									previewCb, autoFocusCB);
							// Clears the hit flag and installs previewCb, so frames are decoded
							// from now on. Setting previewing to true lets the autofocus loop run
							// again.
							barcodeScanned = false;
							scanText.setText("Scanning...");
							mCamera.setPreviewCallback(previewCb);
							mCamera.startPreview();
							previewing = true;
						}
					}

				}, 2000);

			}
		});

	}

	/**
	 * Restarts the preview with decoding only when it is stopped. previewing starts true, so this
	 * acts only after previewCb or releaseCamera has cleared it.
	 */
	private void ActiviateCamera() {
		if (!previewing) {
			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	/**
	 * The frame callback is detached before release, so no frame arrives on a released camera.
	 * previewing goes false first, so doAutoFocus stops calling into the camera. A second call
	 * does nothing, because mCamera is then null.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/* Instance camera */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	public void startscan() {
	}

	/**
	 * UTF-8 is always present in Java, so the checked exception is rethrown unchecked. For
	 * example, "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/* Draw the scan line on top of camera */
	class DrawOnTop extends View {

		public DrawOnTop(Context context) {
			super(context);

		}

		@Override
		protected void onDraw(Canvas canvas) {

			Paint paint = new Paint();

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE);

			// Centre of the preview in screen px. For example, starty 100 and endy 1100 give mid
			// 600, so a 2 px blue bar spans y 600 to 602 across the preview width.
			mid = starty + ((endy - starty) / 2); /* Calculate mid of view */
			y1 = mid + starty;
			y2 = endy - mid;

			canvas.drawRect(startx, mid, endx, mid + 2, paint); /* Draw line */
			super.onDraw(canvas);
		}
	}

	@Override
	public void onBackPressed() {
		releaseCamera();
		super.onBackPressed();

		Intent intent = new Intent(UniformcheckoutActivity1.this,
				CarmBarcodeActivity.class);
		startActivity(intent);
		relase = 1;
		finish();
	}

	private boolean barcodeScanned = false;
	private boolean previewing = true;

	/**
	 * Together with autoFocusCB this forms a loop: each finished focus schedules the next one 1000
	 * ms later, and the loop stops once previewing is false.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;
			barcode.setData(data);
			// for portrait mode
			mid = starty + (endy - starty) / 2 - (Constant.deviceheight / 18);
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			// Crops a band size.width/9 wide along the frame's long axis (the screen's vertical),
			// starting deviceheight/18 above the preview centre. For example, starty 0, endy 1600,
			// deviceheight 1800 and width 1280 give mid 700, ratio about 0.711, crop x 497, width
			// 142, at full height.
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);

			int result = scanner.scanImage(barcode);
			scanresult = "";
			// A non-zero result means at least one symbol was decoded. The callback is removed and
			// the preview stopped at once, so a later frame cannot send a duplicate request.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mMediaPlayer = MediaPlayer.create(UniformcheckoutActivity1.this,
						R.raw.beep);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
				SymbolSet syms = scanner.getResults();
				// Data from every symbol is joined with no separator, so "AB" and "12" give
				// "AB12".
				for (Symbol sym : syms) {

					// For web API in string format
					scanresult = scanresult + sym.getData();
					scanText.setText("");
					barcodeScanned = true;
				}

				// addurl is rebuilt from scratch with the encoded scan after "&bc=", so repeated
				// scans never stack values.
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=unifcheckout&id=")
					.concat(encodeParam(Constant.inventorycheckout1studentid)).concat(urllogin1).concat(encodeParam(scanresult));
				new ScanTask().execute();

			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private class ScanTask extends AsyncTask<Void, Void, String> {

		String res = "";

		@Override
		protected String doInBackground(Void... params) {
			web1 = new Web(UniformcheckoutActivity1.this);
			res = web1.postData("Login", addurl);
			return res;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			unifscan(res);
		}

	}

	private void unifscan(String result) {

		// Cleared before every reply, so UniformcheckoutActivity2 shows no stale message unless
		// this reply sets one.
		Constant.inventorycheckout2output = "";

		Log.d("Result1", result);

		// On either sentinel reply the screen stays as it is, with the preview stopped, until the
		// button is pressed again.
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(UniformcheckoutActivity1.this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();

		} else if (result.equals(Web.SERVER_BUSY)) {

			Toast msg = Toast.makeText(UniformcheckoutActivity1.this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		} else {

			try {
				JSONObject mainJsonObject = new JSONObject(result);
				String message = mainJsonObject.getString("message").trim();
				String messageResult = mainJsonObject.getString("result")
						.trim();
				// A "result" of "error", in any letter case, reopens this screen with "Uniform Not
				// Found". Any other value counts as success.
				if (messageResult.equalsIgnoreCase("error")) {
					Constant.inventorycheckout1output = "Uniform Not Found";
					Intent intent = new Intent(UniformcheckoutActivity1.this,
							UniformcheckoutActivity1.class);
					startActivity(intent);
					finish();

				} else {
					scanText.setText(message);
					Constant.inventorycheckout2output = message;
					Intent intent = new Intent(UniformcheckoutActivity1.this,
							UniformcheckoutActivity2.class);
					startActivity(intent);
					finish();
				}

			} catch (JSONException e) {
				// A reply that is not JSON or lacks "message" or "result" is logged and shown as a busy
				// server.
				e.printStackTrace();
				Toast.makeText(UniformcheckoutActivity1.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}

		}

	}

}
