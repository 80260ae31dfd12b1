package com.jalsadex.remote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The navigation database: the file "navdatabase" that the app downloads (airports,
 * airport_coms, navaids, fixes, runways, runway_ends, metadata, ...). Its tables come with the
 * download, so none is created here; until a database has been downloaded, queries fail and the
 * callers report that they are waiting for it.
 */
public class DatabaseHelperNDB extends SQLiteOpenHelper
{
    static final String DATABASE_NAME = "navdatabase";
    static final int DATABASE_VERSION = 1;

    public DatabaseHelperNDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * A downloaded file may carry any version number; it is used as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
