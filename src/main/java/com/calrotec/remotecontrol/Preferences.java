package com.calrotec.remotecontrol;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The settings screen. MainActivity opens it on Prefs1Fragment.
 */
public class Preferences extends PreferenceActivity
{
    /**
     * PreferenceActivity refuses every fragment it is not told of.
     */
    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        return Prefs1Fragment.class.getName().equals(fragmentName);
    }

    public static class Prefs1Fragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs1);
        }
    }
}
