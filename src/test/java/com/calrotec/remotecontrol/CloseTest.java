/*
 * Checks that a CLOSE packet sent over the TCP connection ends it. The test reads until the app
 * closes its end of the socket, then waits for the player view to leave the screen.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.connected;
import static com.calrotec.remotecontrol.EditorSide.packet;

import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseTest
{
    @Test
    public void closeFromTheEditorEndsTheConnection() throws Exception
    {
        MainActivity activity = EditorSide.start();
        Socket socket = EditorSide.connectTcp(activity);

        socket.getOutputStream().write(packet(Actions.CLOSE));
        InputStream in = socket.getInputStream();
        // read returns -1 only once the app has closed its side, and the 3 s timeout set in
        // connectTcp makes a silent app throw here instead of hanging.
        while (in.read() != -1)
            ;
        await(3000, () -> !connected(activity));
    }
}
