/*
 * Checks that a UDP link from the editor side hides the phone's idle views and locks orientation,
 * then that the app ends the link on its own once it goes quiet and restores the views and
 * sensor-driven rotation.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.connected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTest
{
    @Test
    public void datagramConnectsAndSilenceDisconnects() throws Exception
    {
        MainActivity activity = EditorSide.start();
        EditorSide.connectUdp(activity);
        for (int id : new int[] {R.id.btnSettings, R.id.textRemoteControl, R.id.textStartEditor, R.id.textIp, R.id.textVersion})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());

        long connectedAt = System.currentTimeMillis();
        // Allows three seconds past the timeout for the disconnect before the wait gives up.
        await(Settings.UDP_TIMEOUT + 3000, () -> !connected(activity));
        // Fails if the link drops well before the timeout ran.
        assertTrue(System.currentTimeMillis() - connectedAt > Settings.UDP_TIMEOUT - 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textIp).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSettings).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }
}
