package com.jalsadex.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * An activity that receives flight plan, GPS, NAV/COM, engine, sensor and Bluetooth status
 * updates. Screen state lives in static fields, so it survives each rebuild of the layout.
 */
public class JalsaDex extends Activity implements FlightPlanReceiver,
		GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver,SensorEventListener, BluetoothStatusReceiver {

	String direct_to_string;

	public static int popup_width;
	public static int popup_height;

	public static MyView.MYVIEW_PAGES current_view;
	public static boolean unsaved_view;

	/*Audio Variables*/
    public static boolean efis_connection_valid;

    /*Scratchpad Position*/
    public static short rt_scratchpad_position;
    
    /*Tuning Variables*/
	public static ArrayList<RadioTuningRecord> rt_frequency_list;
	public static ArrayList<RadioTuningRecord> com_saved_list;
	public static ArrayList<RadioTuningRecord> nav_saved_list;
	public static RadioTuningRecord rt_android_active_tuned_display;
	/**
	 * This array is indexed by rt_selected_radio, 0 to 3. An entry may be null when no standby
	 * frequency is saved for that radio.
	 */
	public static RadioTuningRecord[] rt_saved_android_standby_tuned_display;
	/**
	 * These arrays are indexed by rt_selected_radio: 0 and 1 are COM, 2 and 3 are NAV.
	 */
	public static boolean[] aircraft_radio_monitor;
	public static int[] rt_maxVolume;
	public static boolean[] aircraft_radio_valid;

	//Kinds of frequency list shown on the tuning screen
	public static enum RT_LIST_TYPE {
		RT_ROUTE_LIST, RT_RECENT_LIST, RT_SAVED_LIST, RT_WX_LIST, RT_CENTER_APP_LIST, RT_SET_FREQ
	}
	public static short rt_selected_radio;
	public static AircraftRadioCommand aircraft_radio_command;
	/**
	 * The scroll position of the list for each radio, indexed by rt_selected_radio.
	 */
	public static short[] rt_list_position;
	public static long rt_list_scrolled_time;
	public static RT_LIST_TYPE rt_list_type;
	/**
	 * The list type to return to when the keypad is closed.
	 */
	public static RT_LIST_TYPE rt_saved_list_type;
	public static ListView frequency_list;
	public static String RT_list_name_text;
	public static int RT_list_name_text_color;
	public static int RT_list_name_background_color;
	public static String rt_com_frequency_string;
	public static String rt_nav_frequency_string;
	public static String rt_frequency_string;
	
	// Builds the radio tuning screen: either the frequency keypad or the frequency list,
	// plus the monitor, volume, navigation and radio selection controls.
	public void radio_tuning(View caller) {
		save_previous_view();
        current_view = MyView.MYVIEW_PAGES.MYVIEW_RADIO_TUNING;
        // RT_SET_FREQ shows the digit keypad. Any other list type shows the frequency list with a
        // name banner.
        if( rt_list_type == RT_LIST_TYPE.RT_SET_FREQ ) {
        	setContentView(R.layout.radio_tuning_keyboard);
        	final TextView scratchpad_text = (TextView) findViewById(R.id.scratchpad_textview);
        	// The scratchpad is restored before its text is drawn, so the shown frequency matches
        	// the saved entry state.
        	restore_scratchpad();
        	scratchpad_text.setText(rt_format_frequency(rt_frequency_string));
        	ImageButton set_standby_button = (ImageButton) findViewById(R.id.set_standby);
        	set_standby_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_useScratchpadFrequency(v, scratchpad_text);
				}
			});
        	ImageButton clear_scratchpad_button = (ImageButton) findViewById(R.id.rt_clear_scratchpad);
        	clear_scratchpad_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing returns the entry point to position 1. The text is reloaded from
					// the saved standby only when one exists for this radio, otherwise the
					// previous digits remain.
					rt_scratchpad_position = 1;
					if( rt_saved_android_standby_tuned_display[rt_selected_radio] != null ) {
						rt_frequency_string = new DecimalFormat( "000.000" ).format( rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency() );
					}
					scratchpad_text.setText(rt_format_frequency(rt_frequency_string));
				}
			});
        	Button Button0 = (Button) findViewById(R.id.Button0);
        	Button0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 0, scratchpad_text);
				}
			});
        	Button Button1 = (Button) findViewById(R.id.Button1);
        	Button1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 1, scratchpad_text);
				}
			});
        	Button Button2 = (Button) findViewById(R.id.Button2);
        	Button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 2, scratchpad_text);
				}
			});
        	Button Button3 = (Button) findViewById(R.id.Button3);
        	Button3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 3, scratchpad_text);
				}
			});
        	Button Button4 = (Button) findViewById(R.id.Button4);
        	Button4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 4, scratchpad_text);
				}
			});
        	Button Button5 = (Button) findViewById(R.id.Button5);
        	Button5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 5, scratchpad_text);
				}
			});
        	Button Button6 = (Button) findViewById(R.id.Button6);
        	Button6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 6, scratchpad_text);
				}
			});
        	Button Button7 = (Button) findViewById(R.id.Button7);
        	Button7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 7, scratchpad_text);
				}
			});
        	Button Button8 = (Button) findViewById(R.id.Button8);
        	Button8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 8, scratchpad_text);
				}
			});
        	Button Button9 = (Button) findViewById(R.id.Button9);
        	Button9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 9, scratchpad_text);
				}
			});
        	Button ButtonEnter = (Button) findViewById(R.id.ButtonEnter);
        	ButtonEnter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_useScratchpadFrequency(v, scratchpad_text);
				}
			});
        	Button ButtonDelete = (Button) findViewById(R.id.ButtonDelete);
        	ButtonDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Position 1 is the lowest, so Delete does nothing once the scratchpad is
					// empty.
					if( rt_scratchpad_position > 1 ) {
						rt_scratchpad_position--;
						// skip back over the decimal point
						if( rt_scratchpad_position == 3 )
							rt_scratchpad_position--;
						// Backing up to position 1 drops all typed digits and reloads the standby
						// frequency of this radio. For example, 121.5 formats as "121.500". With
						// no saved standby, the old string stays.
						if( ( rt_scratchpad_position == 1 ) && ( rt_saved_android_standby_tuned_display[rt_selected_radio] != null )) {
							rt_frequency_string = new DecimalFormat( "000.000" ).format( rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency() );
						}
						scratchpad_text.setText(rt_format_frequency(rt_frequency_string));
					}
				}
			});
        	// Sizes are in pixels from scale_font, so every keypad button gets the same scaled
        	// size.
        	float font_size = JalsaDex.scale_font(50);
        	Button0.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button5.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button6.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button7.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button8.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button9.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	ButtonDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	ButtonEnter.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        } else {
	        setContentView(R.layout.radio_tuning_list_main);
	        TextView list_type = (TextView) findViewById(R.id.rt_list_type);
	        // This is called before the banner is filled, since RT_list_name_text and its colors
	        // are read right after.
	        radio_tuning_initialize();
	        list_type.setText(RT_list_name_text);
	        list_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(25));
	        list_type.setBackgroundColor(RT_list_name_background_color);
	        list_type.setTextColor(RT_list_name_text_color);
	        list_type.setGravity(Gravity.CENTER);
	        frequency_list = (ListView) findViewById(R.id.tuning_list);
	        frequency_list.setOnScrollListener(new AbsListView.OnScrollListener() {
	        	public void onScrollStateChanged(AbsListView view, int scrollState) {
	        		// Every scroll event records the time of the last scroll in
	        		// rt_list_scrolled_time.
	        		rt_list_scrolled_time = System.currentTimeMillis();
	        	}
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					rt_list_scrolled_time = System.currentTimeMillis();
				}
	        });
	        radioTuningListAdapter adapter = new radioTuningListAdapter(this,rt_frequency_list);
	        frequency_list.setAdapter(adapter);
	        // The recent list always opens at the top. Other lists reopen at the position last
	        // stored for this radio.
	        if( rt_list_type == RT_LIST_TYPE.RT_RECENT_LIST )
	        	frequency_list.setSelection(0);
	        else
	        	frequency_list.setSelection(rt_list_position[rt_selected_radio]);
	        frequency_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// position is final so the popup handlers below act on the item that was
				// long-pressed.
				public boolean onItemLongClick(AdapterView<?> parent, View item_view,final int position, long id) {
					LayoutInflater inflater_main = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater_main.inflate(R.layout.popup_four_options,null);
					// The last argument makes the popup focusable.
					final PopupWindow pw = new PopupWindow(layout,popup_width,popup_height,true);
					pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
					pw.setWindowLayoutMode(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView title = (TextView) layout.findViewById(R.id.title);
					title.setText(rt_frequency_list.get(position).getId() + " " + rt_frequency_list.get(position).get_description() + " Options");
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(25));
					title.setTextColor(Color.WHITE);
					ImageButton option1 = (ImageButton) layout.findViewById(R.id.option1);
					if( ( rt_list_type == RT_LIST_TYPE.RT_SAVED_LIST ) || ( rt_list_type == RT_LIST_TYPE.RT_SAVED_LIST ) )
						option1.setImageResource(R.drawable.rt_delete_saved);
					else
						option1.setImageResource(R.drawable.rt_saved);

					ImageButton option3 = (ImageButton) layout.findViewById(R.id.option3);
					option3.setImageResource(R.drawable.rt_tune_active);

					ImageButton option2 = (ImageButton) layout.findViewById(R.id.option2);
					option2.setVisibility(View.GONE);
					
					ImageButton option4 = (ImageButton) layout.findViewById(R.id.option4);
					option4.setVisibility(View.GONE);

					ImageButton cancel = (ImageButton) layout.findViewById(R.id.cancel);
					option1.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			if( rt_list_type == RT_LIST_TYPE.RT_SAVED_LIST ) {
		        				// Radios below 2 are COM radios and use com_saved_list. NAV radios
		        				// use nav_saved_list.
		        				if( rt_selected_radio < 2 ) {
		        					com_saved_list.remove(position);
		        					((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();
		        				} else {
		        					nav_saved_list.remove(position);
		        					((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();
		        				}
		        			} else {
		        				// make_copy is stored at the head of the saved list, not the list
		        				// item itself.
		        				if( rt_selected_radio < 2 )
		        					com_saved_list.add(0,rt_frequency_list.get(position).make_copy());
		        				else
		        					nav_saved_list.add(0,rt_frequency_list.get(position).make_copy());
		        			}
	        				// The popup is dismissed only if it is still showing.
	        				if( pw.isShowing() )
	        					pw.dismiss();
		        		}
		        	});
		        	option3.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			// The order is: set the active display, refresh the screen, send the
		        			// tune command, add a copy to the recent list, then mark the entry as
		        			// used.
		        			rt_android_active_tuned_display = rt_frequency_list.get(position).make_copy();
							radio_tuning_update_radio_display();
		        			aircraft_radio_command.setActiveFrequency(rt_android_active_tuned_display);
		        			rt_update_recent_list(rt_android_active_tuned_display.make_copy(),rt_selected_radio);
		        			rt_frequency_list.get(position).set_use(true);
	        				if( pw.isShowing() )
	        					pw.dismiss();
		        		}
		        	});
		        	cancel.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
	        				if( pw.isShowing() )
	        					pw.dismiss();
		        		}
		        	});
		        	((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();
					// Returning false leaves the long press unconsumed.
					return false;
				}
	        });
        }
    	// These controls are wired in both modes, so the keypad and list layouts must both contain
    	// these ids.
    	radio_tuning_update_radio_display();
    	final ImageButton rt_monitor_toggle = (ImageButton) findViewById(R.id.rt_monitor_toggle);
    	if( aircraft_radio_monitor[rt_selected_radio] )
    		rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_on);
    	else
    		rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_off);
    	rt_monitor_toggle.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The branch reads aircraft_radio_monitor but does not change it, only the icon. A
    			// second tap before that flag changes sends the same command again.
    			if( aircraft_radio_monitor[rt_selected_radio] ) {
    				aircraft_radio_command.setMonitorOn(false);
    				rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_off); 
    			} else {
    				aircraft_radio_command.setMonitorOn(true);
    				rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_on); 
    			}
    			radio_tuning_update_radio_display();
    		}
    	});
        final Button rt_audio_button = (Button) findViewById(R.id.rt_audio_button);
        if (efis_connection_valid) {
        	// A zero maximum volume shows the connected icon, and the tap handler below then
        	// ignores taps.
        	if( rt_maxVolume[rt_selected_radio] == 0 ) {
            	rt_audio_button.setBackgroundResource(R.drawable.icon_connected_small);
            	rt_audio_button.setHeight(rt_audio_button.getWidth());
        	}
        } else {
        	rt_audio_button.setBackgroundResource(R.drawable.icon_not_connected_small);
        	rt_audio_button.setHeight(rt_audio_button.getWidth());
        }
        rt_updateVolumeButton(rt_audio_button);
        rt_audio_button.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  // The volume control opens only with a valid EFIS connection and a nonzero maximum
  			  // volume for the selected radio.
  			  if((efis_connection_valid) && ( rt_maxVolume[rt_selected_radio] != 0 ))
  	    		  rt_volume_control();
  		  }
  		});
		ImageButton home_button = (ImageButton) findViewById(R.id.rt_home_button);
		home_button.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        		  // The scratchpad is saved before leaving, so keypad entry can be restored later.
        		  save_scratchpad();
        		  restore_view();
        	  }
        });
		ImageButton set_freq_button = (ImageButton) findViewById(R.id.rt_set_freq);
		set_freq_button.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        		  // This toggles between the keypad and the list type shown before it. On leaving
        		  // the keypad, the typed string goes to the COM or NAV string, depending on the
        		  // selected radio.
        		  if( rt_list_type == RT_LIST_TYPE.RT_SET_FREQ ) {
        			  rt_list_type = rt_saved_list_type;
        			  if( rt_selected_radio < 2 )
                		rt_com_frequency_string = rt_frequency_string;
                      else
                    	rt_nav_frequency_string = rt_frequency_string;
        		  } else {
        			  // The current list type is remembered so the next tap on this button can
        			  // return to it.
        			  rt_saved_list_type = rt_list_type;
        			  rt_list_type = RT_LIST_TYPE.RT_SET_FREQ;
        		  }
        		  // The view is marked unsaved before radio_tuning rebuilds the screen for the new
        		  // list type.
        		  unsaved_view = true;
        		  radio_tuning(v);
        	  }
        });
        ImageButton tune_next_button = (ImageButton) findViewById(R.id.rt_tune_next);
        tune_next_button.setImageResource(R.drawable.rt_route_list);
		tune_next_button.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  	    	  rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
  	    	  unsaved_view = true;
  	    	  radio_tuning(v);
  		  }
  		});
        ImageButton tune_previous_button = (ImageButton) findViewById(R.id.rt_tune_previous);
        tune_previous_button.setImageResource(R.drawable.rt_recent_list);
		tune_previous_button.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  rt_list_type = RT_LIST_TYPE.RT_RECENT_LIST;
  	    	  unsaved_view = true;
  			  radio_tuning(v);
  		  }
  		});
        Button monitor_select_button = (Button) findViewById(R.id.rt_monitor_button);
        String num = "";
        String radio_type = "";
        // Radios 0 and 1 are COM 1 and COM 2, and radios 2 and 3 are NAV 1 and NAV 2. For example,
        // radio 3 gives "NAV" and 3-1 = "2".
        if( rt_selected_radio < 2 ) {
        	num = Integer.toString(rt_selected_radio+1);
        	radio_type = "COM";
        } else {
        	num = Integer.toString(rt_selected_radio-1);
        	radio_type = "NAV";
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(radio_type + "\n" + num);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, radio_type.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan((int) scale_font(25)), 0, radio_type.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The label is radio_type, a newline, then one digit. In "NAV\n2" the digit sits at index
        // 4, which is radio_type.length()+1, and the span ends at index 5. This only holds while
        // num is a single character.
        text.setSpan(new ForegroundColorSpan(Color.WHITE), radio_type.length()+1, radio_type.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), radio_type.length()+1, radio_type.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan((int) scale_font(80)), radio_type.length()+1, radio_type.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        monitor_select_button.setText(text);
        monitor_select_button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			LayoutInflater inflater_main = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			View layout = inflater_main.inflate(R.layout.popup_four_options,null);
    			final PopupWindow pw = new PopupWindow(layout,popup_width,popup_height,true);
    			pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
    			pw.setWindowLayoutMode(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    			TextView title = (TextView) layout.findViewById(R.id.title);
    			title.setText("Select Radio");
    			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30));
    			title.setTextColor(Color.WHITE);
    			ImageButton option1 = (ImageButton) layout.findViewById(R.id.option1);
    			// Indices 0 to 3 of aircraft_radio_valid match COM 1, COM 2, NAV 1 and NAV 2.
    			if( aircraft_radio_valid[0] )
    				option1.setImageResource(R.drawable.rt_com1_valid);
    			else
    				option1.setImageResource(R.drawable.rt_com1_invalid);

    			ImageButton option2 = (ImageButton) layout.findViewById(R.id.option2);
    			if( aircraft_radio_valid[1] )
    				option2.setImageResource(R.drawable.rt_com2_valid);
    			else
    				option2.setImageResource(R.drawable.rt_com2_invalid);
    			
    			ImageButton option3 = (ImageButton) layout.findViewById(R.id.option3);
    			if( aircraft_radio_valid[2] )
    				option3.setImageResource(R.drawable.rt_nav1_valid);
    			else
    				option3.setImageResource(R.drawable.rt_nav1_invalid);

    			ImageButton option4 = (ImageButton) layout.findViewById(R.id.option4);
    			if( aircraft_radio_valid[3] )
    				option4.setImageResource(R.drawable.rt_nav2_valid);
    			else
    				option4.setImageResource(R.drawable.rt_nav2_invalid);

    			ImageButton cancel = (ImageButton) layout.findViewById(R.id.cancel);
    			option1.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					// The scratchpad is saved while the old radio is still selected, before
    					// rt_selected_radio changes.
    					save_scratchpad();
    					rt_selected_radio = 0;
    					unsaved_view = true;
    					radio_tuning(v);
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			option2.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					save_scratchpad();
    					rt_selected_radio = 1;
    					unsaved_view = true;
    					radio_tuning(v);
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			option3.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					save_scratchpad();
    					rt_selected_radio = 2;
    					unsaved_view = true;
    					// NAV radios have no weather or center/approach lists
    					if( ( rt_list_type == RT_LIST_TYPE.RT_WX_LIST ) || ( rt_list_type == RT_LIST_TYPE.RT_CENTER_APP_LIST ) )
    						rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
    					radio_tuning(v);
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			option4.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					save_scratchpad();
    					rt_selected_radio = 3;
    					unsaved_view = true;
    					radio_tuning(v);
    					if( ( rt_list_type == RT_LIST_TYPE.RT_WX_LIST ) || ( rt_list_type == RT_LIST_TYPE.RT_CENTER_APP_LIST ) )
    						rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			cancel.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    		}
    	});
	}
}
