package com.jalsadex.remote;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: shows R.xml.preferences, stored in the default shared preferences that
 * JalsaDex reads on resume.
 */
public class PreferencesFromXml extends PreferenceActivity
{
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
