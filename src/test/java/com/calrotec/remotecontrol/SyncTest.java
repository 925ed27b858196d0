/*
 * Checks that SYNC stores its data byte as the controller preference, written as a decimal string.
 * It also checks that every MOTION packet starts with that controller id: 0 while "abc" is stored,
 * and 9 after a SYNC with byte 9.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.packet;
import static com.calrotec.remotecontrol.EditorSide.receive;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
    @Test
    public void syncStoresTheControllerThatStartsEveryPacket() throws Exception
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("controller", "abc").commit();
        DatagramSocket socket = EditorSide.connectUdp(EditorSide.start());
        // Byte 0 of the packet, before the action, is the controller id.
        receive(socket, Actions.MOTION, buf -> buf.get(0) == 0);

        EditorSide.send(socket, packet(Actions.SYNC, (byte) 9));
        // The byte 9 is stored as the string "9", not as a number.
        await(3000, () -> "9".equals(preferences.getString("controller", null)));
        receive(socket, Actions.MOTION, buf -> buf.get(0) == 9);
    }
}
