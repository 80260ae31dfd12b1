package com.jalsadex.remote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Main activity. It takes flight plan, GPS, NAV/COM, engine, Bluetooth status and sensor
 * callbacks, and keeps the waypoint and radio tuning lists in step with the SQLite databases.
 */
public class JalsaDex extends Activity
implements FlightPlanReceiver,
GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

	static DatabaseHelperNDB ndb_helper;
	/**
	 * Cleared once a downloaded navigation database has been swapped into place.
	 */
	public static boolean newDatabaseAvailable;
	/**
	 * Set by load_pending_flight_plan from the reloaded waypoint list.
	 */
	public static double pending_fp_length;

	// Saved and recent radio tuning lists.
	public static ArrayList<RadioTuningRecord> com_recent_list;
	/**
	 * These lists are static, so every instance of the activity shares them.
	 * rt_load_saved_tune_lists needs all four allocated before it runs.
	 */
	public static ArrayList<RadioTuningRecord> com_saved_list;
	public static ArrayList<RadioTuningRecord> nav_recent_list;
	public static ArrayList<RadioTuningRecord> nav_saved_list;

	DatabaseHelper db_helper;
	DatabaseHelperFP fp_helper;
	public MainListAdapter main_list_adapter;
	public ArrayList<WptDetails> android_waypoints;
	String direct_to_string;

	// Reads the first row of each table in the navigation database.
	public void test_database() {
		SQLiteDatabase my_database = ndb_helper.getReadableDatabase();

		// airports
		String[] airport_columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				new String("dbid"),
		};
		// getFloat and getInt indexes below refer to positions in each columns array, not in the
		// table; for example, dbid is 7 here.
		Cursor airport_cursor = my_database.query("airports", airport_columns, "identifier LIKE ? ", new String[] {"KTVC%"}, null, null, null, null);
		airport_cursor.moveToNext();
		float airport_lat = airport_cursor.getFloat(1);
		int airport_dbid = airport_cursor.getInt(7);
		String airport_identifier = airport_cursor.getString(0);

		// navaids
		String[] navaid_columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("type"),
				new String("frequency"),
		};
		Cursor navaid_cursor = my_database.query("navaids", navaid_columns, null, null, null, null, null, null);
		navaid_cursor.moveToNext();
		String navaid_identifier = navaid_cursor.getString(0);
		float navaid_lat = navaid_cursor.getFloat(1);
		float navaid_frequency = navaid_cursor.getFloat(4);

		// fixes
		String[] fix_columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("low"),
				new String("high"),
				new String("rnav"),
				new String("terminal"),
				new String("offroute"),
				new String("named"),
				new String("type"),
		};
		Cursor fix_cursor = my_database.query("fixes", fix_columns, null, null, null, null, null, null);
		fix_cursor.moveToNext();
		String fix_identifier = fix_cursor.getString(0);
		float fix_lat = fix_cursor.getFloat(1);
		int fix_type = fix_cursor.getInt(9);

		// airport communications
		String[] airport_comm_columns = {
				new String("airport"),
				new String("type"),
				new String("name"),
				new String("frequency"),
		};
		Cursor airport_comm_cursor = my_database.query("airport_coms", airport_comm_columns, null, null, null, null, null, null);
		airport_comm_cursor.moveToNext();
		String comm_name = airport_comm_cursor.getString(2);
		float comm_frequency = airport_comm_cursor.getFloat(3);
		int comm_airport = airport_comm_cursor.getInt(0);

		// runways
		String[] runway_columns = {
				new String("airport"),
				new String("runway"),
				new String("length"),
				new String("width"),
				new String("usable"),
				new String("surface"),
				new String("pcn"),
		};
		Cursor runway_cursor = my_database.query("runways", runway_columns, null, null, null, null, null, null);
		runway_cursor.moveToNext();
		String runway_surface = runway_cursor.getString(5);
		int runway_airport = runway_cursor.getInt(0);
		int runway_number = runway_cursor.getInt(1);
		int runway_length = runway_cursor.getInt(2);
		int runway_width = runway_cursor.getInt(3);

		// runway ends
		String[] runway_end_columns = {
				new String("airport"),
				new String("runway"),
				new String("identifier"),
				new String("heading"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("slope"),
				new String("tdz_elevation"),
				new String("disp_threshold"),
				new String("disp_threshold_elev"),
				new String("landing_dist"),
				new String("takeoff_dist"),
				new String("rht"),
		};
		Cursor runway_end_cursor = my_database.query("runway_ends", runway_end_columns, null, null, null, null, null, null);
		runway_end_cursor.moveToNext();
		String runway_end_identifier = runway_end_cursor.getString(2);
		float runway_end_heading = runway_end_cursor.getFloat(3);
		float runway_end_lat = runway_end_cursor.getFloat(4);
		float runway_end_lon = runway_end_cursor.getFloat(5);
		float runway_end_elevation = runway_end_cursor.getFloat(6);
		float runway_end_slope = runway_end_cursor.getFloat(7);
		int runway_end_displaced_threshold = runway_end_cursor.getInt(9);
		int runway_end_landing_distance = runway_end_cursor.getInt(11);
		int runway_end_takeoff_distance = runway_end_cursor.getInt(12);

		// runway lights
		String[] runway_light_columns = {
				new String("airport"),
				new String("runway"),
				new String("system"),
		};
		Cursor runway_light_cursor = my_database.query("runway_lights", runway_light_columns, null, null, null, null, null, null);
		runway_light_cursor.moveToNext();
		int light_airport = runway_light_cursor.getInt(0);
		int light_runway = runway_light_cursor.getInt(1);
		int light_system = runway_light_cursor.getInt(2);

		// ils
		String[] ils_columns = {
				new String("airport"),
				new String("runway"),
				new String("glideslope_angle"),
				new String("loc_course"),
				new String("loc_lat"),
				new String("loc_lon"),
				new String("loc_freq"),
				new String("gs_lat"),
				new String("gs_lon"),
		};
		Cursor ils_cursor = my_database.query("ils", ils_columns, null, null, null, null, null, null);
		ils_cursor.moveToNext();
		int ils_airport = ils_cursor.getInt(0);
		int ils_runway = ils_cursor.getInt(1);
		float ils_glideslope_angle = ils_cursor.getFloat(2);
		float ils_loc_course = ils_cursor.getFloat(3);
		float ils_loc_lat = ils_cursor.getFloat(4);
		float ils_loc_lon = ils_cursor.getFloat(5);
		float ils_loc_freq = ils_cursor.getFloat(6);
	}

	public void fpdatabase_read_directory(View v)

	{
		SQLiteDatabase navigational_database = fp_helper.getReadableDatabase();

		SQLiteDatabase database_to_edit = fp_helper.getReadableDatabase();

		// flight plan directory
		String[] columns = {
				new String("identifier"),
				new String("origin_lat"),
				new String("origin_lon"),
				new String("destination_lat"),
				new String("destination_lon"),
				new String("key"),
				new String("comment"),
				new String("length"),
				new String("date"),
		};			

		Cursor cursor = navigational_database.query("fp_directory", columns, null, null, null, null, null, null);

		database_to_edit.beginTransaction();

		while(cursor.moveToNext()) {
		}
		try {

			database_to_edit.execSQL("delete from airports;");
			ContentValues values = new ContentValues();
			// Now we need to interrogate the database and add all of the records to the database.

			for(int ref_x=0;ref_x<android_waypoints.size();ref_x++) {
				// seq
				values.put("seq", ref_x);

				// identifier
				values.put("identifier",android_waypoints.get(ref_x).getId());

				// lat
				values.put("lat", android_waypoints.get(ref_x).getLat());

				// lon
				values.put("lon", android_waypoints.get(ref_x).getLon());


				// elevation
				values.put("elevation", android_waypoints.get(ref_x).getAlt());

				// type
				values.put("type",android_waypoints.get(ref_x).getType());


				// name
				values.put("name", android_waypoints.get(ref_x).getName());

				// location
				values.put("location", android_waypoints.get(ref_x).getCity());

				// ndb_key
				values.put("ndb_key",android_waypoints.get(ref_x).getKey());

				database_to_edit.insert("flightplan", null, values);
			}

			database_to_edit.setTransactionSuccessful();

		}

		finally {
			// endTransaction sits in finally so the transaction is closed even if an insert
			// throws.
			database_to_edit.endTransaction();
		}


		database_to_edit.close();
		return;
	}	

	public void modify_navdatabase(View v)

	{
		SQLiteDatabase navigational_database = ndb_helper.getReadableDatabase();

		SQLiteDatabase database_to_edit = ndb_helper.getReadableDatabase();

		// airports
		String[] columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				null,
		};			

		String where_clause = "identifier LIKE ?";
		// The trailing % makes LIKE a prefix match; for example, "KT" matches every identifier
		// beginning with KT. A null direct_to_string gives the pattern "null%".
		String use_string = direct_to_string + "%";		
		String[] myStringArray = new String[]{ use_string };	

		Cursor cursor = navigational_database.query("airports",columns, where_clause,myStringArray,null,null,null,null);

		database_to_edit.beginTransaction();

		while(cursor.moveToNext()) {
		}

		try {

			database_to_edit.execSQL("delete from airports;");
			ContentValues values = new ContentValues();
			// Now we need to interrogate the database and add all of the records to the database.

			for(int ref_x=0;ref_x<android_waypoints.size();ref_x++) {
				// seq
				values.put("seq", ref_x);

				// identifier
				values.put("identifier",android_waypoints.get(ref_x).getId());

				// lat
				values.put("lat", android_waypoints.get(ref_x).getLat());

				// lon
				values.put("lon", android_waypoints.get(ref_x).getLon());


				// elevation
				values.put("elevation", android_waypoints.get(ref_x).getAlt());

				// type
				values.put("type",android_waypoints.get(ref_x).getType());


				// name
				values.put("name", android_waypoints.get(ref_x).getName());

				// location
				values.put("location", android_waypoints.get(ref_x).getCity());

				// ndb_key
				values.put("ndb_key",android_waypoints.get(ref_x).getKey());

				database_to_edit.insert("flightplan", null, values);
			}

			database_to_edit.setTransactionSuccessful();

		}

		finally {
			database_to_edit.endTransaction();
		}


		database_to_edit.close();
		return;
	}	


	public void create_database_keys(View v) {
		SQLiteDatabase navigational_database = ndb_helper.getReadableDatabase();
		// airports
		String[] columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				null,
		};			

		int dbid=0;

		Cursor cursor = navigational_database.query("airports", columns, null, null, null, null, new String("identifier"), null);
		// The key array is never allocated.
		identifier_key key_array[] = null;
		while(cursor.moveToNext()) {
			key_array[dbid].setId(cursor.getString(0));
		}	
	}

	/**
	 * Returns false for a null name, a null database or a closed database. The name is bound as a
	 * parameter, not pasted into the SQL.
	 */
	public boolean isTableExists(SQLiteDatabase db, String tableName)
	{
		if (tableName == null || db == null || !db.isOpen())
		{
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
		if (!cursor.moveToFirst())
		{
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		// COUNT(*) always yields one row, so a table that doesn't exist gives 0 here, not an empty
		// cursor.
		return count > 0;
	}	

	// Reads the stored flight plan back into the waypoint list and recomputes its length.
	public void load_pending_flight_plan(View v) {
		// The list is cleared first, so the reload replaces the plan instead of appending to it.
		// If the table is empty the list ends up empty.
		android_waypoints.clear();

		SQLiteDatabase db = db_helper.getReadableDatabase();

		String[] columns = {
				new String("seq"),
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				new String("ndb_key"),
		};

		String order_by_clause;
		order_by_clause = new String("seq");

		// Ordering by seq restores list order. save_NavDataBase writes seq as each waypoint's list
		// index.
		Cursor cursor = db.query("flightplan", columns, null, null, null, null, order_by_clause, null);

		while(cursor.moveToNext()) {
			WptDetails details = new WptDetails();
			// The indexes below are positions in the columns array. Index 0, seq, is only used for
			// ordering.
			details.setId(cursor.getString(1));
			details.setLat(cursor.getFloat(2));
			details.setLon(cursor.getFloat(3));
			details.setAlt(cursor.getInt(4));
			details.setType(cursor.getInt(5));
			details.setName(cursor.getString(6));
			details.setCity(cursor.getString(7));
			details.setKey(cursor.getInt(8));

			android_waypoints.add(details);
		}
		cursor.close();

		db.close();

		// Recomputed after the list is rebuilt, using the static GPS position and its validity
		// flag.
		pending_fp_length = update_flight_plan(android_waypoints, 0, false, GPS_position_lat, GPS_position_lon, GPS_position_valid);
	}

	// Here is where we load in different lists.  We will also store these as objects.
	public void rt_load_saved_tune_lists() {
		// Each list is cleared before its table is read. If the table doesn't exist, isTableExists
		// returns false and the list stays empty.
		if(com_saved_list.size()>0) {
			com_saved_list.clear();
		}
		// All four tuning tables are read from the db_helper database and share one column array,
		// so their layouts must match it.
		SQLiteDatabase navigational_database = db_helper.getReadableDatabase();
		String[] columns = {
				new String("seq"),
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("type"),
				new String("frequency"),
				new String("use"),
				new String("description"),
				new String("city"),
				new String("name"),
		};			


		
		String order_by_clause;
		order_by_clause = new String("seq");

	if (isTableExists(navigational_database,"radio_tuning_saved_com")) {
		Cursor cursor = navigational_database.query("radio_tuning_saved_com", columns, null, null, null, null, order_by_clause, null);

		// Create the Radio Tuning Records and then add them to the list.
		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			// use is stored as an integer. Any positive value loads as true; 0 or a negative value
			// loads as false.
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			com_saved_list.add(new_record);

		}
		cursor.close();
	}

	if(com_recent_list.size()>0) {
		com_recent_list.clear();
	}
	
	// Now we repeat this process with the recent radio tunings.
	if (isTableExists(navigational_database,"radio_tuning_recent_com")) {
		Cursor cursor = navigational_database.query("radio_tuning_recent_com", columns, null, null, null, null, order_by_clause, null);	
		
		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			com_recent_list.add(new_record);

		}
		cursor.close();
		
	}

	// Now we should repeat this for the nav items.
	if(nav_saved_list.size()>0) {
		nav_saved_list.clear();
	}
	
	if (isTableExists(navigational_database,"radio_tuning_saved_nav")) {
		Cursor cursor = navigational_database.query("radio_tuning_saved_nav", columns, null, null, null, null, order_by_clause, null);		
		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			nav_saved_list.add(new_record);

		}
		cursor.close();
	}
	
	if(nav_recent_list.size()>0) {
		nav_recent_list.clear();
	}
	
	if (isTableExists(navigational_database,"radio_tuning_recent_nav")) {

		// recent.
		Cursor cursor = navigational_database.query("radio_tuning_recent_nav", columns, null, null, null, null, order_by_clause, null);		

		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			nav_recent_list.add(new_record);

		}
		cursor.close();
	}

		// The database is closed only after all four tables have been read.
		navigational_database.close();

	}

	public void save_NavDataBase(View v) {
		// First thing to do is delete the flightplan table and repopulate it.
		// Save the data back to the database in the flight plan table.
		SQLiteDatabase db = db_helper.getWritableDatabase();

		// The delete and all inserts are one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the old plan remains.
		db.beginTransaction();
		try {
			// clear out the entire plan
			db.execSQL("delete from flightplan;");
			// One ContentValues is reused. Each put replaces the previous waypoint's value under
			// the same key.
			ContentValues values = new ContentValues();
			for(int x=0;x<android_waypoints.size();x++) {
				// seq is the list index (0, 1, 2 and so on), which is what
				// load_pending_flight_plan orders by.
				values.put("seq", x);
				// Only seq and identifier are written. Other columns get whatever default the
				// table defines.
				values.put("identifier",android_waypoints.get(x).getId());
				db.insert("flightplan", null, values);

			}


			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}

		db.close();


	}

	// Handler used to run work on the UI thread.
	private Handler mHandler;

	/**
	 * Static last GPS fix. load_pending_flight_plan reads it when it recomputes the plan length.
	 */
	public static float GPS_position_lat;
	public static float GPS_position_lon;
	public static boolean GPS_position_valid;

	/**
	 * Toasts must be shown on the UI thread. Posting through mHandler lets background work such as
	 * the download call this. mHandler must be set before the first call.
	 */
	void postToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Downloads a new navigation database and swaps it in place of the current one.
	void update_from_web_direct() {
		URL url;
		try {
			// The file is written to navdatabase.new and only renamed over navdatabase after the
			// whole body has been read. A download that fails partway throws before the rename, so
			// the current database is left in place.
			url = new URL("https://navdata.example/getfile.php/android/nav.db");
		} catch (MalformedURLException e) {
			return;
		}

		HttpsURLConnection urlConnection = null;
		try {
			urlConnection = (HttpsURLConnection) url.openConnection();
			// Asking for an uncompressed body keeps getContentLength in the same units as the
			// bytes counted below, so the percentage matches.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");

			InputStream in_stream = new BufferedInputStream(urlConnection.getInputStream());

			// This is -1 when the server sends no length. Progress is then skipped, which also
			// avoids dividing by zero.
			int total_size = urlConnection.getContentLength();


			File realFileName = getDatabasePath("navdatabase");
			File tempFileName = getDatabasePath("navdatabase.new");
			OutputStream out_stream = new BufferedOutputStream(new FileOutputStream(tempFileName));

			// properly scale and show progress.
			byte data[] = new byte[4096];
			// Starting at -1 lets the first 0% pass the check below. After that a post goes out
			// only when the whole percentage rises, not on every 4096-byte chunk.
			int i_lastUpdate = -1;
			int i_downloaded_so_far = 0;
			int i_how_much_read;
			// read returns -1 at end of stream, which ends the loop.
			while ((i_how_much_read = in_stream.read(data)) > 0) {
				out_stream.write(data, 0, i_how_much_read);

				i_downloaded_so_far += i_how_much_read;
				if (total_size > 0) {
					// Integer percentage. For example, 1,048,576 of 4,194,304 bytes gives
					// 104,857,600 / 4,194,304 = 25.
					final int update_progress = (i_downloaded_so_far * 100) / total_size;
					if (update_progress > i_lastUpdate) {
						i_lastUpdate = update_progress;
						// The download runs off the UI thread, so adapter updates are posted
						// through mHandler. update_progress is final so the Runnable can capture
						// it.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								main_list_adapter.set_update_status(false,newDatabaseAvailable, update_progress);
							}
						});
					}
				}
			}
			in_stream.close();
			out_stream.close();
			// renameTo returns false rather than throwing, so failure is reported by toast. In
			// that case the temporary file stays where it is.
			if (tempFileName.renameTo(realFileName)) {
				postToast("Database Updated from Web");
				newDatabaseAvailable = false;
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				int nav_update_status = settings.getInt("nav_update_status", 0);
				// The preference is written only when it isn't already 0.
				if (nav_update_status!=0) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("nav_update_status", 0);
					editor.apply();
				}
				update_nav_db_info();
			} else {
				postToast("Unable to activate new database");
			}
			// Posted whether or not the rename succeeded, with -1 in place of a percentage.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					main_list_adapter.set_update_status(false,newDatabaseAvailable, -1);	
				}
			});

		} catch (FileNotFoundException e) {
			postToast("Unable to save download");
		} catch (IOException e) {
			postToast("Download failed");

		} catch (Exception e) {
			postToast("Download error");
		} finally {
			// The connection is released on every path, including after a failed rename or an
			// exception.
			if (urlConnection != null)
				urlConnection.disconnect();
		}	 	

	}
}
