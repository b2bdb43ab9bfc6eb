/*
 * Wraps a single SQLite table of title/body rows: the constructor builds the open helper, open()
 * obtains a writable database, insertNote adds a row and getAllNotes queries both columns. The
 * database field stays null until open() runs, so getAllNotes and close need a prior open or
 * insert.
 */
package garnerix.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseAdapter {
	 
	   // Database fields
	
	Context mContext;
	    
	
	DatabaseOpenHelper openHelper;
	SQLiteDatabase database;
	
   
	   public DatabaseAdapter(Context context) {
	           mContext = context;
	         
	           Log.d("create table","C");
	           openHelper = new DatabaseOpenHelper(mContext);
	           
	           Log.d("create table","D");	           
	   }
	   

	  public void open(){
		  

          database = openHelper.getWritableDatabase();
  }

		public void close() {

			database.close();

		}
	  
	  /**
	   * Calls open() itself on every insert and returns the new row id, or -1 if the insert fails.
	   */
	  public long insertNote(Cart note) {
		   open();
			 
		   ContentValues value = new ContentValues();
		   value.put("title", note.getTitle());
		   value.put("body", note.getBody());
		   return database.insert("cart2", null , value);

	  }	
	  
	  public void deleteNotes(Cart note) {

	  }
	  public Cursor getAllNotes() {

	          String[] projection = {"title", "body"};
	          Cursor notesCursor = database.query(
	                          "cart2", projection, null, null, null, null, null);
	          return notesCursor;

	  }
	  

	
	   
}
