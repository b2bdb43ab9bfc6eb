/*
 * Home screen shown after login: it writes Constant.School into the school name field once, at
 * creation, and starts CarmBarcodeActivity or EverythingelseAxtivity when the matching button is
 * pressed.
 */
package garnerix.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.constant.Constant;

/**
 * Home screen after login: shows the school and leads to the barcode menu and the portal.
 */
public class HomeActivity extends Activity {

	TextView schoolname;
	Button barcode;
	Button everythingelse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		schoolname = (TextView) findViewById(R.id.realSchoolName);
		barcode = (Button) findViewById(R.id.barcode);
		everythingelse = (Button) findViewById(R.id.everythingelse);

		// Read only here, so a later change to Constant.School shows only when this screen is
		// built again.
		schoolname.setText(Constant.School);

		barcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Neither click finishes this screen, so going back from the started screen
				// returns to it.
				Intent intent = new Intent(HomeActivity.this,
						CarmBarcodeActivity.class);
				startActivity(intent);
			}
		});

		everythingelse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						EverythingelseAxtivity.class);
				startActivity(intent);
			}
		});
	}

}
