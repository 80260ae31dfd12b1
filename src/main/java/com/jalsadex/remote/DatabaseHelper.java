package com.jalsadex.remote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own state database. It holds the pending flight plan (flightplan), which is read at
 * start-up and so is created here, and the radio tuning lists, whose tables the activity drops
 * and creates itself when it saves them.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    static final String DATABASE_NAME = "jalsadex.db";
    static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table flightplan (seq integer, identifier text, lat real, lon real, elevation real, "
                + "type integer, name text, location text, ndb_key integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
