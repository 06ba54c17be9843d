/*
 * Opens the SQLite database GraffitiNotesDataBase at schema version 1 and, when the database file
 * is first created, builds the single GraffitiNotesTable whose columns hold one note's text,
 * style, size and position. Callers reach the database through the inherited getReadableDatabase
 * or getWritableDatabase, which run onCreate for a new file.
 */
package net.mivira.android.graffitinotes.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.mivira.android.graffitinotes.utils.Constants;

public class GraffitinotesDBHelper extends SQLiteOpenHelper implements Constants {

	private static final String TAG = "GraffitinotesDBHelper";
	
	public GraffitinotesDBHelper(Context context) {
		super(context, "GraffitiNotesDataBase", null, 1);
	}	
		
	//create table in database if it doesn't exist
	@Override
	public void onCreate(SQLiteDatabase dataBase) {
			try {
				// The column names here must match the keys TextItem reads in fillFromCursor and
				// writes in fillContentValue; SQLite fills _id itself.
				dataBase.execSQL("create table if not exists " 
						+ "GraffitiNotesTable" + " ("
						+ "_id integer primary key autoincrement, "
						+ "ItemText" + " text, "
						+ "ItemTextAngle" + " integer, "
						+ "ItemTextSize" + " integer, "
						+ "TextColor" + " integer, "
						+ "TextBackColor" + " integer, "
						+ "TextFont" + " integer, "
						+ "BackTransparent" + " integer, " 
						+ "TextItalic" + " integer, "
						+ "TextBold" + " integer, "
						+ "TextHeight" + " integer, " 
						+ "TextWidth" + " integer, "
						+ "TextXPosition" + " integer, "
						+ "TextYPosition" + " integer"
						+ ");");				
			}catch (SQLException ex){
				Log.e(TAG, "Where was an exception while creating a table in DB");
				// Rethrown after logging, so the failure propagates out of the open call instead
				// of being swallowed.
				throw ex;
			}	
	}
	
	// only one schema version exists, nothing to migrate
	@Override
	public void onUpgrade(SQLiteDatabase dataBase, int oldVersion,
			int newVersion) {
	}
}
