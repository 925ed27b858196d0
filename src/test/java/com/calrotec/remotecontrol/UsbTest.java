/*
 * Checks that the TCP connection rebuilds packets from a byte stream. A SYNC split after six
 * bytes, inside its length field, still sets the controller. Two packets in one write are both
 * handled. Closing the socket ends the connection.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.connected;
import static com.calrotec.remotecontrol.EditorSide.packet;

import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbTest
{
    private static String controller(MainActivity activity)
    {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("controller", null);
    }

    @Test
    public void packetsAreReassembledAcrossChunksUntilTheSocketCloses() throws Exception
    {
        MainActivity activity = EditorSide.start();
        Socket socket = EditorSide.connectTcp(activity);
        OutputStream out = socket.getOutputStream();

        byte[] sync = packet(Actions.SYNC, (byte) 5);
        // Six bytes end inside the length field, so the reader has to wait for the rest. The flush
        // and the pause let the two parts arrive separately.
        out.write(sync, 0, 6);
        out.flush();
        Thread.sleep(200);
        out.write(sync, 6, sync.length - 6);
        await(3000, () -> "5".equals(controller(activity)));

        ByteArrayOutputStream two = new ByteArrayOutputStream();
        two.write(packet(Actions.SYNC, (byte) 6));
        // An image packet with only the orientation byte 2, which requests landscape as in
        // PacketLengthTest.
        two.write(packet(Actions.COMPRESSED_IMAGE, (byte) 2));
        out.write(two.toByteArray());
        await(3000, () -> "6".equals(controller(activity))
                && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        socket.close();
        // Closing the socket from this side, with no CLOSE packet, must also hide the player.
        await(3000, () -> !connected(activity));
    }
}
