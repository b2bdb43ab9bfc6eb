/*
 * Collects a user name and password, posts them to the "Login" endpoint on a background thread and
 * acts on the reply on the UI thread. The click listener copies the fields into static name and
 * password, clears the inputs and starts LoginTask. LoginTask builds a form-encoded body, calls
 * Web.postData and hands the string to handleLogin. handleLogin tells the Web.NO_INTERNET and
 * Web.SERVER_BUSY markers apart from a JSON reply and copies the session fields into Constant. It
 * then saves or blanks the stored credentials in default SharedPreferences according to the
 * toggle, and opens HomeActivity.
 */
package garnerix.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.Api.Web;
import garnerix.pro.constant.Constant;
import garnerix.pro.datatype.Appuser;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Static, so every instance of this activity shares one Appuser, which handleLogin fills on
     * each successful reply.
     */
    static Appuser appuser = new Appuser();
    Button done;
    static String response = "fref";
    static String name;
    static String password;
    static Web web1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    EditText ename;
    EditText epassword;
    ToggleButton onofButton;
    /**
     * Appended after the credentials in every login body; its bracketed parts are sent exactly as
     * written.
     */
    String urllogin = "&action=[action]&id=[id]&bc=[bc]";
    String p;
    String getstate;
    String saved="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = this.preferences.edit();
        onofButton = (ToggleButton) findViewById(R.id.onoffbutton);
        // Constant.ischecked is set by handleLogin after each successful login, so the toggle
        // shows the last choice made while the process lives.
        onofButton.setChecked(Constant.ischecked);

        done = (Button) findViewById(R.id.done);
        ename = (EditText) findViewById(R.id.name);


        epassword = (EditText) findViewById(R.id.password);
        // The "ac" extra decides whether the password is also prefilled; otherwise only the id is
        // restored. Any exception from this prefill is swallowed, so the form still opens.
        try {
            if ("ac".equals(getIntent().getStringExtra("ac"))){
            ename.setText(Constant.id);
            epassword.setText(Constant.pass);}
            else
                ename.setText(Constant.id);
        }catch (Exception e)
        {}


        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The values go into static fields because LoginTask reads name and password from
                // there, not from the views, so clearing the views afterwards does not change the
                // pending request.
                name = ename.getText().toString();
                ename.setText("");
                password = epassword.getText().toString();
                epassword.setText("");
                p = name;
                // These Constant fields are set before any reply arrives, so they hold the entered
                // values even when the login is rejected.
                Constant.appuser = name;
                Constant.appuserpassword = password;
                Log.d("name", name);
                new LoginTask().execute();
            }
        });

    }

    private class LoginTask extends AsyncTask<Void, Void, String> {
        String res = "";

        @Override
        protected String doInBackground(Void... uri) {
            // Uri.encode escapes reserved characters, so a password "a&b" is sent as "a%26b" and
            // cannot split into an extra field; the body reads logon=<name>&pswd=<password>
            // followed by urllogin.
            String addurl = "logon=".concat(Uri.encode(name)).concat("&pswd=").concat(Uri.encode(password)).concat(urllogin);
            web1 = new Web(MainActivity.this);
            res = web1.postData("Login", addurl);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so handleLogin can touch views and show toasts
            // directly.
            response = result;
            handleLogin(result);
        }
    }

    private void handleLogin(String result) {


        // The two Web markers are checked before parsing because they are status strings, not JSON
        // replies.
        if (result.equals(Web.NO_INTERNET)) {
            Toast msg = Toast.makeText(MainActivity.this,
                    "Check your Internet Connection", Toast.LENGTH_LONG);
            // Centering with the default offsets halved keeps the toast near mid-screen; every
            // message here uses the same placement.
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        } else if (result.equals(Web.SERVER_BUSY)) {
            Toast msg = Toast.makeText(MainActivity.this,
                    "Server Busy. Please re-try", Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        } else {

            try {
                JSONObject mainJsonObject = new JSONObject(result);
                // Only this exact message, after trimming and ignoring case, counts as a rejected
                // login; any other message falls through to the success branch, which then needs a
                // "session" field.
                String success = mainJsonObject.getString("message").trim();
                if (success.equalsIgnoreCase("Either the school code or the password was incorrect.")) {
                    Toast msg = Toast.makeText(MainActivity.this,
                            "Either the school code or the password was incorrect. Please re-try", Toast.LENGTH_LONG);
                    ename.setText(null);
                    epassword.setText(null);
                    msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                    msg.show();

                } else {

                    // "session" holds a JSON object encoded as a string, so it is parsed a second
                    // time; a missing key in either object throws JSONException, which is handled
                    // below as server busy.
                    String jsonob = mainJsonObject.getString("session").trim();
                    JSONObject mainJsonObject2 = new JSONObject(jsonob);

                    Log.d("habijabi", mainJsonObject2.getString("hasinv").trim());


                    // id and pass are updated only after a successful reply, and onCreate prefills
                    // the form from them.
                    Constant.id = MainActivity.name;
                    Constant.pass = MainActivity.password;
                    appuser.setappuser(mainJsonObject2.getString("hasinv").trim(), mainJsonObject2.getString("hasunif").trim(),
                            mainJsonObject2.getString("hasatt").trim(), mainJsonObject2.getString("school").trim(),
                            mainJsonObject2.getString("tz").trim(),mainJsonObject2.getString("teacher").trim());

                    Constant.Saveedinfo="saved";

                    Constant.hasinv = appuser.getappuserhasinv();
                    Constant.hasunifo = appuser.getappuserhasunif();
                    Constant.hasatt = appuser.getappuserhasatt();
                    Constant.School = appuser.getappuserschcode();
                    Constant.tz = appuser.getappusertz();
                    Constant.teacher=appuser.getappuserteacher();

                    getstate = onofButton.getText().toString();
                    // When checked, the name, password and six session fields are written so
                    // SplashActivity can restore them on the next start. When unchecked, name and
                    // password become "-1", which SplashActivity reads as nothing saved, and the
                    // session fields keep whatever was written before.
                    if (onofButton.isChecked()) {
                        Constant.ischecked = true;

                        preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        editor = this.preferences.edit();
                        editor.putString(Constant.sharedprefname, MainActivity.name);
                        editor.putString(Constant.sharedprefpassword, MainActivity.password);
                        editor.putString(Constant.sharedprefhasinv, appuser.getappuserhasinv());
                        editor.putString(Constant.sharedprefhasunif, appuser.getappuserhasunif());
                        editor.putString(Constant.sharedprefhasatt, appuser.getappuserhasatt());
                        editor.putString(Constant.sharedprefschcode, appuser.getappuserschcode());
                        editor.putString(Constant.sharedpreftz, appuser.getappusertz());
                        editor.putString(Constant.sharedprefteacher, appuser.getappuserteacher());

                        // commit writes synchronously, so the values are stored before
                        // HomeActivity starts.
                        editor.commit();


                    }
                    if (!onofButton.isChecked()) {

                        Constant.ischecked = false;

                        preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        editor = this.preferences.edit();
                        editor.putString(Constant.sharedprefname, "-1");
                        editor.putString(Constant.sharedprefpassword, "-1");
                        editor.commit();


                    }

                    Toast.makeText(MainActivity.this,
                            "       Log in Successfull       ", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                    startActivity(intent);
                }


            } catch (JSONException e) {
                // Any parse failure, including a missing key, is shown to the user as server busy.
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means this screen is not kept on the back stack once another
        // activity, such as HomeActivity, comes to the front.
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // After finishing, quit ends the whole process, so no other activity of the app outlives
        // Back here.
        quit();

    }

    public void quit() {
        // killProcess on the app's own pid ends it at once; System.exit runs only if the kill has
        // not yet taken effect.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);

    }
}
