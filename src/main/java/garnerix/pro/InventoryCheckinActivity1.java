/*
 * Runs a camera barcode scanner for returning inventory items. All setup happens in onResume: it
 * opens the camera, builds a login query from the stored credentials and attaches a preview that
 * decodes nothing until the button is pressed. After the press, each preview frame goes to zbar,
 * which scans only a band around the drawn guide line. A decoded code stops the preview, beeps,
 * adds the encoded code to the query and posts it on an AsyncTask. invscan then turns the reply
 * into text in Constant.inventorycheckinoutput and relaunches this same activity, whose onResume
 * shows that text.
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
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

public class InventoryCheckinActivity1 extends Activity {
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	TextView scanText;
	TextView nameofscan;
	Button scanButton;

	ImageScanner scanner;

	private boolean barcodeScanned = false;
	/**
	 * Gates the autofocus loop in doAutoFocus; releaseCamera and a successful decode set it false
	 * to stop that loop.
	 */
	private boolean previewing = true;
	MediaPlayer mMediaPlayer;
	int startx;
	int starty;
	int endx;
	int endy;
	int mid;
	int y1;
	int y2;
	/**
	 * Set to 1 by onBackPressed so the delayed restart in the button handler does nothing once the
	 * user has left.
	 */
	private int relase = 0;
	int scanCount = 0;
	int lastIndex = -1;
	int state = 0;
	public String addurl = "";
	String urllogin = "&bc=[bc]";
	String urllogin1 = "&bc=";

	float left1, top1, right1, bottom1;

	String studentbarcodetext;

	String studentname;

	String studentid;
	Web web1;
	private String name;
	private String password;
	String logonPrefix = "logon=";
	String itemcategory;
	String itemdescription;
	String itemno;
	String itembrand;
	String item;
	String itemstatus;
	String scanresult = "";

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

		// The layout and camera are built here rather than in onCreate because onPause releases
		// the camera, so each resume must reopen it.
		setContentView(R.layout.inventoryceckout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();

		mCamera = getCameraInstance();
		// getCameraInstance yields null when Camera.open fails, and the screen cannot work without
		// a camera, so it closes.
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Credentials are URL-encoded so characters such as '&' cannot split the query; "a&b"
		// becomes "a%26b".
		name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);

		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=invreturn&id=[id]&bc=");

		scanner = new ImageScanner();
		// A density of 3 makes zbar sample every third pixel row and column, trading accuracy for
		// speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// This first preview has no frame callback, so frames are only shown and never decoded
		// until the button is pressed.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Records the preview's bounds on screen. Both the crop in previewCb and the guide line in
		// DrawOnTop are computed from these four fields.
		preview.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {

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

		addContentView(mDraw, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		nameofscan.setText("Scan Next Equipment ");
		// Shows the outcome of the previous scan, handed over through Constant when invscan
		// relaunched this activity.
		scanText.setText(Constant.inventorycheckinoutput);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				scanButton.setBackgroundResource(R.drawable.camerea2);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The camera may have been released by onPause or onBackPressed during the
						// 2000 ms wait, so both the back-press flag and a null camera prevent a
						// restart.
						if (relase == 0 && mCamera != null) {
							scanText.setText("Scanning");
							mPreview = new CameraPreview(InventoryCheckinActivity1.this, mCamera, previewCb,
									autoFocusCB);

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

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();

	}

	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Returns null instead of throwing when Camera.open fails, for example when another app holds
	 * the camera.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {

		}
		return c;
	}

	public void startscan() {

	}

	/**
	 * Together with autoFocusCB it forms a loop: focus, wait 1000 ms in the callback, then focus
	 * again, until previewing turns false.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	PreviewCallback previewCb = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Size size = parameters.getPreviewSize();

			// "Y800" tells zbar to read the buffer as 8-bit grayscale, so only the leading
			// width*height luminance bytes are scanned.
			Image barcode = new Image(size.width, size.height, "Y800");
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;

			barcode.setData(data);
			// Restrict scanning to a band around the drawn guide line
			mid = starty + (endy - starty) / 2 - Constant.deviceheight / 18;
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);
			int result = scanner.scanImage(barcode);
			scanresult = "";

			if (result != 0) {
				// The callback is cleared before anything else so that later frames cannot decode
				// the same code again while the request is running.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				mMediaPlayer = MediaPlayer.create(InventoryCheckinActivity1.this, R.raw.beep);
				// Frees each player when its beep ends, since a new one is created for every scan.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					// When several symbols are found, their data is joined without a separator.
					scanresult += sym.getData();
					scanText.setText("");
					barcodeScanned = true;

				}

				// The query is rebuilt from scratch each time, so codes from earlier scans are not
				// carried over; "AB 12" is encoded as "AB+12".
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=invreturn&id=[id]&bc=")
					.concat(encodeParam(scanresult));
				// The request runs off the UI thread, and its reply comes back on the UI thread in
				// onPostExecute.
				new ScanTask().execute();
				scanCount++;

			}
		}
	};
	/**
	 * UTF-8 is always supported, so the checked exception cannot occur and is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Releases the camera before leaving and sets relase so that a restart already posted by the
	 * button is skipped.
	 */
	@Override
	public void onBackPressed() {
		releaseCamera();

		super.onBackPressed();
		Intent intent = new Intent(this, CarmBarcodeActivity.class);

		startActivity(intent);
		relase = 1;
		finish();
	}

	/**
	 * doInBackground reads addurl when it runs, so it sends whatever query previewCb last built.
	 */
	private class ScanTask extends AsyncTask<Void, Void, String> {

		String res = "";

		@Override
		protected String doInBackground(Void... params) {

			web1 = new Web(InventoryCheckinActivity1.this);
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
		Log.d("result", result);

		// Web.NO_INTERNET and Web.SERVER_BUSY are compared against the reply before any JSON
		// parsing; any other reply is treated as JSON.
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(this, "Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();
		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();
		} else {
			Log.d("Called", "15");

			JSONObject mainJsonObject;
			try {
				Log.d("Called", "F");
				mainJsonObject = new JSONObject(result);
				Log.d("Called", "E");

				mainJsonObject.getString("result").trim();
				Log.d("Called", "D");
				String jsonob1 = mainJsonObject.getString("message").trim();
				Log.d("Called", "C");
				name = encodeParam(Constant.id);
				Log.d("Called", "B");
				password = encodeParam(Constant.pass);
				Log.d("Called", "A");
				// Only a message containing "Returned" comes with an "item" value, which holds a
				// second JSON document as a string and is parsed again.
				if (jsonob1.contains("Returned")) {
					Log.d("Called", "17");
					String jsonob = mainJsonObject.getString("item").trim();
					Log.d("Called", "18");

					JSONObject mainJsonObject2 = new JSONObject(jsonob);
					Log.d("Called", "19");
					itemcategory = ("  Category = ").concat(mainJsonObject2.getString("category").trim());
					Log.d("Called", "20");
					itemdescription = ("  Description = ").concat(mainJsonObject2.getString("descrip").trim());
					Log.d("Called", "21");
					itemno = ("  Item number = ").concat(mainJsonObject2.getString("itemno").trim());
					itembrand = ("  Brand = ").concat(mainJsonObject2.getString("brand").trim());
					item = "Item :  ".concat(itemcategory).concat(itemdescription).concat(itemno).concat(itembrand);
					Log.d("Called", "22");

					int i = jsonob1.indexOf("From");
					// Keeps the text from "From" onward, and Math.max turns a missing -1 into 0 so
					// the whole message is kept. "Item Returned From Lab 3" gives "From Lab 3".
					String jsonobjt2 = jsonob1.substring(Math.max(i, 0));
					String jsonobjt1 = "Item Returned";
					Log.d("Called", "23");
					String msg = jsonobjt1.concat("\n").concat(jsonobjt2).concat("\n").concat(itemcategory).concat("\n")
							.concat(itemdescription).concat("\n").concat(itemno).concat("\n").concat(itembrand);
					// The result text reaches the new instance only through
					// Constant.inventorycheckinoutput, which must be set before that instance's
					// onResume reads it.
					Intent intent = new Intent(this, InventoryCheckinActivity1.class);
					Constant.inventorycheckinoutput = msg;
					startActivity(intent);
					finish();

				} else {
					Log.d("Called", "25");
					Intent intent = new Intent(this, InventoryCheckinActivity1.class);
					Constant.inventorycheckinoutput = jsonob1;
					startActivity(intent);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
			Log.d("Called", "26");

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("A", "b");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("A", "c");

	}

	@Override
	protected void onRestart() {

		super.onRestart();
		Log.d("A", "e");

	}

	private void onsto() {
		Log.d("A", "f");

	}

	@Override
	protected void onPostResume() {

		super.onPostResume();
		Log.d("A", "H");

	}

	/**
	 * Draws a 2-pixel blue guide line across the preview at its vertical middle. It writes mid,
	 * which previewCb also writes, so each one recomputes mid before using it.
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

			mid = starty + (endy - starty) / 2;
			y1 = mid + starty;
			y2 = endy - mid;

			canvas.drawRect(startx, mid, endx, mid + 2, paint);

			super.onDraw(canvas);
		}
	}
}
