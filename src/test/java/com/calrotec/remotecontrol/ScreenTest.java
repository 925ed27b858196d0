/*
 * Checks the screens shown while no editor is connected. The idle screen shows its texts and the
 * settings button, hides the action bar, and keeps the screen on in full screen. The settings
 * button starts Preferences on Prefs1Fragment. The vrmode preference hides every text and the
 * player. Four fingers on the player toggle the settings button once for each touch that reaches
 * four.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The screens that need no connection: idle screen, settings screen, VR mode and the four-finger
 * touch.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
    private static int visibility(MainActivity activity, int id)
    {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void idleScreenShowsVersionIpAndSettings() throws Exception
    {
        MainActivity activity = EditorSide.start();
        TextView ip = activity.findViewById(R.id.textIp);
        await(3000, () -> ip.getText().toString().startsWith("IP: "));

        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.textIp));
        assertEquals(View.VISIBLE, visibility(activity, R.id.textStartEditor));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnSettings));
        // The player is INVISIBLE here, while in VR mode below it is GONE.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.playerView));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void settingsButtonOpensPreferencesWithTheirDialog()
    {
        MainActivity activity = EditorSide.start();
        activity.findViewById(R.id.btnSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());

        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) preferences.getFragmentManager().getFragments().get(0);
        assertEquals(Preferences.Prefs1Fragment.class, fragment.getClass());
        PreferenceScreen screen = fragment.getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        assertTrue(screen.findPreference("vrmode") instanceof CheckBoxPreference);
        assertTrue(screen.findPreference("controller") instanceof EditTextPreference);

        // Clicks the item at position 2 of the screen's list. This must open a dialog whose
        // message contains port 56789.
        screen.onItemClick(null, null, 2, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("56789"));
    }

    @Test
    public void vrModeHidesEveryText()
    {
        // commit writes at once, so the activity started next already reads vrmode as true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("vrmode", true).commit();
        MainActivity activity = EditorSide.start();

        for (int id : new int[] {R.id.textRemoteControl, R.id.textStartEditor, R.id.textIp, R.id.textVersion, R.id.textNoSignal})
            assertEquals(View.GONE, visibility(activity, id));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnSettings));
        assertEquals(View.GONE, visibility(activity, R.id.playerView));
    }

    @Test
    public void fourFingersToggleTheSettingsButtonOncePerTouch()
    {
        MainActivity activity = EditorSide.start();
        View player = activity.findViewById(R.id.playerView);
        // Four pointers given as id, x, y, with ids 0 to 3.
        float[] four = {0, 10, 10, 1, 20, 20, 2, 30, 30, 3, 40, 40};

        // Pointer index 3 going down adds the fourth finger, and the button goes from VISIBLE to
        // GONE.
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), four));
        assertEquals(View.GONE, visibility(activity, R.id.btnSettings));
        // A move that still has four fingers must not toggle the button again.
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, four));
        assertEquals(View.GONE, visibility(activity, R.id.btnSettings));

        // A move with three pointers ends the four-finger touch. The next move with four then
        // counts as a new one and shows the button again.
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 10, 10, 1, 20, 20, 2, 30, 30));
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, four));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnSettings));
    }
}
