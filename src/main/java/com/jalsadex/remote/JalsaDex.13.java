package com.jalsadex.remote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver , NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

	public static int popup_width;
	public static int popup_height;
	public static boolean newDatabaseAvailable;
	public static RT_LIST_TYPE rt_list_type;

	private Handler mHandler;
	public ArrayList<FltPlanDirectory> flt_plan_directory;
	public MainListAdapter main_list_adapter;
	public ArrayList<WptDetails> android_waypoints;
	public ArrayList<WptDetails> saved_waypoints;

	public WptDetails search_location;

	static DatabaseHelperNDB ndb_helper;
	DatabaseHelperFP fp_helper;
	public static boolean unsaved_view;
	public static boolean edit_waypoints;

	public static boolean pending_leg_mode;
	public static boolean saved_leg_mode;
	public static int saved_current_goto;
	public static int pending_current_goto;

	public static boolean filter_airports;
	public static boolean filter_navaids;
	public static boolean filter_fixes;
	public static short rt_selected_radio = 0;	

	WPT_ENTRY_TYPE wpt_entry_use;

	public enum RT_LIST_TYPE {
		RT_ROUTE_LIST,
		RT_RECENT_LIST,
		RT_SAVED_LIST,
		RT_WX_LIST,
		RT_CENTER_APP_LIST,
		RT_SET_FREQ,
	}

	public enum WPT_ENTRY_TYPE {
		WPT_ENTRY_FLIGHT_PLAN_SEARCH,
		WPT_ENTRY_FLIGHT_PLAN_ENTRY,
	}
	
	/**
	 * Lists every stored flight plan, sorted by the comparator against search_location. A long
	 * press offers deletion, a tap loads the plan for editing, and the search button picks a new
	 * reference point.
	 */
	public void flight_plan_list(final View view) {

		SQLiteDatabase db = fp_helper.getReadableDatabase();
		flt_plan_directory.clear();
		Cursor cursor = db.query("fp_directory", new String[] {
				new String("identifier"), new String ("origin_lat"),
				new String("origin_lon"), new String ("destination_lat"),
				new String("destination_lon"), new String ("length"), new String("date"), new String("comment"), new String("key")
		},
		null, null, null, null, null, null);

		while (cursor.moveToNext()) {

			FltPlanDirectory fltPlanDirectory = new FltPlanDirectory();
			// The indices match the order of the projected columns above.
			fltPlanDirectory.setId(cursor.getString(0));
			fltPlanDirectory.setOrigLat(cursor.getFloat(1));
			fltPlanDirectory.setOrigLon(cursor.getFloat(2));
			fltPlanDirectory.setDestLat(cursor.getFloat(3));
			fltPlanDirectory.setDestLon(cursor.getFloat(4));
			fltPlanDirectory.setLength(cursor.getFloat(5));
			fltPlanDirectory.setDate(cursor.getString(6));
			fltPlanDirectory.setComment(cursor.getString(7));
			fltPlanDirectory.setKey(cursor.getInt(8));
			flt_plan_directory.add(fltPlanDirectory);
			
	}
		cursor.close();
		db.close();
		
		flt_plan_directory_comparator comparator = new flt_plan_directory_comparator();
		// search_location must be set before this is called. It is the reference point for the
		// sort and is also shown on the search button.
		comparator.setRefPosition(search_location.getLat(), search_location.getLon());		 
		Collections.sort(flt_plan_directory, comparator);
		
		setContentView(R.layout.flight_plan_directory_list);

		TextView flt_plan_directory_title = (TextView) findViewById(R.id.flight_plan_directory_list_title);
		flt_plan_directory_title.setText(flt_plan_directory.size() + " Stored Flt Plans");

		flt_plan_directory_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(35));
		flt_plan_directory_title.setGravity(Gravity.CENTER_HORIZONTAL);
		flt_plan_directory_title.setBackgroundColor(Color.BLUE);
		flt_plan_directory_title.setTextColor(Color.WHITE);

		final ListView plan_list_view = (ListView) findViewById(R.id.flt_plan_directory_list);
		plan_list_view.setAdapter(new FPListBaseAdapter(this, flt_plan_directory));
		plan_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View layout = inflater.inflate(R.layout.popup_flight_plan_delete, null);
				final PopupWindow pw = new PopupWindow(layout, popup_width, popup_height, true);

				pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pw.showAtLocation(layout, Gravity.CENTER, 0, 0);		

				ImageButton delete_yes_button = (ImageButton) layout.findViewById(R.id.yes_no_yes_button);
				ImageButton delete_no_button = (ImageButton) layout.findViewById(R.id.yes_no_no_button);
				TextView yes_no_text = (TextView) layout.findViewById(R.id.yes_no_text);
				TextView deleting_flight_plan = (TextView) layout.findViewById(R.id.deleting_flight_plan_text);
				// position indexes flt_plan_directory after sorting, which is the same order the
				// adapter shows.
				deleting_flight_plan.setText(flt_plan_directory.get(position).getId());

				deleting_flight_plan.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30));
				deleting_flight_plan.setGravity(Gravity.CENTER);		

				yes_no_text.setText("Delete Flt Plan?");
				yes_no_text.setGravity(Gravity.CENTER);
				yes_no_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30,  (float) 1.5));

				delete_yes_button.setImageResource(R.drawable.yes);
				delete_no_button.setImageResource(R.drawable.no);

				delete_yes_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (pw.isShowing()){
							pw.dismiss();
						}
						SQLiteDatabase writable_db = fp_helper.getWritableDatabase();
						
						// The same key links a directory row to its waypoint rows, so both tables
						// are cleared for that key.
						int key = (int) flt_plan_directory.get(position).getKey();
						
						writable_db.delete("fp_directory", "key =" + key, null);
						
						writable_db.delete("fp_waypoints", "key =" + key, null);
						// Rebuilds the whole screen from the database, so the deleted plan drops
						// out of the list and the count.
						flight_plan_list(view);
						writable_db.close();

					}
				});

				delete_no_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (pw.isShowing()) {
							pw.dismiss();
						}
					}
				});

				return true;
			}
		});

		plan_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int arg2, long arg3) {
				SQLiteDatabase db = fp_helper.getReadableDatabase();
				plan_list_view.getItemAtPosition(arg2);
				String name = flt_plan_directory.get(arg2).getId();

				Toast.makeText(getApplication(), "You have chosen :  " + name + arg2, Toast.LENGTH_LONG).show();
        
				SQLiteStatement fp_dir_table = db.compileStatement("SELECT COUNT(*) FROM fp_directory");
				long count = fp_dir_table.simpleQueryForLong();
				android_waypoints.clear();
				String [] colStrings = new String[] {
						new String("identifier"), new String ("lat"),
						new String("lon"), new String ("key"),
						new String("sequence"), new String ("type"),
						new String("altitude"),
				};
				String whereClause = new String ("key = " +
						flt_plan_directory.get(arg2).getKey());
				
				String orderBy = "sequence";
				ArrayList<SharedFltPlan> sharedplan = new ArrayList<SharedFltPlan>();
				SharedFltPlan shplan = new SharedFltPlan();
				Cursor cursor = db.query("fp_waypoints", colStrings,
						whereClause, null,null,null,orderBy, null);
				
				// Rows come back ordered by sequence, so the list keeps the stored waypoint order.
				// The indices follow colStrings: 5 is type and 6 is altitude.
				while (cursor.moveToNext()) {
					SharedFltPlan shared_plan = new SharedFltPlan();
					shared_plan.setId(cursor.getString(0));
					shared_plan.setLat(cursor.getFloat(1));
					shared_plan.setLon(cursor.getFloat(2));
					shared_plan.setType((short) cursor.getInt(5));
					shared_plan.setAlt(cursor.getFloat(6));
					sharedplan.add(shared_plan);
				}
				cursor.close();           
				db.close();
				// The current route, goto index and leg mode are copied into the saved_ fields
				// before read_efis_flightplan replaces android_waypoints. Swapping these steps
				// would save the loaded plan instead of the previous route.
				saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
				saved_current_goto = pending_current_goto;
				saved_leg_mode = pending_leg_mode;
				android_waypoints = JalsaDex.this.read_efis_flightplan(sharedplan);

				edit_waypoints = true;
				// The loaded plan starts at its first leg and out of leg mode, in edit mode.
				pending_current_goto = 0;
				pending_leg_mode = false;
				restore_view();
			}
		});

		Button cancel_button = (Button) findViewById(R.id.cancel_flight_plan_directory);
		cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30));
		cancel_button.setTextColor(Color.BLACK);
		cancel_button.getBackground().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
		cancel_button.setText("Cancel");

		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restore_view();
				return;
			}
		});

		Button change_search_location_button = (Button) findViewById(R.id.flight_plan_directory_search_reference);

		change_search_location_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30));
		change_search_location_button.setTextColor(Color.WHITE);
		change_search_location_button.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		change_search_location_button.setText("Search Near: " + "\n" + search_location.getId());
		change_search_location_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the direct-to screen as picking the search reference rather than a flight
				// plan entry.
				wpt_entry_use = WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_SEARCH;
				unsaved_view = true;
				create_direct_to_screen(v);
			}
		});

		return;
	}

	/**
	 * Shows the waypoint-category filter popup. The filter flags are static, so they outlive this
	 * activity instance.
	 */
	public void create_popup() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_waypoint_filter,null);

		final PopupWindow pw = new PopupWindow(layout,popup_width,popup_height, true);			
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
		pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		Button waypoint_filter_exit_button = (Button) layout.findViewById(R.id.waypoint_filter_exit_button);
		Integer font_size = Integer.valueOf((int) JalsaDex.scale_font(25));
		waypoint_filter_exit_button.setBackgroundColor(Color.BLUE);
		waypoint_filter_exit_button.setTextColor(Color.WHITE);
		waypoint_filter_exit_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

		final Button airports_button = (Button) layout.findViewById(R.id.airports_button);
		final Button navaids_button  = (Button) layout.findViewById(R.id.navaids_button);
		final Button fixes_button = (Button) layout.findViewById(R.id.fixes_button);

		airports_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size.floatValue());
		navaids_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size.floatValue());
		fixes_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size.floatValue());


		if (JalsaDex.filter_airports) {
			airports_button.setText("Airports - On");
		} else {
			airports_button.setText("Airports - Off");
		}
		set_button(airports_button, JalsaDex.filter_airports);

		if (JalsaDex.filter_navaids) {
			navaids_button.setText("Navaids - On");
		} else {
			navaids_button.setText("Navaids - Off");
		}
		set_button(navaids_button, JalsaDex.filter_navaids);

		if (JalsaDex.filter_fixes) {
			fixes_button.setText("Fixes - On");
		} else {
			fixes_button.setText("Fixes - Off");
		}
		set_button(fixes_button, JalsaDex.filter_fixes);

		airports_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JalsaDex.filter_airports = !JalsaDex.filter_airports;
				if (JalsaDex.filter_airports) {
					airports_button.setText("Airports - On");
				} else {
					airports_button.setText("Airports - Off");
				}
				set_button(airports_button, JalsaDex.filter_airports);
				return;
			}
		});

		navaids_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JalsaDex.filter_navaids = !JalsaDex.filter_navaids;
				if (JalsaDex.filter_navaids) {
					navaids_button.setText("Navaids - On");
				} else {
					navaids_button.setText("Navaids - Off");
				}
				set_button(navaids_button, JalsaDex.filter_navaids);
				return;
			}
		});

		fixes_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JalsaDex.filter_fixes = !JalsaDex.filter_fixes;
				if (JalsaDex.filter_fixes) {
					fixes_button.setText("Fixes - On");
				} else {
					fixes_button.setText("Fixes - Off");
				}
				set_button(fixes_button, JalsaDex.filter_fixes);
				return;
			}
		});

		waypoint_filter_exit_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pw.isShowing()) {
					// at least one waypoint category must stay enabled
					if (!(JalsaDex.filter_airports | JalsaDex.filter_navaids | JalsaDex.filter_fixes)) {
						JalsaDex.filter_airports = true;
					}
					set_filter_button_text();
					JalsaDex.this.wpt_sel_ProcessChar("", view);
					pw.dismiss();
				}
				return;
			}
		});
		return;
	}

	public void rt_list_type_button(View view) {
		rt_list_popup();
	}

	public void rt_list_popup() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_four_options,null);
        
		final PopupWindow pw = new PopupWindow(layout, popup_width, popup_height, true);
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
		pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageButton nearest_weather_button = (ImageButton) layout.findViewById(R.id.option1);

		// The nearest weather and nearest center options are shown only when rt_selected_radio is
		// 0 or 1. INVISIBLE keeps their layout space.
		if (rt_selected_radio < 2) {
			nearest_weather_button.setImageResource(R.drawable.rt_nearest_weather);
			nearest_weather_button.setVisibility(View.VISIBLE);
		} else {
			nearest_weather_button.setVisibility(View.INVISIBLE);
		}

		ImageButton nearest_center_button = (ImageButton) layout.findViewById(R.id.option2);
		if (rt_selected_radio < 2) {
			nearest_center_button.setImageResource(R.drawable.rt_nearest_center);
			nearest_center_button.setVisibility(View.VISIBLE);
		} else {
			nearest_center_button.setVisibility(View.INVISIBLE);
		}

		ImageButton saved_wpt_button = (ImageButton) layout.findViewById(R.id.option3);
		saved_wpt_button.setImageResource(R.drawable.rt_saved_list);

		ImageButton option4_button = (ImageButton) layout.findViewById(R.id.option4);
		// The fourth option is always hidden in this popup.
		option4_button.setVisibility(View.INVISIBLE);
		ImageButton cancel_button = (ImageButton) layout.findViewById(R.id.cancel);

		nearest_weather_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// rt_list_type must be set before radio_tuning, which opens the chosen list.
				JalsaDex.rt_list_type = RT_LIST_TYPE.RT_WX_LIST;
				JalsaDex.unsaved_view = true;
				JalsaDex.this.radio_tuning(view);
				if (pw.isShowing() ) { pw.dismiss();
				}
				return;
			}
		});

		nearest_center_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JalsaDex.rt_list_type = RT_LIST_TYPE.RT_CENTER_APP_LIST;
				if (pw.isShowing()) {
					pw.dismiss();
				}
				unsaved_view = true;
				radio_tuning(view);
				return;
			}
		});

		saved_wpt_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JalsaDex.rt_list_type = RT_LIST_TYPE.RT_SAVED_LIST;
				if (pw.isShowing()) {
					pw.dismiss();
				}
				unsaved_view = true;
				radio_tuning(view);
				return;

			}
		});

		cancel_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pw.isShowing()) {
					pw.dismiss();
				}
				return;

			}
		});
	}

	/**
	 * Shows the title and effective date from the first metadata row. Errors are only logged, and
	 * the database is always closed.
	 */
	void update_nav_db_info() {
		SQLiteDatabase db = ndb_helper.getReadableDatabase();
		try {
			Cursor cursor = db.query("metadata", new String[]{"title", "effective"}, null, null, null, null, null);
			try {
				if (cursor.moveToNext()) {
					final String title = cursor.getString(0);
					final String date = cursor.getString(1);
					// The adapter is updated through mHandler, which lets this method run off the
					// UI thread.
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_nav_db_info(title, date);
						}
					});
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("navdatabase", "unable to load nav db info from metadata table");
		} finally {
			db.close();
		}
	}

	static Date get_local_nav_date() {
		SQLiteDatabase db = ndb_helper.getReadableDatabase();
		try {
			Cursor c = db.query("metadata", new String[]{"effective"}, null, null, null, null, null);
			try {
				if (c.moveToNext()) {
					String effective = c.getString(0);
					// Locale.US keeps parsing of the digits independent of the device locale. Only
					// the first metadata row is used. Returns null when there is no row or on any
					// error.
					return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(effective);
				}
				return null;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			db.close();
		}
	}

	static Date get_remote_nav_date() {
		URL url;
		try {
			url = new URL("https://navdata.example/getfile.php/android/nav-update.txt");
		} catch (MalformedURLException e) {
			return null;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			// Asks the server for an uncompressed body, so the bytes read are the plain date text.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			// the effective date is read from at most the first 16 bytes
			byte[] buffer = new byte[16];
			int received = 0;
			// Stops at 16 bytes or at end of stream (read returns -1). A yyyy-MM-dd date is 10
			// characters, so any trailing bytes such as a newline are left for parse to ignore.
			while (received < 16) {
				int ret = in.read(buffer, received, 16 - received);
				if (ret <= 0) break;
				received += ret;
			}
			char[] date = new char[received];
			for (int i=0; i<received; i++) {
				// Each byte becomes one char, which gives the expected text only for ASCII
				// content.
				date[i] = (char)buffer[i];
			}
			String effective = new String(date);
			// Any failure (connection, read or a text that does not start with yyyy-MM-dd) returns
			// null, and the connection is always closed in the finally block.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(effective);
		} catch (Exception e) {
			return null;
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	/**
	 * Works out whether a newer nav database exists and reports it to main_list_adapter. It can
	 * return early from a static flag, a persisted flag, missing connectivity, or the daily limit.
	 */
	void check_for_nav_update(boolean manual_update) {
		// The static flag makes later calls in the same process skip both the preference and
		// network lookups.
		if (newDatabaseAvailable) {
			mHandler.post(new Runnable() {
				public void run() {
					main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
				}
			});
			return;
		}
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getInt("nav_update_status", 0) == 1) {
			newDatabaseAvailable = true;
			mHandler.post(new Runnable() {
				public void run() {
					main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
				}
			});
			return;
		}

		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// Returns without posting any status, so the adapter keeps whatever status it last showed.
		if (network == null || !network.isConnected()) {
			// no connection, don't bother checking
			return;
		}
		long last_check = preferences.getLong("nav_update_check", 0);
		final long time = System.currentTimeMillis();
		// The automatic check runs at most once a day: 24*60*60*1000 = 86,400,000 ms, which still
		// fits in an int before it is added to the long last_check. With the default last_check of
		// 0 the first check always runs, and manual_update skips the wait.
		if (!manual_update && time < last_check + 24*60*60*1000) {
			mHandler.post(new Runnable() {
				public void run() {
					main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
				}
			});
			return;
		}

		// The adapter is told a check is in progress before the thread starts. Every path in the
		// thread posts a status with the first argument false.
		mHandler.post(new Runnable() {
			public void run() {
				main_list_adapter.set_update_status(true, newDatabaseAvailable, -1);
			}
		});
		// The database and network reads run on a new thread. Every adapter update is posted back
		// through mHandler.
		Runnable r = new Runnable() {
			public void run() {
				Date local = get_local_nav_date();
				final Date remote = get_remote_nav_date();
				if (remote == null) {
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
						}
					});
					return;
				}

				// The check time is stored only after the remote date was read, so a failed
				// download leaves the old timestamp and the next call tries again. It stores the
				// time from when the check started, not when it finished.
				Editor editor = preferences.edit();
				editor.putLong("nav_update_check", time);
				editor.apply();
				
				// A missing or unreadable local date counts as an update. after() is strict, so
				// equal dates count as up to date.
				if (local == null || remote.after(local)) {
					// new nav db available
					newDatabaseAvailable = true;
					// This persisted flag makes later calls report an update without going to the
					// network, even across restarts, until something resets nav_update_status.
					editor.putInt("nav_update_status", 1);
					editor.apply();
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
						}
					});
				} else {
					// already up to date
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
						}
					});
				}
			}
		};
		new Thread(r).start();
	}

}
