package com.jalsadex.remote;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.GRTLinkFlightPlan;
import com.jalsadex.dulink.GRTLinkWaypoint;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver,SensorEventListener, BluetoothStatusReceiver{
	public ArrayList<WptDetails> android_waypoints;
	public ArrayList<WptDetails> saved_waypoints;
	public enum WPT_ENTRY_TYPE { WPT_ENTRY_FLIGHT_PLAN_SEARCH, WPT_ENTRY_FLIGHT_PLAN_ENTRY};
	WPT_ENTRY_TYPE wpt_entry_use;
	public static int pending_current_goto;
	public static ArrayList<WptDetails> efis_waypoints;
	static public float DEG_TO_RAD=(float)(Math.PI/180);
	/**
	 * This is about 3440 nm. The same value turns feet into radians of arc, and back.
	 */
	static public float EARTH_RADIUS = 2.0902232E07F; //feet
	static public double FT_TO_NM = 0.00016457883330229652; //1/(6076.11549) 
	static public float GPS_mag_var; // GPS magnetic variation in radians
	static public float GPS_groundtrack_true; //true groundtrack in radians
	public int view_number; //keep track of where we are saving previous view
	public int MAX_SAVED_VIEWS; //max stack size
	public static MyView.MYVIEW_PAGES current_view; //page we are currently on
	public static MyView.MYVIEW_PAGES previous_view; //previous page
	public static boolean filter_airports,filter_navaids,filter_fixes; //enable/disable these filters
	public static boolean leg_mode;
	public static boolean pending_leg_mode;
	public static int saved_current_goto;
	public static boolean saved_leg_mode;
	public static short duplicate_waypoints; //duplicate waypoints counter
	public static float FONT_SCALE, FONT_SCALE_DP; //font scale factors
	public static int MIN_FONT_SIZE=16; // minimum font size
	public static int MIN_FONT_SIZE_DP=16; // minimum font size in DP
	public static boolean unsaved_view; //used to track when we restore_view so we don't save current view
	public ArrayList<WptDetails> best_matches, exact_matches; //arraylist of approximate matches
	public WptDetails best_match; //best waypoints match from user_string
	public short best_match_quantity; //number of other best matches
	public boolean best_match_valid; //flag that best match is valid
	public static float best_match_lat,best_match_lon; //search center for waypoint selection
	static float list_ref_lat,list_ref_lon; //reference position for waypoint distances
	public static double NM_TO_RAD;
	String direct_to_string;
	boolean valid_direct_to;
	public MyView.MYVIEW_PAGES [] saved_view;
	public static int current_goto; //active waypoint index of the flight plan


	/**
	 * All inputs are in radians; the result is in feet. Multiply by FT_TO_NM for nautical miles.
	 */
	public static float distance(float lat1, float lon1, float lat2, float lon2){

		//haversine formula
		double d_lat=(float)(lat2-lat1);
		double d_lon=(float)(lon2-lon1);

		float a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat1)*Math.cos(lat2));

		float c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));
		return(EARTH_RADIUS*c);
	}

	public static float relative_bearing(float lat_from,float lon_from,float lat_to,float lon_to){
		float bearing;
		// MagneticBearing adds GPS_mag_var and this line subtracts it again, so the variation
		// cancels. The result is the bearing relative to the true ground track.
		bearing=MagneticBearing(lat_from, lon_from, lat_to, lon_to) - (GPS_groundtrack_true+GPS_mag_var);
		if(bearing > (2*Math.PI))
			bearing-=2*Math.PI;
		else if(bearing <(-2*Math.PI))
			bearing+=2*Math.PI;

		// Brings the result into [0, 2*pi). For example, -0.5 rad becomes about 5.78 rad.
		if(bearing<0)
			bearing=(float) (bearing+2*Math.PI);

		return(bearing);
	}


	public static float MagneticBearing(float lat_from,float lon_from,float lat_to,float lon_to){
		// Compute the Initial Bearing (forward azimuth) from point1 to point2
		// Latitude & Longitudes must be stored in radians
		float bearing;
		float d_lon;
		d_lon=(float) (lon_to-lon_from);
		// atan2 returns (-pi, pi]. After the variation is added, negative values are shifted up by
		// 2*pi.
		bearing=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));
		bearing=bearing+GPS_mag_var;
		if(bearing<0)
			bearing=(float) (bearing+2*Math.PI);
		return(bearing);
	}



	/**
	 * The magnitude comes from asin(sin(c)*cos(angle)). The sign is set afterwards: negative when
	 * the course and the bearing to the point differ by more than 90 degrees.
	 */
	public static double AlongTrackDistance(float lat_from,float lon_from,float lat_to,float lon_to,float bearing){
		//along-track distance to a great circle route with a given bearing, negative when behind
		double distance_to_line;
		float d_lat,d_lon,a,c,bearing_from_to;

		// using haversine formula
		d_lat=(float)(lat_to-lat_from);
		d_lon=(float)(lon_to-lon_from);

		a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat_from)*Math.cos(lat_to));
		c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

		bearing_from_to=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));
		bearing_from_to-=bearing;
		distance_to_line=Math.asin(Math.sin(c)*Math.cos(bearing_from_to));
		distance_to_line=EARTH_RADIUS*distance_to_line;
		distance_to_line=Math.abs(distance_to_line);
		if(Math.abs(bearing_from_to)>(Math.PI/2))
			distance_to_line=-distance_to_line;
		return(distance_to_line);
	}


	/**
	 * Returns cross-track distance in whole feet, or 10000 when the point is behind the line (the
	 * course and the bearing to the point differ by 90 degrees or more) or too far off it. The
	 * difference is first wrapped into [-pi, pi] so the 90-degree test sees the short way round.
	 */
	static public int CrossTrackDeviationTest(float lat_from,float lon_from,float lat_to,float lon_to,float bearing){
		//return 10000 to indicate negative along-track location or missed track
		int distance_to_line;
		float d_lat,d_lon,a,c,bearing_from_to;

		// using haversine formula
		d_lat=(float)(lat_to-lat_from);
		d_lon=(float)(lon_to-lon_from);

		a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat_from)*Math.cos(lat_to));
		c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

		bearing_from_to=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));
		bearing_from_to-=bearing;
		if(bearing_from_to > (Math.PI)) bearing_from_to-=(2*Math.PI);
		else if (bearing_from_to<(-Math.PI)) bearing_from_to+=(2*Math.PI);
		if(Math.abs(bearing_from_to)<(Math.PI/2))
		{
			distance_to_line=(int)(EARTH_RADIUS*Math.asin(Math.sin(c)*Math.sin(bearing_from_to)));
			if(distance_to_line<0)
				distance_to_line=-distance_to_line;
			//use ~ 20 degrees for detecting missed track. Points with along-track distances greater than ~ 20 degrees will not trigger OBS location.
			if(distance_to_line>(c*EARTH_RADIUS*Math.sin(20.0*DEG_TO_RAD)+100))
				distance_to_line=10000;
		}else
			distance_to_line=10000;

		return(distance_to_line);
	}

	/**
	 * Expects a magnetic course in radians; subtracting GPS_mag_var turns it into a true course to
	 * compare with the great-circle bearing. Returns feet, and points on opposite sides of the
	 * track give opposite signs.
	 */
	public static double CrossTrackDeviation(double lat_from,double lon_from,double lat_to,double lon_to,double bearing){
		double d_lon=lon_to-lon_from;
		double magnetic_bearing = bearing;
		magnetic_bearing-=GPS_mag_var;
		double d_lat=lat_to-lat_from;
		double a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat_from)*Math.cos(lat_to));
		double c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

		double input_bearing=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));

		double xtdev = EARTH_RADIUS * Math.asin(Math.sin(c) * Math.sin(input_bearing - magnetic_bearing));

		return (xtdev);
	}

	public static Position position_from_range_bearing(double from_latitude,double from_longitude,
			double dme_range, // in feet
			double dme_bearing // in radians
			){

		Position result=new Position();
		double d_dist; //distance in radians
		double latitude;


		//convert range to radians from Earth center
		d_dist=dme_range/EARTH_RADIUS;
		latitude=Math.asin(Math.sin(from_latitude)*Math.cos(d_dist)+Math.cos(from_latitude)*Math.sin(d_dist)*Math.cos(dme_bearing)); //latitude in radians
		result.setLatitude(latitude);
		result.setLongitude(from_longitude+Math.atan2(Math.sin(dme_bearing)*Math.sin(d_dist)*Math.cos(from_latitude),
				Math.cos(d_dist)-Math.sin(from_latitude)*Math.sin(latitude)));
		return(result);
	}


	/**
	 * Flat-earth version of position_from_range_bearing, for short ranges. Longitude is scaled by
	 * 1/cos of the mean latitude, so the result grows without bound near the poles.
	 */
	public static Position position_from_range_bearing_fe(double from_latitude,double from_longitude,
			double dme_range, // in feet
			double dme_bearing // in radians
			){
		Position result=new Position();
		double d_dist; //distance in radians
		double latitude;

		//convert range to radians from Earth center
		d_dist=dme_range/EARTH_RADIUS;
		latitude=from_latitude+d_dist*Math.cos(dme_bearing);
		result.setLatitude(latitude);
		result.setLongitude(from_longitude+d_dist*Math.sin(dme_bearing)/Math.cos((from_latitude+latitude)/2));
		return(result);

	}


	/**
	 * Columns are read by position, 0 to 7. Column 7 must hold a decimal integer string, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	public WptDetails load_wptdetails(Cursor c){
		WptDetails waypoint=new WptDetails();
		waypoint.setId(c.getString(0));
		waypoint.setLat(c.getFloat(1));
		waypoint.setLon(c.getFloat(2));
		waypoint.setAlt(c.getInt(3));
		waypoint.setType(c.getInt(4));
		waypoint.setName(c.getString(5));
		waypoint.setCity(c.getString(6));
		// This replaces the value read from column 4, so every waypoint returned has type 1.
		waypoint.setType(1);
		waypoint.setKey(Integer.valueOf(c.getString(7)));
		return(waypoint);
	}

	private void set_button(Button button,boolean selected){
		if (selected){
			button.setBackgroundColor(Color.GREEN);
			button.setTextColor(Color.BLACK);
			button.setTypeface(null, Typeface.BOLD);  
		}
		else{
			button.setBackgroundColor(Color.BLACK);
			button.setTextColor(Color.LTGRAY);
			button.setTypeface(null, Typeface.NORMAL);
		}
	}

	private void wpt_sel_ProcessChar(String button_text, View view) {
		String detail_string;
		Button button;
		ImageButton add_button;
		best_match_valid=false;
		best_matches.clear();
		duplicate_waypoints=0; //reset duplicate waypoints counter
		button = (Button) findViewById(R.id.best_match_button);
		Button button2 = (Button) findViewById(R.id.matches_button);
		button.setBackgroundResource(R.drawable.wpt_sel_best_match_button);
		button2.setBackgroundResource(R.drawable.wpt_sel_matches_button);
		// Typed input stops growing at 5 characters; further presses only search again.
		if(direct_to_string.length()<5)
			direct_to_string+=button_text;
		double max_dist=50*NM_TO_RAD,max_dist2=max_dist,max_dist3=max_dist;
		// matches() must match the whole string, so only a lone "K" widens the airport radius to
		// 200 nm. Any other non-empty text sets all three limits to -1. Empty text keeps 50 nm.
		if(direct_to_string.matches("K"))
			max_dist=200*NM_TO_RAD;
		else if(direct_to_string.length()!=0)
		{
			max_dist=max_dist2=max_dist3=-1;
		}
		add_button=(ImageButton) findViewById(R.id.add_waypoint_button);
		best_matches = search_navdatabases(direct_to_string,best_match_lat,best_match_lon,
				filter_airports,filter_navaids,filter_fixes,max_dist,max_dist2,max_dist3,(short) 0);
		exact_matches.clear();
		add_button.setVisibility(View.INVISIBLE);
		if(direct_to_string.length()!=0){
			exact_matches = search_navdatabases(direct_to_string,best_match_lat,best_match_lon,
					filter_airports,filter_navaids,filter_fixes,max_dist,max_dist2,max_dist3,(short) 1);
			if(wpt_entry_use==WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_ENTRY && previous_view==MyView.MYVIEW_PAGES.MYVIEW_PLAN) // if user clicks on edit in flight plan screen show "add waypoint" button
				add_button.setVisibility(View.VISIBLE);
		}
		else if(best_matches.size()>0)
			exact_matches = search_navdatabases(best_matches.get(0).getId(),best_match_lat,best_match_lon,
					filter_airports,filter_navaids,filter_fixes,max_dist,max_dist2,max_dist3,(short) 1);


		int bigfont=(int) scale_font(35,7f/6f);
		int smallfont=(int) scale_font(30);
		int tinyfont=(int) scale_font(16);
		String begin_string,end_string;
		int end_string_length;
		String display_string;
		if((best_match_quantity=(short) best_matches.size())>0){
			// An exact match is preferred over the first approximate match.
			if(exact_matches.size()!=0)
			{
				best_match=exact_matches.get(0);
				best_match_valid=true;
			}else	{
				best_match=best_matches.get(0);
				best_match_valid=true;
			}

			// This value is a distance in feet, not a bearing.
			float bearing = distance(list_ref_lat,list_ref_lon,best_match.getLat(),best_match.getLon());
			DecimalFormat df2 = new DecimalFormat( "###0.0" );
			detail_string=" ("+df2.format(bearing*FT_TO_NM)+" nm)";
			begin_string="\n"+best_match.getName()+detail_string;
			end_string="\n"+best_match.getCity();
			end_string_length=best_match.getId().length();
			display_string=best_match.getId()+begin_string+end_string;

		}else{
			end_string_length=direct_to_string.length();
			display_string=direct_to_string+"\n";
		}
		SpannableStringBuilder str = new SpannableStringBuilder(display_string);
		str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, display_string.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan(tinyfont), 0, display_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The first line is the id, shown bold at the small size. The typed prefix is then
		// enlarged in white. For example, typing "AB" with best id "ABCD" makes "AB" big and
		// white, and "CD" small, bold and green.
		str.setSpan(new AbsoluteSizeSpan(smallfont), 0, end_string_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,end_string_length,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		if(direct_to_string.length()!=0){
			str.setSpan(new AbsoluteSizeSpan(bigfont), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		button.setText(str);

		String button_value2 = (int)best_match_quantity+"\n";
		int begin_string_length=button_value2.length();
		// "Nearest\n" is 8 characters, so the span from 8 to 8+length covers only the count line.
		// For a count of 12, "12\n" gives span 8 to 11.
		int end_string_length2=begin_string_length+8;
		button_value2="Nearest\n"+button_value2+"Matches";
		str = new SpannableStringBuilder(button_value2);
		str.setSpan(new ForegroundColorSpan(Color.GRAY), 0, button_value2.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan(tinyfont), 0, button_value2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		str.setSpan(new AbsoluteSizeSpan(smallfont), 8,end_string_length2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.WHITE), 8, end_string_length2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		button2.setText(str);



	}

	public boolean xmit_flight_plan(View v) {
		int i=0; //counter
		GRTLink myGRTLink;
		GRTLinkWaypoint[] grt_link_waypoints;
		WptDetails waypoint_details;
		GRTLinkFlightPlan gvFlightPlan;
		grt_link_waypoints = new GRTLinkWaypoint[android_waypoints.size()];
		efis_waypoints.clear();
		for(i=0;i<android_waypoints.size();i++){
			waypoint_details=android_waypoints.get(i);		
			grt_link_waypoints[i] = new GRTLinkWaypoint(waypoint_details.getId());
			grt_link_waypoints[i].setCoordinatesFromRadians(waypoint_details.getLat(),waypoint_details.getLon());
			// efis_waypoints is rebuilt in the same order as the transmitted array, so
			// current_goto indexes both.
			efis_waypoints.add(i,waypoint_details.make_copy());
		}
		current_goto=pending_current_goto;
		leg_mode = pending_leg_mode;
		gvFlightPlan=new GRTLinkFlightPlan(grt_link_waypoints);
		gvFlightPlan.active=current_goto;
		// Leg mode and direct mode are sent as opposites of the same flag.
		gvFlightPlan.direct = !leg_mode;

		myGRTLink = GRTLink.getInstance();
		// The local plan state above is updated even when no link instance exists and nothing is
		// sent.
		if (myGRTLink != null){
			myGRTLink.sendFlightPlan(gvFlightPlan);
		}

		// Copy before clearing. The new list keeps the saved waypoints, and the pending index and
		// mode go back to their saved values.
		android_waypoints = new ArrayList<WptDetails>(saved_waypoints);
		saved_waypoints.clear();
		pending_current_goto = saved_current_goto;
		pending_leg_mode = saved_leg_mode;
		return true;
	}


	public void weight_and_balance(View view) {
		TextView results;
		EditText fuel_entry, front_seats, rear_seats, baggage;      
		float front_seats_weight, rear_seats_weight, baggage_weight, zero_fuel_weight, total_weight;
		double zero_fuel_moment, total_moment;
		float total_CG;
		TextView results_weight_total;


		setContentView(R.layout.weight_and_balance);

		fuel_entry = (EditText) findViewById(R.id.fuel_entry);
		front_seats= (EditText) findViewById(R.id.front_seats);
		rear_seats= (EditText) findViewById(R.id.rear_seats);
		baggage= (EditText) findViewById(R.id.baggage);
		EditText front_seats2= (EditText) findViewById(R.id.front_seats2);
		EditText rear_seats2 = (EditText) findViewById(R.id.rear_seats2);

		results = (TextView) findViewById(R.id.results);
		results_weight_total = (TextView) findViewById(R.id.results_total_weight);

		results.setText("Enter fuel in gallons and other in lbs.");

		// Float.valueOf throws NumberFormatException on an empty or non-numeric field.
		front_seats_weight= Float.valueOf(front_seats.getText().toString()) + Float.valueOf(front_seats2.getText().toString());
		rear_seats_weight= Float.valueOf(rear_seats.getText().toString()) + Float.valueOf(rear_seats2.getText().toString());
		baggage_weight= Float.valueOf(baggage.getText().toString());


		// Empty weight 1653 lb at arm 106.9 in. Each load adds weight times its arm. For example,
		// 340 lb in the front seats gives (176705.7+38957.2)/1993, about 108.2 in.
		zero_fuel_moment=(1653F*106.9F);
		zero_fuel_moment=(float)(zero_fuel_moment+ (front_seats_weight * 114.58));
		zero_fuel_moment=(float)(zero_fuel_moment+ (rear_seats_weight * 151.26));
		zero_fuel_moment=zero_fuel_moment+ (baggage_weight * 173.5);
		zero_fuel_weight=1653+front_seats_weight+rear_seats_weight+baggage_weight;

		total_moment = zero_fuel_moment;
		total_weight=zero_fuel_weight;

		total_CG=(float) total_moment/total_weight;
		results.setText(String.format("%.01f", total_CG)+ " inches. Acceptable Range = 107.8-116.2");
		results_weight_total.setText("Total Weight = "+String.format("%.0f", total_weight));
		results.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(25));
		if(total_weight<2700)
			results_weight_total.setTextColor(Color.GREEN);
		else
			results_weight_total.setTextColor(Color.RED);
		if((total_CG<=116.2)&&(total_CG>=107.8))
			results.setTextColor(Color.GREEN);
		else
			results.setTextColor(Color.RED);


		SeekBar sk = (SeekBar) findViewById(R.id.slide_value);

		sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{                       @Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
			}
		});


	}

	public void xmit_direct_to(View view){
		// The entry is cleared only when a valid direct-to was set.
		if(valid_direct_to){
			valid_direct_to=false;
			direct_to_string="";
		}

	}


	/**
	 * Pops the page stack. Slot 0 is never restored, so the stack bottoms out at one entry.
	 * Setting unsaved_view makes the next save_previous_view clear the flag instead of pushing.
	 */
	public void restore_view(){
		unsaved_view=true; //flag to avoid saving current page
		if (view_number > 0){
			current_view=saved_view[view_number];
			view_number--;
			switch(current_view){
			case MYVIEW_PFD:	  
				create_pfd_screen(null);
				break;
			case MYVIEW_MAP:
				create_map_screen(null);
				break;
			case MYVIEW_NEAREST:
				create_ap_screen(null);
				break;
			case MYVIEW_PLAN:
				flight_plan_screen2(null);
				break;
			case MYVIEW_APPROACH_CONTROL:
				create_approach_screen(null);
				break;
			case MYVIEW_TRAFFIC:
				create_traffic_screen(null);
				break;
			case MYVIEW_DIRECT_TO:
				create_direct_to_screen(null);
				break;
			case MYVIEW_CHECKLIST:
				create_checklist_screen(null);
				break;
			case MYVIEW_ENG:
				create_engine_monitor(null);
				break;
			case MYVIEW_AP_CONTROL:
				create_ap_screen(null);
				break;
			case MYVIEW_MAIN:
				create_main_screen(null);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The minimum size is scaled by the factor as well. With FONT_SCALE 0.5 and size 35, 17.5 is
	 * raised to 16*7/6, about 18.67.
	 */
	public static float scale_font(int size, float altitude_offset_scale){ //scale to current fontsize
		float scaled_size;
		scaled_size=(float)(FONT_SCALE*size);
		if(scaled_size<(MIN_FONT_SIZE*altitude_offset_scale))
			scaled_size=MIN_FONT_SIZE*altitude_offset_scale;
		return(scaled_size);
	}

	public static float scale_font(int size){ //scale to current fontsize
		float scaled_size;
		scaled_size=(float)(FONT_SCALE*size);
		if(scaled_size<(MIN_FONT_SIZE))
			scaled_size=MIN_FONT_SIZE;
		return(scaled_size);
	}
	
	public static float scale_font_dp(int size){ //scale to current fontsize
		float scaled_size;
		scaled_size=(float)(FONT_SCALE_DP*size);
		if(scaled_size<(MIN_FONT_SIZE_DP))
			scaled_size=MIN_FONT_SIZE_DP;
		return(scaled_size);
	}

	/**
	 * Pre-increments before storing, so slot 0 stays unused and saved_view needs MAX_SAVED_VIEWS+1
	 * entries. When the stack is full, the view is dropped.
	 */
	public void save_previous_view(){
		if(!unsaved_view){
			if(view_number<MAX_SAVED_VIEWS){
				view_number++;
				previous_view = saved_view[view_number]=current_view; // save this view for going back
			}
		}
		else
			unsaved_view=false;
	}

	public void restore_current_page()
	{
		setContentView(R.layout.main);
		((MyView)findViewById(R.id.myView1)).setPage(current_view);
	}
}
