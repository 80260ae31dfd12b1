package com.jalsadex.remote;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsadex.dulink.BluetoothGRTLink;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeData;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeData;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.GRTLinkFlightPlan;
import com.jalsadex.dulink.GRTLinkWaypoint;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import com.jalsadex.dulink.RadioCompositeData;
import java.util.ArrayList;

/**
 * This is the main activity. It receives flight plan, GPS, engine, radio and Bluetooth updates
 * from the link and gyro events from the sensor manager.
 */
public class JalsaDex extends     Activity 
							   implements FlightPlanReceiver,
							   			  GPSCompositeReceiver,
							   			  NAVCOMStateReceiver,
							   			  EngineCompositeReceiver,
							   			  SensorEventListener,
							   			  BluetoothStatusReceiver
{

	/**
	 * This value is π/180.
	 */
	public static float DEG_TO_RAD = 0.017453292F;
	public static double GPS_accel;
	public static double GPS_altitude_msl;
	public static double axisX;
	public static double axisY;
	public static double axisZ;
	public static double filtered_altimeter;
	public static double gps_palt_diff;
	public static double gyro_x_axis_filtered;
	public static double gyro_x_integrated;
	public static double gyro_x_stabilization;
	public static double gyro_y_axis_filtered;
	public static double gyro_y_integrated;
	public static double gyro_y_stabilization;
	public static double gyro_z_axis_filtered;
	public static double gyro_z_integrated;
	public static double gyro_z_stabilization;
	public static int popup_height;
	public static int popup_width;
	public static double pressure_altitude;
	public static float wind_direction;
	public static float wind_speed;
	public static double PIXELS_PER_RADIAN_VERTICAL;
	public static double PIXELS_PER_RADIAN_HORIZONTAL;
	public static int[] rt_squelch_level;
	public static int[] rt_volume;
	public static int[] rt_maxVolume;
	public static int[] rt_maxSquelch;
	public static boolean[] aircraft_radio_valid;
	static boolean fuel_flow_valid;
	private Handler mHandler;
	Runnable engine_composite_runnable;
	Runnable gps_runnable;
	Runnable aircraft_radio_runnable;
	Runnable flight_plan_runnable;

	private float timestamp;
	  private final float[] deltaRotationVector;
	     
	  @Override
	  public void onSensorChanged(SensorEvent event) {
	    
	    // The first event only records its timestamp, because dT needs a previous one.
	    if (timestamp != 0 ) {
	      // Sensor timestamps are in nanoseconds, so the factor gives seconds; a 20,000,000 ns gap
	      // becomes dT = 0.02 s.
	      final float dT = (event.timestamp - timestamp) * 0.000000001f;
	      axisX = axisX*.10 + event.values[0]*.90;
	      axisY = axisY*.10 + event.values[1]*.90;
	      axisZ = axisZ*.10 + event.values[2]*.90;
	      axisX = event.values[0];
	      axisY = event.values[1];
	      axisZ = event.values[2];
	      // A slow low-pass with 1% weight per event tracks the steady gyro offset. Subtracting it
	      // below integrates only short-term motion.
	      gyro_x_axis_filtered = gyro_x_axis_filtered*(.99) + axisX* .01;
	      gyro_y_axis_filtered = gyro_y_axis_filtered*(.99) + axisY* .01;
	      gyro_z_axis_filtered = gyro_z_axis_filtered*(.99) + axisZ* .01;
	    

	      // The 0.99 factor leaks the integral toward zero on every event, so the correction
	      // drifts back to centre once motion stops.
	      gyro_x_integrated = (gyro_x_integrated + (axisX - gyro_x_axis_filtered)*dT)*.99;
	      // The clamp is ±3 degrees in radians: 3 × 0.017453 ≈ 0.0524 rad.
	      gyro_x_integrated = Math.min(Math.max(gyro_x_integrated,-3.0*DEG_TO_RAD),3.0f*DEG_TO_RAD);
	      // The angle in radians is scaled into a pixel offset for the vertical axis.
	      gyro_x_stabilization = gyro_x_stabilization *0.0 + gyro_x_integrated*PIXELS_PER_RADIAN_VERTICAL*1.0;

	      gyro_y_integrated = (gyro_y_integrated + (axisY - gyro_y_axis_filtered)*dT)*.99;
	      // The clamp is ±4 degrees, about ±0.0698 rad.
	      gyro_y_integrated = Math.min(Math.max(gyro_y_integrated,-4.0*DEG_TO_RAD),4.0f*DEG_TO_RAD);
	      gyro_y_stabilization = gyro_y_stabilization *0.0 + gyro_y_integrated*PIXELS_PER_RADIAN_HORIZONTAL*1.0;
	      
	      gyro_z_integrated = (gyro_z_integrated + (axisZ - gyro_z_axis_filtered)*dT)*.99;
	      // The clamp is ±5 degrees, about ±0.0873 rad.
	      gyro_z_integrated = Math.min(Math.max(gyro_z_integrated,-5.0*DEG_TO_RAD),5.0f*DEG_TO_RAD);
	      gyro_z_stabilization = gyro_z_integrated*PIXELS_PER_RADIAN_HORIZONTAL;
	    	    	      

	      float omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
	      
	      // Normalising must come after the stabilization math, which uses the unnormalised rates.
	      // The threshold avoids dividing by a near-zero magnitude.
	      if (omegaMagnitude > 0.0001f) {
	        axisX /= omegaMagnitude;
	        axisY /= omegaMagnitude;
	        axisZ /= omegaMagnitude;
	      }
	      
	      // Half of the rotation angle over this timestep
	      float thetaOverTwo = omegaMagnitude * dT / 2.0f;
	      float sinThetaOverTwo = (float) Math.sin((double) thetaOverTwo);
	      float cosThetaOverTwo = (float) Math.cos((double) thetaOverTwo);
	    }
	    // The timestamp is stored after the delta is taken, so the next event measures its
	    // interval from this one.
	    timestamp = event.timestamp;
	    float[] deltaRotationMatrix = new float[9];
	    SensorManager.getRotationMatrixFromVector(deltaRotationMatrix, deltaRotationVector);
	  }

	  
	  @Override
	  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	  }

	  
	
	static double fuel_flow;
	static double fuel_quantity;
	public static WptDetails default_location;	
	public WptDetails search_location;


	long GPS_time_previous;
	double GPS_groundspeed_past;
	double GPS_delta_time;
	public static double NM_TO_FT;       //  Conversion from nautical miles to feet
	public void create_yes_no_popup()
	{
	
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		
		final View popupView = layoutInflater.inflate(R.layout.yes_no_popup, null);
		// The popup is focusable and starts at a fixed 400×300 size.
		final PopupWindow popupWindow = new PopupWindow(popupView, 400, 300, true);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);  
		popupWindow.setWindowLayoutMode( WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT );
		Button yes_button = (Button)popupView.findViewById(R.id.yes_no_yes_button);	  	
		Button no_button = (Button)popupView.findViewById(R.id.yes_no_no_button);
		TextView message_text = (TextView)popupView.findViewById(R.id.yes_no_text);
		message_text.setText("Delete Waypoint?");
		
		// Both buttons only dismiss the popup.
		yes_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
			
	    });
		
		no_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
			
	    });
		
	}


	public enum hud_mode_type
	{
		hud_mode_epson,
		hud_mode_hudly,
		hud_mode_pfd
	}

	public enum hits_mode_type
	{
		hits_on,
		hits_sap_only,
		hits_off
	}

	public enum WPT_ENTRY_TYPE
	{
		WPT_ENTRY_FLIGHT_PLAN_SEARCH,
		WPT_ENTRY_FLIGHT_PLAN_ENTRY
	}

	public enum WAYPOINT_TYPE
	{
		WAYPOINT_TYPE_AIRPORT,
		WAYPOINT_TYPE_NAVAID,
		WAYPOINT_TYPE_FIX,
		WAYPOINT_TYPE_OTHER
	}

	public enum RT_LIST_TYPE
	{
		RT_ROUTE_LIST,
		RT_RECENT_LIST,
		RT_SAVED_LIST,
		RT_WX_LIST,
		RT_CENTER_APP_LIST,
		RT_SET_FREQ
	}

	public enum INCOMING_DATA_TYPE
	{
		INCOMING_DATA_COMPOSITE_GPS,
		INCOMING_DATA_EIS,
		INCOMING_DATA_SL30,
		INCOMING_DATA_COMPOSITE_ENGINE,
		INCOMING_DATA_GPS_NMEA,
		INCOMING_DATA_GPS_AVIATION,
		INCOMING_DATA_AHRS,
		INCOMING_DATA_EFIS_FLIGHT_PLAN
	}
	
	public enum IDENT_KEY_TYPE
    {
    	IDENT_KEY_TYPE_IDENT,
    	IDENT_KEY_TYPE_KEY
    };
	
	public ArrayList<WptDetails> android_waypoints;


	public static int efis_flight_plan_in_active = 0;
	public static boolean efis_flight_plan_in_direct = false;
	public static ArrayList<WptDetails> efis_waypoints;	
	public ArrayList<SharedFltPlan> efis_flight_plan_in;	
	
	public static AircraftRadioUpdater aircraft_radio_updater;
	boolean attached;	

	 @Override
	    public void onAttachedToWindow() {

	        super.onAttachedToWindow();

	        attached = true;
	    }

	    @Override
	    public void onDetachedFromWindow() {

	        super.onDetachedFromWindow();

	        attached = false;

	    }
	
	public void onNewInputsReceived(INCOMING_DATA_TYPE input_type) {

	}

	@Override
	public void onBluetoothStatus(
			final BluetoothGRTLink.bluetooth_status_category bluetoothStatusCategory, final String status) {
	  // The status text is applied on the handler's thread.
	  mHandler.post(new Runnable() {

	      public void run() {
	    	  main_list_adapter.set_bluetooth_status(status);
	      }
	  });  
	}
	
	public void create_flight_plan_popup(View v)
	{
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		final View popup_view = layoutInflater.inflate(R.layout.popup_manage_fp, null);
		
	    v.measure( 0, 0 );    		
    	final PopupWindow popupWindow = new PopupWindow(popup_view, popup_width, popup_height, true );	          
	    popupWindow.showAtLocation( popup_view, Gravity.CENTER, 0, 0);
	    popupWindow.setWindowLayoutMode( WindowManager.LayoutParams.WRAP_CONTENT,
	    WindowManager.LayoutParams.WRAP_CONTENT );

	    ImageButton clear_restore_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_clear_fp2);	  	
	    ImageButton open_list_fp_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_sel_fp);
	    ImageButton save_fp_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_save_fp);
	    ImageButton activate_fp_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_save_active);
	    ImageButton close_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_cancel);
	    
	    close_button.setImageResource(R.drawable.back_icon_ml);
	    save_fp_button.setImageResource(R.drawable.mfp_save_flight_plan);
	    open_list_fp_button.setImageResource(R.drawable.mfp_saved_flight_plans);
	    
	    activate_fp_button.setImageResource(R.drawable.mfp_activate);
	    activate_fp_button.setVisibility(View.INVISIBLE);
	    activate_fp_button.setClickable(false);
	    
	    // Clear/restore is hidden and disabled unless the plan is being edited.
	    if(!edit_waypoints)
	    {
	    	clear_restore_button.setVisibility(View.INVISIBLE);
	    	clear_restore_button.setClickable(false);
	    }
	    else
	    {
		    // The icon follows the same rule as the click handler: restore when a plan is held,
		    // otherwise clear.
		    if(!saved_waypoints.isEmpty())
		    	clear_restore_button.setImageResource(R.drawable.mfp_restore_flight_plan);
		    else
		    	clear_restore_button.setImageResource(R.drawable.mfp_clear_flight_plan);
	    }

	    activate_fp_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

			}
	    });  
	    
		clear_restore_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				// This is a toggle. A non-empty saved_waypoints means a cleared plan is being
				// held, so it is restored and the holder emptied. Otherwise the current plan is
				// copied aside and cleared.
				if(!saved_waypoints.isEmpty())
				{
					// A copy is made so that clearing saved_waypoints does not empty the restored
					// plan.
					android_waypoints = new ArrayList<WptDetails>(saved_waypoints);
					saved_waypoints.clear();
					pending_current_goto = saved_current_goto;
					pending_leg_mode = saved_leg_mode;
				}
				else
				{
					// A copy is made so that clearing android_waypoints keeps the saved plan.
					saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
					saved_current_goto = pending_current_goto;
					saved_leg_mode = pending_leg_mode;
					android_waypoints.clear();
				}
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
	    		save_previous_view();
		    	restore_view();

			}
	    });      		

		open_list_fp_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {
	
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
	    		save_previous_view();
					    		
	    		// The search centres on the GPS fix when it is valid. Otherwise it uses a copy of
	    		// default_location, so the default itself is not changed.
	    		if(GPS_position_valid)
	    		{
	    			search_location.setLat(GPS_position_lat);
	    			search_location.setLon(GPS_position_lon);	    			
	    			search_location.setId("GPS Position");
	    		}
	    		else
	    		{
	    			search_location = default_location.make_copy();
	    		}
	    		
	    		flight_plan_list(v);

			}
	    });		

		save_fp_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			    // Saving uses the list that is shown: android_waypoints while editing,
			    // efis_waypoints otherwise. An empty list is never saved.
			    if( edit_waypoints)
			    {
			    	if(android_waypoints.size() != 0)
			    	{
			    		save_flight_plan(v);
			    	}
			    }
			    else
			    {
			    	if(efis_waypoints.size() != 0)
			    	{
			    		save_flight_plan(v);
			    	}
			    		
			    }
			}
	    });		
		
		close_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
	    });
	}
	
	
	
	public ArrayList<WptDetails> saved_waypoints;
	public static int saved_current_goto;
	public static boolean saved_leg_mode;
	public static int pending_current_goto;
	public static boolean pending_leg_mode;
	
	public static boolean edit_waypoints = false;
	public MainListAdapter main_list_adapter;


	
	public static boolean GPS_position_valid = false;
	public static float  GPS_position_lat;
	public static float  GPS_position_lon;
	public static float  GPS_groundspeed;
	public static float  GPS_groundtrack_true;
	public static float   GPS_mag_var;

	public static boolean composite_gps_data_received = false;
	public static boolean composite_engine_data_received = false;
	public static long composite_gps_data_time;
	


	@Override
	public void onFlightPlanReceived(GRTLinkFlightPlan flpl)
    {
		GRTLinkWaypoint[] wpts = flpl.getWaypoints();
	
		// The list is rebuilt from scratch on every message. An empty waypoint array leaves it
		// empty.
		efis_flight_plan_in.clear();
		efis_flight_plan_in_active = flpl.active;
		efis_flight_plan_in_direct = flpl.direct;

		for( int i=0;i<wpts.length;i++)
        {
	        String ident = wpts[i].getIdentifier();
	        float  lat = wpts[i].getLatitude();
	        float  lon = wpts[i].getLongitude();
	        
			SharedFltPlan sfp = new SharedFltPlan();
			sfp.setId(ident);
			sfp.setLat(lat);
			sfp.setLon(lon);
			

			efis_flight_plan_in.add(sfp);
        }
		// UI work is posted to mHandler rather than done inside the callback.
		mHandler.post(flight_plan_runnable);
    }
	


	@Override
	public void onGPSCompositeReceived(GPSCompositeData gpsc) {
		
		GPS_position_valid = gpsc.valid;
		GPS_position_lat = gpsc.latitude;
		GPS_position_lon = gpsc.longitude;
	
		// The previous speed must be kept before it is overwritten, because the acceleration
		// estimate below needs both values.
		GPS_groundspeed_past = GPS_groundspeed;
		// Nautical miles per hour times feet per nautical mile, divided by 3600, gives feet per
		// second. For example, 100 kt × 6076 / 3600 ≈ 168.8 ft/s.
		GPS_groundspeed = gpsc.speed * ((float)NM_TO_FT) / 3600.0f;
		GPS_mag_var = -gpsc.mag_var;
		if(gpsc.gps_altitude_valid)
		{
			// The GPS-minus-pressure altitude offset is smoothed with 10% weight per fix. Without
			// a valid GPS altitude it decays toward zero, so GPS_altitude_msl falls back to
			// filtered_altimeter.
			gps_palt_diff *= .9;
			gps_palt_diff += .1*(gpsc.gps_altitude_msl-pressure_altitude);
		}
		else
		{
			gps_palt_diff *= .9;
		}
		GPS_altitude_msl = filtered_altimeter + gps_palt_diff;
		composite_gps_data_received = true;
		GPS_time_previous = composite_gps_data_time;
		composite_gps_data_time = SystemClock.elapsedRealtime();
		// Times are elapsedRealtime milliseconds, so ×0.001 gives seconds. On the first fix the
		// previous time is 0, so the interval is very large and barely moves GPS_accel.
		GPS_delta_time = (composite_gps_data_time-GPS_time_previous)*.001;
		// This guards against dividing by zero when two fixes share the same millisecond.
		if(GPS_delta_time>0.0)
		{
			// Acceleration is smoothed with 3% weight. A 1 ft/s speed rise over 1 s adds 0.03
			// ft/s².
			GPS_accel *= .97;
			GPS_accel += (GPS_groundspeed - GPS_groundspeed_past)*.03/GPS_delta_time;			
		}
		GPS_groundtrack_true = gpsc.track;
		wind_speed = gpsc.wind_speed;
		wind_direction = gpsc.wind_direction;
		mHandler.post(gps_runnable);
	}
	
	@Override
	public void onEngineCompositeReceived(EngineCompositeData ec)
	{

		// Bit 0 of the engine flags marks fuel flow as valid.
		fuel_flow_valid = (ec.flags&1)!=0;
		fuel_flow = ec.fuel_flow;
		fuel_quantity = ec.fuel_remaining;
		composite_engine_data_received = true;
		mHandler.post(engine_composite_runnable);
		
	}
	


	@Override
	public void onNAVCOMStateReceived(final RadioCompositeData rcd) {
		mHandler.post(new Runnable() {

		      public void run() {

		    		// Flag bits 0 to 3 mark radios 0 to 3 valid, in the order COM1, COM2, NAV1,
		    		// NAV2.
		    		aircraft_radio_valid[0] = (rcd.flags & 1)!=0;
		    		aircraft_radio_valid[1] = (rcd.flags & 2)!=0;
		    		aircraft_radio_valid[2] = (rcd.flags & 4)!=0;
		    		aircraft_radio_valid[3] = (rcd.flags & 8)!=0;

		    		// The same two records are refilled for all four radios. The empty ids set
		    		// here carry over to every call.
		    		RadioTuningRecord active_freq = new RadioTuningRecord();
		    		RadioTuningRecord standby_freq = new RadioTuningRecord();
		    		// Raw frequencies are divided by 1000, so 121500 becomes 121.5.
		    		active_freq.set_frequency((float)rcd.com1_active/1000.0f);
		    		active_freq.setId("");
		    		standby_freq.set_frequency((float)rcd.com1_standby/1000.0f);
		    		standby_freq.setId("");
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 0);
		    		
		    		active_freq.set_frequency((float)rcd.com2_active/1000.0f);
		    		standby_freq.set_frequency((float)rcd.com2_standby/1000.0f);		    		
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 1);
		    		
		    		active_freq.set_frequency((float)rcd.nav1_active/1000.0f);
		    		standby_freq.set_frequency((float)rcd.nav1_standby/1000.0f);
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 2);

		    		active_freq.set_frequency((float)rcd.nav2_active/1000.0f);
		    		standby_freq.set_frequency((float)rcd.nav2_standby/1000.0f);
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 3);
		    		rt_maxVolume[0] = rcd.com1_vol_max;
		    		rt_maxSquelch[0] = rcd.com1_squelch_max;
		    		rt_maxVolume[1] = rcd.com2_vol_max;
		    		rt_maxSquelch[1] = rcd.com2_squelch_max;
		    		rt_volume[0] = rcd.com1_vol;
		    		rt_volume[1] = rcd.com2_vol;
		    		rt_squelch_level[0] = rcd.com1_squelch;
		    		rt_squelch_level[1] = rcd.com2_squelch;
		    		// Only the two COM radios report volume and squelch; the NAV slots are zeroed.
		    		// All four rt_ arrays need at least four entries.
		    		rt_maxVolume[2] = 0;
		    		rt_maxVolume[3] = 0;
		    		rt_volume[2] = 0;
		    		rt_volume[3] = 0;
		    		rt_maxSquelch[2] = 0;
		    		rt_maxSquelch[3] = 0;
		    		rt_squelch_level[2] = 0;
		    		rt_squelch_level[3] = 0;
		    		// This second post runs only after this runnable has finished updating the
		    		// arrays.
		    		mHandler.post(aircraft_radio_runnable);
		      }
		    });  
	}
	

  }
