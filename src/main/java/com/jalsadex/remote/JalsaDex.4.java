package com.jalsadex.remote;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import com.jalsadex.dulink.RadioCompositeData;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen that tunes COM1/COM2 and NAV1/NAV2 from a scratchpad, recent, saved, route and nearest
 * lists, and shows range and direction to the active station. Most state is static, so it is
 * shared by every instance.
 */
public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

	/**
	 * Feet per nautical mile is about 6076.12, so 6076 ft is about 1.0 nm.
	 */
	public static double FT_TO_NM = 0.00016457883330229652;

	public static float GPS_position_lat;
	public static float GPS_position_lon;
	public static boolean GPS_position_valid;

	public static MyView.MYVIEW_PAGES current_view;

	static DatabaseHelperNDB ndb_helper;

	public static String rt_frequency_string;

	public static ArrayList<WptDetails> efis_waypoints;

	public static String[] NAVAID_TYPE_STRING;

	public static boolean unsaved_view;

	public static String[] COM_RADIO_TYPE;
	public static String[] COM_RADIO_TYPE_LONG;

	public static short MAX_RECENT_LIST_ENTRIES;

	public static ArrayList<RadioCompositeData> radios; // One RadioCompositeData object per radio, indexed by radio type

	public static ArrayList<RadioTuningRecord> rt_frequency_list;
	public static ArrayList<RadioTuningRecord> com_route_list;
	public static ArrayList<RadioTuningRecord> com_recent_list;
	public static ArrayList<RadioTuningRecord> com_saved_list;

	public static ArrayList<RadioTuningRecord> nav_route_list;
	public static ArrayList<RadioTuningRecord> nav_recent_list;
	public static ArrayList<RadioTuningRecord> nav_saved_list;

	public static RadioTuningRecord rt_android_active_tuned_display;
	public static RadioTuningRecord rt_android_standby_tuned_display;

	public static ArrayList<WptDetails> rt_previous_efis_fp;

	public static RadioTuningRecord[][] aircraft_radio;
	public static boolean[] aircraft_radio_monitor;
	public static boolean[] aircraft_radio_valid;

	public static double rt_scratchpad_frequency;
	public static short rt_scratchpad_position;
	public static short rt_selected_radio;  // 0 = COM1; 1 = COM2; 2 = NAV1; 3 = NAV2

	public static int radio_active;
	public static int radio_standby;
	public static int com_route_active;
	public static int com_route_standby;

	public static String RT_list_name_text;
	public static int    RT_list_name_text_color;
	public static int    RT_list_name_background_color;

	public static WptDetails rt_origin;
	public static WptDetails rt_destination;

	public static RT_LIST_TYPE rt_list_type;

	/**
	 * Indexed by the airport_coms type code.
	 */
	public short[] DB_SORT_ORDER; // Sort order for the VHF frequency types associated with an airport

	/**
	 * Puts the record at the head of the COM list (radio_id 0 or 1) or the NAV list. The list
	 * holds the caller's object, so set_use(true) also changes the caller's record.
	 */
	public static void rt_update_recent_list (RadioTuningRecord input_record, int radio_id) {
		ArrayList<RadioTuningRecord> temp_list = new ArrayList<RadioTuningRecord>();

		if (radio_id<2){ temp_list = com_recent_list;}
		else {temp_list = nav_recent_list;}

		if (input_record != null && input_record.getId() != null && input_record.get_frequency()>0) {
			temp_list.add(0, input_record);
			temp_list.get(0).set_use(true);

			// Only the first older entry with the same frequency, id and type is removed.
			for (short i = 1; i < temp_list.size(); i++) {
				if (temp_list.get(i).get_frequency() == input_record.get_frequency() && temp_list.get(i).getId().contentEquals(input_record.getId()) &&
						temp_list.get(i).getType() == input_record.getType()) {
					temp_list.remove(i); // Remove the lower submission in the recent list that matches the input record
					break;
				}
			}
		}

		// Prevent the recent list from getting too long
		if (temp_list.size() > MAX_RECENT_LIST_ENTRIES) {
			temp_list.remove(MAX_RECENT_LIST_ENTRIES);
		}
	}

	public static String bearing_to_direction(float bearing) {
		short bearing_index = 0;
		String[] ALT_DIRECTIONS =		{"N", "NNE", "NE", "ENE", "E", "ESE", "SE",  "SSE",  "S",  "SSW" ,"SW", "WSE", "W", "WNW", "NW",  "NNW", "N"};

		// The bearing is in radians. Adding half a sector centres each of the 16 names on its
		// direction. For example, π/2 gives (9π/16)·16/(2π) = 4.5, so index 4 is "E". The trailing
		// "N" covers 348.75° to 360°. Indexes out of range return "".
		double degrees = bearing + (Math.PI/16.0);
		bearing_index = (short) (degrees*16.0/(2.0*Math.PI));
		if (bearing_index>=0 && bearing_index< ALT_DIRECTIONS.length) {
			return ALT_DIRECTIONS[bearing_index];}
		else {return "";}
	}

	public static String bearing_to_arrow(float bearing) {
		short bearing_index = 0;
		String[] ALT_DIRECTIONS =		{"↑", "↗", "→",  "↘", "↓", "↙", "←", "↖", "↑"};

		// Only one turn is added or removed, so bearings more than a turn out of range return "".
		if (bearing<0.0f) {bearing += 2.0f*Math.PI;}
		if (bearing>2.0*Math.PI) {bearing -= 2.0f*Math.PI;}

		// Eight 45° sectors offset by half a sector. For example, 3π/4 gives (7π/8)·8/(2π) = 3.5,
		// so index 3 is "↘".
		double degrees = bearing + (Math.PI/8.0);
		bearing_index = (short) (degrees*8.0/(2.0*Math.PI));
		if (bearing_index>=0 && bearing_index< ALT_DIRECTIONS.length) {
			return ALT_DIRECTIONS[bearing_index];}
		else {return "";}
	}

    //////////////////////////////////////////////////////////////////////
    //        UPDATE THE RADIO DISPLAY
    //////////////////////////////////////////////////////////////////////
    public void radio_tuning_update_radio_display() {
		// Index 0 of each aircraft_radio row holds the active record and index 1 holds the standby
		// record.
		rt_android_active_tuned_display = aircraft_radio[rt_selected_radio][0].make_copy();
		rt_android_standby_tuned_display = aircraft_radio[rt_selected_radio][1].make_copy();

        Button volume = findViewById(R.id.rt_audio_button);
        rt_updateVolumeButton(volume);

        //"Active" frequency
        TextView frequency_text_label1 = findViewById(R.id.rt_frequency1);
        if (aircraft_radio_valid[rt_selected_radio]) {
            frequency_text_label1.setBackgroundResource(R.drawable.rt_active_frequency_window);
        } else {
            frequency_text_label1.setBackgroundResource(R.drawable.rt_no_radio_frequency_window);
        }
        frequency_text_label1.setOnClickListener(new View.OnClickListener() { // Swap function for Active and Standby frequencies
            @Override
            public void onClick(View view) {
                rt_swap_frequencies(view);
            }
        });

        //"Standby" radio frequency
        TextView frequency_text_label2 = findViewById(R.id.rt_frequency2);
        if (aircraft_radio_valid[rt_selected_radio]) {
            frequency_text_label2.setBackgroundResource(R.drawable.rt_frequency_window);
        } else {
            frequency_text_label2.setBackgroundResource(R.drawable.rt_no_radio_frequency_window);
        }
        frequency_text_label2.setOnClickListener(new View.OnClickListener() { // Swap function for Active and Standby frequencies
            @Override
            public void onClick(View view) {
                rt_swap_frequencies(view);
            }
        });

        //"Monitor" button
        ImageButton monitor = this.findViewById(R.id.rt_monitor_toggle);
        if (aircraft_radio_monitor[rt_selected_radio]) {
            monitor.setImageResource(R.drawable.rt_monitor_on);
        } else {
            monitor.setImageResource(R.drawable.rt_monitor_off);
        }

        SpannableStringBuilder ssb3 = radio_tuning_format_frequency(rt_android_active_tuned_display, true, true);

        // Append the text with range to station ONLY if the location to station is valid (not 0,0)
        if (GPS_position_valid && ((rt_android_active_tuned_display.getLat() != 0) || (rt_android_active_tuned_display.getLon() != 0)) && (rt_android_active_tuned_display.getType() != 1) ) {
            String range_string = "0";
            float range = distance(GPS_position_lat, GPS_position_lon, rt_android_active_tuned_display.getLat(), rt_android_active_tuned_display.getLon());
            range = range*(float)FT_TO_NM; // Convert to nm

            // Ranges under 10 nm show one decimal place (3.46 shows as "3.5"); longer ranges show
            // whole numbers (27.8 shows as "28").
            if (range < 10) {range_string = "0.0";}

            float MagHdg = MagneticBearing(rt_android_active_tuned_display.getLat(),  rt_android_active_tuned_display.getLon(), GPS_position_lat, GPS_position_lon);
            String direction_string = bearing_to_direction(MagHdg);

            String range_full_string = "";
            // COM lines name the airport, and NAV lines give the station id.
            if (rt_selected_radio <2) { //COM station or airport
                range_full_string = "\n" + new DecimalFormat(range_string).format(range) +
                        " nm " + direction_string + " of " + rt_android_active_tuned_display.getName();
            }
            else { // VOR or NDB
                range_full_string = "\n" + new DecimalFormat(range_string).format(range) +
                        " nm " + direction_string + " of " + rt_android_active_tuned_display.getId();
            }

            int frequency_length = range_full_string.length();

            // Add the styled range and direction text below the active frequency
            SpannableStringBuilder ssb4 = new SpannableStringBuilder();
            ssb4.append(range_full_string);

            // The spans cover the leading newline as well.
            ssb4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, frequency_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb4.setSpan(new AbsoluteSizeSpan((int) scale_font(20)), 0, frequency_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ssb3.append(ssb4);
        }

        //"Active" frequency
        frequency_text_label1.setText(ssb3);

        SpannableStringBuilder ssb4 = radio_tuning_format_frequency(rt_android_standby_tuned_display, true, aircraft_radio_monitor[rt_selected_radio]);

        //"Standby" frequency
        frequency_text_label2.setText(ssb4);

	}

	public static String removeTrailingZeros(String input) {
		return input.replaceAll(".?0*$", "");
	}

    ///////////////////////////////////////////
    // SORT FREQUENCIES 
    ///////////////////////////////////////////
    public ArrayList<RadioTuningRecord> radio_tuning_get_channels(WptDetails airport_in, boolean origin) {
        ArrayList<RadioTuningRecord> output = new ArrayList<RadioTuningRecord>();
        // Acquire all the frequencies for the specified airport from the ndb_helper into a temporary list		
		String[] columns = new String[]{new String("airport"), new String("type"), new String("name"), new String("frequency")};
        SQLiteDatabase db = ndb_helper.getReadableDatabase();
        // Every row shares the airport's position, id and name, and only type, frequency and sort
        // order vary.
        Cursor c = db.query("airport_coms",  // The table to query
				columns,                     // The columns to return
				"airport LIKE ?",            // The columns for the WHERE clause
				new String[]{ Integer.toString(airport_in.getKey())},          // The values for the WHERE clause
				null,                        // don't group the rows
				null,                        // don't filter by row groups
				null,						 // don't set a sort order
				null);
		// Transfer the contents of the table into RadioTuningRecord objects in a temporary list
		while (c.moveToNext()) {
			RadioTuningRecord temp = new RadioTuningRecord();
			temp.set_frequency(c.getFloat(3));					
			// The type column is parsed as an integer and used as an index into COM_RADIO_TYPE,
			// COM_RADIO_TYPE_LONG and DB_SORT_ORDER, so all three must cover every type code in
			// the table.
			temp.setCity(COM_RADIO_TYPE[Integer.valueOf(c.getString(1))]);
			temp.setLat(airport_in.getLat());
			temp.setLon(airport_in.getLon());
			temp.setId(airport_in.getId());
			temp.setName(airport_in.getName());
			temp.set_use(false);
			temp.set_description(COM_RADIO_TYPE_LONG[Integer.valueOf(c.getString(1))]);
			temp.set_sort_order(DB_SORT_ORDER[Integer.valueOf(c.getString(1))]);
			output.add(temp);
		}
		c.close();
		db.close();
		
		// Sort list based on priority (sort order)
		if (origin) {Collections.sort(output, new rt_origin_comparator());}
		else {Collections.sort(output, new rt_destination_comparator());}
		
		return output;
	}
    
	///////////////////////////////////////////
	/// RADIO TUNING
	///////////////////////////////////////////
	public void radio_tuning_initialize () {

		// Branches on the enum ordinal, so RT_LIST_TYPE must keep the order Route, Recent, Saved,
		// Nearest WX, Nearest Center or App.
		switch (rt_list_type.ordinal()) {
			case 0: // Route list
				RT_list_name_text = "Route List";
				RT_list_name_text_color = Color.WHITE;
				RT_list_name_background_color = Color.MAGENTA;

				// NAV route entries are rebuilt on every call from matching navaid waypoints. The
				// break inside this block keeps NAV from reaching the COM route code.
				if (rt_selected_radio >=2) { //NAV Options
					nav_route_list = new ArrayList<RadioTuningRecord>();
					short j = 0;
					for (short i = 0; i < efis_waypoints.size(); i++) {
						if (efis_waypoints.get(i).getType() == 2 && ( efis_waypoints.get(i).getName().equals(NAVAID_TYPE_STRING[1])
								|| efis_waypoints.get(i).getName().equals(NAVAID_TYPE_STRING[2]) || efis_waypoints.get(i).getName().equals(NAVAID_TYPE_STRING[4]))) {
							RadioTuningRecord temp = new RadioTuningRecord();
							temp.set_sort_order(j);
							temp.setLat(efis_waypoints.get(i).getLat());
							temp.setLon(efis_waypoints.get(i).getLon());
							temp.set_description(efis_waypoints.get(i).getName());
							temp.setName("");
							temp.setType(2);
							temp.setId(efis_waypoints.get(i).getId());
							temp.set_use(false);
							temp.setCity("VOR");
							// The frequency is read from the city field minus its last four
							// characters. Fields of four characters or fewer give frequency 0, and
							// any other non-numeric remainder makes parseFloat throw.
							String location_string = efis_waypoints.get(i).getCity();
							if (location_string.length() > 4){
								location_string = location_string.substring(0, location_string.length()-4); // Strip off the last four characters
							}
							else{location_string = "0";}
							float temp_frequency = Float.parseFloat(location_string);
							temp.set_frequency(temp_frequency);
							nav_route_list.add(j, temp);
							j++;
						}
					}
					rt_frequency_list = nav_route_list;
					break;
				}

				radio_active = com_route_active;
				radio_standby = com_route_standby;				

				rt_frequency_list = com_route_list;

				// Check to make sure the route has not changed
				boolean clear_route = false;
				// The COM route list is rebuilt only when the waypoint count or any waypoint
				// lat/lon differs from the last snapshot.
				if (efis_waypoints.size() == rt_previous_efis_fp.size()) { // Make sure the route didn't change
					for (int i = 0; i < efis_waypoints.size(); i++) { // Check to see if the flight plan changed
						if (efis_waypoints.get(i).getLat() != rt_previous_efis_fp.get(i).getLat() ||
								efis_waypoints.get(i).getLon() != rt_previous_efis_fp.get(i).getLon() ) {
							clear_route = true;
							rt_previous_efis_fp = new ArrayList<WptDetails>(efis_waypoints);
							break;
						}
					}
				}
				else {
					clear_route = true;
					rt_previous_efis_fp = new ArrayList<WptDetails>(efis_waypoints);
				}

				if (clear_route) {
					com_route_list = new ArrayList<RadioTuningRecord>();
					rt_origin = null;
					rt_destination = null;
					boolean set_destination = false;
					short destination_airport_EFIS_list_index = 0;
					boolean set_origin = true;
					// The first airport is the origin and the last airport is the destination.
					// Channels for intermediate airports are still added, sorted with the
					// destination comparator.
					for (short i=0; i< efis_waypoints.size(); i++) { //Pull the airport data from the flight plan
						if (efis_waypoints.get(i).getType() == 1) { //airport
							com_route_list.addAll(radio_tuning_get_channels(efis_waypoints.get(i), set_origin));
							if (set_origin) {rt_origin = efis_waypoints.get(i).make_copy();
								set_origin = false;
							}
							else { //Assume remaining airports are destination
								set_destination = true;
								destination_airport_EFIS_list_index = i;
							}
						}
					}
					// With only one airport in the plan, rt_destination stays null.
					if (set_destination) {rt_destination = efis_waypoints.get(destination_airport_EFIS_list_index).make_copy();}

					rt_frequency_list = com_route_list;
				}
				break;
			case 1: // Recent
                RT_list_name_text = "Recent";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = 0xFFFEFF00;

                if (rt_selected_radio <2) { // COM options
                    rt_frequency_list = com_recent_list;
				}
				else {
                    rt_frequency_list = nav_recent_list;
				}
				break;
			case 2: // Saved
                RT_list_name_text = "Saved";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = Color.CYAN;

				if (rt_selected_radio <2) { // COM options
					rt_frequency_list = com_saved_list;
				}
				else {
					rt_frequency_list = nav_saved_list;
				}
				break;
			case 3: // Nearest WX
                RT_list_name_text = "Nearest WX";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = Color.GREEN;

				// The nearest lists exist only for COM. On a NAV radio rt_frequency_list keeps its
				// previous contents.
				if (rt_selected_radio <2) { // COM options
					rt_frequency_list = rt_search_frequencies(1, 0.0f);
				}
				break;
			case 4: // Nearest Center or App
                RT_list_name_text = "Nearest Center or App";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = Color.WHITE;

				if (rt_selected_radio <2) { // COM options
					rt_frequency_list = rt_search_frequencies(2, 0.0f);
				}
				break;
			default:
				break;
		}
	}

	// Called when data is received from any radio source.
	public void rt_process_incoming_data(RadioCompositeData radio_data, View view) {

		ArrayList<Float> local_data = new ArrayList<Float>();

		// Frames without valid serial communication are ignored entirely.
		if (radio_data.valid_serial_comm) {

			radio_data.data_updating = true;

			// The radios list must already hold an entry at this radio_type index, or set throws.
			radios.set(radio_data.radio_type, radio_data);

			boolean current_data = false;

			// Redraws only when the radio tuning page is showing this radio and its active or
			// standby frequency has changed.
			if (current_view == MyView.MYVIEW_PAGES.MYVIEW_RADIO_TUNING && rt_selected_radio == radio_data.radio_type) {
				if (radio_active != radio_data.active_frequency) {current_data = true;}
				if (radio_standby != radio_data.standby_frequency) {current_data = true;}
			}

			if (current_data) {
				unsaved_view = true;
				radio_tuning(view);
			}
		}
	}
	
	// Called when a user input is received while a radio is not provided as a current data source.
    public void rt_add_keypress(View view, short dot_index, TextView frequency_text_label2) {

        if (rt_selected_radio <2) { // This is a COM radio.
			// In the COM layout "1xx.xxx", position 5 is the first digit after the tenths. It
			// writes two digits (00, 25, 50 or 75), giving 25 kHz steps, and the position does not
			// advance. For example, "121.5" plus key 2 gives "121.525".
			if (rt_scratchpad_position == 5) { // Hundredths place after the decimal
				if (dot_index == 0) { //zero
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "00";
				} else if (dot_index == 2) { //two
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "25";
				} else if (dot_index == 5) { //five
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "50";
				} else if (dot_index == 7) { //seven
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "75";
				}
			} else {
				// The tens digit accepts only 1 to 3. After a tens digit of 3, the units digit is
				// capped at 6, so the highest typed value is 136.
				if ( !(rt_scratchpad_position == 1 && !(dot_index > 0 && dot_index < 4)) && !(rt_scratchpad_position == 2 &&
						rt_frequency_string.substring(1, 2).equals("3") && dot_index >= 7) ) { // Limit the units place to a max of 6 after a 3 in the tens place

					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + (int) dot_index + rt_frequency_string.substring(rt_scratchpad_position + 1);
					if (rt_scratchpad_position < 5) { rt_scratchpad_position++; }
				}
			}

            // Entering the tens digit resets everything after it. For example, key 2 at position 1
            // gives "120.000".
            if (rt_scratchpad_position == 2) {
                rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "0.000";
            }

            rt_scratchpad_frequency = Double.parseDouble(rt_frequency_string);

            // Position 3 is the decimal point, so the cursor skips over it.
            if (rt_scratchpad_position == 3) {
                rt_scratchpad_position++;
            }

            // Clamps to the COM band. Key 1 at position 1 gives 110.000, which becomes 118.000
            // while the cursor stays on the units digit.
            if (rt_scratchpad_frequency > 136.975) {
                rt_scratchpad_frequency = 136.975;
                rt_frequency_string = new DecimalFormat("000.000").format(rt_scratchpad_frequency);
            } else if (rt_scratchpad_frequency < 118) {
                rt_scratchpad_frequency = 118.000;
                rt_frequency_string = new DecimalFormat("000.000").format(rt_scratchpad_frequency);
            }

            SpannableStringBuilder ssb4 = rt_format_frequency(rt_frequency_string);

            //"Standby" frequency
            frequency_text_label2.setText(ssb4);

            return;
        }
		
		// NAV layout "1xx.xx": the tens digit is 0 or 1, the units digit makes 108 to 117, and the
		// hundredths digit is 0 or 5 (50 kHz steps).
		if ( !(rt_scratchpad_position == 5 && !(dot_index == 0 || dot_index == 5) ) &&  // Enforce 0 and 5 limit on hundredths place
				!(rt_scratchpad_position == 1 && !(dot_index == 0 || dot_index == 1) ) && // Enforce 0 and 1 limit on tens place
				!(rt_scratchpad_position == 2 && !( (rt_frequency_string.substring(1, 2).equals("0") && dot_index > 7) || (rt_frequency_string.substring(1, 2).equals("1") && dot_index < 8)))) { // Enforce 108 to 117 limit on units place
			rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + (int)dot_index + rt_frequency_string.substring(rt_scratchpad_position+1);
			if (rt_scratchpad_position < 5) {rt_scratchpad_position++;}
		}

		if (rt_scratchpad_position == 2) {
			rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "0.00";
		}

		rt_scratchpad_frequency = Double.parseDouble(rt_frequency_string);
		
		if (rt_scratchpad_position == 3) {rt_scratchpad_position++;}

		// Clamps to the 108.00 to 117.95 NAV band.
		if (rt_scratchpad_frequency > 117.95) {
			rt_scratchpad_frequency = 117.95;
			rt_frequency_string = new DecimalFormat("000.00").format(rt_scratchpad_frequency);
		}
		else if (rt_scratchpad_frequency < 108) {
			rt_scratchpad_frequency = 108;
			rt_frequency_string = new DecimalFormat("000.00").format(rt_scratchpad_frequency);
		}

        SpannableStringBuilder ssb4 = rt_format_frequency(rt_frequency_string);

        //"Standby" frequency
        frequency_text_label2.setText(ssb4);
	}

    public SpannableStringBuilder rt_format_frequency(String frequency_in) {
        int length =  frequency_in.length();
        SpannableStringBuilder ssb5 = new SpannableStringBuilder();
        ssb5.append(frequency_in);

        // Digits before the cursor are white, the cursor digit is bold and larger, and the rest is
        // light gray. This needs rt_scratchpad_position + 1 to be no more than the string length,
        // or setSpan throws.
        ssb5.setSpan(new ForegroundColorSpan(Color.WHITE), 0, rt_scratchpad_position, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new AbsoluteSizeSpan((int) scale_font(50)), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new ForegroundColorSpan(Color.WHITE), rt_scratchpad_position, rt_scratchpad_position+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new StyleSpan(Typeface.BOLD), rt_scratchpad_position, rt_scratchpad_position+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new AbsoluteSizeSpan((int) scale_font(65, (float)1.3)), rt_scratchpad_position, rt_scratchpad_position+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new ForegroundColorSpan(Color.LTGRAY), rt_scratchpad_position+1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb5;
        }

    }
