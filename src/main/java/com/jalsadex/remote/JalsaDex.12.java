package com.jalsadex.remote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the flight plan and radio tuning state shared across screens in static fields, and saves
 * it to preferences and SQLite.
 */
public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver,  NAVCOMStateReceiver, EngineCompositeReceiver,
                                                                      SensorEventListener, BluetoothStatusReceiver {	

	
	static public ArrayList<WptDetails> efis_waypoints;
	static public int efis_waypoints_position;
	static public int android_waypoints_position;
	static public boolean leg_mode;
	static public int current_goto;
	static public boolean edit_waypoints;
	static public boolean direct_to_mode;
	static public boolean unsaved_view;
	
	DatabaseHelper db_helper; 
	DatabaseHelperFP fp_helper;

	
static public boolean GPS_position_valid;
static public float GPS_position_lat, GPS_position_lon;
	
static public int rt_volume_preset[];  	
static public ArrayList<RadioTuningRecord> com_recent_list;
static public ArrayList<RadioTuningRecord> com_saved_list;
static public ArrayList<RadioTuningRecord> nav_recent_list;
static public ArrayList<RadioTuningRecord> nav_saved_list;

static public String rt_tuning_table;

	public ArrayList<WptDetails> android_waypoints;
	public ArrayList<WptDetails> saved_waypoints;
	WPT_ENTRY_TYPE wpt_entry_use;

	public enum WPT_ENTRY_TYPE {
		WPT_ENTRY_FLIGHT_PLAN_SEARCH,
		WPT_ENTRY_FLIGHT_PLAN_ENTRY
	}
                                   
        
	
		/**
		 * The list chosen here only sets the title. The click handler picks the list again when
		 * Save is pressed, so the saved list follows edit_waypoints at that moment.
		 */
		public void save_flight_plan(View view) {
			save_previous_view();
			setContentView(R.layout.save_flight_plan);
			ArrayList<WptDetails> wpt_list_temp = new ArrayList<WptDetails>();
			if(edit_waypoints) {
				wpt_list_temp = android_waypoints;
			} else {
				wpt_list_temp = efis_waypoints;
			}
			
			// set the name of the flight to be saved
			TextView save_name = (TextView) findViewById(R.id.save_flight_plan_name);
			save_name.setText("Saving " + FltPlanCalc.GetName(wpt_list_temp));
			save_name.setGravity(Gravity.CENTER_HORIZONTAL);
			save_name.setBackgroundColor(Color.BLUE);
		    (save_name.getBackground()).setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);	 
			save_name.setTextColor(Color.WHITE);
			
			// set up the cancel button
			Button save_cancel = (Button) findViewById(R.id.save_flight_plan_cancel);	
			save_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30));
			save_cancel.setTextColor(Color.BLACK);
		    (save_cancel.getBackground()).setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
			save_cancel.setText("Cancel");
			
			// set up the save button
			Button save_button = (Button) findViewById(R.id.save_flight_plan_save);	
			save_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30));
			save_button.setTextColor(Color.WHITE);
		    (save_button.getBackground()).setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
			save_button.setText("Save FP");
					
			
			final EditText mEdit = (EditText)findViewById(R.id.save_flight_plan_edit_text);
    			
			
			save_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Calendar c;
					long fp_key;
					
					ArrayList<WptDetails> wpt_list_temp = new ArrayList<WptDetails>();
					if(edit_waypoints) {
						wpt_list_temp = android_waypoints;
					} else {
						wpt_list_temp = efis_waypoints;
					}
					// The Save handler closes this database handle when it finishes.
					SQLiteDatabase fp_db = fp_helper.getWritableDatabase(); 					
					
					c = Calendar.getInstance(); 
					String fp_comment = mEdit.getText().toString();
					
					
					
					
					/* insert a record for the flight plan in the directory */
					
					String fp_name = FltPlanCalc.GetName(wpt_list_temp);
					float fp_origin_lat = wpt_list_temp.get(FltPlanCalc.GetFirstWpt(wpt_list_temp)).getLat();
					float fp_origin_lon = wpt_list_temp.get(FltPlanCalc.GetFirstWpt(wpt_list_temp)).getLon();
					float fp_destination_lat = wpt_list_temp.get(FltPlanCalc.GetLastWpt(wpt_list_temp)).getLat();
					float fp_destination_lon = wpt_list_temp.get(FltPlanCalc.GetLastWpt(wpt_list_temp)).getLon();
					float fp_length = (float) FltPlanCalc.GetLength(wpt_list_temp);
					String fp_date = new String();
					// Calendar.MONTH counts from zero, so 1 is added. The addition happens before
					// any string joins because it is evaluated left to right, so a MONTH value of
					// 2 gives a string starting "3/".
					fp_date = c.get(Calendar.MONTH) + 1 + "/" + c.get(Calendar.DATE) + "/" + c.get(Calendar.YEAR);										
					
					fp_db.beginTransaction();
					ContentValues cv = new ContentValues();
					try {
							cv = new ContentValues();
							cv.put("identifier", fp_name);
							cv.put("origin_lat", fp_origin_lat);
							cv.put("origin_lon", fp_origin_lon);
							cv.put("destination_lat", fp_destination_lat);
							cv.put("destination_lon", fp_destination_lon);
							cv.put("comment", fp_comment);
							cv.put("length", fp_length);
							cv.put("date", fp_date);

							// The row id returned here becomes the "key" column of every
							// fp_waypoints row, tying the waypoints to this directory entry.
							fp_key = fp_db.insert("fp_directory", null, cv);					
							
							fp_db.setTransactionSuccessful();
						} finally {
							fp_db.endTransaction();
						}
			
					/* database has been updated with new header entry */
					
					/* Now update the waypoints in the db */
					
					for(int i = 0; i < wpt_list_temp.size(); i++) {
						// Each waypoint row commits in its own transaction, so a failure partway
						// leaves the earlier rows stored under fp_key.
						fp_db.beginTransaction();
						try {
							cv = new ContentValues();
							cv.put("identifier", wpt_list_temp.get(i).getId());
							cv.put("lat", wpt_list_temp.get(i).getLat());
							cv.put("lon", wpt_list_temp.get(i).getLon());
							cv.put("key", fp_key);
							cv.put("sequence", i);
							cv.put("type", wpt_list_temp.get(i).getType());
							cv.put("altitude",wpt_list_temp.get(i).getAlt());
										
							fp_db.insert("fp_waypoints", null, cv);					
							
							fp_db.setTransactionSuccessful();
						} finally {
							fp_db.endTransaction();
						}				
					}		

					fp_db.close();

					restore_view();
			       // hide the keyboard
	    	        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	        if(imm.isActive()) {
	    	            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);// this will toggle off the keyboard if it's on
	    	        }	
					
					
				}
			});

		}
		
		public void save_flight_plan_cancel(View view) {
			restore_view();	
		}
		
		public void save_all_volitile_data() 
		{
			// save preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// rt_volume_preset must hold at least four entries.
			editor.putInt("rt_volume_preset_0", rt_volume_preset[0]);	
			editor.putInt("rt_volume_preset_1", rt_volume_preset[1]);	
			editor.putInt("rt_volume_preset_2", rt_volume_preset[2]);	
			editor.putInt("rt_volume_preset_3", rt_volume_preset[3]);	
			// commit writes synchronously, before the database work starts.
			editor.commit();
			SQLiteDatabase db = db_helper.getWritableDatabase(); 
			//save Android Waypoints 
			db.beginTransaction();
			try {
				// The whole stored plan is replaced inside one transaction, so a failed insert
				// leaves the previous rows in place.
				db.execSQL("delete from flightplan;");
			
				ContentValues cv = new ContentValues();
				for(int i = 0; i < android_waypoints.size(); i++) {
					cv.put("seq",i);
					cv.put("identifier", android_waypoints.get(i).getId());					
					cv.put("lat", android_waypoints.get(i).getLat());
					cv.put("lon", android_waypoints.get(i).getLon());
					cv.put("elevation", android_waypoints.get(i).getAlt());
					cv.put("type", android_waypoints.get(i).getType());
					cv.put("name", android_waypoints.get(i).getName());
					cv.put("location", android_waypoints.get(i).getCity());
					cv.put("ndb_key", android_waypoints.get(i).getKey());
					db.insert("flightplan", null, cv);					
				}
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// save the radio presets		
	        db.execSQL("drop table if exists radio_tuning_saved_com");
	        db.execSQL("create table if not exists radio_tuning_saved_com" + rt_tuning_table);
	        save_radio_tuning_table(com_saved_list, "radio_tuning_saved_com", db);	
	        
			db.execSQL("drop table if exists radio_tuning_recent_com");
			db.execSQL("create table if not exists radio_tuning_recent_com" + rt_tuning_table);
	        save_radio_tuning_table(com_recent_list, "radio_tuning_recent_com", db);	        
	        
	        db.execSQL("drop table if exists radio_tuning_saved_nav");
	        db.execSQL("create table if not exists radio_tuning_saved_nav" + rt_tuning_table);
	        save_radio_tuning_table(nav_saved_list, "radio_tuning_saved_nav", db);	
	        
			db.execSQL("drop table if exists radio_tuning_recent_nav");
			db.execSQL("create table if not exists radio_tuning_recent_nav" + rt_tuning_table);
	        save_radio_tuning_table(nav_recent_list, "radio_tuning_recent_nav", db);	

			
			// Closes the handle from db_helper. Later callers reopen it through
			// getWritableDatabase.
			db.close();
		}
		
		public void save_radio_tuning_table(ArrayList<RadioTuningRecord> rt_list, String table_name, SQLiteDatabase db) 
		{
			
			// The drop and create run inside the transaction, so the table rebuild and the inserts
			// commit together.
			db.beginTransaction();
			// recreate the table before writing the records
			db.execSQL("drop table if exists " + table_name);
	        db.execSQL("create table if not exists " + table_name + " " + rt_tuning_table);
	        
			try {
				db.execSQL("delete from " + table_name + ";");
	
				ContentValues cv = new ContentValues();
				// The same ContentValues is reused; every key is overwritten on each pass, so no
				// value carries over between rows.
				for(int i = 0; i < rt_list.size(); i++) {
					cv.put("seq",i);
					cv.put("city", rt_list.get(i).getCity());
					cv.put("identifier", rt_list.get(i).getId());					
					cv.put("lat", rt_list.get(i).getLat());
					cv.put("lon", rt_list.get(i).getLon());
					cv.put("type", rt_list.get(i).getType());
					cv.put("name", rt_list.get(i).getName());
					cv.put("frequency", rt_list.get(i).get_frequency());
					cv.put("description", rt_list.get(i).get_description());
					// The boolean is stored as 1 or 0.
					cv.put("use", (rt_list.get(i).get_use() ? 1 : 0));
					db.insert(table_name, null, cv);					
				}
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
			
		public ArrayList<WptDetails> best_matches;
		public ArrayList<WptDetails> exact_matches;
	    public boolean multiple_waypoint_entry;
		
		public void wpt_sel_best_match_button(View view) {
			  // More than one exact match means the user must choose, so the list is shown instead
			  // of taking best_match.
			  if(exact_matches.size() > 1) {
				  best_matches = new ArrayList<WptDetails>(exact_matches);
				  wpt_sel_matches_button(view);
			  } else {
				  use_wpt_selection_result(view);
			  }
		}
		
		
		public void use_wpt_selection_result(View view) {			
			switch (wpt_entry_use) {
			case WPT_ENTRY_FLIGHT_PLAN_SEARCH :
				if(best_match_valid) {
					search_location = best_match.make_copy();
					// search location has been saved
					flight_plan_list(view);
					direct_to_string = new String("");
				}
			break;
			case WPT_ENTRY_FLIGHT_PLAN_ENTRY :
				if(best_match_valid) {
					direct_to_string = new String("");
					if(direct_to_mode) {
						set_direct_to(best_match, view);
					}  else {					
						flt_plan_insert_waypoint(best_match);
						if(multiple_waypoint_entry) {
							// don't restore the previous view
							multiple_waypoint_entry = false;	
							unsaved_view = true;
							create_direct_to_screen(view);
						} else {
							restore_view();
						}
					}
				} 
			break;
			default:
				break;
			}
			// Search use lasts one selection; every call falls back to flight-plan entry, even
			// when there was no valid match.
			wpt_entry_use = WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_ENTRY;
		}
		
		public int waypoint_position;
	    public boolean insert_before, insert_after;
	    public WptDetails best_match, search_location;
	    public boolean best_match_valid;
	    String direct_to_string;

		public void flt_plan_insert_waypoint(WptDetails w) {
			int index;
			direct_to_string = new String("");
						
			if(!edit_waypoints) {
				// if View not in edit_mode, save current
				saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
				// The new list shares its WptDetails objects with efis_waypoints, so
				// update_flight_plan below also writes distances and bearings into those objects.
				android_waypoints =  new ArrayList<WptDetails>(efis_waypoints);
				edit_waypoints = true;
				// save Current goto and mode
				saved_current_goto = pending_current_goto;
				saved_leg_mode = pending_leg_mode;
				pending_current_goto = current_goto;
				pending_leg_mode = leg_mode;
			}
			
			if(insert_before) {
				index = FltPlanCalc.GetNextWpt(android_waypoints, (short) waypoint_position);
				// The next waypoint index is found before the insert. With no next waypoint, 999
				// keeps the goto from ever being shifted.
				if(index < 0) {
					index = 999;
				}
				android_waypoints.add(waypoint_position, w.make_copy());
				// Step past the inserted entry so waypoint_position still points at the waypoint
				// the user picked.
				waypoint_position++;
				if(index <= pending_current_goto) {
					 if(android_waypoints.get(index).getType() < WptDetails.LAST_LATERAL_TYPE)
					 {
						 	pending_current_goto++;
					 }
				}
			} else if(insert_after) {
				  index = FltPlanCalc.GetPrevWpt(android_waypoints, (short) waypoint_position);
				  if(index < 0) {
					  index = 0;
				  }
				  // With no previous waypoint, index 0 is used, and a goto above 0 then moves up
				  // by one.
				  android_waypoints.add(waypoint_position + 1, w.make_copy());
				  waypoint_position++;
				  if(index < pending_current_goto) {
					  if(android_waypoints.get(index).getType() < WptDetails.LAST_LATERAL_TYPE) 
					  {
						  pending_current_goto++;
					  }
				  }
				} else {
					// A plain append never shifts the active goto.
					android_waypoints.add(w.make_copy());
				}
				if(android_waypoints.size() == 1) {
					// first point must be goto
					pending_leg_mode = false;
					pending_current_goto = 0;
				}

				pending_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
		
		
		}
		

	    /**
	     * saved_* hold the pending state from before the current edit. pending_* hold the state of
	     * android_waypoints while editing.
	     */
	    static  public int saved_current_goto;
	    static  public boolean saved_leg_mode;
	    static  public int pending_current_goto;
	    static  public boolean pending_leg_mode;
	    static  public double pending_fp_length;

		
		/**
		 * Only types below LAST_LATERAL_TYPE count. current is an index into w, not a count of
		 * lateral waypoints. Without a valid position, the first lateral waypoint stands in for
		 * it. Example with three lateral waypoints, legs of 10 and 20, current = 1 and the
		 * position 4 from waypoint 1: waypoint 0 gets 0, waypoint 1 gets 4, waypoint 2 gets 24,
		 * and the return is 30.
		 */
		public double update_flight_plan(ArrayList<WptDetails> w, int current, boolean leg, float lat, float lon, boolean position_valid) {
			float this_lat = 0, this_lon = 0, from_lat = 0, from_lon = 0;
			boolean first = true;
			double leg_distance = 0, distance_remaining = 0;
			double leg_distance_sum = 0;
			
			int i;
			// calculate distance from current position to all forward waypoints
				
			for(i = 0; i < w.size(); i++) {
				
				if(w.get(i).getType() < WptDetails.LAST_LATERAL_TYPE) {
					// The first lateral waypoint is its own "from" point, so its leg distance is
					// 0.
					if(first) {
						this_lat = w.get(i).getLat();
						this_lon = w.get(i).getLon();
						if(!position_valid) {
							lat = this_lat;
							lon = this_lon;
						}					
						first = false;
					}
					from_lat = this_lat; from_lon = this_lon;
					this_lat = w.get(i).getLat(); this_lon = w.get(i).getLon();
					leg_distance = distance(from_lat, from_lon, this_lat, this_lon);
					leg_distance_sum += leg_distance;
					w.get(i).set_distance_from_previous(leg_distance);
					w.get(i).set_bearing(MagneticBearing(from_lat, from_lon, this_lat, this_lon));
					if(i < current) {
						w.get(i).set_distance_in_flight_plan(0.0);
						from_lat = this_lat;
						from_lon = this_lon;
					} else if (i == current) {
						distance_remaining = distance(lat, lon, this_lat, this_lon);
						w.get(i).set_distance_from_previous(distance_remaining);
						w.get(i).set_bearing(MagneticBearing(lat, lon, this_lat, this_lon));	
						w.get(i).set_distance_in_flight_plan(distance_remaining);
						from_lat = this_lat;
						from_lon = this_lon;
					} else {
						distance_remaining += leg_distance;
						w.get(i).set_distance_in_flight_plan(distance_remaining);
						from_lat = this_lat;
						from_lon = this_lon;
					}
					
				}
			}
			for(i = 0; i < w.size(); i++) {
				if(w.get(i).getType() < WptDetails.LAST_LATERAL_TYPE) {
					if(i == current) {
						this_lat = w.get(i).getLat(); this_lon = w.get(i).getLon();
						w.get(i).set_distance_from_previous(distance(lat, lon, this_lat, this_lon));
						w.get(i).set_bearing(MagneticBearing(lat, lon, this_lat, this_lon));	
					}
				}
			}
		
			// Total of every lateral leg, whatever current is.
			return leg_distance_sum;
		}
		
	    
		public void select_waypoints(View view) {
			// toggle between two waypoint lists
			if(edit_waypoints) {
				edit_waypoints = false;
		    	// save the location in the current list
				android_waypoints_position = pending_current_goto;
			} else {
				edit_waypoints = true;
		    	// save the location in the current list
				efis_waypoints_position = current_goto;
			}
			
	    	// Set before the redraw so the screen change is not treated as a saved view.
	    	unsaved_view = true;
			
			flight_plan_screen2(view);
		}
}
