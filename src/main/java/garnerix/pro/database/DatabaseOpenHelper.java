/*
 * Supplies the SQLite schema: version 1 of the cart2db database holds one cart2 table with two
 * text columns, which onCreate creates when the database is first opened.
 */
package garnerix.pro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	
	
	static final String DATABASE_NAME = "cart2db";
	static final String NOTES_TABLE_NAME = "cart2";
	static final String NOTES_TABLE_SQL = 
			"Create table cart2 (title TEXT, " +  "body TEXT);";
   
	 
	public DatabaseOpenHelper(Context context) {
			
	       super(context, DATABASE_NAME, null, 1);
	       
	       
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("create table","A");
	      db.execSQL(NOTES_TABLE_SQL);
	      Log.d("create table","B");
	}

	/**
	 * Does nothing, so raising the version number past 1 would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    

		      
	}


}
