/*
 * Runs a camera barcode loop that first looks up a student by a scanned id and then checks scanned
 * equipment out to that student, sending each request through Web.postData on a background task.
 * onResume opens the camera, builds a zbar scanner, a preview and a horizontal guide line, and
 * each tap of the scan button arms frame decoding 2000 ms later. The frame callback decodes a
 * narrow strip around the guide line, stops decoding, builds a query from the scan and the stored
 * credentials, and starts a ScanTask. The server's JSON reply is routed by stateoffchangeactivity
 * to one of three handlers, which update the screen text, the shared Constant fields and the next
 * state. stateofrequesttosever stays at 1 from a decode until 1500 ms after the reply and blocks
 * the back button meanwhile, while relase stops pending scans and replies once the user has left.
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
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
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

/**
 * The fields carry the scan flow between the frame callback, the background request and the reply
 * handlers; everything except doInBackground runs on the main thread, and the camera callbacks
 * arrive there too because the camera is opened in onResume.
 */
@SuppressLint("NewApi")
public class InventotyCheckoutActivity extends Activity {

	/**
	 * Null after releaseCamera; the delayed runnables in the scan button handler and the frame
	 * callback check it before touching the camera.
	 */
	private Camera mCamera;
	
	private CameraPreview mPreview;
	
	/**
	 * Posts doAutoFocus 2000 ms after each completed focus, which turns single autofocus calls
	 * into a repeating loop.
	 */
	private Handler autoFocusHandler;
	Button scanButton;
	ImageScanner scanner;
	FrameLayout preview;
	private String name;
	private String password;
	int stateoffchangeactivity =0;
	/**
	 * Set to 1 when a frame decodes and back to 0 by a reply handler 1500 ms after it runs;
	 * onBackPressed ignores the key while this is 1.
	 */
	int stateofrequesttosever =0;
	/**
	 * Counts only the student lookups sent from state 0.
	 */
	int scanCount = 0;
	int lastIndex = -1;
	int state = 0;
	String studentbarcodetext;
	String studentname;
	String studentid;
	/**
	 * Set to 1 by onBackPressed and never reset here; while it is nonzero, the delayed scan start,
	 * the request and the reply handling are all skipped.
	 */
	private int relase = 0;
	/**
	 * Query string sent by ScanTask.doInBackground; the frame callback builds it fully before each
	 * request.
	 */
	public String addurl = "";
	/**
	 * Appended after the scanned id in a student lookup, with [bc] sent as literal text.
	 */
	String urllogin = "&bc=[bc]";
	/**
	 * Placed before the encoded equipment barcode in a checkout request.
	 */
	String urllogin2 ="&bc=";
	String urllogin1 = "&bc=";
	String logonPrefix = "logon=";
	Web web1;
	/**
	 * Cleared on every frame and filled only when that frame decodes.
	 */
	String scanresult = "";
	TextView scanText,nameofscan;
	static {
	    // Loads the native iconv library when the class is first used, before any zbar
	    // ImageScanner is created.
	    System.loadLibrary("iconv");
		}

	 
	private boolean barcodeScanned = false;
	/**
	 * Gates doAutoFocus and ActiviateCamera; it becomes false after a decode and after a release.
	 */
	private boolean previewing = true;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
        // All setup is in onResume, so it reruns after each pause, which is when releaseCamera has
        // given up the camera.
        super.onCreate(savedInstanceState);

    }    
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout is set on every resume, so the views, the preview and the overlay are all
		// created fresh each time.
		setContentView(R.layout.inventoryceckout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        autoFocusHandler = new Handler();
        // The camera must be open before the preview is built and before its parameters are read
        // below; a null result ends the activity.
        mCamera = getCameraInstance();
        if (mCamera == null) {
        	Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
        	finish();
        	return;
        }
        // A student loaded before the pause is dropped with the rest of the screen.
        stateoffchangeactivity = 0;
        // The credentials are URL-encoded once here and reused in every query built afterwards.
        name = encodeParam(Constant.id);
		password = encodeParam(Constant.pass);
		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=getstu&id=");
        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // Tells zbar to scan every third pixel row and column, trading some reliability for speed.
        scanner.setConfig(0, Config.X_DENSITY,3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // This preview gets no frame callback, so frames are shown but not decoded until the scan
        // button is tapped.
        mPreview = new CameraPreview(this, mCamera, null, autoFocusCB);
        FrameLayout preview = (FrameLayout)findViewById(R.id.cameraPreview);
        preview.addView(mPreview);
        Camera.Size psize = mCamera.getParameters().getPreviewSize();
       int a= mCamera.getParameters().getMaxNumFocusAreas();
        scanText = (TextView)findViewById(R.id.textView2);
        nameofscan = (TextView) findViewById(R.id.inventoryname);
        scanButton = (Button)findViewById(R.id.cameraclick);
        
        DrawOnTop mDraw = new DrawOnTop(this);
        // The guide line is drawn in a separate view over the content, positioned from the bounds
        // the layout listener records.
        addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        preview.addOnLayoutChangeListener(new OnLayoutChangeListener() {
        
        @Override
            public void onLayoutChange(View v, int left, int top,
                    int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                 // Records the preview bounds for the guide line and the crop; with top 0 and
                 // bottom 1200, top1 becomes 200 and bottom1 400.
                 int i = top+(bottom-top)/6;
                 top1 =(bottom-top)/6;
                 bottom1=(bottom-top)/3;
                 startx = left;
                 starty = top;
                 endx = right;
                 endy = bottom;              
            }
        });
        
     // Add a listener to the Capture button
        scanButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The pressed image stays until onPostExecute restores the normal one.
                	scanButton.setBackgroundResource(R.drawable.camerea2);
                	Handler handler = new Handler(); 
                    handler.postDelayed(new Runnable() { 
                         public void run() { 
                        	// Decoding starts 2000 ms after the tap and is skipped once the camera
                        	// is released, by a back press or a pause.
                        	if(relase == 0 && mCamera != null)
                        	{
                             scanText.setText("Scanning...");
                             mPreview = new CameraPreview(InventotyCheckoutActivity.this, mCamera, previewCb, autoFocusCB);
                      		 barcodeScanned = false;
                              // Attaching previewCb here is what turns decoding on; the frame
                              // callback detaches it again after a successful decode.
                              mCamera.setPreviewCallback(previewCb);
                              mCamera.startPreview();
                              previewing = true;
                        	}
                         }      
                    }, 2000); 
                }
            }
        );
		
	}
	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}
	/**
	 * Clearing the callback before release keeps frames from reaching previewCb; the null check
	 * makes a second call do nothing.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing  = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	
	/**
	 * Percent-encodes a query value, for example "a b&c" becomes "a+b%26c"; if UTF-8 is rejected
	 * the value is returned unchanged.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Camera.open throws when the camera is busy or cannot be opened, and that case is turned into
	 * null here.
	 */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		}
		catch (Exception e){
			
		}
		return c; // returns null if camera is unavailable
	}
	/**
	 * Restarts preview and decoding only when they are stopped, so a second call changes nothing.
	 */
	private void ActiviateCamera()
	{
		if (!previewing) {
			previewing = true;
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCb);
		}
	}
	public void startscan() {
		
	}
	/**
	 * The system back action is replaced: while a request is pending nothing happens, otherwise
	 * the camera is freed and the barcode screen is started in place of this one.
	 */
	public void onBackPressed() {
		if(stateofrequesttosever == 0)
		{
			releaseCamera();
			relase=1;
		
			Intent intent = new Intent(this, CarmBarcodeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Asks for another focus only while previewing, so the loop pauses after a decode or a
	 * release.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	/**
	 * Handles the reply to a first student lookup (state 0); a found student moves the flow to
	 * state 1.
	 */
	private void invscan(String result)
	{

		Log.d("Result1", result);

		// Web.NO_INTERNET and Web.SERVER_BUSY are compared before parsing, so these markers only
		// show a toast and leave the state unchanged.
		if(result.equals(Web.NO_INTERNET))
		{
			Toast msg = Toast.makeText(InventotyCheckoutActivity.this, "Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
			msg.show();
		}

		else
			if(result.equals(Web.SERVER_BUSY))
			{
				Toast msg = Toast.makeText(InventotyCheckoutActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
				msg.show();
			}
			else
			{
				try {
					// A reply that is not JSON, or lacks message or result, lands in the catch and
					// leaves the state unchanged.
					JSONObject mainJsonObject = new JSONObject(result);
					String success = mainJsonObject.getString("message").trim();
					String a = mainJsonObject.getString("result").trim(); 
					// Any result other than error, in any letter case, counts as success: "ok"
					// succeeds and "ERROR" fails.
					if(!a.equalsIgnoreCase("error"))
					{
						// success
						stateoffchangeactivity = 1;
						// The student entry is read as text and parsed again as its own object
						// holding name and id.
						String jsonob = mainJsonObject.getString("student").trim();
						JSONObject mainJsonObject2 = new JSONObject(jsonob);
						studentname = mainJsonObject2.getString("name").trim();
						studentid = mainJsonObject2.getString("id").trim();
						String output = "Student Name: ".concat(studentname).concat("  (").concat(studentid).concat(")");
						scanText.setText(output);
						nameofscan.setText("Scan Equipment Barcode");
						addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=invcheckout&id=");
		        		addurl = addurl.concat(studentid);
		        		addurl = addurl.concat(urllogin2);
		        		// These shared Constant fields keep the current student and status text
		        		// outside this activity.
		        		Constant.inventorycheckout1output = output;
		        		Constant.inventorycheckout1studentid = studentid;
		        		scanText.setText(Constant.inventorycheckout1output);
					}
					else
					{
						// failure
						stateoffchangeactivity=0;
		        		addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=getstu&id=");
		        		Constant.inventorycheckout2output="Student Not Found";
		        		scanText.setText(Constant.inventorycheckout2output);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(InventotyCheckoutActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
				}
			}
		// The back button unlocks 1500 ms after the reply, even when parsing failed.
		Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 stateofrequesttosever = 0;
             } 

        }, 1500); 
	}
	/**
	 * Sends addurl off the main thread and hands the reply to the handler chosen by the current
	 * state.
	 */
	private class ScanTask extends AsyncTask<Void, Void, String> {


		String res = "";

		@Override
		protected String doInBackground(Void... params) {
			// After a back press nothing is sent and res stays empty, which onPostExecute then
			// ignores.
			if(relase == 0)
			{
			web1 = new Web(InventotyCheckoutActivity.this);
			res = web1.postData("Login",addurl);
			}
			return res;
		}

		/**
		 * stateoffchangeactivity drives the scan flow: 0 is the first student lookup, 1 means a
		 * student is loaded and the next scan is equipment, 2 means the next scan is a student
		 * after a checkout. The invscan methods advance the state when the server reports a
		 * success; otherwise it stays, and the next scan takes the same step again.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(relase == 0)
			{
			if(stateoffchangeactivity ==0)
			{
				invscan(result);
				scanButton.setBackgroundResource(R.drawable.camera);
			}
			else
				if(stateoffchangeactivity == 1)
				{
					scanButton.setBackgroundResource(R.drawable.camera);
					invscan1(result);
					
				}
				else
				{
					scanButton.setBackgroundResource(R.drawable.camera);
					invscan2(result);
				}
			}
		}
	}

	PreviewCallback previewCb = new PreviewCallback() {
		// Each frame is decoded only while this callback is attached; the first hit detaches it so
		// at most one request starts per tap.
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 makes zbar read the first width×height bytes as grey levels, which for the
			// camera's default NV21 frames is the luminance plane.
			Image barcode = new Image(size.width, size.height, "Y800");
			Constant.previewheight= size.width;
			Constant.previewwidht = size.height;
			barcode.setData(data);

			int cropx = size.width/2-size.width/16;
			int cropy = size.width/8;
			
			// Frame width is matched to screen height for the portrait view: with a 1920-wide
			// frame and deviceheight 1800, ratio is about 1.067, so a strip at mid 500 starts at
			// frame column 533 and is 213 columns wide.
			float ratio = (float)size.width/Constant.deviceheight;
			 float topScaled =ratio*top1;
			 float bottomScaled=ratio*bottom1;
			 mid = starty+((endy - starty)/2)- Constant.deviceheight/18;
			 // The crop strip is Constant.deviceheight/9 screen px wide and starts deviceheight/18
			 // before the preview's midpoint, so it is centred there; ratio scales it to frame px. For
			 // example, with starty 0, endy 1200 and deviceheight 1800, mid is 600 - 100 = 500 and the
			 // strip covers 500 to 700 on screen.
			 barcode.setCrop((int) (mid * ratio), 0, size.width / 9, size.height);
			 int result = scanner.scanImage(barcode);
		
			 scanresult="";
			 // On a nonzero result decoding stops at once, so later frames cannot start a second
			 // request for the same code.
			 if (result !=0) {
				 previewing = false;
				 mCamera.setPreviewCallback(null);
				 mCamera.stopPreview();
				
				 Handler handler = new Handler(); 
		            // Only the visible preview restarts after 2000 ms; the callback stays
		            // detached, so another decode needs another tap of the scan button.
		            handler.postDelayed(new Runnable() { 
		            @Override
					public void run() { 
		            if (mCamera != null)
		            	mCamera.startPreview();
		         }
						}, 
			
					 2000);	
		          mMediaPlayer = MediaPlayer.create(InventotyCheckoutActivity.this, R.raw.beep);
		          // Each beep player releases itself when playback completes.
		          mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
		          mMediaPlayer.start();
		          
				SymbolSet syms = scanner.getResults();
				// Several symbols in one strip are joined with no separator, so codes "12" and
				// "34" are sent as "1234".
				for (Symbol sym : syms) {
					
					scanresult = scanresult + sym.getData();
					scanText.setText("");
					barcodeScanned = true;
				}
				// Set before the request starts, so the back button is locked until the reply
				// handler unlocks it.
				stateofrequesttosever = 1;
				if(relase == 0)
				{
					// In states 0 and 2 the scan is the id of a getstu request and "&bc=[bc]" is
					// added after it. In state 1 it is the bc of an invcheckout request for the
					// loaded student. Each request is built anew, so no earlier scan stays in it.
					if(stateoffchangeactivity == 0)
					{
					
					// A scan of 12345 gives
					// logon=<name>&pswd=<password>&action=getstu&id=12345&bc=[bc].
					addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=getstu&id=").concat(encodeParam(scanresult));
					addurl = addurl.concat(urllogin);
					new ScanTask().execute();
					scanCount = scanCount + 1;
					}
					else
						if(stateoffchangeactivity == 1)
						{
							// A scan of EQ7 for student 42 gives
							// logon=<name>&pswd=<password>&action=invcheckout&id=42&bc=EQ7.
							addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=invcheckout&id=")
								.concat(studentid).concat(urllogin2).concat(encodeParam(scanresult));
							new ScanTask().execute();
							
						}
						else
							if(stateoffchangeactivity == 2)
							{
							
							addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=getstu&id=").concat(encodeParam(scanresult));
							addurl = addurl.concat(urllogin);
							new ScanTask().execute();
							
							}
				}
			}
		}
	};


	// Mimic continuous auto-focusing
	AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		// Called when a focus attempt ends, whether it succeeded or not, so the 2000 ms loop
		// continues either way.
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 2000);
		}
	};
	/**
	 * With a 400×300 source and a 200×200 target, scale is max(0.5, 0.667) = 0.667, so the image
	 * is drawn 267×200 at left −33 and its sides are cut off equally.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
	    int sourceWidth = source.getWidth();
	    int sourceHeight = source.getHeight();

	    // Compute the scaling factors to fit the new height and width, respectively.
	    // To cover the final image, the final scaling will be the bigger 
	    // of these two.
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

	    // The target rectangle for the new, scaled version of the source bitmap will now
	    // be
	    RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

	    // Finally, we create a new bitmap of the specified size and draw our new,
	    // scaled bitmap onto it.
	    Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
	    Canvas canvas = new Canvas(dest);
	    canvas.drawBitmap(source, null, targetRect, null);

	    return dest;
	}
	/**
	 * Handles a student lookup made after a checkout (state 2); unlike invscan, an unknown student
	 * keeps the state at 2 instead of returning to 0.
	 */
	private void invscan2(String result)
	{
		Log.d("Result1", result);
		if(result.equals(Web.NO_INTERNET))
		{
			Toast msg = Toast.makeText(InventotyCheckoutActivity.this, "Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
			msg.show();
		}

		else
			if(result.equals(Web.SERVER_BUSY))
			{
				Toast msg = Toast.makeText(InventotyCheckoutActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
				msg.show();
			}
			else
			{
				try {
					JSONObject mainJsonObject = new JSONObject(result);
					String success = mainJsonObject.getString("message").trim();
					String a = mainJsonObject.getString("result").trim(); 
					if(!a.equalsIgnoreCase("error"))
					{
						// success
						stateoffchangeactivity = 1;
						String jsonob = mainJsonObject.getString("student").trim();
						JSONObject mainJsonObject2 = new JSONObject(jsonob);
						studentname = mainJsonObject2.getString("name").trim();
						studentid = mainJsonObject2.getString("id").trim();
						String output = "Student Name: ".concat(studentname).concat("  (").concat(studentid).concat(")");
						scanText.setText(output);
						nameofscan.setText("Scan Equipment Barcode");
						addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=invcheckout&id=");
		        		addurl = addurl.concat(studentid);
		        		addurl = addurl.concat(urllogin2);
		        		Constant.inventorycheckout1output = output;
		        		Constant.inventorycheckout1studentid = studentid;
					}
					else
					{
						// failure
						stateoffchangeactivity=2;
                        addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=getstu&id=");
                        Constant.inventorycheckout2output="Student Not Found";
                		 scanText.setText("Student Not Found");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(InventotyCheckoutActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
				}
			}
		Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 stateofrequesttosever = 0;
             } 

        }, 1500); 
	}
	/**
	 * Handles the reply to an equipment checkout (state 1); success moves to state 2, and failure
	 * keeps the same student for another equipment scan.
	 */
	private void invscan1(String result)
	{
		Log.d("Result1", result);
		if(result.equals(Web.NO_INTERNET))
		{
			Toast msg = Toast.makeText(InventotyCheckoutActivity.this, "Check your Internet Connection", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
			msg.show();
		}

		else
			if(result.equals(Web.SERVER_BUSY))
			{
				Toast msg = Toast.makeText(InventotyCheckoutActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
				msg.show();
			}
			else
			{
				try {
					JSONObject mainJsonObject = new JSONObject(result);
					String success = mainJsonObject.getString("message").trim();
					String a = mainJsonObject.getString("result").trim(); 
					if(!a.equalsIgnoreCase("error"))
					{
						// success
						stateoffchangeactivity = 2;
						// The server's message text is shown as the checkout result.
						scanText.setText(success);
						Constant.inventorycheckout2output = success;
						// After a successful checkout the state is 2, so the next scan is taken
						// as a student.
						nameofscan.setText("Scan Next Student");
						addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=getstu&id=");
					}
					else
					{
						// failure
						stateoffchangeactivity=1;
						nameofscan.setText("Scan Equipment Barcode");
						addurl = logonPrefix.concat(name).concat("&pswd=").concat(password).concat("&action=invcheckout&id=");
						addurl = addurl.concat(studentid);
						addurl = addurl.concat(urllogin2);
						Constant.inventorycheckout1output = "Inventory Not Found";
		                 scanText.setText(Constant.inventorycheckout1output);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(InventotyCheckoutActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
				}
			}
		Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 stateofrequesttosever = 0;
             } 

        }, 1500); 
	}
	MediaPlayer  mMediaPlayer; 
	/**
	 * mid is written both by the frame callback, for the crop, and by onDraw, for the line; each
	 * recomputes it before use, so neither depends on the other's value.
	 */
	int y1, y2, startx, starty, endx, endy, mid;
	float top1,bottom1;
	
	
	/**
	 * Draws the guide line that marks where the crop strip is taken.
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
	         // With starty 0 and endy 1200, mid is 600 and a 2-pixel blue line is drawn across the
	         // preview's full width at rows 600 to 602.
	         mid = (starty + (endy - starty)/2);
	         
	         int lineTop = (mid - ((endy - starty)/16));
			 int lineBottom = (mid + ((endy - starty)/16));
	         y1 = mid+starty;
	         y2 = endy- mid;
	         canvas.drawRect(startx, mid, endx, mid + 2, paint);
	        
	         super.onDraw(canvas);
	    }
	
}
}
