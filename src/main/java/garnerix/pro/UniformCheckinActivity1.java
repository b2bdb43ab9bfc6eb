/*
 * Scans uniform barcodes from the camera preview and posts each decoded code to a server as a
 * uniform return, then shows the server's answer in a fresh copy of this activity. onResume opens
 * the camera and builds the preview and a blue guide line. A button press starts frame delivery
 * after a 2000 ms delay. Each frame is cropped to a band near the guide line and passed to the
 * zbar scanner; a hit stops the preview, beeps, puts the encoded code into the query and runs
 * ScanTask. ScanTask posts off the UI thread and hands the reply to unifscan1, which leaves a
 * message in Constant.inventorycheckinoutput for the next instance to display.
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
import android.hardware.Camera.Size;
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

@SuppressLint("NewApi")
public class UniformCheckinActivity1 extends Activity {

	private Camera mCamera;
	Button scanButton;
	ImageScanner scanner;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	TextView scanText, nameofscan;
	Web web1;
	MediaPlayer mMediaPlayer;
	/**
	 * startx..endy hold the preview FrameLayout's bounds from its layout listener. mid is written
	 * by both onDraw and the preview callback with different formulas, so it holds whichever ran
	 * last.
	 */
	int startx, starty, endx, endy, mid;
	private int relase = 0;
	int y1, y2;
	int scanCount = 0, lastIndex = -1;
	int state = 0;
	
	String studentname, studentid, studentbarcodetext;

	public String addurl = "";
	String urllogin = "&bc=[bc]";
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	private String name, password;
	String scanresult = "";

	String item,itemcategory,itemdescription,itembrand,itemstatus,itemno;
	

	static {
		// Loads the native iconv library once, when the class is first initialized, before
		// onResume can create any ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("WID", "UNIFORM CHECKIN ACTIVITY 1");

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// The whole screen is built here rather than in onCreate, so the camera, released in
		// onPause, is reopened on every resume along with the views that use it.
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.inventoryceckout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// The encoded login values are kept in fields because the preview callback rebuilds the
		// query from them on every hit.
		name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);

		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=unifreturn&id=[id]&bc=");

		scanner = new ImageScanner();
		// A density of 3 in both directions makes the scanner read only every third pixel row and
		// column, trading accuracy for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// This first preview has no frame callback, so nothing is decoded until the button
		// attaches previewCb.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);

		// The recorded bounds are in the parent's coordinates and feed both the guide line's
		// position and the crop band.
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

		nameofscan.setText("Scan Next Uniform ");
		// Shows the outcome of the previous scan, which unifscan1 stored before restarting this
		// activity.
		scanText.setText(Constant.inventorycheckinoutput);
		
		scanButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				scanButton.setBackgroundResource(R.drawable.camerea2);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {

						// relase is set to 1 on back press and onPause releases the camera, so a scan
						// queued within the 2000 ms delay does not start on a released camera.
						if (relase == 0 && mCamera != null) {
							scanText.setText("Scanning");
							// The preview view already in the layout keeps showing frames, and
							// decoding starts because previewCb is set directly on the camera
							// next.
							mPreview = new CameraPreview(UniformCheckinActivity1.this, mCamera, previewCb, autoFocusCB);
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

	/**
	 * Clears previewing first so the autofocus loop stops, and detaches the callback before
	 * release so no frame reaches previewCb afterwards. Nulling the field makes a second call,
	 * such as onPause after onBackPressed, do nothing.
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
	 * Returns null when Camera.open throws, for example while another app holds the camera;
	 * onResume turns that into a toast and finish.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private boolean barcodeScanned = false;
	private boolean previewing = true;

	/**
	 * Forms a loop with autoFocusCB: each finished focus schedules the next one 1000 ms later, for
	 * as long as previewing is true.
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
			Size size = parameters.getPreviewSize();

			// "Y800" is 8-bit grayscale, so zbar reads only the luminance bytes at the start of
			// the preview frame.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;

			// Example: starty 0, endy 1600 and deviceheight 1800 give mid 800 - 100 = 700. With a
			// 1280-wide frame the ratio is 0.711, so the crop starts at x 497 and is 142 px wide.
			mid = starty + (endy - starty) / 2 - Constant.deviceheight / 18;

			// The crop's x runs across the camera frame, which is the screen's vertical axis when
			// locked to portrait, so only the band around the drawn line is decoded, scaled from
			// screen px to frame px.
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);

			// scanImage returns the number of symbols found, so any nonzero value means at least
			// one code was decoded.
			int result = scanner.scanImage(barcode);

			scanresult = "";
			if (result != 0) {

				// Stopping here keeps later frames from being decoded while the request is
				// running; the next scan needs another button press.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				mMediaPlayer = MediaPlayer.create(UniformCheckinActivity1.this, R.raw.beep);
				// Each player releases itself when the beep ends, because a new one is created for
				// every hit.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {

					// If several symbols decode in one frame, their data is joined with no
					// separator.
					scanresult = scanresult + sym.getData();
					scanText.setText("");
					barcodeScanned = true;

				}

				// Each scan builds the query anew, ending in "&bc=", so the encoded code becomes
				// that parameter's value.
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=unifreturn&id=[id]&bc=")
					.concat(encodeParam(scanresult));
				new ScanTask().execute();

				scanCount++;
			}
		}
	};
	public void startscan()
	{
	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 is always available in Java, so the checked exception is rethrown unchecked
			// rather than handled.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};


	

	@Override
	public void onBackPressed() {
       // The camera is released before super and finish so the activity does not close while still
       // holding it.
       releaseCamera();
       
		super.onBackPressed();
		relase = 1;
		Intent intent = new Intent(this, CarmBarcodeActivity.class);
		startActivity(intent);
		finish();
	}


	/**
	 * Draws a 2 px blue line across the preview's width at its vertical middle as an aiming guide.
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

			// Example: starty 100 and endy 1300 give mid 700, so the line spans y 700 to 702.
			mid = starty + (endy - starty) / 2;

			y1 = mid + starty;
			y2 = endy - mid;

			canvas.drawRect(startx, mid, endx, mid + 2, paint);

			super.onDraw(canvas);
		}
	}
	
	
	/**
	 * Handles the server reply. The two Web sentinel values only show a toast. Any other reply
	 * must be JSON with "result" and "message", and a missing key or bad JSON ends in the busy
	 * toast. Both JSON branches store a message and restart the activity.
	 */
	private void unifscan1(String result)
	{
		 
		Log.d("result", result);

		
		if (result.equals(Web.NO_INTERNET)) {
			Toast msg = Toast.makeText(this, "Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, (msg.getXOffset() / 2),
					(msg.getYOffset() / 2));
			msg.show();

		} else if (result.equals(Web.SERVER_BUSY)) {
			Toast msg = Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, (msg.getXOffset() / 2),
					(msg.getYOffset() / 2));
			msg.show();
		} else {

			Log.d("Called", "15");

			try {

				Log.d("Called", "F");
				JSONObject mainJsonObject = new JSONObject(result);
				Log.d("Called", "E");
				String jsonob = mainJsonObject.getString("result").trim();

				
				Log.d("Called", "D");
				String jsonob1 = mainJsonObject.getString("message").trim();

				Log.d("Called", "C");
				name = encodeParam(Constant.id);
				Log.d("Called", "B");
				password = encodeParam(Constant.pass);
				Log.d("Called", "A");
				// Only a message containing "returned" is treated as success; its "item" field is
				// parsed again as a JSON object.
				if (jsonob1.contains("returned")) {
					
					 
					Log.d("Called", "17");
					jsonob = mainJsonObject.getString("item").trim();
					Log.d("Called", "18");
					JSONObject mainJsonObject2 = new JSONObject(jsonob);
					Log.d("Called", "19");
					itemcategory = "  Category = ".concat(mainJsonObject2.getString("category").trim());
					Log.d("Called", "20");
					itemdescription = "  Description = ".concat(mainJsonObject2.getString("descrip").trim());
					Log.d("Called", "21");
					itemno = "  Item number = ".concat(mainJsonObject2.getString("itemno").trim());
					itembrand = "  Brand = ".concat(mainJsonObject2.getString("brand").trim());
					item = "Item :  ".concat(itemcategory).concat(itemdescription).concat(itemno).concat(itembrand);
					
					Log.d("Called", "22");
					int i = jsonob1.indexOf("from");
					// With no "from" in the message, indexOf gives -1, and clamping to 0 keeps the
					// whole message. "Uniform returned from store" gives "from store".
					String jsonobjt2 = jsonob1.substring(Math.max(i, 0));
					String jsonobjt1 = "Item Returned";
					Log.d("Called", "23");
					
					String msg = (jsonobjt1 + "\n" + jsonobjt2 + "\n" + itemcategory + "\n" + itemno);
					Log.d("Called", msg);
					// The new instance shows the stored message in onResume, which is how the
					// result reaches the screen.
					Intent intent = new Intent(this, UniformCheckinActivity1.class);
					Constant.inventorycheckinoutput=msg;
					startActivity(intent);
					finish();
					} else {
					
					Log.d("Called", "25");
					Intent intent = new Intent(this, UniformCheckinActivity1.class);
					Constant.inventorycheckinoutput=jsonob1;
					startActivity(intent);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(UniformCheckinActivity1.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();

			}

			Log.d("Called", "26");
		} 
	
		
	}

	/**
	 * The background step reads addurl as it stands at execution time; onPostExecute runs on the
	 * UI thread, so unifscan1 can touch views.
	 */
	private class ScanTask extends AsyncTask<Void, Void, String> {

		String res = "";

		// Override this method to perform a computation on a background thread.
		protected String doInBackground(Void... params) {
			web1 = new Web(UniformCheckinActivity1.this);
			res = web1.postData("Login", addurl);
			return res;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
		    
		    unifscan1(result);

		}

	}
}
