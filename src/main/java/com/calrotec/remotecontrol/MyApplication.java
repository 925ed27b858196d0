package com.calrotec.remotecontrol;

import android.app.Application;

/**
 * Gives the running application to the classes that read preferences through it, and keeps the
 * main activity while it lives.
 */
public class MyApplication extends Application
{
    private static MyApplication sInstance;
    private MainActivity mMainActivity;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sInstance = this;
    }

    public static MyApplication instance()
    {
        return sInstance;
    }

    /**
     * Null when the activity is destroyed.
     */
    public void setMainActivity(MainActivity activity)
    {
        mMainActivity = activity;
    }
}
