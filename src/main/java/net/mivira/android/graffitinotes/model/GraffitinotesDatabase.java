package net.mivira.android.graffitinotes.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.mivira.android.graffitinotes.helper.GraffitinotesDBHelper;
import net.mivira.android.graffitinotes.utils.Constants;

public class GraffitinotesDatabase implements Constants {
	
	private static final String TAG = "GraffitinotesDatabase";
	
	//static method for reading from database and filling them to ArrayList
	public static List<View> readDBToList(Context context) {
		// Each row becomes a read-only TextItem whose list position equals its index in the
		// returned list.
		TextItem textItem;
		GraffitinotesDBHelper dbHelper = new GraffitinotesDBHelper(context);
		SQLiteDatabase dataBase = dbHelper.getReadableDatabase();							
		List<View> views = new ArrayList<View>();
		Cursor cursor = null;
		try {
		 // All columns, no filter and no ordering, so rows come back in whatever order SQLite
		 // returns them.
		 cursor = dataBase.query("GraffitiNotesTable", null, null, null, null, null, null);
		 if (cursor.moveToFirst()) {	
			 do  {											
				 textItem = new TextItem(context);
				 textItem.fillFromCursor(cursor);
				 textItem.makeItNotEditable();
				 textItem.setListPosition(views.size());
				 views.add(textItem);
				}	while (cursor.moveToNext());						
		    }
		 cursor.close();
		}catch(RuntimeException ex) {		
			// Any runtime failure during the query or while filling items is only logged; the
			// views built so far are still returned.
			Log.e(TAG, "No such table");
		}
		// The database and helper are closed on every path. The cursor is closed only when no
		// exception was thrown.
		dataBase.close();
		dbHelper.close();
		return views;
	}
	
	//static method for replacing all stored notes with the given views
	public static boolean addAllNotesToDB(Context context, List<View> views) {	
		// An empty list leaves the stored notes untouched, so it can't be used to clear the table;
		// clearDB does that.
		if (!views.isEmpty()) {
			GraffitinotesDBHelper dbHelper = new GraffitinotesDBHelper(context);
			SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
			// The delete and the inserts are one transaction: if an entry fails, the stored notes
			// stay as they were.
			dataBase.beginTransaction();
			try {
				// The where clause "1" matches every row, so this wipes the table before the full
				// list is written back.
				dataBase.delete("GraffitiNotesTable", "1", null);
				for(View view : views) {
					// Null entries are skipped. Every other entry must be a TextItem with
					// RelativeLayout params, or the cast fails.
					if (view != null) {
						ContentValues values = new ContentValues();
						((TextItem)view).fillContentValue(values);
						if (dataBase.insert("GraffitiNotesTable", null, values) == -1)
							return false;
					}
				}
				dataBase.setTransactionSuccessful();
			} finally {
				dataBase.endTransaction();
				dataBase.close();
				dbHelper.close();
			}
		}else{
			Log.i(TAG, "try to write in DB, but views is empty");
		}
		// A failed insert returns false above, with the table left unchanged.
		return true;
	}
	
	// static method for clearing DB
	public static boolean clearDB(Context context) {
		GraffitinotesDBHelper dbHelper = new GraffitinotesDBHelper(context);
		SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
		dataBase.delete("GraffitiNotesTable", "1", null);
		dataBase.close();
		dbHelper.close();		
		return true;
	}
}
