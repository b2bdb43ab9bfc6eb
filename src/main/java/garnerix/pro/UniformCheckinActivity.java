/*
 * Scans uniform barcodes with the camera through ZBar and posts each decoded value to a server as
 * a return request, then shows the server's reply. onResume opens the camera, builds the request
 * base in addurl, and wires up the preview and the overlay. The scan button starts decoding with
 * previewCb after two seconds. Each decoded frame stops decoding, beeps, appends the encoded value
 * to addurl and runs ScanTask, which posts it and hands the reply to invscan on the UI thread. The
 * preview bounds saved by the layout listener feed both the crop band and the guide line, and
 * stateofrequesttosever blocks back navigation until a reply has been handled.
 */
package garnerix.pro;

import android.annotation.SuppressLint;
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
public class UniformCheckinActivity extends Activity {

	CameraPreview mPreview;
	FrameLayout preview;
	TextView scanText, nameofscan;
	Button scanButton;
	ImageScanner scanner;
	MediaPlayer mMediaPlayer;
	private Camera mCamera;
	/**
	 * Set to 1 when a scan is sent and cleared 1.5 s after invscan handles the reply; while it is
	 * 1, onBackPressed does nothing.
	 */
	int stateofrequesttosever = 0;

	Web web1;
	private String name;
	private String password, studentbarcodetext, studentid, studentname;
	/**
	 * Set to 1 on back press; the delayed preview start checks it so it does not run after
	 * leaving.
	 */
	private int relase = 0;
	int scanCount = 0, lastIndex = -1;
	int state = 0, endx, endy, y1, y2, mid;
	/**
	 * Preview bounds in parent coordinates, filled by the layout listener; they stay 0 until the
	 * first layout, so early frames get a crop based on a zero-height preview.
	 */
	int startx, starty;

	private Handler autoFocusHandler;
	public String addurl = "";
	String urllogin = "&bc=[bc]";
	/**
	 * The base URL ends with this, so whatever is appended later becomes the bc value.
	 */
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";

	String item, itemno, itemcategory, itemdescription, itembrand, itemstatus;

	static {
		// Runs once when the class loads, before any ImageScanner is created in onResume.
		System.loadLibrary("iconv");
	}

	public void onCreate(Bundle savedInstanceState) {
		// All setup lives in onResume, so it runs again after onPause has released the camera.
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.inventoryceckout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		// Returns null if Camera.open throws, for example when the camera is held elsewhere, and
		// the activity then closes.
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// The credentials are URL-encoded so that an & or = inside them cannot split the query
		// string.
		name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);

		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=unifreturn&id=[id]").concat(urllogin1);
		scanner = new ImageScanner();
		// Symbol type 0 applies the setting to every symbology, and density 3 scans every third
		// row and column.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// Built with a null preview callback, so frames are shown but not decoded until the scan
		// button is pressed.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);

		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// saves the locatin of boundaries of preview images to
				// performe cropping.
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

		addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		nameofscan.setText("Scan Uniform Barcode");

		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The alternate icon marks a scan in progress; ScanTask.onPostExecute restores the
				// normal one.
				scanButton.setBackgroundResource(R.drawable.camerea2);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// relase is set on back press and onPause releases the camera, so a start queued
						// before leaving does not touch the released camera.
						if (relase == 0 && mCamera != null) {
							scanText.setText("Scanning");
							mPreview = new CameraPreview(
									UniformCheckinActivity.this, mCamera,
									previewCb, autoFocusCB);

							// Routing frames to previewCb is what turns on decoding.
							mCamera.setPreviewCallback(previewCb);
							mCamera.startPreview();
							previewing = true;
						}

					}
				}, 2000L);

			}

		});

	}

	public void onPause() {
		super.onPause();
		// Releasing the camera here lets other apps open it; onResume reopens it.
		releaseCamera();
	}

	private boolean previewing = true;

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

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

			// Y800 treats the buffer as 8-bit greyscale, which the leading luminance plane of the
			// preview bytes supplies.
			Image barcode = new Image(size.width, size.height, "Y800");

			// Stored swapped because the frame is landscape while the screen is portrait.
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;

			barcode.setData(data);

			// only scan a band around the middle line of the preview
			mid = starty + (endy - starty) / 2 - Constant.deviceheight / 18;
			// The band is centred on the preview's middle line and is deviceheight/9 tall. For
			// example, deviceheight 1800 gives a 200 px band starting 100 px above the middle. It
			// is scaled to frame px and applied to the frame's x axis, since the frame stays
			// landscape while the activity is locked to portrait.
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			// Worked example: frame width 1920, deviceheight 1800 and preview bounds 0 to 1600
			// give ratio 1.067 and mid 700, so the crop starts at x 746, is 213 wide and spans the
			// full height.
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);

			int result = scanner.scanImage(barcode);
			// Reset on every frame so that decoded values never carry over between scans.
			scanresult = "";
			if (result != 0) {

				// Clearing the callback and stopping the preview keeps new frames from being
				// decoded while the request is in flight.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				Handler handler = new Handler();
				// This restarts only the display; the callback stays cleared and previewing stays
				// false, so decoding and autofocus wait for the next button press.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (mCamera != null)
							mCamera.startPreview();

					}
				}, 2000L);

				mMediaPlayer = MediaPlayer.create(UniformCheckinActivity.this,
						R.raw.beep);
				// Each beep creates a new player, which frees itself when playback finishes.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();

				SymbolSet syms = scanner.getResults();
				// If several symbols are decoded, their data is joined with no separator.
				for (Symbol sym : syms) {
					scanresult += sym.getData();
					scanText.setText("");
				}
				// addurl ends in "&bc=", so the encoded scan becomes the bc value. Each scan builds
				// the request anew from the base.
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
					.concat("&action=unifreturn&id=[id]").concat(urllogin1).concat(encodeParam(scanresult));

				// Blocks back navigation until invscan's delayed reset.
				stateofrequesttosever = 1;
				new ScanTask().execute();
				scanCount++;
			}
		}
	};

	String scanresult = "";

	/**
	 * Every Java platform must support UTF-8, so the checked exception is only rethrown as
	 * unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * doInBackground runs the network post off the UI thread, and onPostExecute runs on the UI
	 * thread, so it can touch views.
	 */
	private class ScanTask extends AsyncTask<Void, Void, String> {

		String res = "";

		@Override
		protected String doInBackground(Void... args) {

			web1 = new Web(UniformCheckinActivity.this);
			// Reads addurl when the background thread runs; nothing rebuilds it until invscan, so
			// it still holds this scan's bc value.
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

	/**
	 * Any exception from Camera.open is swallowed and reported as a null return.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Setting mCamera to null makes the delayed runnables' null checks skip the released camera.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	public void startscan() {
	}

	@Override
	public void onBackPressed() {
		// While a request is pending, the back press is ignored completely.
		if (stateofrequesttosever == 0) {
			releaseCamera();
			relase = 1;
			Intent intent = new Intent(UniformCheckinActivity.this,
					CarmBarcodeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Rebuilds addurl without a bc value, shows a toast for either Web sentinel reply, and
	 * otherwise parses the JSON message.
	 */
	private void invscan(String result) {
		nameofscan.setText("Scan Next Uniform");
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=unifreturn&id=[id]").concat(urllogin1);
		if (result.equals(Web.NO_INTERNET)) {

			Toast msg = Toast.makeText(UniformCheckinActivity.this,
					"Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
					msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();

		} else if (result.equals(Web.SERVER_BUSY)) {

			Toast msg = Toast.makeText(UniformCheckinActivity.this,
					"Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
					msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();

		} else {
			JSONObject mainJsonObject;
			Log.d("Called", "15");
			try {
				Log.d("Called", "F");
				mainJsonObject = new JSONObject(result);
				Log.d("Called", "E");
				Log.d("Called", "D");
				String jsonob1 = mainJsonObject.getString("message").trim();
				Log.d("Called", "C");
				// The credentials are re-encoded from Constant before the next request is built.
				name = encodeParam(Constant.id);
				Log.d("Called", "B");
				password = encodeParam(Constant.pass);
				Log.d("Called", "A");

				// Only replies whose message contains "returned" carry an item field, which is a
				// JSON string parsed a second time.
				if (jsonob1.contains("returned")) {
					Log.d("Called", "17");
					String jsonob = mainJsonObject.getString("item").trim();

					Log.d("Called", "18");
					JSONObject mainJsonObject2 = new JSONObject(jsonob);
					Log.d("Called", "19");
					itemcategory = "  Category = "
							+ mainJsonObject2.getString("category").trim();
					Log.d("Called", "20");
					itemdescription = "  Description = "
							+ mainJsonObject2.getString("descrip").trim();
					Log.d("Called", "21");
					itemno = "  Item number = "
							+ mainJsonObject2.getString("itemno").trim();
					itembrand = "  Brand = "
							+ mainJsonObject2.getString("brand").trim();
					item = "Item :  " + itemcategory + itemdescription + itemno
							+ itembrand;
					Log.d("Called", "22");
					// Without "from" in the message, the whole message is shown.
					int i = jsonob1.indexOf("from");
					// For example, "Uniform returned from locker" becomes "from locker".
					jsonob1 = jsonob1.substring(Math.max(i, 0));
					Log.d("Called", "23");
					jsonob1 = "Item Returned" + "\n" + jsonob1 + "\n"
							+ itemcategory + "\n" + itemno;
					scanText.setText(jsonob1);
					Log.d("Called", "24");
				} else {
					
					// Any other message is stored in Constant as well as shown.
					Constant.inventorycheckinoutput = jsonob1;
					
					scanText.setText(jsonob1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not valid JSON, or lacks a field, gets the same toast as a busy
				// server.
				Toast.makeText(UniformCheckinActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
			Log.d("Called", "26");
		}
		Handler handler = new Handler();
		// Re-enables back navigation 1.5 s after the reply is handled, on both the success path
		// and the error paths.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				stateofrequesttosever = 0;
			}

		}, 1500L);

	}

	/**
	 * Transparent overlay added over the layout that draws the scan guide line from the saved
	 * preview bounds.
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

			// This is the true middle line; previewCb writes a different value into the same mid
			// field, so each sets it right before use.
			mid = starty + (endy - starty) / 2;
			y1 = mid + starty;
			y2 = endy - mid;

			// horizontal guide line across the middle of the preview
			canvas.drawRect(startx, mid, endx, mid + 2, paint);

			super.onDraw(canvas);
		}

	}

}
