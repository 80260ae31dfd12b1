package com.jalsadex.remote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import com.jalsadex.dulink.ProductData;
import com.jalsadex.remote.MyView.MYVIEW_PAGES;
import java.util.ArrayList;

/**
 * Single activity hosting every page; it receives link callbacks and keeps shared page and
 * flight-plan state in static fields.
 */
public class JalsaDex extends Activity implements  FlightPlanReceiver, GPSCompositeReceiver,NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

	public static boolean simulation_on = true;
	PrimaryFlightDisplayView	            pfd_view;
	EISView						            eis_view;
	public  static MYVIEW_PAGES			    current_view;
	public static boolean				    efis_connection_valid;
	public ListView 					    waypoint_list;
	public static ArrayList<WptDetails> 	efis_waypoints;
	public ArrayList<WptDetails> 	android_waypoints;
	public ArrayList<WptDetails> 	saved_waypoints;
	public static int                       current_goto;
	public static int                       saved_current_goto;
	public static int                       pending_current_goto;
	public static boolean                   saved_leg_mode;
	public static boolean                   pending_leg_mode;
	public static int 						efis_waypoints_position;
	public static int 						android_waypoints_position;
	public static boolean 					edit_waypoints;
	public WptDetails                       selected_waypoint;
	public int							    waypoint_position;
	public ArrayList<WptDetails>        	best_matches;
	public boolean                          insert_before;
	public boolean                          insert_after;
	public WptDetails						best_match;
	ARView							        ar_view;
	public static boolean				    unsaved_view;
	public static float                     best_match_lat;
	public static float                     best_match_lon;
	public static double                    pending_fp_length;
	static float                            list_ref_lat;
	static float                            list_ref_lon;
	public static float                     GPS_position_lat;
	public static float                     GPS_position_lon;
	public static boolean                   GPS_position_valid;
	public static WptDetails				END_OF_ROUTE;
	static boolean                          show_active_waypoint;

	public static double					NM_TO_RAD;
	public static boolean                   direct_to_mode;
	static boolean                          list_reference_constant;
	public static boolean 					filter_airports;
	public static boolean 					filter_navaids;
	public static boolean 					filter_fixes;
	String                                  direct_to_string;



	/**
	 * Rebuilds the EFIS flight plan from local nav database entries, then recomputes it from entry
	 * 0 in direct mode at the current GPS position.
	 */
	public ArrayList<WptDetails> read_efis_flightplan(ArrayList<SharedFltPlan> efis_flight_plan)
	{

		boolean airport_filter;
		boolean navaid_filter;
		boolean fix_filter;
		WptDetails tmp_wpt;
		ArrayList<WptDetails> target_flt_plan = new ArrayList<WptDetails>();
		ArrayList<WptDetails> tmp_array_list = new ArrayList<WptDetails>();
		for(short i =0;i < efis_flight_plan.size();++i)
		{

			 airport_filter = false;
			 navaid_filter = false;
			 fix_filter = false;


			// An entry carrying END_OF_ROUTE's id takes END_OF_ROUTE's type, whatever type the
			// EFIS sent, so the switch below classifies it by the local marker's type.
			if(efis_flight_plan.get(i).getId().equals(END_OF_ROUTE.getId()))
			{
				efis_flight_plan.get(i).setType((short)END_OF_ROUTE.getType());
			}


			// EFIS waypoint type: 0 searches every database, 1/2/3 a single one, 200 marks the end of a route.
			switch(efis_flight_plan.get(i).getType()) {

				case 200:
					target_flt_plan.add(END_OF_ROUTE);
					break;

				case 1:
					airport_filter = true;
					break;

				case 2:
					navaid_filter = true;
					break;

				case 3:
					fix_filter = true;
					break;

				case 0:
					airport_filter = true;
					navaid_filter = true;
					fix_filter = true;
					break;

				// Unknown types add nothing, so the returned plan can be shorter than the EFIS
				// list.
				default:
					break;

			}

			if(airport_filter||fix_filter||navaid_filter) {
				String id = efis_flight_plan.get(i).getId();
				double lat = efis_flight_plan.get(i).getLat();
				double lon = efis_flight_plan.get(i).getLon();
				ArrayList<WptDetails> search_list = search_navdatabases(id ,lat,lon,airport_filter,navaid_filter,fix_filter,NM_TO_RAD,NM_TO_RAD,NM_TO_RAD,(short)1);
				if(search_list.size()>0)
				{
					target_flt_plan.add(search_list.get(0).make_copy());
				}
				else
				{
					// No match by identifier: take any waypoint close to the given position.
					lat = efis_flight_plan.get(i).getLat();
					lon = efis_flight_plan.get(i).getLon();
					 airport_filter = true;
					 navaid_filter = true;
					 fix_filter = true;
					 // Fallback search with an empty identifier over all three databases, at a
					 // tenth of the radius. The first hit near the EFIS coordinates is taken,
					 // whatever type the EFIS gave.
					 search_list = search_navdatabases(""  ,lat,lon,airport_filter,navaid_filter,fix_filter,NM_TO_RAD*.1,NM_TO_RAD*.1,NM_TO_RAD*.1,(short)0);
					 if(search_list.size()>0)
					 {
						 target_flt_plan.add(search_list.get(0).make_copy());
					 }
					 else
					 {
						 // When both searches fail, a placeholder keeps the EFIS id and position,
						 // with key -1, so the entry still appears in the plan.
						 tmp_wpt = new WptDetails();
						 tmp_wpt.setId(efis_flight_plan.get(i).getId());
						 tmp_wpt.setLat((float)efis_flight_plan.get(i).getLat());
						 tmp_wpt.setLon((float)efis_flight_plan.get(i).getLon());
						 tmp_wpt.setName("Unkown Identifier");
						 tmp_wpt.setCity("No match in current nav database.");
						 tmp_wpt.setKey(-1);
						 target_flt_plan.add(tmp_wpt);
					 }

				}

			}


		}

		update_flight_plan(target_flt_plan,0,false,GPS_position_lat,GPS_position_lon,GPS_position_valid);

		return target_flt_plan;

	}



	public void checklist_return(View view) {
		restore_view();
		setContentView(R.layout.main);
	}
	
	public void goto_website(View view) {
		String url = "http://www.maker.example";
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	}
	
	public void create_pfd_screen(View view){
		unsaved_view = false;
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_PFD;
		setContentView(R.layout.activity_pfd);
		pfd_view = (PrimaryFlightDisplayView) findViewById(R.id.pfd);
		GRTLink.setAHRSCompositeReceiver(pfd_view);
		GRTLink.setStateReceiver(pfd_view);
		pfd_view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				//Remove the callback receivers for the PFD.
				GRTLink.setAHRSCompositeReceiver(null);
				GRTLink.setStateReceiver(null);

				restore_view();
			}});
	}

	public void create_ar_screen(View view){



		ProductData pd = GRTLink.getProductData();

		// The AR page opens when option bit 0x400 is set or trial time remains. simulation_on
		// bypasses the check even when no product data has arrived.
		if((pd != null && (((pd.options & 0x400) != 0) || (pd.hud_trial_time_remaining > 0))) || simulation_on)
		{
			if(pd != null && (pd.options & 0x400) == 0) {
				// Trial time is counted in tenths of an hour: 37 shows as "3.7 hours".
				int hmm = pd.hud_trial_time_remaining / 10;
				int mmm = pd.hud_trial_time_remaining % 10;
				Toast.makeText(getApplication(), "HUD Trial Time Rem: " + hmm + "." + mmm + " hours", Toast.LENGTH_LONG).show();
			}

			unsaved_view = false;
			save_previous_view();
			current_view = MYVIEW_PAGES.MYVIEW_AR;
			setContentView(R.layout.activity_ar);
			ar_view = (ARView) findViewById(R.id.ar);
			GRTLink.setAHRSCompositeReceiver(ar_view);
			GRTLink.setNAVCompositeReceiver(ar_view);
			GRTLink.setStateReceiver(ar_view);
			GRTLink.enableUsage(true);

			if (Build.VERSION.SDK_INT >= 11) {
				// Hide the navigation controls in the AR page.
				ar_view.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE);

			}
		}
		else {
			// With simulation off, the only ways to reach here are missing product data or expired
			// trial time.
			if(pd == null)
				Toast.makeText(getApplication(), "Waiting for data from EFIS" , Toast.LENGTH_LONG).show();
			else if(pd.hud_trial_time_remaining <=0)
				Toast.makeText(getApplication(), "HUD Trial Time Expired", Toast.LENGTH_LONG).show();

		}
	}
	 
	public void create_engine_monitor(View view){
		unsaved_view = false;
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_ENG;
		
		setContentView(R.layout.eis_main_page);
		current_view = MYVIEW_PAGES.MYVIEW_ENG;
		
		eis_view = (EISView) findViewById(R.id.eis);
		GRTLink.setAHRSCompositeReceiver(eis_view);
        GRTLink.setNAVCompositeReceiver(eis_view);
		GRTLink.setStateReceiver(eis_view);

		GRTLink.enableUsage(true);

		eis_view.setOnTouchListener(new View.OnTouchListener()
		{
		   @Override
		   public boolean onTouch(View v, MotionEvent event)
		   {
		      switch (event.getAction())
		      {
		         case MotionEvent.ACTION_DOWN: Log.i("TAG", "touched down");
		         break;
		         // Only a release records the touch point, into APView's static fields. The redraw
		         // then uses that point; a press only logs.
		         case MotionEvent.ACTION_UP:
		            Log.i("TAG", "touched up");
		            APView.touchX = (int) event.getX();
		      	      APView.touchY = (int) event.getY();
		            eis_view.invalidate();
		            break;
		      }
		      return true;
		   }
		   
		});
	}
	

	public void wpt_sel_matches_button(View view) {

		// With one match it is used at once. With none, nothing happens and the current screen
		// stays.
		if(best_matches.size() < 2)
		{
			if(best_matches.size() == 1)
			{
				best_match = best_matches.get(0);
				use_wpt_selection_result(view);
			}

			return;
		}
		setContentView(R.layout.waypoint_matches);
		Button return_button = (Button)findViewById(R.id.BM_Cancel_Button);
		return_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(30));
		return_button.setTextColor(Color.BLACK);
		return_button.getBackground().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
		return_button.setText("Cancel");

		Button main_menu_button = (Button)findViewById(R.id.BM_Menu_Button);
		main_menu_button.getBackground().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
		main_menu_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(30));
		main_menu_button.setTextColor(Color.WHITE);
		main_menu_button.setText("Main Menu");


		TextView title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("Select Waypoint");
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(35));
		title_text.setBackgroundColor(Color.YELLOW);
		title_text.setTextColor(Color.BLACK);



		show_active_waypoint = false;
		// The match list shows no active-waypoint marker and keeps a fixed reference point. The
		// flight-plan list sets the opposite pair.
		list_reference_constant = true;
		final ListView lv1 = (ListView) findViewById(R.id.waypoint_matches_list);
		ItemListBaseAdapter ila = new ItemListBaseAdapter(this, best_matches);
		lv1.setAdapter(ila);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	          final WptDetails item = (WptDetails) lv1.getItemAtPosition(position);
	          selected_waypoint = best_matches.get(position);
			  best_match = best_matches.get(position);
			  use_wpt_selection_result(view);
	        }

	      });

	}
	
	public void set_direct_to(WptDetails wpt, View view)
	{
		// The current pending plan, goto index and leg mode are saved before anything is
		// overwritten, so they can be restored later. The pending plan is then rebuilt from the
		// EFIS plan.
		saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
		saved_current_goto = pending_current_goto;
		saved_leg_mode = pending_leg_mode;
		android_waypoints = new ArrayList<WptDetails>(efis_waypoints);

		// If entry 1 is the end marker, entry 0 is dropped and the new target takes its place.
		// Otherwise a marker is inserted so the new target becomes a one-point route ahead of the
		// EFIS plan. Example: [A, END, B] becomes [W, END, B]; [A, B] becomes [W, END, A, B].
		if(android_waypoints.size() > 1 && android_waypoints.get(1).getId() == END_OF_ROUTE.getId())
		{
			android_waypoints.remove(0);
		}
		else
		{
			android_waypoints.add(0,END_OF_ROUTE);
		}

		android_waypoints.add(0,wpt.make_copy());
		pending_fp_length = update_flight_plan(android_waypoints,0,false,GPS_position_lat,GPS_position_lon,GPS_position_valid);
		// The new target is always entry 0 and is flown direct, not as a leg.
		pending_current_goto = 0;
		pending_leg_mode = false;

		unsaved_view = true;
		edit_waypoints = true;
		direct_to_string = "";
		flight_plan_screen2(view);

	}

	/**
	 * Sets no layout and saves no previous view; the current layout must already contain myView1.
	 */
	public void create_traffic_screen(View view){
		unsaved_view = false;
		current_view = MYVIEW_PAGES.MYVIEW_TRAFFIC;
    	((MyView) findViewById(R.id.myView1)).setPage(current_view);
	}

    private void set_filter_button_text()
    {
        Button filter_button = (Button)findViewById(R.id.filter_button);
        String filter_name = "";
        if (filter_airports)
        	filter_name += "ARPT \n";
        if (filter_navaids)
        	filter_name += "NAVD \n";
        else
        	filter_name += " \n";
        if (filter_fixes)
        	filter_name += "FIX";
        else
        	filter_name += " ";
        filter_button.setTextColor(Color.WHITE);
        filter_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(20));
        filter_button.setTypeface(null, Typeface.NORMAL);
        filter_button.setText(filter_name);
        
    }

	public  void direct_to_screen(View view)
	{
		list_ref_lat = GPS_position_lat;
		list_ref_lon = GPS_position_lon;
		direct_to_mode = true;
		create_direct_to_screen(view);
	}

	public void create_direct_to_screen(View view) {
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_DIRECT_TO;
		setContentView(R.layout.direct_to_page);
        

        set_filter_button_text();

        Button filter_button = (Button)findViewById(R.id.filter_button);
        ImageButton cancel_button = (ImageButton)findViewById(R.id.sel_wpt_return);
        cancel_button.setImageResource(R.drawable.cancel);

        filter_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(18));

 		if(direct_to_mode)
		{
			best_match_lat = GPS_position_lat;
			best_match_lon = GPS_position_lon;

		}

		else
		{
			int wpt_index;

			// The search reference is the waypoint before the insertion point. Without an
			// insertion, it is the one before the last entry of the plan on show. It falls back to
			// GPS when the plan is empty or no previous waypoint exists.
			if(insert_before ||insert_after)
				wpt_index = waypoint_position;
			else if(edit_waypoints)
				wpt_index = android_waypoints.size()-1;
			else
				wpt_index = efis_waypoints.size()-1;

			if(wpt_index >= 0)
			{
				short prev_wp_index;
				if(edit_waypoints)
				{
					prev_wp_index = FltPlanCalc.GetPrevWpt(android_waypoints, (short) wpt_index);
					if(prev_wp_index > -1) {
						best_match_lat = android_waypoints.get(prev_wp_index).getLat();
						best_match_lon = android_waypoints.get(prev_wp_index).getLon();
					}
					else
					{
						best_match_lat = GPS_position_lat;
						best_match_lon = GPS_position_lon;
					}
				}
				else
				{
					prev_wp_index = FltPlanCalc.GetPrevWpt(efis_waypoints, (short) wpt_index);
					if(prev_wp_index > -1) {
						best_match_lat = efis_waypoints.get(prev_wp_index).getLat();
						best_match_lon = efis_waypoints.get(prev_wp_index).getLon();
					}
					else
					{
						best_match_lat = GPS_position_lat;
						best_match_lon = GPS_position_lon;
					}
				}
			}
			else
			{
				best_match_lat =  GPS_position_lat;
				best_match_lon =  GPS_position_lon;
			}

			// Outside direct-to mode the list reference follows the computed point;
			// direct_to_screen sets it to GPS itself.
			list_ref_lat = best_match_lat;
			list_ref_lon = best_match_lon;
		}

		// An empty character builds the initial match list without changing the search text.
		wpt_sel_ProcessChar("",view);
    	
	}
	
	public void waypoint_editing(View view)
	{
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_WAYPOINT_EDIT;
		setContentView(R.layout.waypoint_options);
		
		TextView wpe_text = (TextView)findViewById(R.id.wpe_textview);
		
		SpannableStringBuilder str = new SpannableStringBuilder(selected_waypoint.getId());
		// Only the first direct_to_string.length() characters of the id are styled. That length
		// must not exceed the id length, or setSpan throws.
		str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan((int)scale_font(35)), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		wpe_text.setText(str);
		wpe_text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageButton goto_inbound = (ImageButton)(findViewById(R.id.waypoint_options_goto_leg));
		ImageButton set_dir_to = (ImageButton)(findViewById(R.id.waypoint_options_set_direct_to));
		// Types beyond the lateral range cannot be navigated to, so both navigation buttons are
		// hidden.
		if(selected_waypoint.getType() > WptDetails.LAST_LATERAL_TYPE)
		{
			goto_inbound.setVisibility(View.INVISIBLE);
			set_dir_to.setVisibility(View.INVISIBLE);
		}

		boolean invalid_leg;
		if(edit_waypoints)
			invalid_leg = override_leg_mode(android_waypoints,(short)waypoint_position);
		else
			invalid_leg = override_leg_mode(efis_waypoints,(short)waypoint_position);

		// With no inbound leg, only the leg button is hidden; direct-to stays available.
		if(invalid_leg)
		{
			goto_inbound.setVisibility(View.INVISIBLE);
		}

	}
	
	public void waypoint_editing_set_inbound(View view)
	{
		// Viewing the EFIS plan, the EFIS plan is copied into the pending plan and transmitted at
		// once. When editing, only the pending goto and leg mode change.
		if(edit_waypoints == false)
		{

			// The saved state is taken before the pending fields are overwritten; reversing the
			// order would save the new values.
			saved_current_goto = pending_current_goto;
			saved_leg_mode = pending_leg_mode;

			pending_current_goto = waypoint_position;
			pending_leg_mode = true;
			saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
			android_waypoints = new ArrayList<WptDetails>(efis_waypoints);
			xmit_flight_plan(view);

		}
		else
		{
			pending_current_goto = waypoint_position;
			pending_leg_mode = true;
		}


		current_view = MYVIEW_PAGES.MYVIEW_PLAN;
		restore_view();
	}

	/**
	 * True when the entry has no inbound leg: it is first, or it follows an end-of-route marker.
	 * In [W, END, B], indexes 0 and 2 return true.
	 */
	public boolean override_leg_mode(ArrayList<WptDetails> wpts, short index)
	{
		boolean rc = (index == 0) ? true: false;
		if(index > 0 && wpts.get(index-1).getType() == END_OF_ROUTE.getType())
			return true;

		return rc;

	}

	public void waypoint_editing_set_direct_to(View view)
	{
		if(edit_waypoints == false)
		{
			saved_current_goto = pending_current_goto;
			saved_leg_mode = pending_leg_mode;

			pending_current_goto = waypoint_position;
			pending_leg_mode = false;
			saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
			android_waypoints = new ArrayList<WptDetails>(efis_waypoints);
			xmit_flight_plan(view);

		}
		else {
			pending_current_goto = waypoint_position;
			pending_leg_mode = false;
			pending_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
		}
		current_view = MYVIEW_PAGES.MYVIEW_PLAN;
		restore_view();
	}
	
	public void waypoint_editing_return(View view)
	{
		
		current_view = MYVIEW_PAGES.MYVIEW_PLAN;
		restore_view();
	}

	public void flight_plan_screen2(View view) {
		direct_to_mode = false;

			save_previous_view();
			if(edit_waypoints)
			{
				setContentView(R.layout.flight_plan_list_5_icons);
			}
			else
			{
				setContentView(R.layout.flight_plan_list_icons);
			}
			current_view = MYVIEW_PAGES.MYVIEW_PLAN;

			ImageButton add_button = (ImageButton) findViewById(R.id.add_fp);
			ImageButton return_button = (ImageButton) findViewById(R.id.return_fp);
			ImageButton manage_button = (ImageButton) findViewById(R.id.manage_fp);
			ImageButton discard_button = (ImageButton) findViewById(R.id.discard_fp);

			// The activate button is only looked up in editing mode, where the five-icon layout is
			// set.
			if (edit_waypoints) {
				ImageButton activate_fp_button = (ImageButton) findViewById(R.id.activate_fp);
				if (efis_connection_valid)
					activate_fp_button.setImageResource(R.drawable.fp_activate);
				else
					activate_fp_button.setImageResource(R.drawable.fp_activate_gray);
			}
			TextView title_text = (TextView) findViewById(R.id.title_text);

			ImageButton flight_plan_connect_status_button = (ImageButton) findViewById(R.id.flight_plan_connect_status);
			if (efis_connection_valid)
				flight_plan_connect_status_button.setImageResource(R.drawable.icon_connected_small);
			else
				flight_plan_connect_status_button.setImageResource(R.drawable.icon_not_connected_small);

			return_button.setImageResource(R.drawable.icon_home);
			add_button.setImageResource(R.drawable.icon_add_waypoint);
			manage_button.setImageResource(R.drawable.fp_manage);
			discard_button.setImageResource(R.drawable.fp_display);

			if (edit_waypoints) {
				title_text.setText("Pending Flt Plan");
				title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(34));
				title_text.setBackgroundColor(Color.YELLOW);
				title_text.setTextColor(Color.BLACK);
				discard_button.setImageResource(R.drawable.fp_active);
			} else {
				title_text.setText("EFIS Flt Plan");
				title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(34));
				title_text.setBackgroundColor(Color.BLUE);
				title_text.setTextColor(Color.WHITE);
				discard_button.setImageResource(R.drawable.fp_pending);
			}

			waypoint_list = (ListView) findViewById(R.id.flt_plan_list);
			show_active_waypoint = true;
			list_reference_constant = false;

			if (edit_waypoints) {
				ItemListBaseAdapter ila = new ItemListBaseAdapter(this, android_waypoints);
				waypoint_list.setAdapter(ila);
				// Scrolls to the active entry of whichever plan is shown.
				waypoint_list.setSelection(pending_current_goto);
			} else {
				ItemListBaseAdapter ila = new ItemListBaseAdapter(this, efis_waypoints);
				waypoint_list.setAdapter(ila);
				waypoint_list.setSelection(current_goto);
	   		}

	   	waypoint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
		        public void onItemClick(AdapterView<?> parent, final View view,
		            int position, long id) {
		          waypoint_list.getItemAtPosition(position);


				  waypoint_position = position;
				  if(edit_waypoints) {
					  android_waypoints_position = waypoint_position;
					  selected_waypoint = android_waypoints.get(waypoint_position);
				  }
				  else {
					  // For the EFIS plan, efis_waypoints_position comes from the row view, while
					  // the selection uses the click position.
					  efis_waypoints_position = waypoint_list.getPositionForView(view);
					  selected_waypoint = efis_waypoints.get(waypoint_position);
				  }

				  // Later waypoint searches are centred on the chosen waypoint.
				  list_ref_lat = selected_waypoint.getLat();
				  list_ref_lon = selected_waypoint.getLon();

				  waypoint_editing(view);
		        }

		      });

	  
	}

	public void on_flight_plan_click(View view, int position) {

		waypoint_list.getItemAtPosition(position);
		waypoint_position = position;
		if(edit_waypoints) {
			android_waypoints_position = waypoint_position;
			selected_waypoint = android_waypoints.get(waypoint_position);
		}
		else {
			efis_waypoints_position = waypoint_list.getPositionForView(view);
			selected_waypoint = efis_waypoints.get(waypoint_position);
		}

		list_ref_lat = selected_waypoint.getLat();
		list_ref_lon = selected_waypoint.getLon();

		waypoint_editing(view);

	}
	public void create_checklist_screen(View view){
		setContentView(R.layout.checklist_page);
		save_previous_view();
			current_view = MYVIEW_PAGES.MYVIEW_CHECKLIST;
    	((MyView) findViewById(R.id.myView1)).setPage(current_view);
	}


	public void create_settings_menu(View view) {

		Intent settingsActivity = new Intent(this,
				PreferencesFromXml.class);
		startActivity(settingsActivity);

	}

}
