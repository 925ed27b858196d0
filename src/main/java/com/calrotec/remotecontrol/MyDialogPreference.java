/*
 * A DialogPreference that only passes its context and XML attributes to the base constructor.
 */
package com.calrotec.remotecontrol;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

class MyDialogPreference extends DialogPreference
{
    public MyDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
