package garnerix.pro.Api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Web {
		
		private static final String TAG = "WebService";
		/**
		 * Sentinel results that postData returns in place of a response body, so callers must
		 * compare against these before parsing.
		 */
		public static final String NO_INTERNET = "-2";
		public static final String SERVER_BUSY = "-1";
		
		
		private static final String CLASS_NAME = "WebService";
	
		/**
		 * Base URL ending in "?"; postData appends params verbatim, so params must already be an
		 * encoded query string. Strings are immutable, so every call starts from this same base.
		 */
		public static String urlstring = "https://www.office.example/service/mobilestudio/mobilebarcodeexchange.asp?";
		private Context context;
		

	    //constructor takes self view(context)
	    public Web(Context context) {
	        this.context = context;
	    }

	    /** Check Network connectivity. Return true if online**/
	    public boolean isOnline() {
	        // A network that is still connecting counts as online, so a request can still fail
	        // afterwards and return SERVER_BUSY.
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) { 
	            return true;
	        }
	        return false;
	      
	        
	    }

	    /** Appends params to the service URL, requests it and
	          * returns the response body as a string **/
	    public String postData(String functionName, String params) 
	    {

	        // Stays "" for any non-200 response, which is distinct from both sentinels. A request
	        // that fails with an IOException is reported as SERVER_BUSY.
	        String downloadedString = "";
	        HttpURLConnection connection = null;
	    
	        if (isOnline()) 
	        {
	            try { 
	                //connect to restful interface
	                URL url = new URL(urlstring.concat(params));
	                Log.d("URL", url.getPath());
	                Log.d("WID", "URL: " + url.getPath());

	                connection = 
	                     (HttpURLConnection) url.openConnection();
	                //set connection timeout
	                connection.setConnectTimeout(10000);
	                //dont use cached data
	                connection.setUseCaches(false);
	                connection.connect();

	                //request response code from server if it is
	                //200 then everything connected with no problems
	                //otherwise an empty string is returned
	                int responsecode = connection.getResponseCode();
	                Log.d("responsecode", "" +responsecode);
	                // Only a 200 response reads the body. Any other code leaves the result as "".
	                if (responsecode == HttpURLConnection.HTTP_OK) 
	                {
	                    String line;
	                    //use buffer to hold data
	                    StringBuilder builder = new StringBuilder();
	                    BufferedReader reader = new BufferedReader(
	                           new InputStreamReader(connection.getInputStream()), 8);
	                    while ((line = reader.readLine()) != null) {
	                        // Each line gets a trailing newline, so a body of "OK" comes back as
	                        // "OK\n".
	                        builder.append(line + "\n");
	                    }
	                    //close buffer 
	                    reader.close();
	                    //now our downloaded data is in string variable
	                    downloadedString = builder.toString();
	                //check if string empty if it is then server is busy return -1
	                if (downloadedString == null || downloadedString == "" || downloadedString.length() == 0)
	                {
	                    // A 200 response with an empty body is reported as SERVER_BUSY ("-1").
	                    downloadedString = SERVER_BUSY;
	                }
	                }
	            } catch (MalformedURLException ee) {
	                ee.printStackTrace();
	            } catch (IOException eee) {
	                eee.printStackTrace();
	                downloadedString = SERVER_BUSY;
	            } finally {
	                // Disconnecting also closes the stream under the reader when reading fails.
	                if (connection != null) connection.disconnect();
	            }
	        } else {
	        //no internet connection
	        downloadedString = NO_INTERNET;
	        }
	        //return downloaded string
	        return downloadedString;
	    }



	}
