/*
 * Checks that a packet with a negative length field is not dispatched, and that the packet after
 * it still is. The same one-byte image packet, sent with its true length of 1, turns the requested
 * orientation to landscape.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.packet;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketLengthTest
{
    @Test
    public void negativeLengthIsNotDispatchedAndTheNextPacketIs() throws Exception
    {
        MainActivity activity = EditorSide.start();
        DatagramSocket socket = EditorSide.connectUdp(activity);

        // Byte 2 equals Configuration.ORIENTATION_LANDSCAPE, the orientation byte that ImageTest
        // sends before its PNG.
        EditorSide.send(socket, packet(Actions.COMPRESSED_IMAGE, -1, (byte) 2));
        Thread.sleep(300);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());

        EditorSide.send(socket, packet(Actions.COMPRESSED_IMAGE, (byte) 2));
        await(3000, () -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
