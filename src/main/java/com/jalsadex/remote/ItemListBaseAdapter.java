/*
 * Feeds a list view with one row per waypoint, turning each WptDetails into three text lines and
 * an icon. On every call, getView reads the list and a set of static JalsaDex flags and values:
 * edit mode, whether distances are measured from a fixed reference point, the active waypoint
 * index, leg mode, and fuel and speed figures. From these it chooses distance, bearing, time and
 * fuel text by mode, colors the row by its role, and swaps the icon for the active leg's
 * endpoints. Because these values are read only when a row is drawn, rows change only after the
 * list redraws.
 */
package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;


public class ItemListBaseAdapter extends BaseAdapter
{
    double predicted_fuel= 0;
    /**
     * Static, so every adapter instance shares one list, and each constructor call replaces it for
     * all of them.
     */
    private static ArrayList<WptDetails> wpt_list;
         
    private LayoutInflater l_Inflater;
    /**
     * Icon resources indexed by waypoint type. The constructor fills slots 0 to 5 and slot 200,
     * and getView indexes this array directly with the row's type.
     */
    private Integer[] imgid= new Integer[300];

    public ItemListBaseAdapter(Context context, ArrayList<WptDetails> results) {
        imgid[0]=R.drawable.icon_blank;
        imgid[1]=R.drawable.icon_airport_simple;
        imgid[2]=R.drawable.icon_navaid_simple;
        imgid[3]= R.drawable.icon_fix_simple;
        imgid[4]= R.drawable.key_e;
        imgid[5]= R.drawable.key_f;

        imgid[200]= R.drawable.icon_stop_simple;

        wpt_list = results;
        l_Inflater = LayoutInflater.from(context);
        }
         
        public int getCount() {
        return wpt_list.size();
        }
         
        public Object getItem(int position) {
        return wpt_list.get(position);
        }
         
        public long getItemId(int position) {
        return position;
        }
         
        /**
         * Reuses a recycled row when one is given, and builds a ViewHolder only for a freshly
         * inflated row, so the four child lookups happen once per row view. Text, colors and icon
         * are set again on each call because a recycled row still shows the previous waypoint's
         * values.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
             convertView = l_Inflater.inflate(R.layout.item_details_view, null);
            holder = new ViewHolder();
            holder.txt_line1 = (TextView) convertView.findViewById(R.id.name);
            holder.txt_line2 = (TextView) convertView.findViewById(R.id.cityState);
            holder.txt_line3 = (TextView) convertView.findViewById(R.id.phone);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.photo);
             
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }


        String line1;
        String line3;
        int wpt_color=Color.WHITE;
        int id_color=Color.WHITE;
        int id_length=0;
        double distance;
        double distance_remaining;
        short ete_hours;
        short ete_minutes;
        short pte_hours;
        short pte_minutes;
        double degrees_magnetic;
        String degree_string;

        String distance_string;
        String time_string;
        String fuel_string;


        // Only types below LAST_LATERAL_TYPE get distance, bearing, time and fuel text. Other rows
        // take the else branch, which sets empty strings and zero remaining distance.
        if (wpt_list.get(position).getType() < WptDetails.LAST_LATERAL_TYPE) {
            if (JalsaDex.edit_waypoints == false) {
                // With a constant reference, distance and bearing are measured from list_ref_lat
                // and list_ref_lon to this waypoint; otherwise they are the leg values stored on
                // the waypoint.
                if (JalsaDex.list_reference_constant) {
                    distance=JalsaDex.distance(JalsaDex.list_ref_lat,JalsaDex.list_ref_lon,wpt_list.get(position).getLat(),wpt_list.get(position).getLon());
                    degrees_magnetic=JalsaDex.MagneticBearing(JalsaDex.list_ref_lat,JalsaDex.list_ref_lon,wpt_list.get(position).getLat(),wpt_list.get(position).getLon());
                }
                else {
                    distance = wpt_list.get(position).get_distance_from_previous();
                    degrees_magnetic=wpt_list.get(position).get_bearing();
                }

                distance_remaining = wpt_list.get(position).get_distance_in_flight_plan();

                // Live estimates need valid fuel flow, a groundspeed above 35 and a nonzero
                // remaining distance; otherwise dashes are shown. The groundspeed test also keeps
                // the divisor away from zero. Example: remaining 72000, groundspeed 100, filtered
                // flow 10 and quantity 20 give 20 - (720 * 10) / 3600 = 18.0 Rem.
                if ((JalsaDex.fuel_flow_valid) && (JalsaDex.GPS_groundspeed > 35) && (distance_remaining!= 0))
                        {
                        predicted_fuel = JalsaDex.fuel_quantity - ((distance_remaining / JalsaDex.GPS_groundspeed) * JalsaDex.filtered_fuel_flow) / (3600.0f);         // gpsspeed is in kt per hour, so convert to seconds

                        fuel_string = new DecimalFormat("###0.0").format(predicted_fuel) + " " + JalsaDex.system_fuel_units_string + " Rem";

                        // The short cast truncates hours, and minutes are the total minutes less
                        // the whole hours. With remaining 72000 and groundspeed 100, hours = 72000
                        // / 360000 = 0.2, which becomes 0, and minutes = 72000 / 6000 - 0 = 12,
                        // shown as ETE = 0:12.
                        ete_hours = (short) (distance_remaining / (JalsaDex.GPS_groundspeed*3600.0));
                        ete_minutes = (short) (((distance_remaining / (JalsaDex.GPS_groundspeed*60.0)) - (ete_hours * 60)));

                        time_string = "ETE = " + new DecimalFormat("0").format((float) ete_hours) + ":" + new DecimalFormat("00").format((float) ete_minutes);
                }
                        else
                        {
                        fuel_string = "--.- " + JalsaDex.system_fuel_units_string + " Rem";
                        time_string = "ETE = --:--";
            }
            }
            else {
                // In edit mode the figures are planned ones. With a constant reference, the
                // straight distance from the reference point serves as both the leg distance and
                // the remaining distance.
                if (JalsaDex.list_reference_constant) {
                    distance_remaining=JalsaDex.distance(JalsaDex.list_ref_lat,JalsaDex.list_ref_lon,wpt_list.get(position).getLat(),wpt_list.get(position).getLon());
                    degrees_magnetic=JalsaDex.MagneticBearing(JalsaDex.list_ref_lat,JalsaDex.list_ref_lon,wpt_list.get(position).getLat(),wpt_list.get(position).getLon());
                    distance=distance_remaining;
                }
                else {

                    distance_remaining=wpt_list.get(position).get_distance_in_flight_plan();
                    distance = wpt_list.get(position).get_distance_from_previous();
                    degrees_magnetic=wpt_list.get(position).get_bearing();

                }

                // PTE uses cruise_tas in place of groundspeed, with the same truncation, so it
                // does not depend on live GPS or fuel data.
                pte_hours = (short) (distance_remaining / (JalsaDex.cruise_tas*3600.0));
                pte_minutes = (short) (((distance_remaining / (JalsaDex.cruise_tas*60.0)) - (pte_hours * 60)));

                time_string = "PTE = " + new DecimalFormat("0").format((float) pte_hours) + ":" + new DecimalFormat("00").format((float) pte_minutes);

                // planned fuel uses the unrounded hours at cruise
                predicted_fuel = (distance_remaining / (JalsaDex.cruise_tas*3600.0)) * JalsaDex.cruise_fuel_flow;
                fuel_string =new DecimalFormat("###0.0").format(predicted_fuel) + " " + JalsaDex.system_fuel_units_string + " Req";
            }


            // Bearing is multiplied by RAD_TO_DEG and zero-padded to three whole digits. Distance
            // is scaled by system_feet_to_distance_units and followed by the unit string.
            degree_string=new DecimalFormat("000").format(degrees_magnetic*JalsaDex.RAD_TO_DEG);
            distance_string =new DecimalFormat("###0.0").format(distance*JalsaDex.system_feet_to_distance_units) + " " + JalsaDex.system_distance_units_string + "/" + degree_string + " deg " ;


        }
        else {
            distance_string="";
            distance_remaining=0;
            time_string="";
            fuel_string="";
        }


        // PTE = 0:14  4.6 gal Rem


        int mainFont = (int) JalsaDex.scale_font(19);
        // The identifier font passes through scale_font twice: first on 25, then on that result
        // times 1.25.
        int insetFont =(int) JalsaDex.scale_font((int) ((int) JalsaDex.scale_font(25) * 1.25));


        int current_goto_index;
        Boolean current_leg_mode;

        // Edit mode reads the pending goto index and leg mode, so the highlights follow the plan
        // being edited.
        if (JalsaDex.edit_waypoints == false) {
            current_goto_index=JalsaDex.current_goto;
            current_leg_mode=JalsaDex.leg_mode;

        }
        else
        {
            current_goto_index=JalsaDex.pending_current_goto;
            current_leg_mode=JalsaDex.pending_leg_mode;
        }


        // Color precedence: the active waypoint gets a magenta id; other rows get a cyan id when
        // browsing, or yellow text with a white id when editing. The end-of-route check below
        // overrides all of these with red.
        if ((position==current_goto_index) && (JalsaDex.show_active_waypoint==true))
        {
            holder.txt_line2.setTextColor(Color.WHITE);
            holder.txt_line3.setTextColor(Color.WHITE);
            id_color=Color.MAGENTA;

        } else
        if (JalsaDex.edit_waypoints == false) {
            holder.txt_line2.setTextColor(Color.WHITE);
            holder.txt_line3.setTextColor(Color.WHITE);

            id_color=Color.CYAN;          // CYAN
        }
        else
        {
            wpt_color=Color.YELLOW;
            holder.txt_line2.setTextColor(Color.YELLOW);
            holder.txt_line3.setTextColor(Color.YELLOW);

            id_color=Color.WHITE;
        }

        // A row counts as end of route if either its type or its id matches END_OF_ROUTE.
        if ((wpt_list.get(position).getType() == JalsaDex.END_OF_ROUTE.getType()) || (wpt_list.get(position).getId().equals(JalsaDex.END_OF_ROUTE.getId())))
        {
            holder.txt_line2.setText(JalsaDex.END_OF_ROUTE.getName());
            holder.txt_line3.setText("");

            wpt_color=Color.RED;
            holder.txt_line2.setTextColor(Color.RED);
            holder.txt_line3.setTextColor(Color.RED);
            id_color=Color.RED;              // end of route is red

        }


        // get the total distance

        String total="";

        // The cumulative total is added only for lateral rows, and only when distances follow the
        // plan rather than a constant reference point.
        if  (!JalsaDex.list_reference_constant)
        {
            if (wpt_list.get(position).getType() < WptDetails.LAST_LATERAL_TYPE) {
                total = " Total = " + new DecimalFormat("0.0").format(distance_remaining * JalsaDex.system_feet_to_distance_units) + " " + JalsaDex.system_distance_units_string;
            }
        }


        line1=wpt_list.get(position).getId() + "   " + distance_string;
        id_length=wpt_list.get(position).getId().length();

        Spannable wordtoSpan = new SpannableStringBuilder(line1);

        // The identifier range, from 0 to the id length, gets the id color, the larger inset font
        // and bold. The range after it gets the row color and the main font.
        wordtoSpan.setSpan(new ForegroundColorSpan(id_color), 0, id_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(insetFont), 0, id_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, id_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        wordtoSpan.setSpan(new ForegroundColorSpan(wpt_color), id_length, (id_length + distance_string.length()+2), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(mainFont), id_length, (id_length + distance_string.length()+2), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), id_length, id_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        line3=time_string +
        "   " +
        fuel_string +
        "   " +
        total;



        // The whole third line is a single bold span in the main font.
        Spannable third_line = new SpannableStringBuilder(line3);

        third_line.setSpan(new AbsoluteSizeSpan(mainFont), 0, line3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        third_line.setSpan(new StyleSpan(Typeface.BOLD), 0, line3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        holder.txt_line1.setText(wordtoSpan);


        // The end-of-route row keeps the name and the empty line3 set above.
        if (wpt_color != Color.RED)
        {
            holder.txt_line2.setText(wpt_list.get(position).getName() + "-" + wpt_list.get(position).getCity() );
            holder.txt_line3.setText(third_line);
        }

        // The type-based icon is set first so the active-leg checks below can replace it.
        holder.itemImage.setImageResource(imgid[wpt_list.get(position).getType()]);


        // In leg mode, the row before the active one gets the origin icon and the active row gets
        // the destination icon. Outside leg mode only the active row changes, to the direct-to
        // icon.
        if (JalsaDex.show_active_waypoint) {
            if (position == (current_goto_index - 1)) {           // the FROM waypoint in leg mode
                if (current_leg_mode) {
                    holder.itemImage.setImageResource(R.drawable.icon_leg_origin);
                }
            } else if (position == (current_goto_index)) {
                if (current_leg_mode) {
                    holder.itemImage.setImageResource(R.drawable.icon_leg_destination);
                } else {

                    holder.itemImage.setImageResource(R.drawable.icon_current_direct_to);
                }
            }
        }

        return convertView;
        }
         
        /**
         * Kept in the row's tag so that a recycled row skips the findViewById calls.
         */
        static class ViewHolder {
            TextView txt_line1;
            TextView txt_line2;
            TextView txt_line3;
            ImageView itemImage;
        }
    }
