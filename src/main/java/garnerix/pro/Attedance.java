/*
 * Builds a logon query from the stored account id and password, posts it in the background, and
 * turns the JSON reply into a clickable list of attendance events. onCreate prepares addurl and
 * starts EventsTask. The task's result reaches setdata on the main thread, which shows a toast,
 * shows the server's message, or fills atendancelist and attaches the list adapter. Tapping a row
 * opens a check-in screen when the event has no status URL, or a web view with the account's
 * credentials put at the start of that URL's query; both paths finish this activity.
 */
package garnerix.pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.Api.Web;
import garnerix.pro.adapter.ListviewAdapter;
import garnerix.pro.constant.Constant;
import garnerix.pro.datatype.AttendanceEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attedance extends Activity {
    /**
     * Built once in onCreate and then read by EventsTask on a worker thread; the [id] and [bc]
     * placeholders stay as literal text in this string.
     */
    public String addurl = "";
    Web web1;
    ListView atttendanelv;
    ArrayList<AttendanceEvent> atendancelist;
    TextView tvmsz;
    String ename, date, calid;
    private String name, password;
    String logonPrefix = "logon=", urllogin = "&bc=[bc]", urllogin1 = "&bc=";
    /**
     * Holds the statusURL of the event being parsed; an empty string later means the row opens
     * check-in instead of a web page.
     */
    String status = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance1);
        atttendanelv = (ListView) findViewById(R.id.listatemattendance);
        atendancelist = new ArrayList<AttendanceEvent>();
        tvmsz = (TextView) findViewById(R.id.meassage);
        // Uri.encode percent-escapes reserved characters, so an id or password containing & or =
        // cannot break the query into extra parameters.
        name = Uri.encode(Constant.id);
        password = Uri.encode(Constant.pass);
        // For example, id "ann" and password "p&q" give
        // "logon=ann&pswd=p%26q&action=getevents&id=[id]&bc=[bc]".
        addurl = logonPrefix.concat(name)
                .concat("&pswd=")
                .concat(password)
                .concat("&action=getevents&id=[id]&bc=[bc]");

        // The request must not run on the main thread; execute runs doInBackground on a worker
        // thread, and onPostExecute then passes the reply to setdata.
        new EventsTask()
                .execute();
    }
//-----------------------------back button------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this explicitly opens the barcode screen and closes
        // this one.
        Intent i = new Intent(this, CarmBarcodeActivity.class);
        startActivity(i);
        finish();
    }

//-------------------------on resume--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    protected void onResume() {
        super.onResume();
    }

//--------------------------Method to set from server--------------------------------------------------------------------------------------------------------------------------

    public void setdata(String result) {
        if (result.equals(Web.NO_INTERNET)) {
            final Toast msg = Toast.makeText(Attedance.this, "Check your Internet Connection", Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        } else if (result.equals(Web.SERVER_BUSY)) {
            final Toast msg = Toast.makeText(Attedance.this, "Server Busy. Please re-try", Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        } else {
            try {
                // Only a trimmed "message" equal to "events found" builds the list; any other text
                // is shown as-is in tvmsz.
                JSONObject mainJsonObject = new JSONObject(result);
                String msz = mainJsonObject.getString("message").trim();
                if (msz.equals("events found")) {
                    // getString returns the array's JSON text, which is parsed again as an array
                    // here.
                    String jsonob = mainJsonObject.getString("attevents").trim();
                    JSONArray jsonArray = new JSONArray(jsonob);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        ename = json_data.getString("ename");
                        calid = json_data.getString("calid");
                        date = json_data.getString("edate");
                        // statusURL is optional: a missing key throws, and the catch sets status
                        // to "" so the event is treated as needing check-in.
                        try {
                            status = json_data.getString("statusURL");
                        } catch (Exception e) {
                            status = "";
                            e.printStackTrace();
                        }
                        AttendanceEvent attendanceEvent = new AttendanceEvent();
                        attendanceEvent.setdata(calid, ename, date, status);
                        atendancelist.add(attendanceEvent);
                    }
                    // The adapter is set only after every row parses, so a failure partway through
                    // shows no list at all.
                    ListviewAdapter lviewAdapter = new ListviewAdapter(this, atendancelist);
                    atttendanelv.setAdapter(lviewAdapter);
                    // The listener looks rows up by position in atendancelist, so the adapter must
                    // keep the same order.
                    atttendanelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                            // Highlights the tapped row and its two labels before the activity is
                            // left.
                            view.setBackgroundColor(Color.parseColor("#4169E1"));
                            TextView tv1 = (TextView) view.findViewById(R.id.tvatt1);
                            TextView tv2 = (TextView) view.findViewById(R.id.tvatt2);
                            tv1.setTextColor(Color.parseColor("#ffffff"));
                            tv2.setTextColor(Color.parseColor("#ffffff"));
                            if(atendancelist.get(postion).getstatus().equals("")) {
                                Intent i = new Intent(Attedance.this, AttendanceCheckinActivity.class);
                                i.putExtra("calid", atendancelist.get(postion).calid);
                                // calid goes both into the intent extra and into the shared
                                // Constant.carttitle.
                                Constant.carttitle = atendancelist.get(postion).calid;
                                startActivity(i);
                                finish();
                            } else { // pass username and password along with the status URL's query
                                Intent i = new Intent(Attedance.this, CharmsOfficeWebViewActivity2.class);
                                String url = atendancelist.get(postion).getstatus();
                                int fp = url.lastIndexOf('?');
                                if (fp < 0) { // no query yet: the account's parameters start one
                                    url = url.concat("?");
                                    fp = url.length() - 1;
                                }

                                String tmp1 = url.substring(0,fp+1);
                                tmp1 = tmp1.concat("username="+Uri.encode(Constant.id)+"&passwd="+Uri.encode(Constant.pass));
                                String tmp2 = "&"+url.substring(fp+1);
                                tmp1=tmp1.concat(tmp2);
                                // This logs the status URL before the credentials are added, not
                                // the URL that is opened.
                                Log.d("url1",url);
                                i.putExtra("url", tmp1);
                                startActivity(i);
                                finish();
                            }
                        }
                    });
                } else {
                    tvmsz.setText(msz);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Attedance.this, "Server Busy. Please re-try", Toast.LENGTH_LONG).show();
            }
        }
    }

    //----------------------------class for taking server response in background-------------------------------------------------------------------------------------------------------------------------------
    private class EventsTask extends AsyncTask<Void, Void, String> {
        String res = "";

        /**
         * Runs on a worker thread; the Web helper is created with this activity and posts addurl
         * under "Login".
         */
        protected String doInBackground(Void... urls) {
            web1 = new Web(Attedance.this);
            res = web1.postData("Login", addurl);

            return res;
        }

        /**
         * Runs on the main thread, so setdata may update views directly.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Attendance", result);
            setdata(result);
        }
    }
}
