package com.jalsadex.remote;
import android.os.AsyncTask;
import android.view.View;

import com.jalsadex.dulink.AHRSCompositeData;
import com.jalsadex.dulink.AHRSCompositeReceiver;
import com.jalsadex.dulink.NAVCompositeData;
import com.jalsadex.dulink.NAVCompositeReceiver;
import com.jalsadex.dulink.StateData;
import com.jalsadex.dulink.StateReceiver;

import java.util.ArrayList;

public class ARView extends View implements AHRSCompositeReceiver, NAVCompositeReceiver, StateReceiver{

	
	long gps_goto_hours;
	double gps_goto_minutes;
	static Position gps_goto_wpt=new Position();
	static double filtered_climb_angle;
	static double filtered_drift_angle;
	boolean ahrs_data_received;
	static float pixels_per_radian_background=ARView.pixels_per_radian=(float)JalsaDex.PIXELS_PER_RADIAN;
	AHRSCompositeData ahrs_data;
	NAVCompositeData nav_data;
	StateData state;
	float MIN_GRAPHICS_WIDTH, MIN_GRAPHICS_HEIGHT, MAX_GRAPHICS_WIDTH, MAX_GRAPHICS_HEIGHT;
	float fpm_x_pixels;
	float fpm_y_pixels;
	double vertical_speed_filtered;
	boolean link_valid;
	boolean pfd_valid;
	double previous_lat=0;
	double previous_lon=0;
	ArrayList<RunwayEnds> runways_new=new ArrayList<RunwayEnds>();
	float runway_length;
	short k;
	short i;
	Position pos=new Position();
	boolean runways_available;	

	
	@Override
	public void onAHRSCompositeReceived(AHRSCompositeData data) {
		this.ahrs_data = data;
		// Low-pass filter giving each new sample 10% weight: after a sudden 1000 fpm step the
		// filtered value reaches about 651 fpm ten samples later (1 - 0.9^10).
		vertical_speed_filtered=vertical_speed_filtered*0.90+ahrs_data.altitude_rate*0.10;
		// Airspeed and altimeter use an even 50/50 blend, so they follow changes much faster than
		// vertical speed.
		JalsaDex.filtered_ias=JalsaDex.filtered_ias*0.5+ahrs_data.airspeed*0.5;
		JalsaDex.filtered_altimeter=JalsaDex.filtered_altimeter*0.5+ahrs_data.pressure_altitude*0.5;
		JalsaDex.pressure_altitude = ahrs_data.pressure_altitude;
		ahrs_data_received = true;
		link_valid = true;
		pfd_valid = data.lrpdValid();
		postInvalidate();
		
	}

	@Override
	public void onNAVCompositeReceived(NAVCompositeData data) {
		// Wrapped to [-PI, PI] before abs, so the offset between bearing and ground track is
		// 0..PI.
		double bearing_change_sec=Math.abs(ModPi(data.gps_bearing-JalsaDex.filtered_groundtrack));
		nav_data = data;
		// Below 3 groundspeed or when heading 90 degrees or more away from the waypoint, the
		// cosine would be zero or negative, so the placeholder 9:59 is shown.
		if(JalsaDex.GPS_groundspeed>3.0d && bearing_change_sec < Math.PI/2.0d){
			// Only the groundspeed part along the bearing closes on the waypoint: at 60 degrees
			// off, cos is 0.5 and the time doubles.
			gps_goto_minutes=(nav_data.gps_range*JalsaDex.NM_TO_FT)/(JalsaDex.GPS_groundspeed*60.0d*Math.cos(bearing_change_sec));
			// Capped below 600 minutes so the hours stay one digit; anything longer shows 9:59.
			if(gps_goto_minutes < 600){
				gps_goto_hours=(long)(gps_goto_minutes/60.0d);
				// Keeps only the remainder: 135.5 minutes becomes 2 h and 15.5 min.
				gps_goto_minutes=gps_goto_minutes-gps_goto_hours*60.0d;
			}else{
				gps_goto_hours=9;
				gps_goto_minutes=59;
			}
		}else{
			gps_goto_hours=9;
			gps_goto_minutes=59;
		}
		gps_goto_wpt=JalsaDex.position_from_range_bearing(JalsaDex.GPS_position_lat, 
				JalsaDex.GPS_position_lon, nav_data.gps_range, nav_data.gps_course_true);
		
	}

	@Override
	public void onStateReceived(StateData data) {
		state = data;
	}
	
	
	public ScreenPosition MapPositionToScreen(double aircraft_lat,
			double aircraft_lon,
			double aircraft_alt,
			double aircraft_heading,
			double target_lat,
			double target_lon,
			double target_alt
			)
	{
		ScreenPosition pos = new ScreenPosition();
		double range;
		double relative_bearing;
		double relative_climb;
		double height_above;
		
		//Calculate range and relative bearing to target
		range = JalsaDex.distance((float)aircraft_lat, (float)aircraft_lon, (float)target_lat, (float)target_lon);
			
		relative_bearing = JalsaDex.MagneticBearing((float)aircraft_lat, (float)aircraft_lon, (float)target_lat, (float)target_lon)
							- (aircraft_heading + filtered_drift_angle);
		// Without wrapping, a target just left of the nose could come out near +2*PI and be pinned
		// to the wrong edge.
		relative_bearing = ModPi(relative_bearing);
		pos.setX((float)(relative_bearing * pixels_per_radian_background) + (float)fpm_x_pixels);
		
		height_above = target_alt-aircraft_alt;
		// Screen Y grows downward, so a target above the aircraft gives a negative term and is
		// drawn higher. Range and height must be in the same unit because only their ratio is
		// used.
		relative_climb = filtered_climb_angle + Math.atan(-height_above/Math.sqrt((range*range)+(height_above*height_above)));
		pos.setY((float)(relative_climb*pixels_per_radian_background + fpm_y_pixels));
		
		//Set position to be displayed at edge of screen if angle is too large
		if(pos.getX() < MIN_GRAPHICS_WIDTH) pos.setX(MIN_GRAPHICS_WIDTH);
		if(pos.getX() > MAX_GRAPHICS_WIDTH) pos.setX(MAX_GRAPHICS_WIDTH);
		if(pos.getY() < MIN_GRAPHICS_HEIGHT) pos.setY(MIN_GRAPHICS_HEIGHT);
		if(pos.getY() > MAX_GRAPHICS_HEIGHT) pos.setY(MAX_GRAPHICS_HEIGHT);
		return pos;
	}

	/**
	 * Each call checks whether an AHRS sample arrived since the last call. If none did, the
	 * display stays valid only while simulation is on.
	 */
	public void checkTimeouts()
	{
		if (ahrs_data_received)
		{
			ahrs_data_received = false;
			JalsaDex.simulation_on = false;
		}
		else
		{
			pfd_valid = JalsaDex.simulation_on;
			link_valid = JalsaDex.simulation_on;
			postInvalidate();
		}
		
	}

	/**
	 * Calculates the next aircraft position following a specified track and taking into account the aircraft bank, turn rate and lateral speed.
	 * 
	 * @param speed speed of the aircraft over the ground in feet per second
	 * @param track Track over ground in radians
	 * @param bank_angle Aircraft bank angle in radians
	 * @param delta_time Delta time from the last sample in seconds
	 * @param lateral_speed Lateral speed in feet per second.
	 * @param heading Aircraft heading in radians
	 * @param last_course Course the displacement is oriented along, in radians
	 * @return DeltaDistance object holding the heading change and the forward and lateral displacement.
	 */
	
	public DeltaDistance GetNextPosition(double speed, double track, double bank_angle, double delta_time, double lateral_speed, double heading, double last_course)
	{
		DeltaDistance pos = new DeltaDistance();
		double turn_radius;
		double delta_angle_change;
		double delta_fwd, delta_side,distance_traveled, direction;
		
		//Calculate position in a Cartesian system with x axis in the direction of track
		if (Math.abs(bank_angle) > Math.toRadians(0.5f))
		{
		//32.2 ft/s^2 gravity
		turn_radius = speed*speed/(Math.tan(bank_angle)*32.2d);
		delta_angle_change = speed*delta_time/turn_radius;
		distance_traveled = turn_radius*Math.sin(delta_angle_change);
		delta_side = turn_radius*(1-Math.cos(delta_angle_change));
		
		}
	else
		{
		delta_angle_change = 0;
		distance_traveled = speed*delta_time;
		delta_side = 0;
		}
		
		delta_fwd=distance_traveled;
		
		// The arc's chord length is redirected along last_course.
		distance_traveled = Math.sqrt(delta_fwd*delta_fwd+delta_side*delta_side);
		direction = last_course;
		delta_fwd = distance_traveled*Math.cos(direction);
		delta_side = distance_traveled*Math.sin(direction);
		
		//Taking into account drifting
		direction=heading+Math.PI+JalsaDex.GPS_mag_var-track;
		
		
		//Adding the Euclidian vectors
		pos.setDeltaHeading(delta_angle_change);
		pos.setForward_distance(delta_fwd+delta_time*lateral_speed*Math.cos(direction));
		pos.setLateral_distance(delta_side+delta_time*lateral_speed*Math.sin(direction));
		
		return pos;
	}
	
	
	public double ModPi( double bearing){
		
		while(bearing>Math.PI || bearing<-Math.PI)
		{
			if(bearing>Math.PI) bearing-=2*Math.PI;
			else if(bearing<-Math.PI) bearing+=2*Math.PI;
		}
		return bearing;
	}

	
	//Search for runways in background thread
	private class SearchDatabaseBackground extends  AsyncTask<Void, Void, ArrayList<RunwayEnds>>
	{


		
		@Override
		protected ArrayList<RunwayEnds> doInBackground(Void... params) {
			// Records the position this search was centered on.
			previous_lat=JalsaDex.GPS_position_lat;
			previous_lon=JalsaDex.GPS_position_lon;
			// The search radius is passed as an angle: distance divided by EARTH_RADIUS.
			ArrayList<WptDetails> wpt_list=SearchNavDatabase.search("", previous_lat, previous_lon, true, false, false, 60761.5/JalsaDex.EARTH_RADIUS, 0, 0, (short)0);
			runways_new=SearchNavDatabase.FindRunways(wpt_list);
			try{
				// i and k are fields. The inner loop's break leaves k on the matching end.
				for(i=0;i<runways_new.size();i++){		
					for(k=0;k<runways_new.size();k++){
						if(i!=k){
							if(runways_new.get(i).getIcao_identifier().equals(runways_new.get(k).getIcao_identifier())){
								// Two entries with the same airport and runway id are the two ends
								// of one runway.
								if(runways_new.get(i).getRunwayid()==runways_new.get(k).getRunwayid()){
									break;
								}
							}
						}		
					}
					//No opposite runway end found
					if(k>=runways_new.size()) continue;
					// Bearing from end i to end k, with GPS_mag_var removed before it is stored as
					// the true course.
					double bearing=(double)JalsaDex.MagneticBearing(runways_new.get(i).getLat(), runways_new.get(i).getLon(), 
							runways_new.get(k).getLat(), runways_new.get(k).getLon())-JalsaDex.GPS_mag_var;
						
					short pos_lt=runways_new.get(i).getPos_lt();
					if(pos_lt==1){
						pos=JalsaDex.position_from_range_bearing(runways_new.get(k).getLat(), runways_new.get(k).getLon(), 
								runways_new.get(k).getDisp_threshold(), bearing);
						runways_new.get(i).setLat_end((float)pos.getLatitude());
						runways_new.get(i).setLon_end((float)pos.getLongitude());
					}else{
						pos=JalsaDex.position_from_range_bearing(runways_new.get(i).getLat(), runways_new.get(i).getLon(), 
								runways_new.get(i).getDisp_threshold(), bearing);
						
						runways_new.get(i).setLat((float)pos.getLatitude());//Set the threshold
						runways_new.get(i).setLon((float)pos.getLongitude());
						runways_new.get(i).setLat_end(runways_new.get(k).getLat());
						runways_new.get(i).setLon_end(runways_new.get(k).getLon());
						
					}
					
					// Truncated to int here, then cast to short when stored, so lengths over 32767
					// wrap.
					runway_length=(int)(JalsaDex.distance(runways_new.get(i).getLat(), 
							runways_new.get(i).getLon(), 
							runways_new.get(i).getLat_end(), 
							runways_new.get(i).getLon_end()));
					
					runways_new.get(i).setLanding_dist((short)runway_length);
					runways_new.get(i).setTrue_course((float)bearing);
				}
			}catch (Exception e){
				// On any failure the returned list is empty and the stored search center is reset
				// to 0.
				previous_lat=0;
				previous_lon=0;
				runways_new.clear();
			}
			return runways_new;
		}

		@Override
		protected void onPostExecute(ArrayList<RunwayEnds> new_runways) {
			// The argument is unused; runways_new already holds the result.
			runways_available=true;
		}
		
	}
	
	enum YAW_REF_TYPE{
		 YAW_REF_HEADING,
		 YAW_REF_TRACK,
		 YAW_REF_NONE
	};
	
}
