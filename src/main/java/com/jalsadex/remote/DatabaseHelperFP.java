package com.jalsadex.remote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved flight plans. fp_directory has one row per plan; its key is the row id, which every
 * fp_waypoints row of that plan carries in its own key column.
 */
public class DatabaseHelperFP extends SQLiteOpenHelper
{
    static final String DATABASE_NAME = "flightplans.db";
    static final int DATABASE_VERSION = 1;

    public DatabaseHelperFP(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table fp_directory (identifier text, origin_lat real, origin_lon real, destination_lat real, "
                + "destination_lon real, key integer primary key, comment text, length real, date text);");
        db.execSQL("create table fp_waypoints (identifier text, lat real, lon real, key integer, sequence integer, "
                + "type integer, altitude real);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
