/*
 * Scans equipment barcodes with the camera and ZBar, sends each code to the server as an inventory
 * return and shows the reply. onResume rebuilds the layout, reopens the camera and installs a
 * preview without a frame callback; pressing the scan button attaches previewCb two seconds later.
 * previewCb decodes only a thin strip of each frame near the line drawn by DrawOnTop, and on a hit
 * stops frames, beeps, appends the code to addurl and runs ScanTask, whose reply invscan turns
 * into text. stateofrequesttosever is 1 from a hit until 1.5 s after the reply, and back press is
 * ignored meanwhile.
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
import android.net.Uri;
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

@SuppressLint("NewApi")
public class InventoryCheckinActivity extends Activity
{
	MediaPlayer mMediaPlayer;
	/**
	 * startx..endy hold the preview bounds from the layout listener; mid is written by both
	 * previewCb and DrawOnTop, each recomputing it before use.
	 */
	int mid, endy, starty, startx, endx, y1, y2;
	/**
	 * 1 from a successful scan until 1.5 s after invscan runs; onBackPressed does nothing while it
	 * is 1.
	 */
	int stateofrequesttosever = 0;
	/**
	 * Set to 1 on back press so a scan start still waiting in its two-second delay does nothing.
	 */
	private int relase = 0;
	Button scanButton;
	ImageScanner scanner;
	private boolean barcodeScanned = false;
	private boolean previewing = true;
	FrameLayout preview;
	TextView scanText, nameofscan;
	Web web1;
	String studentbarcodetext, studentname, studentid;
	int scanCount = 0;
	int lastIndex = -1;
	int state = 0;
	public String addurl = "";
	private String name, password;
	String urllogin = "&bc=[bc]";
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	String scanresult = "";
	String item, itemcategory, itemdescription, itemno, itembrand, itemstatus;
	static
	{
		// Runs once when the class loads, before any ImageScanner is created.
		System.loadLibrary("iconv");
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("NewApi")
	protected void onResume()
	{
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The layout, scanner and preview are rebuilt on every resume because onPause releases the
		// camera.
		setContentView(R.layout.inventoryceckout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		name = Uri.encode(Constant.id);
		password = Uri.encode(Constant.pass);
		// The query ends with "bc=" so the scanned code can be appended directly.
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=invreturn&id=[id]&bc=");
		// Instance barcode scanner
		scanner = new ImageScanner();
		// Symbology 0 applies the setting to all code types; density 3 makes ZBar sample every
		// third row and column, trading some accuracy for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// This first preview has a null frame callback, so nothing is decoded until the scan
		// button is pressed.
		mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom)
			{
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

		nameofscan.setText("Scan Equipment Barcode");

		scanButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				scanButton.setBackgroundResource(R.drawable.camerea2);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run()
					{
						// Skips the restart once back press has released the camera.
						if (relase == 0 && mCamera != null)
						{
							scanText.setText("Scanning");
							mPreview = new CameraPreview(
									InventoryCheckinActivity.this, mCamera,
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

	public void onPause()
	{
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera()
	{
		if (mCamera != null)
		{
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Handler autoFocusHandler;

	private Camera mCamera;
	private CameraPreview mPreview;

	public static Camera getCameraInstance()
	{
		Camera c = null;
		try
		{
			c = Camera.open();
		}
		catch (Exception e)
		{
		}
		return c;
	}

	// Mimic continuous auto-focusing
	private Runnable doAutoFocus = new Runnable() {
		public void run()
		{
			// After a hit sets previewing to false, the autofocus chain stops here.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	// Restart the preview and scanning if they are stopped
	private void ActiviateCamera()
	{
		if (!previewing)
		{
			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);
		}
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

		public void onPreviewFrame(byte[] data, Camera camera)
		{

			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// "Y800" is ZBar's grayscale format; the default NV21 preview frame begins with its
			// luminance plane, which is what gets read.
			Image barcode = new Image(size.width, size.height, "Y800");
			// Sensor frames are landscape while the screen is locked to portrait, so frame width
			// is stored as the preview height and vice versa.
			Constant.previewheight = size.width;
			Constant.previewwidht = size.height;
			barcode.setData(data);
			// Example: preview top 0, bottom 1800, deviceheight 1920, frame width 1280: mid = 900
			// - 106 = 794, ratio about 0.667, so the crop starts at x 529 and is 142 px wide over
			// the full frame height.
			mid = starty + (endy - starty) / 2;
			mid = mid - Constant.deviceheight / 18;
			float ratio = (float) size.width / Constant.deviceheight; // screen px to frame px
			barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);// left,
																				// top,
																				// width,
																				// height

			int result = scanner.scanImage(barcode);
			scanresult = "";
			if (result != 0)
			{

				previewing = false;
				// The callback is cleared before stopping so no later frame re-enters this block
				// while the request is pending.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				Handler handler = new Handler();
				// The preview restarts after two seconds but without a frame callback, so decoding
				// resumes only after the next button press.
				handler.postDelayed(new Runnable() {

					@Override
					public void run()
					{
						if (mCamera != null)
							mCamera.startPreview();
					}
				}, 2000);
				mMediaPlayer = MediaPlayer.create(InventoryCheckinActivity.this,
						R.raw.beep);
				// Each hit creates a new player, and this listener frees it when the beep ends.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms)
				{
					// If one frame yields several symbols their data is concatenated into one
					// code.
					scanresult = scanresult + sym.getData();
					scanText.setText("");
					barcodeScanned = true;

				}
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
					.concat("&action=invreturn&id=[id]&bc=").concat(scanresult);
				stateofrequesttosever = 1;
				new ScanTask().execute();
				scanCount++;
			}
		}

	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera)
		{
			// Each focus completion schedules another focus one second later, giving repeated
			// focusing while previewing is true.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	public void startscan()
	{
	}

	public void onBackPressed()
	{
		if (stateofrequesttosever == 0)
		{
			releaseCamera();
			relase = 1;
			Intent intent = new Intent(InventoryCheckinActivity.this, CarmBarcodeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private class ScanTask extends AsyncTask<Void, Void, String>
	{
		String res = "";

		@Override
		protected String doInBackground(Void... params)
		{
			web1 = new Web(InventoryCheckinActivity.this);
			// addurl is read on the background thread at this moment, after previewCb has appended
			// the code.
			res = web1.postData("Login", addurl);
			return res;
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Restores the button image that was swapped when the scan was started.
			scanButton.setBackgroundResource(R.drawable.camera);
			invscan(result);

		}
	}

	private void invscan(String result)
	{
		nameofscan.setText("Scan Next Equipment");
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
				.concat("&action=invreturn&id=[id]&bc=");

		// Web signals failures with sentinel strings, which are checked before any JSON parsing.
		if (result.equals(Web.NO_INTERNET))
		{
			Toast msg = Toast.makeText(this, "Check your Internet Connection",
					Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		}
		else if (result.equals(Web.SERVER_BUSY))
		{
			Toast msg = Toast.makeText(this, "Server Busy. Please re-try",
					Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
					msg.getYOffset() / 2);
			msg.show();
		}
		else
		{
			JSONObject mainJsonObject;
			try
			{
				mainJsonObject = new JSONObject(result);
				// The value is discarded, but getString throws JSONException when "result" is
				// missing, sending such replies to the catch block.
				mainJsonObject.getString("result").trim();
				Log.d("Called", "D");
				String jsonob1 = mainJsonObject.getString("message").trim();
				Log.d("Called", "C");
				name = Uri.encode(Constant.id);
				password = Uri.encode(Constant.pass);
				addurl = logonPrefix.concat(name).concat("&pswd=").concat(password)
						.concat("&action=invreturn&id=[id]&bc=");
				// A message containing "Returned" counts as success; its "item" field holds JSON
				// text that is parsed a second time.
				if (jsonob1.contains("Returned"))
				{
					String jsonob = mainJsonObject.getString("item").trim();
					JSONObject mainJsonObject2 = new JSONObject(jsonob);
					itemcategory = "  Category = ".concat(mainJsonObject2.getString("category").trim());
					itemdescription = "  Description = ".concat(mainJsonObject2.getString("descrip").trim());
					itemno = "  Item number = ".concat(mainJsonObject2.getString("itemno").trim());
					itembrand = "  Brand = ".concat(mainJsonObject2.getString("brand").trim());
					item = "Item :  ".concat(itemcategory).concat(itemdescription).concat(itemno).concat(itembrand);
					// With no "From" indexOf gives -1 and Math.max clamps it to 0, showing the
					// whole message; "Item Returned From Room 4" gives "From Room 4".
					int i = jsonob1.indexOf("From");
					String jsonobjt2 = jsonob1.substring(Math.max(i, 0));
					String jsonobjt1 = "Item Returned";
					String msg = jsonobjt1 +"\n" + jsonobjt2+"\n"
							+itemcategory + "\n"
							+itemdescription+"\n"
							+itemno +"\n"
							+itembrand;
					scanText.setText(msg);
				}
				else
				{
					Intent intent3 = new Intent(this,
							InventoryCheckinActivity1.class);
					// The message is kept in Constant.inventorycheckinoutput as well as shown on
					// screen.
					Constant.inventorycheckinoutput = jsonob1;
					scanText.setText(jsonob1);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
			}
			Log.d("Called", "26");
		}
		Handler handler = new Handler();
		// Runs on every branch, including errors, so back press is blocked for 1.5 s after each
		// reply.
		handler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				stateofrequesttosever = 0;
			}
		}, 1500);
	}

	/**
	 * Draws a 2 px blue line across the preview at its vertical midpoint, marking where the scan
	 * strip lies.
	 */
	class DrawOnTop extends View
	{

		public DrawOnTop(Context context)
		{
			super(context);
		}

		protected void onDraw(Canvas canvas)
		{
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE); // set color
			mid = starty + (endy - starty) / 2;
			y1 = mid + starty;
			y2 = endy - mid;
			canvas.drawRect(startx, mid, endx, mid + 2, paint);
			super.onDraw(canvas);
		}
	}
}
