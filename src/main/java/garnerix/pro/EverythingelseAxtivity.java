/*
 * Opens a login page for the stored account in an external viewer and offers buttons to go back
 * home or to log out. onCreate builds a query URL from Constant.id and Constant.pass, configures
 * the layout's WebView and hands the URL to openBrowser, which starts an ACTION_VIEW intent.
 * Logout overwrites the saved password preference with "-1" before moving to MainActivity. Back
 * press and the account button both lead to HomeActivity.
 */
package garnerix.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.constant.Constant;

public class EverythingelseAxtivity extends Activity
{
	String tz,School,hasatt,hasinv,hasunifo,teacher;
	Button accountbutton,logoutbutton;
	TextView address;
	ImageView everything,charmbarcode;
	WebView everythingelse;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	private String name,password;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.everythingelse);
		accountbutton = (Button)findViewById(R.id.accountbutton);
		logoutbutton = (Button)findViewById(R.id.logoutbutton);
		everythingelse = (WebView)findViewById(R.id.webvieweverythingelse);
		name = Constant.id;
		password = Constant.pass;
		
		String url = "https://www.portal.example/app/mobile/login.asp?username=";
		// Uri.encode percent-escapes each value so characters such as & or = cannot break the
		// query, e.g. an id "a&b" is sent as "a%26b".
		url = url.concat(Uri.encode(name)).concat("&passwd=").concat(Uri.encode(password));
	
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		everythingelse.getSettings().setJavaScriptEnabled(true);
		everythingelse.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		editor = preferences.edit();
		// The URL is handed to whatever app handles ACTION_VIEW, not loaded into the WebView
		// above.
		openBrowser(this, url);
		accountbutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				 Intent intent1 = new Intent(EverythingelseAxtivity.this,HomeActivity.class);
				 intent1.putExtra("ac", "ac");
				 // REORDER_TO_FRONT brings an existing HomeActivity instance in the task forward
				 // instead of stacking a new one.
				 intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				 startActivity(intent1);
				 EverythingelseAxtivity.this.finish();
			}
		});
		logoutbutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				Intent intent2 = new Intent(EverythingelseAxtivity.this,
						MainActivity.class);
				intent2.putExtra("ac", "log");
				editor.putString(Constant.sharedprefpassword, "-1");
				// commit() writes synchronously, so the overwritten password is stored before
				// finish() tears this activity down.
				editor.commit();
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent2);
				EverythingelseAxtivity.this.finish();
			}
		});

		
	}
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent i=new Intent(this,HomeActivity.class);
		startActivity(i);
		finish();
	}
	public static void openBrowser(final Context context, String url) {
        if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
            url = HTTP + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Here context is always the activity itself, so no FLAG_ACTIVITY_NEW_TASK is needed to
        // start the viewer.
        context.startActivity(intent);
    }

}
