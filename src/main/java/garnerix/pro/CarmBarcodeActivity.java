/*
 * Shows the main menu of scanning features and opens the screen for each one. The inventory,
 * uniform and attendance sections are hidden when their Constant flag is the string "false", and a
 * notice appears when all three are hidden. Buttons start the matching check-in, check-out or
 * attendance activity; the account button and back return to HomeActivity, and logout returns to
 * MainActivity after overwriting the saved password. A ZXing scan intent can also be started, and
 * its result is only logged.
 */
package garnerix.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.constant.Constant;

public class CarmBarcodeActivity extends Activity {

	View inventorylayout;
	View uniformlayout;
	View attendancelayout;
	Button inventorycheckin;
	Button inventorycheckout;
	Button uniformcheckin;
	Button uniformcheckout;
	Button attendance;
	TextView noattr;

	Button accountbutton;
	Button logoutbutton;
	
	SharedPreferences preferences;

	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.charm);
		
		// The editor is kept for the logout handler, which overwrites the stored password.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor=preferences.edit();
		
		accountbutton = (Button) findViewById(R.id.accountbutton);
		logoutbutton = (Button) findViewById(R.id.logoutbutton);

		inventorycheckin = (Button) findViewById(R.id.inventoryCheckin);
		inventorycheckout = (Button) findViewById(R.id.inventoryCheckout);

		uniformcheckin = (Button) findViewById(R.id.uniformCheckin);
		uniformcheckout = (Button) findViewById(R.id.uniformCheckout);

		attendance = (Button) findViewById(R.id.Attedancehomebutton);

		inventorylayout = findViewById(R.id.inventorylayout);

		uniformlayout = findViewById(R.id.uniformlayout);

		attendancelayout = findViewById(R.id.attendancelayout);

		noattr = (TextView) findViewById(R.id.Tesxtforfalse);

		// Only the exact string "false" hides a section; any other value leaves it shown.
		if (Constant.hasatt.equals("false")) {
			attendancelayout.setVisibility(View.GONE);

		}
		if (Constant.hasunifo.equals("false")) {
			uniformlayout.setVisibility(View.GONE);
		}

		if (Constant.hasinv.equals("false")) {
			inventorylayout.setVisibility(View.GONE);
		}
		
		accountbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(CarmBarcodeActivity.this, HomeActivity.class);
				// REORDER_TO_FRONT brings an existing HomeActivity in this task forward instead of
				// stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				
			}
		});
		
		logoutbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CarmBarcodeActivity.this, MainActivity.class);
				intent.putExtra("ac", "log");
				// The saved password is replaced with -1 and committed synchronously before
				// MainActivity starts with the extra ac=log.
				editor.putString(Constant.sharedprefpassword, "-1");
				editor.commit();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();

			}
		});

		if (Constant.hasinv.equals("false")) {
			inventorylayout.setVisibility(View.GONE);

		}
		if (Constant.hasunifo.equals("false")) {
			uniformlayout.setVisibility(View.GONE);
		}

		if (Constant.hasatt.equals("false")) {
			attendancelayout.setVisibility(View.GONE);

		}

		// The notice is shown only when all three sections are hidden, so an empty menu still
		// carries a message.
		if ((Constant.hasinv.equals("false"))
				&& (Constant.hasunifo.equals("false"))
				&& (Constant.hasatt.equals("false"))) {
			noattr.setVisibility(View.VISIBLE);

		}

		attendance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This activity is not finished here, so it stays in the back stack under the
				// attendance screen.
				Intent intent = new Intent(CarmBarcodeActivity.this,
						Attedance.class);
				startActivity(intent);

			}
		});

		uniformcheckin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CarmBarcodeActivity.this,
						UniformCheckinActivity.class);
				startActivity(intent);

			}
		});

		inventorycheckout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CarmBarcodeActivity.this,
						InventotyCheckoutActivity.class);
				startActivity(intent);

			}
		});
		uniformcheckout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CarmBarcodeActivity.this,
						UniformcheckoutActivity.class);
				startActivity(intent);

			}
		});

		inventorycheckin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CarmBarcodeActivity.this,
						InventoryCheckinActivity.class);
				startActivity(intent);

			}
		});

	}

	public void InventoryChekin(Context context) {
		new Intent(context, MainActivity.class);
	}

	/**
	 * Request code 0 is the one onActivityResult checks; QR_CODE_MODE limits the ZXing scanner to
	 * QR codes.
	 */
	public void InventoryChekout(Context context) {

		Intent intent = new Intent(
				"com.google.zxing.client.android.SCAN");
		intent
				.putExtra(
						"com.google.zxing.client.android.SCAN.SCAN_MODE",
						"QR_CODE_MODE");
		startActivityForResult(intent, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		setContentView(R.layout.charm);
		if (requestCode == 0) {
			// Only a successful result for request 0 reads SCAN_RESULT and SCAN_RESULT_FORMAT; the
			// contents are logged and not used further.
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				contents.concat("  ");
				Log.i("xZing", "contents: " + contents + " format: " + format);
			} else if (resultCode == RESULT_CANCELED) {
				Log.i("xZing", "Cancelled");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back opens HomeActivity and finishes this screen, rather than only returning to whatever
		// was below it.
		super.onBackPressed();
		Intent intent = new Intent(CarmBarcodeActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

}
