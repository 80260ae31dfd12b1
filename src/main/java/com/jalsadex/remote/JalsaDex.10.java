package com.jalsadex.remote;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsadex.dulink.BluetoothGRTLink;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import java.util.ArrayList;

public class JalsaDex extends Activity implements FlightPlanReceiver,GPSCompositeReceiver,
													 NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver
{
	Thread update_from_web_thread;
	public static boolean edit_waypoints = false;
	public static boolean leg_mode = false;
	public static boolean pending_leg_mode = false;
	public static int current_goto = 0;
	public static int pending_current_goto = 0;
	public static double active_fp_length = 0.0; //active fp
	public static double pending_fp_length = 0.0;
	public static SharedFltPlan direct_to_origin;
	public static boolean GPS_position_valid = false;
	public static float GPS_position_lat;
	public static float GPS_position_lon;
	public static float EARTH_RADIUS = 2.0902232E07F;
	public MainListAdapter main_list_adapter;
	public int waypoint_position;
	public int view_number;
	public static ArrayList<WptDetails> efis_waypoints;
	public ArrayList<WptDetails> android_waypoints;
	public ArrayList<WptDetails> saved_waypoints;
	public static WptDetails END_OF_ROUTE;
	public static boolean efis_connection_valid = false;
	public boolean direct_to_origin_valid = false; // indicates waypoint 0. true = use lat/lon false = use waypoint data
	public static MyView.MYVIEW_PAGES current_view;
	public static boolean unsaved_view = false;
	public boolean multiple_waypoint_entry = false;
	public boolean multiple_waypoint_entry_performed = false;
	public boolean insert_before = false;
	public boolean insert_after = false;
	public static int popup_width;
	public static int popup_height;
	public static int saved_current_goto;
	public static boolean saved_leg_mode = false;
	public boolean best_match_valid = false;
	String direct_to_string;
	private Handler mHandler;
	APView ap_view;
	APApproachView apr_view;

	public void create_map_screen(View view)
	{

		unsaved_view = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_MAP;
		setContentView(R.layout.main);
		MyView mv = (MyView) findViewById(R.id.myView1);
		mv.setPage(current_view);
	}

	public void create_main_screen(View view)
	{
		unsaved_view = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_MAIN;
		setContentView(R.layout.main);
		ListView list = (ListView) findViewById(R.id.main_list);
		list.setAdapter(main_list_adapter);
		final Activity activity = this;
		list.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id)
				{
					switch (position)
					{
						case 1:
						{
							// Only one update thread runs at a time. A new one starts only when
							// the adapter reports an update and no earlier thread is still alive.
							// The work runs off the UI thread.
							if (main_list_adapter.update_available && (update_from_web_thread == null || !update_from_web_thread.isAlive()))
							{
								update_from_web_thread = new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										update_from_web_direct();
									}
								});
								update_from_web_thread.start();
							}
						}
						break;
						case 2:
						{
							// Set up the Bluetooth connection
							BluetoothGRTLink bluetoothLink = BluetoothGRTLink.getInstance();
							switch (bluetoothLink.getBluetoothStatus())
							{
								case BLUETOOTH_STATUS_NOT_PERMITTED:
									// Runtime permission requests exist only from API 23 (M). On
									// older releases this case does nothing.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
									{
										// Request code 0 must match case 0 in
										// onRequestPermissionsResult, which reports completion
										// back to the link.
										requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, 0);
									}
									break;
								case BLUETOOTH_STATUS_NOT_ENABLED:
									// Request code 1 must match case 1 in onActivityResult.
									bluetoothLink.requestEnable(activity, 1);
									break;
								case BLUETOOTH_STATUS_NOT_PAIRED:
									bluetoothLink.requestPair(activity);
									break;
								default:
									break;
							}
						}
						break;
					}
				}
			}
		);
		MyView mv = (MyView) findViewById(R.id.myView1);
		mv.setPage(current_view);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 0:
			{
				// Caller checked and approved/denied permission to connect to bluetooth devices
				BluetoothGRTLink.getInstance().requestComplete();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1:
			{
				// Caller checked that local bluetooth was enabled
				BluetoothGRTLink.getInstance().requestComplete();
			}
			break;
		}
	}

	public void create_approach_screen(View view)
	{
		startAPRRepeatingTask();
		save_previous_view();
		current_view = MyView.MYVIEW_PAGES.MYVIEW_APPROACH_CONTROL;
		setContentView(R.layout.aprch_main_page);
		apr_view = (APApproachView) findViewById(R.id.approach_main_page);
		GRTLink.enableUsage(true);
		apr_view.setOnTouchListener
		(
			new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View view, MotionEvent event)
					{
						if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE))
						{
							int iCount;
							stopAPRepeatingTask();
							GRTLink.setAHRSCompositeReceiver(null);
							GRTLink.setStateReceiver(null);
							unsaved_view = true;
							restore_view();

							APView.touchX = (int)event.getX();
							APView.touchY = (int)event.getY();
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								APView.buttonTouched = 0;
							}

							for (iCount = 1; iCount <= APApproachView.numberButtons; iCount++)
							{
								if ((APView.touchX >= APView.buttonX[iCount]) && (APView.touchX <= APView.buttonXMax[iCount]))
								{
									if ((APView.touchY >= APView.buttonY[iCount]) && (APView.touchY <= APView.buttonYMax[iCount]))
									{
										if (event.getAction() == MotionEvent.ACTION_DOWN)
										{
											APView.buttonTouched = iCount;
										}
										if ((iCount == APView.buttonTouched) && (APView.buttonTouched != 0))
										{
											APView.buttonHeld = true;
										}
										else
										{
											APView.buttonHeld = false;
											APView.buttonTouched = 0;
										}
										break;
									}
								}
							}
							if (APView.buttonHeld != APApproachView.previousButtonHeld)
							{
									APApproachView.previousButtonHeld = APView.buttonHeld;
									ap_view.invalidate();
							}
							return true;
						} // end primary if
						else if ((event.getAction() == MotionEvent.ACTION_UP) && (APView.buttonHeld == true) && (APView.buttonTouched != 0))
						{
								APApproachView.buttonReleased = true;
								APView.buttonHeld = false;
								APView.previousButtonHeld = false;
								if ((APView.buttonTouched == 3) && (APView.settingChanged == false))
								{
									stopAPRepeatingTask();
									GRTLink.setAHRSCompositeReceiver(null);
									GRTLink.setStateReceiver(null);
									restore_view();
								}
								else
									ap_view.invalidate();
						}
						else
						{
							APView.buttonHeld = false;
							APView.headingSelectTouchActive = false;
							APView.adjustActive = false;
							APView.adjustTotal = 0.0;
						}
						return true;
					}
				}
			);
	}

	Runnable apr_statusChecker;

	void startAPRRepeatingTask() {
		ap_statusChecker.run();
	}

	void stopAPRRepeatingTask() {
		mHandler.removeCallbacks(apr_statusChecker);
	}

	public void create_ap_screen(View view)
	{
		startAPRepeatingTask();
		save_previous_view();
		current_view = MyView.MYVIEW_PAGES.MYVIEW_AP_CONTROL;
		setContentView(R.layout.ap_main_page);
		ap_view = (APView)findViewById(R.id.autopilot_main_page);
		GRTLink.setAHRSCompositeReceiver(ap_view);
		GRTLink.enableUsage(true);
		ap_view.setOnTouchListener
				(
						new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View view, MotionEvent event)
							{
								if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE))
								{
									int iCount;
									APView.touchX = (int)event.getX();
									APView.touchY = (int)event.getY();
									if (event.getAction() == MotionEvent.ACTION_DOWN)
									{
										APView.buttonTouched = 0;
										// The heading-select graphic is hit-tested only while it
										// is shown.
										if (APView.headingSelectGraphic == true)
										{
											if (((APView.touchX >= APView.buttonX[APView.HDG_SEL_GRAPHIC_BUTTON]) &&
													(APView.touchX <= APView.buttonXMax[APView.HDG_SEL_GRAPHIC_BUTTON])) &&
													((APView.touchY >= APView.buttonY[APView.HDG_SEL_GRAPHIC_BUTTON]) &&
															(APView.touchY <= APView.buttonYMax[APView.HDG_SEL_GRAPHIC_BUTTON])))
											{

												APView.headingSelectTouchActive = true;
											}
										}
										// Button 19 is the adjust area. The X position at press
										// time is kept as the reference for the drag.
										if (((APView.touchX >= APView.buttonX[19]) && (APView.touchX <= APView.buttonXMax[19])) &&
												((APView.touchY >= APView.buttonY[19]) && (APView.touchY <= APView.buttonYMax[19])))
										{
											APView.adjustActive = true;
											APView.adjustInitialX = APView.touchX;
										}
									}

									// Hit test for the buttons. Index 0 means no button, so the
									// loop starts at 1. A button counts as held only while the
									// finger stays on the button pressed at ACTION_DOWN. Moving
									// onto another button clears the press.
									for (iCount = 1; iCount <= APView.numberButtons; iCount++)
									{
										if ((APView.touchX >= APView.buttonX[iCount]) && (APView.touchX <= APView.buttonXMax[iCount]))
										{
											if ((APView.touchY >= APView.buttonY[iCount]) && (APView.touchY <= APView.buttonYMax[iCount]))
											{
												if (event.getAction() == MotionEvent.ACTION_DOWN)
												{
													APView.buttonTouched = iCount;
												}
												if ((iCount == APView.buttonTouched) && (APView.buttonTouched != 0))
												{
													APView.buttonHeld = true;
												}
												else
												{
													APView.buttonHeld = false;
													APView.buttonTouched = 0;
												}
												break;
											}
										}
									}
									// Redraw only when the held state changes, so a stream of
									// ACTION_MOVE events does not redraw on every move.
									if (APView.buttonHeld != APView.previousButtonHeld)
									{
										APView.previousButtonHeld = APView.buttonHeld;
										ap_view.invalidate();
									}
									return true;
								} // end primary if
								else if ((event.getAction() == MotionEvent.ACTION_UP) && (APView.buttonHeld == true) && (APView.buttonTouched != 0))
								{
									APView.buttonReleased = true;
									APView.buttonHeld = false;
									APView.previousButtonHeld = false;
									APView.headingSelectTouchActive = false;
									APView.adjustActive = false;
									APView.adjustTotal = 0.0;
									// Button 3 with no setting changed leaves the page. The
									// receivers are cleared before restoring the view, so data
									// stops reaching this view.
									if ((APView.buttonTouched == 3) && (APView.settingChanged == false))
									{
										stopAPRepeatingTask();
										unsaved_view = true;
										GRTLink.setAHRSCompositeReceiver(null);
										GRTLink.setStateReceiver(null);
										restore_view();
									}
									else if ((APView.buttonTouched == 14) && (APView.mcp_mode == APView.mcpMode.SELECT_HDG))
									{
										stopAPRepeatingTask();
										GRTLink.setAHRSCompositeReceiver(null);
										GRTLink.setStateReceiver(null);
										create_approach_screen(view);
									}
									else
										ap_view.invalidate();
								}
								else
								{
									APView.buttonHeld = false;
									APView.headingSelectTouchActive = false;
									APView.adjustActive = false;
									APView.adjustTotal = 0.0;
								}
								return true;
							}
						}
				);
	}

	Runnable ap_statusChecker;

	void startAPRepeatingTask() {
		ap_statusChecker.run();
	}

	void stopAPRepeatingTask() {
		mHandler.removeCallbacks(ap_statusChecker);
	}

	//---------------------------------------------------------------
	// Window: Select Waypoint
	//---------------------------------------------------------------
	public void key_a(View view)
	{
		wpt_sel_ProcessChar("A", view);
	}
							 
	public void key_b(View view)
	{
		wpt_sel_ProcessChar("B", view);
	}
							 
	public void key_c(View view)
	{
		wpt_sel_ProcessChar("C", view);
	}
							 
	public void key_d(View view)
	{
		wpt_sel_ProcessChar("D", view);
	}
							 
	public void key_e(View view)
	{
		wpt_sel_ProcessChar("E", view);
	}
							 
	public void key_f(View view)
	{
		wpt_sel_ProcessChar("F", view);
	}
							 
	public void key_g(View view)
	{
		wpt_sel_ProcessChar("G", view);
	}
							 
	public void key_h(View view)
	{
		wpt_sel_ProcessChar("H", view);
	}
							 
	public void key_i(View view)
	{
		wpt_sel_ProcessChar("I", view);
	}
							 
	public void key_j(View view)
	{
		wpt_sel_ProcessChar("J", view);
	}
							 
	public void key_k(View view)
	{
		wpt_sel_ProcessChar("K", view);
	}
							 
	public void key_l(View view)
	{
		wpt_sel_ProcessChar("L", view);
	}
							 
	public void key_m(View view)
	{
		wpt_sel_ProcessChar("M", view);
	}
							 
	public void key_n(View view)
	{
		wpt_sel_ProcessChar("N", view);
	}
							 
	public void key_o(View view)
	{
		wpt_sel_ProcessChar("O", view);
	}
							 
	public void key_p(View view)
	{
		wpt_sel_ProcessChar("P", view);
	}
							 
	public void key_q(View view)
	{
		wpt_sel_ProcessChar("Q", view);
	}
							 
	public void key_r(View view)
	{
		wpt_sel_ProcessChar("R", view);
	}
							 
	public void key_s(View view)
	{
		wpt_sel_ProcessChar("S", view);
	}
							 
	public void key_t(View view)
	{
		wpt_sel_ProcessChar("T", view);
	}
							 
	public void key_u(View view)
	{
		wpt_sel_ProcessChar("U", view);
	}
							 
	public void key_v(View view)
	{
		wpt_sel_ProcessChar("V", view);
	}
							 
	public void key_w(View view)
	{
		wpt_sel_ProcessChar("W", view);
	}
							 
	public void key_x(View view)
	{
		wpt_sel_ProcessChar("X", view);
	}
							 
	public void key_y(View view)
	{
		wpt_sel_ProcessChar("Y", view);
	}
							 
	public void key_z(View view)
	{
		wpt_sel_ProcessChar("Z", view);
	}
							 
	public void key_filter_button(View view)
	{
		create_popup();
	}
							 
	public void key_1(View view)
	{
		wpt_sel_ProcessChar("1", view);
	}
							 
	public void key_2(View view)
	{
		wpt_sel_ProcessChar("2", view);
	}
							 
	public void key_3(View view)
	{
		wpt_sel_ProcessChar("3", view);
	}
							 
	public void key_4(View view)
	{
		wpt_sel_ProcessChar("4", view);
	}
							 
	public void key_5(View view)
	{
		wpt_sel_ProcessChar("5", view);
	}
							 
	public void key_6(View view)
	{
		wpt_sel_ProcessChar("6", view);
	}
							 
	public void key_7(View view)
	{
		wpt_sel_ProcessChar("7", view);
	}
							 
	public void key_8(View view)
	{
		wpt_sel_ProcessChar("8", view);
	}
							 
	public void key_9(View view)
	{
		wpt_sel_ProcessChar("9", view);
	}
							 
	public void key_0(View view)
	{
		wpt_sel_ProcessChar("0", view);
	}
							 
	public void main_menu_shortcut(View view)
	{
		view_number = 1;
		restore_view();
		// Clears the partial entry so the next waypoint selection starts empty.
		direct_to_string = "";
	}
							 
	public void cancel_select_waypoint(View view)
	{
		save_previous_view();
		restore_view();
		wpt_sel_ProcessChar("", view);
	}
						 
	public void key_return(View view)
	{
		restore_view();
		direct_to_string = "";
	}
						 
	public void key_comma(View view)
	{
		// With a non-empty entry and a valid best match, that match is accepted and entry
		// continues for more waypoints. Otherwise this acts like return.
		if ((direct_to_string.length() > 0) && (best_match_valid == true))
		{
			multiple_waypoint_entry = true;
			multiple_waypoint_entry_performed = true;
			wpt_sel_best_match_button(view);
		}
		else
			key_return(view);
	}
							 
	public void flight_plan_activate(View view)
	{
		final View popup;
		// Activation needs the EFIS link. Without it, only a toast is shown.
		if (efis_connection_valid == true)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popup = inflater.inflate(R.layout.popup_flight_plan_delete, null);
			view.measure(0, 0);
			final PopupWindow pw = new PopupWindow(popup, popup_width, popup_height, true);
			pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.showAtLocation(popup, Gravity.CENTER, 0, 0);
			ImageButton btn_yes = (ImageButton)popup.findViewById(R.id.yes_no_yes_button);
			ImageButton btn_no = (ImageButton)popup.findViewById(R.id.yes_no_no_button);
			TextView tv_text = (TextView)popup.findViewById(R.id.yes_no_text);
			TextView tv_deleting_flt_plan = (TextView)popup.findViewById((R.id.deleting_flight_plan_text));
			// The delete-confirmation layout is reused, so its deleting-plan text is hidden.
			tv_deleting_flt_plan.setVisibility(View.GONE);
			tv_deleting_flt_plan.setText("");
			tv_text.setText("Activate Flt Plan?");
			tv_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30, 1.5F));
			btn_yes.setImageResource(R.drawable.yes);
			btn_no.setImageResource(R.drawable.no);
			btn_no.setOnClickListener(new View.OnClickListener()
		    {
		      @Override
		      public void onClick(View view)
			  {
		        if (pw.isShowing())
		        	pw.dismiss();
		      }
		    });
			btn_yes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (pw.isShowing())
						pw.dismiss();

					// The dialog is dismissed first. The plan state changes only if transmission
					// succeeded.
					if (xmit_flight_plan(view))
					{
						// The direct-to origin uses the current GPS position only when it is valid
						// and leg mode is off. Otherwise it falls back to waypoint data, per
						// direct_to_origin_valid.
						if ((GPS_position_valid == true) && (leg_mode == false))
						{
							direct_to_origin.setLat(GPS_position_lat);
							direct_to_origin.setLon(GPS_position_lon);
							direct_to_origin_valid = true;
						}
						else
							direct_to_origin_valid = false;
						edit_waypoints = false;
						unsaved_view = true;
						active_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
						flight_plan_screen2(view);
					}
				}
			});
			return;
		}
		else
		{
			Toast toast = Toast.makeText(getApplication(), "EFIS Bluetooth Connection Required", Toast.LENGTH_LONG);
			toast.show();
		}
	}
							 
	public void flight_plan_process_return(View view)
	{
		restore_view();
	}
							 
	public void end_flight_plan_edit(View view)
	{
		current_view = MyView.MYVIEW_PAGES.MYVIEW_PFD;
		restore_current_page();
	}

	public void key_del(View view)
    {
		// Drops the last typed character, then passes an empty string to refresh matching without
		// adding anything.
		if (direct_to_string.length() > 0)
		{
			direct_to_string = direct_to_string.substring(0, direct_to_string.length() - 1);
			wpt_sel_ProcessChar("", view);
		}
	}
							 
	public void add_waypoint(View view)
	{
		insert_before = false;
		insert_after = false;
		if (edit_waypoints == true)
		{
			// Adding to an empty plan starts with no active waypoint and leg mode off.
			if (android_waypoints.size() == 0)
			{
				pending_current_goto = 0;
				pending_leg_mode = false;
			}
		}
		else
		{
			if (efis_waypoints.size() == 0)
			{
				current_goto = 0;
				pending_leg_mode = false;
			}
		}
		create_direct_to_screen(view);
	}
							 
	public void flt_plan_insert_waypoint_before(View view)
	{
		insert_before = true;
		insert_after = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_PLAN;
		unsaved_view = true;
		create_direct_to_screen(view);
	}
							 
	public void flt_plan_insert_waypoint_after(View view)
	{
	  	insert_after = true;
	  	insert_before = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_PLAN;
		unsaved_view = true;
		create_direct_to_screen(view);
	}
							 
	public void waypoint_editing_delete_waypoint(View view)
	{
		// On the first edit, the EFIS plan is copied into android_waypoints and the previous
		// pending goto and leg mode are saved, so the edit works on a copy rather than on
		// efis_waypoints.
		if (edit_waypoints == false)
		{
			saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
			android_waypoints = new ArrayList<WptDetails>(efis_waypoints);
			edit_waypoints = true;
			saved_current_goto = pending_current_goto;
			saved_leg_mode = pending_leg_mode;
			pending_current_goto = current_goto;
			pending_leg_mode = leg_mode;
		}
		short iWPT = (short)waypoint_position;
		// ArrayList.remove throws IndexOutOfBoundsException if waypoint_position is not a valid
		// index of the list.
		android_waypoints.remove(waypoint_position);
		// An empty plan has no active waypoint, so goto returns to 0 and leg mode is off.
		if (android_waypoints.isEmpty())
		{
			pending_current_goto = 0;
			pending_leg_mode = false;
		}
		else if ((waypoint_position == 0) && (android_waypoints.get(0).getId() == END_OF_ROUTE.getId()))
		{
			android_waypoints.remove(0);
		}
		// Deleting a waypoint ahead of the active one shifts the active index down so it still
		// names the same waypoint. Example: goto 3, delete index 1, goto becomes 2. Deleting the
		// active waypoint itself leaves the index on the waypoint that followed it.
		if ((iWPT > -1) && (iWPT < pending_current_goto))
		{
			pending_current_goto = pending_current_goto-1;
		}
		if (pending_current_goto == 0)
			pending_leg_mode = false;
		// A leg needs a real starting waypoint, so leg mode is cleared when the waypoint before
		// the active one is END_OF_ROUTE.
		if ((pending_current_goto > 0) && (android_waypoints.get(pending_current_goto-1).getId() == END_OF_ROUTE.getId()))
			pending_leg_mode = false;
		pending_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
		waypoint_editing_return(view);
	}

	// Flat-earth distance, in the units of EARTH_RADIUS
	public static double distance_fe(float latA, float lonA, float latB, float lonB)
	{
		double x = latA - latB;
		double y = (lonA - lonB)*Math.cos((latA + latB)/2.0);
		return (EARTH_RADIUS*Math.sqrt(x*x + y*y));
	}
							 
}
