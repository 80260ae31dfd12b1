/*
 * Backs a fixed three-row list showing navigation database info, database update status and
 * Bluetooth status. Each row view is inflated once in the constructor and kept. The setters change
 * only that row's text and then call notifyDataSetChanged. getView returns the same stored view
 * for its position and ignores convertView.
 */
package com.jalsadex.remote;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainListAdapter extends BaseAdapter
{
    boolean checking_for_update = true;
    boolean update_available = false;
    int update_progress = -1;

    Activity activity;

    LinearLayout nav_db_info_view;
    TextView nav_db_info_text;
    LinearLayout update_status_view;
    TextView update_status_text;
    LinearLayout bluetooth_status_view;
    TextView bluetooth_status_text;

    /**
     * Placeholder text is set here so each row reads sensibly before its setter is first called.
     */
    public MainListAdapter(Activity c)
    {
        super();
        activity = c;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nav_db_info_view = (LinearLayout)inflater.inflate(R.layout.main_list_item, null);
        nav_db_info_text = (TextView)nav_db_info_view.findViewById(R.id.textView);
        nav_db_info_text.setText("Navigation Database\n" + "?" + "\nEffective: " + "?");
        update_status_view = (LinearLayout)inflater.inflate(R.layout.main_list_item, null);
        update_status_text = (TextView)update_status_view.findViewById(R.id.textView);
        update_status_text.setText("Checking for database update...");
        bluetooth_status_view = (LinearLayout)inflater.inflate(R.layout.main_list_item, null);
        bluetooth_status_text = (TextView)bluetooth_status_view.findViewById(R.id.textView);
        bluetooth_status_text.setText("Checking Bluetooth");
    }

    public void set_nav_db_info(String version, String date)
    {
        nav_db_info_text.setText("Navigation Database\n" + version + "\nEffective: " + date);
        notifyDataSetChanged();
    }

    /**
     * Progress takes priority over the two flags: any progress of 0 or more shows a percentage, so
     * (true, true, 40) displays Downloading... 40%. Only when progress is below 0 is checking
     * consulted, and then available.
     */
    public void set_update_status(boolean checking, boolean available, int progress)
    {
        checking_for_update = checking;
        update_available = available;
        update_progress = progress;

        if (update_progress >= 0)
            update_status_text.setText("Downloading... " + update_progress + "%");
        else
        if (checking_for_update)
            update_status_text.setText("Checking for database update...");
        else
        if (update_available)
            update_status_text.setText("Database update available.\nTap to download.");
        else
            update_status_text.setText("No database update available.");

        notifyDataSetChanged();
    }

    public void set_bluetooth_status(String status)
    {
        bluetooth_status_text.setText(status);
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to 2 give null; getCount keeps the list view within that range.
     */
    public Object getItem(int position)
    {
        switch (position)
        {
            case 0: return nav_db_info_view;
            case 1: return update_status_view;
            case 2: return bluetooth_status_view;
            default: return null;
        }
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Returns the stored views rather than filling convertView, so the three rows must stay
     * separate objects. Any position outside 0 to 2 returns null.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        switch (position)
        {
            case 0: return nav_db_info_view;
            case 1: return update_status_view;
            case 2: return bluetooth_status_view;
        }
        return null;
    }

    /**
     * Must match the cases handled in getItem and getView.
     */
    public int getCount()
    {
        return 3;
    }
}
