/*
 * Reads and writes a bundled SQLite tide database. The database ships as an asset and is copied
 * once to a file under the external storage path. The "tides" table holds each location's daily
 * tide times, heights and sunrise/sunset. The "beachoffset" table holds per-location time and
 * height offsets, the offsetfrom value, state and coordinates. The "lastused" table is a key/value
 * store: a row is picked by its id, and its value sits in the location column. The shared db field
 * is set by open() or openDataBase(). Each settings method opens and closes it itself, while
 * getAllBeaches, getBeach, getOffset and getOffsetFrom need it already open.
 */
package com.calrolio.android.tidetimespacific;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends FragmentActivity so the class itself serves as the Context for the helper and for
 * getAssets().
 */
public class DBAdapter extends FragmentActivity {


	/**
	 * KEY_IDX and KEY_BEACHID name the same "id" column.
	 */
	public static final String KEY_IDX = "id";
	public static final String KEY_BEACHID = "id";
	public static final String KEY_TIDEYEAR = "tideyear";
	public static final String KEY_TIDEMONTH = "tidemonth";
	public static final String KEY_TIDEDAY = "tideday";
	public static final String KEY_SR = "sr";
	public static final String KEY_SS = "ss";
	public static final String KEY_TIDE1 = "tide1";
	public static final String KEY_HEIGHT1 = "height1";
	public static final String KEY_TIDE2 = "tide2";
	public static final String KEY_HEIGHT2 = "height2";
	public static final String KEY_TIDE3 = "tide3";
	public static final String KEY_HEIGHT3 = "height3";
	public static final String KEY_TIDE4 = "tide4";
	public static final String KEY_HEIGHT4 = "height4";
    public static final String KEY_STATE = "state";
    public static final String KEY_BEACH = "beach";

	public static final String KEY_OFFSETFROM = "offsetfrom";  // Offsets to determine tides when missing data for a location

    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";

    /**
     * KEY_LOCATION and KEY_BEACH both map to the "beach" column, while KEY_LOCATIONX is the value
     * column of the lastused table.
     */
    public static final String KEY_LOCATION = "beach";
    public static final String KEY_LOCATIONX = "location";
		
    public static final String KEY_OFFSET1 = "offsethigh";  // Offsets to determine tides when missing data for a location
	public static final String KEY_OFFSET2 = "offsetlow";
    public static final String KEY_HEIGHTOFFSETTYPE = "heightoffsettype";
    public static final String KEY_HEIGHTOFFSET1 = "heightoffsethigh";
    public static final String KEY_HEIGHTOFFSET2 = "heightoffsetlow";

	/**
	 * In lastused, each setting is one row whose id is fixed ('lastlocation', 'paid', 'usagecount'
	 * and so on) and whose location column holds the value as set.
	 */
	private static final String DATABASE_TABLE3 = "lastused";
	private static final String DATABASE_TABLE = "tides";
	private static final String DATABASE_TABLE2 = "beachoffset";
	
	/**
	 * Built at construction with this activity as its context; the helper opens the file at DB_DIR
	 * + DB_NAME.
	 */
	private DatabaseHelper DBHelper = new DatabaseHelper(this);
	private SQLiteDatabase db;

    /**
     * Computed once at class load, so DB_DIR is fixed for the life of the process.
     */
    private static String dirlocation = Environment.getExternalStorageDirectory().getPath();
    private static String DB_DIR = dirlocation + "/data/data/com.calrolio.android.tidetimespacific/databases/";
    /**
     * The same name is used for the asset read in createDataBase and the file written and opened
     * here.
     */
    private static String DB_NAME = "tidedata-pi6-2014.sql";

    /**
     * The helper's onCreate and onUpgrade do nothing, so the schema and data come only from the
     * copied asset.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * An IOException from createDataBase is rethrown as an SQLException, so no empty database is
     * opened in place of the shipped one.
     */
    public DBAdapter open() throws SQLException {
    	try {
            createDataBase();
        } catch (IOException e) {
            throw new SQLException("Could not copy " + DB_NAME, e);
        }
        // The copy must run first: if the helper opened a missing path it would create an empty
        // file there, createDataBase would then find it existing and never copy the asset.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_DIR + DB_NAME, null, DATABASE_VERSION);
        }

		@Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Copies the database that ships as the asset DB_NAME to DB_DIR + DB_NAME when no file is
     * there yet. An existing file is left alone, so what was saved stays saved. A copy that fails
     * partway is deleted, so the next open copies again.
     */
    public void createDataBase() throws IOException {
        File dbFile = new File(DB_DIR + DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        // Creates the folders along DB_DIR if needed; if that fails, FileOutputStream throws an
        // IOException and the catch below handles it.
        dbFile.getParentFile().mkdirs();
        // try-with-resources closes both streams before the catch runs, so the partial file is
        // closed when it is deleted.
        try (InputStream in = getAssets().open(DB_NAME); OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written with its actual length.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            dbFile.delete();
            throw e;
        }
    }

    /**
     * Flags 0 opens read-write without the create flag, so this fails with an SQLiteException if
     * open() has never copied the file. Each call replaces the db field.
     */
    public void openDataBase() throws SQLException {
        Log.i("debugger","Open Database");
        db = SQLiteDatabase.openDatabase(DB_DIR+DB_NAME, null, 0);
    }
    
    /**
     * Closes whichever handle the latest open call stored; most methods below already close it
     * themselves.
     */
    public void close() {
        db.close();
    }
    
    /**
     * Returns every tides row, unfiltered and unordered, on the handle the caller opened.
     */
    public Cursor getAllBeaches() {
        return db.query(DATABASE_TABLE, new String[] {KEY_IDX,
        		KEY_LOCATION, KEY_TIDE1, KEY_TIDE2, KEY_TIDE3, KEY_TIDE4, KEY_TIDEYEAR, KEY_TIDEMONTH, KEY_TIDEDAY }, null, null, null, null, null);
    }
    
    /**
     * Matches one location on one day, with the numbers passed as plain strings: 2014, 3, 5 gives
     * "2014", "3", "5", unpadded. Column order: 0 id, 1 beach, 2 to 5 tide1 to tide4, 6 to 8
     * year/month/day, 9 to 12 height1 to height4, 13 sr, 14 ss. With no match the cursor is empty
     * and moveToFirst leaves it unpositioned. A null location is sent as the text "null".
     */
    public Cursor getBeach(String location, int year, int month, int day) throws SQLException {
        Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
        		KEY_IDX, KEY_LOCATION, KEY_TIDE1, KEY_TIDE2, KEY_TIDE3, KEY_TIDE4, KEY_TIDEYEAR, KEY_TIDEMONTH, KEY_TIDEDAY, KEY_HEIGHT1, KEY_HEIGHT2, KEY_HEIGHT3, KEY_HEIGHT4, KEY_SR, KEY_SS }, KEY_TIDEYEAR + "=? and " + KEY_TIDEMONTH + "=? and " + KEY_TIDEDAY + "=? and " + KEY_LOCATION + "=?" ,
        		new String[] { String.valueOf(year), String.valueOf(month), String.valueOf(day), String.valueOf(location) },
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;    	
    }

    /**
     * Returns the offset row for a location with columns 0 beach, 1 offsethigh, 2 offsetlow, 3
     * heightoffsethigh, 4 heightoffsetlow, 5 heightoffsettype; the caller closes the cursor.
     */
    public Cursor getOffset(String location) throws SQLException {
        
    	Cursor mCursor = db.query(DATABASE_TABLE2, new String[] {
        		KEY_LOCATION, KEY_OFFSET1, KEY_OFFSET2, KEY_HEIGHTOFFSET1, KEY_HEIGHTOFFSET2, KEY_HEIGHTOFFSETTYPE }, KEY_LOCATION + "=?" , new String[] { String.valueOf(location) },
                    null, null, null, null);
        	if (mCursor != null) {
            	mCursor.moveToFirst();
        	}
        	return mCursor;    	
    }

    /**
     * Returns columns 0 beach and 1 offsetfrom for the location, read from beachoffset on the
     * already open handle.
     */
    public Cursor getOffsetFrom(String location) throws SQLException {
        
    	Cursor mCursor = db.query(DATABASE_TABLE2, new String[] { KEY_LOCATION,KEY_OFFSETFROM }, KEY_LOCATION + "=?" , new String[] { String.valueOf(location) },
                    null, null, null, null);
        	if (mCursor != null) {
            	mCursor.moveToFirst();
        	}
        	return mCursor;    	
    }
    
     /**
      * whereclause is used verbatim with no arguments, so the caller supplies the whole condition,
      * and a null clause updates every row. The handle is closed afterwards, so the next query
      * needs a fresh open. Returns true however many rows changed.
      */
     public boolean updateBeach(long rowId, String location, int year, int month, int day, String tide1, String tide2, String tide3, String tide4, String whereclause) {
        ContentValues args = new ContentValues();
        args.put(KEY_LOCATION, location);
        args.put(KEY_TIDEYEAR, year);
        args.put(KEY_TIDEMONTH, month);
        args.put(KEY_TIDEDAY, day);
        args.put(KEY_TIDE1, tide1);
        args.put(KEY_TIDE2, tide2);
        args.put(KEY_TIDE3, tide3);
        args.put(KEY_TIDE4, tide4);
        db.update(DATABASE_TABLE, args, whereclause, null);
        db.close();

        return true;
    }
    
     /**
      * Only updates, never inserts: if the 'lastlocation' row is missing nothing is stored, yet
      * true is returned. SQLite column names are case-insensitive, so "ID" matches the id column.
      */
     public boolean updateCurrent(String location) {
        openDataBase();
        ContentValues args = new ContentValues();
        String whereclause = "ID='lastlocation'";
        args.put(KEY_IDX, "lastlocation");
        args.put(KEY_LOCATIONX, location);
        db.update(DATABASE_TABLE3, args, whereclause, null);
        
        db.close();
        
        return true;
    }
    
    /**
     * Reads column 1 (location) of the 'lastlocation' row. With no such row the cursor is empty
     * and getString(1) throws.
     */
    public String lookuplocation() {
    	String locationfound;
     	openDataBase();
    	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                			  "id='lastlocation'", null, null, null, null, null);

    	 if (mCursor != null) {
         	mCursor.moveToFirst();
         }
 		locationfound = mCursor.getString(1);
 		mCursor.close();
        db.close();

        return locationfound;
         }

     // GPS positions of the beaches in a state

   public Cursor getGPS(String state) throws SQLException {

       // Opens the database and leaves it open because the returned cursor still reads from it.
       // Rows whose lat is the marker 'XX' are left out. Columns: 0 lat, 1 lng, 2 beach.
       openDataBase();
       Cursor mCursor = db.query(DATABASE_TABLE2, new String[] {
               KEY_LAT, KEY_LNG, KEY_LOCATION }, KEY_STATE + "=?" + " AND " + KEY_LAT +" !='XX'"   , new String[] { String.valueOf(state) },
               null, null, null, null);
       if (mCursor != null) {
           mCursor.moveToFirst();
       }
       return mCursor;
   }

    /**
     * Same columns as getGPS for one named location, e.g. the value from lookuplocation; the
     * database is left open for the cursor.
     */
    public Cursor getGPSLastUsed(String location) throws SQLException {

        openDataBase();
        Cursor mCursor = db.query(DATABASE_TABLE2, new String[] {
                KEY_LAT, KEY_LNG, KEY_LOCATION }, KEY_LOCATION + "=?"   , new String[] { String.valueOf(location) },
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // Get Location List

    public Cursor getLocationList(String state) throws SQLException {

        openDataBase();
        Cursor mCursor = db.query(DATABASE_TABLE2, new String[] {
                KEY_LOCATION }, KEY_STATE + "=?" ,new String[] { String.valueOf(state) },
                null,null, KEY_LOCATION + " ASC",null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

     /**
      * Reads the 'showlocation' value; like the other lookups, it throws if the row is missing.
      */
     public String lookupGPSSetting() {
     	String gpsfound;
      	openDataBase();
     	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                 			  "id='showlocation'", null, null, null, null, null);

     	 if (mCursor != null) {
          	mCursor.moveToFirst();
          }
  		gpsfound = mCursor.getString(1);
  		mCursor.close();
         db.close();

         return gpsfound;
          }

     /**
      * Overwrites the 'showlocation' value. As with the other updates, a missing row means nothing
      * is stored, and true is still returned.
      */
     public boolean updateGPSSetting(String gpssetting) {
         openDataBase();
         ContentValues args = new ContentValues();
         String whereclause = "ID='showlocation'";
         args.put(KEY_IDX, "showlocation");
         args.put(KEY_LOCATIONX, gpssetting);
         db.update(DATABASE_TABLE3, args, whereclause, null);
         
         db.close();
         
         return true;
     }
     
     /**
      * Reads the 'daylight' value.
      */
     public String lookupDLSetting() {
     	String dlfound;
      	openDataBase();
     	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                 			  "id='daylight'", null, null, null, null, null);

     	 if (mCursor != null) {
          	mCursor.moveToFirst();
          }
  		dlfound = mCursor.getString(1);
  		mCursor.close();
         db.close();

         return dlfound;
          }

     /**
      * Overwrites the 'daylight' value.
      */
     public boolean updateDLSetting(String dlsetting) {
         openDataBase();
         ContentValues args = new ContentValues();
         String whereclause = "ID='daylight'";
         args.put(KEY_IDX, "daylight");
         args.put(KEY_LOCATIONX, dlsetting);
         db.update(DATABASE_TABLE3, args, whereclause, null);
         
         db.close();
         
         return true;
     }

     /**
      * Reads the 'timeformat' value.
      */
     public String lookup24Setting() {
     	String timeformatfound;
      	openDataBase();
     	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                 			  "id='timeformat'", null, null, null, null, null);

     	 if (mCursor != null) {
          	mCursor.moveToFirst();
          }
  		timeformatfound = mCursor.getString(1);
  		mCursor.close();
         db.close();

         return timeformatfound;
          }
     
     /**
      * Overwrites the 'timeformat' value.
      */
     public boolean update24Setting(String timeformat) {
         openDataBase();
         ContentValues args = new ContentValues();
         String whereclause = "ID='timeformat'";
         args.put(KEY_IDX, "timeformat");
         args.put(KEY_LOCATIONX, timeformat);
         db.update(DATABASE_TABLE3, args, whereclause, null);
         
         db.close();
         
         return true;
     }

     /**
      * Reads the 'mapview' value.
      */
     public String lookupSatSetting() {
      	String mapfound;
       	openDataBase();
      	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                  			  "id='mapview'", null, null, null, null, null);

      	 if (mCursor != null) {
           	mCursor.moveToFirst();
           }
   		mapfound = mCursor.getString(1);
   		mCursor.close();
          db.close();

          return mapfound;
           }
      
      /**
       * Overwrites the 'mapview' value.
       */
      public boolean updateSatSetting(String mapview) {
          openDataBase();
          ContentValues args = new ContentValues();
          String whereclause = "ID='mapview'";
          args.put(KEY_IDX, "mapview");
          args.put(KEY_LOCATIONX, mapview);
          db.update(DATABASE_TABLE3, args, whereclause, null);
          
          db.close();
          
          return true;
      }

      /**
       * Reads the 'paid' value.
       */
      public String lookupPaidStatus() {
      	String paidflag;
       	openDataBase();
      	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                  			  "id='paid'", null, null, null, null, null);

      	 if (mCursor != null) {
           	mCursor.moveToFirst();
           }
   		paidflag = mCursor.getString(1);
          db.close();

          return paidflag;
           }
      
      /**
       * Overwrites the 'paid' value.
       */
      public boolean updatePaidStatus(String paidstatus) {
          openDataBase();
          ContentValues args = new ContentValues();
          String whereclause = "ID='paid'";
          args.put(KEY_IDX, "paid");
          args.put(KEY_LOCATIONX, paidstatus);
          db.update(DATABASE_TABLE3, args, whereclause, null);
          
          db.close();
          
          return true;
      }
 
      /**
       * Reads the 'usagecount' value as text and parses it; a null or non-numeric value makes
       * Integer.parseInt throw NumberFormatException.
       */
      public Integer lookupUsageCount() {
          String strUsageCount;
       	  openDataBase();
          Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                        			"id='usagecount'", null, null, null, null, null);
        
          if (mCursor != null) {
               	mCursor.moveToFirst();
           }
          strUsageCount = mCursor.getString(1);
          db.close();

          int usagecount = Integer.parseInt(strUsageCount);

          return usagecount;
           }
      
      /**
       * Stores the int itself; lookupUsageCount reads it back with getString and parses it, e.g. 7
       * is stored, read as "7" and returned as 7.
       */
      public boolean updateUsageCount(int usagecount) {
          String strUsageCount = String.valueOf(usagecount);
          openDataBase();
          ContentValues args = new ContentValues();
          String whereclause = "ID='usagecount'";
          args.put(KEY_IDX, "usagecount");
          args.put(KEY_LOCATIONX, usagecount );
          db.update(DATABASE_TABLE3, args, whereclause, null);
          
          db.close();
          
          return true;
      }
      
      /**
       * Reads the 'collectdata' value.
       */
      public String lookupCollectData() {
      	String collectdata;
       	openDataBase();
      	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                  			  "id='collectdata'", null, null, null, null, null);

      	 if (mCursor != null) {
           	mCursor.moveToFirst();
           }
   		collectdata = mCursor.getString(1);
   		mCursor.close();
          db.close();

          return collectdata;
           }
      
      /**
       * Overwrites the 'collectdata' value.
       */
      public boolean updateCollectData( String collectData) {
          openDataBase();
          ContentValues args = new ContentValues();
          String whereclause = "ID='collectdata'";
          args.put(KEY_IDX, "collectdata");
          args.put(KEY_LOCATIONX, collectData);
          db.update(DATABASE_TABLE3, args, whereclause, null);
          
          db.close();
          
          return true;
      }
     
      /**
       * Builds a "yyyy-mm-dd" text: '0' plus a String concatenates as a character, so 2014, 3, 5
       * gives "2014-03-05". Values of 10 and above are used as they are, and the year is never
       * padded.
       */
      public boolean updateDate(int yr, int month, int day ) {
 		 String strDay,strMonth,strYear;

 		  	  openDataBase();
 		  	  if(day < 10 )
 		      strDay = '0'+String.valueOf(day);
 		      else
 		      strDay = String.valueOf(day);
		      if(month < 10 )
 		      strMonth = '0'+String.valueOf(month);
 		      else
			  strMonth = String.valueOf(month);
 			  strYear = String.valueOf(yr);

              ContentValues args = new ContentValues();
              String whereclause = "ID='lastdate'";
              args.put(KEY_IDX, "lastdate");
              String daterecord =  strYear+"-"+strMonth+"-"+strDay;

 			  args.put(KEY_LOCATIONX, daterecord);
              db.update(DATABASE_TABLE3, args, whereclause, null);
              
              db.close();
              
              return true;
          }
  	 /**
  	  * Returns the 'lastdate' text exactly as updateDate wrote it, e.g. "2014-03-05"; it throws if
  	  * the row is missing.
  	  */
  	 public String lookupDate() {
     	String datefound;
      	openDataBase();
     	Cursor mCursor = db.query(DATABASE_TABLE3, new String[] {KEY_IDX, KEY_LOCATIONX},
                 			  "id='lastdate'", null, null, null, null, null);

  	 if (mCursor != null) {
         	mCursor.moveToFirst();
         }
 		datefound = mCursor.getString(1);
 		mCursor.close();
        db.close();

        return datefound;
         }

}
