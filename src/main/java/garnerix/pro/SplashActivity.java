/*
 * Shows a splash layout, records the screen size and, after a 3 s delay, opens HomeActivity when
 * credentials are stored or MainActivity when they are not. The TimerTask reads name and password
 * from default SharedPreferences, where "-1" means nothing saved. With both present, it loads the
 * cached session fields into Constant, starts LoginTask to refresh them and opens HomeActivity
 * without waiting for the reply. handleLogin parses that reply and, when at least one of three
 * feature flags is "true", rewrites the Constant fields and the cached preference values. onPause
 * cancels the timer, so each resume restarts the countdown.
 */
package garnerix.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.Api.Web;
import garnerix.pro.constant.Constant;
import garnerix.pro.datatype.Appuser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    static String name;
    static String password;
    static Web web1;
    Timer t;

    protected boolean _active = true;
    static Appuser appuser = new Appuser();
    Button done;

    static String response = "fref";
    String urllogin = "&action=[action]&id=[id]&bc=[bc]";
    EditText ename;
    EditText epassword;
    ToggleButton onofButton;
    String getstate;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String saved="";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalash);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen size in pixels is stored here in Constant for use by other screens.
        Constant.deviceheight = displaymetrics.heightPixels;
        Constant.deviceweidth = displaymetrics.widthPixels;


    }

    @Override
    protected void onResume() {


        super.onResume();
        // A new Timer is created on each resume because a cancelled java.util.Timer cannot
        // schedule again.
        t = new Timer();
        t.schedule(new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's own thread, not the UI thread; it only reads
                // preferences and starts activities.
                preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                editor = preferences.edit();
                String savedname = preferences.getString(Constant.sharedprefname, "-1");
                String savedpassword = preferences.getString(Constant.sharedprefpassword, "-1");

                // Both values must differ from "-1", which is the default for a missing key and
                // what MainActivity writes when the toggle is off; a saved name alone is not
                // enough.
                if (!savedname.equals("-1")&&!savedpassword.equals("-1")) {
                    Constant.appuser = savedname;
                    Constant.appuserpassword = savedpassword;
                    Constant.id=savedname;
                    Constant.pass=savedpassword;
                    // Cached fields default to "" when absent, so later readers get empty strings
                    // rather than null.
                    Constant.hasinv=preferences.getString(Constant.sharedprefhasinv,"");
                    Constant.hasunifo=preferences.getString(Constant.sharedprefhasunif,"");
                    Constant.hasatt=preferences.getString(Constant.sharedprefhasatt,"");
                    Constant.School=preferences.getString(Constant.sharedprefschcode,"");
                    Constant.tz=preferences.getString(Constant.sharedpreftz,"");
                    Constant.teacher=preferences.getString(Constant.sharedprefteacher,"");
                    // The login request is started and HomeActivity opened without waiting for it;
                    // the reply only refreshes the cached values.
                    new LoginTask().execute();

                    Intent intent= new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);


                }

                else {
                    Intent intent= new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);

                }
                // Cancelling stops the timer thread after this single run, and finish removes the
                // splash from the back stack.
                t.cancel();
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A screen left before the 3 s have passed opens nothing; onResume starts a new timer.
        t.cancel();
    }



    private class LoginTask extends AsyncTask<Void, Void, String> {
        String res = "";

        @Override
        protected String doInBackground(Void... uri) {
            // The credentials come from the Constant fields set in the timer task, encoded the
            // same way as in MainActivity.
            String addurl = "logon=".concat(Uri.encode(Constant.appuser)).concat("&pswd=").concat(Uri.encode(Constant.appuserpassword)).concat(urllogin);
            res = new Web(SplashActivity.this).postData("Login", addurl);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            response = result;
            handleLogin(result);
        }
    }

    private void handleLogin(String result) {


        // Only the busy marker is handled here; any other reply that is not JSON ends in the
        // JSONException handler, which only prints a stack trace.
        if (result.equals(Web.SERVER_BUSY)) {
            Toast msg = Toast.makeText(SplashActivity.this,
                    "Server Busy. Please re-try", Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        }
        else {

            try {
                JSONObject mainJsonObject = new JSONObject(result);
                String success = mainJsonObject.getString("message").trim();
                // A rejected login is ignored: the stored credentials and the HomeActivity already
                // opened are left as they are.
                if (success.equalsIgnoreCase("Either the school code or the password was incorrect.")) {


                }
                else {
                    // As in MainActivity, "session" is a JSON string that is parsed a second time.
                    String jsonob=mainJsonObject.getString("session").trim();
                    JSONObject mainJsonObject2 = new JSONObject(jsonob);
                    Log.d("habijabi", mainJsonObject2.getString("hasinv").trim());
                    appuser.setappuser(mainJsonObject2.getString("hasinv").trim(), mainJsonObject2.getString("hasunif").trim(),
                            mainJsonObject2.getString("hasatt").trim(),mainJsonObject2.getString("school").trim(),mainJsonObject2.getString("tz").trim(),mainJsonObject2.getString("teacher").trim());
                // equals is case-sensitive, so only exact "true" counts. For example, hasatt
                // "false" with hasinv "true" passes, while all three "false", or values such as
                // "True" or "1", leave Constant and the cache unchanged.
                if(appuser.getappuserhasatt().equals("true")||appuser.getappuserhasinv().equals("true")||appuser.getappuserhasunif().equals("true")) {
                    Constant.Saveedinfo = "saved";

                    Constant.hasinv = appuser.getappuserhasinv();
                    Constant.hasunifo = appuser.getappuserhasunif();
                    Constant.hasatt = appuser.getappuserhasatt();
                    Constant.School = appuser.getappuserschcode();
                    Constant.tz = appuser.getappusertz();
                    Constant.teacher=appuser.getappuserteacher();

                    preferences = PreferenceManager.getDefaultSharedPreferences(this   );
                    editor = this.preferences.edit();

                    // Only the six session fields are rewritten; the stored name and password stay
                    // as they were.
                    editor.putString(Constant.sharedprefhasinv, appuser.getappuserhasinv());
                    editor.putString(Constant.sharedprefhasunif, appuser.getappuserhasunif());
                    editor.putString(Constant.sharedprefhasatt, appuser.getappuserhasatt());
                    editor.putString(Constant.sharedprefschcode, appuser.getappuserschcode());
                    editor.putString(Constant.sharedpreftz, appuser.getappusertz());
                    editor.putString(Constant.sharedprefteacher, appuser.getappuserteacher());

                    editor.commit();

                }
                }
            } catch (JSONException e) {
                // No toast is shown for a parse error, because the splash has usually finished by
                // the time the reply arrives.
                e.printStackTrace();
            }
        }

    }


}
