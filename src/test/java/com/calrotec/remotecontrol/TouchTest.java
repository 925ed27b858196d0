/*
 * Checks the TOUCH packets sent for each touch event on the player. Each packet has one entry per
 * pointer still down, with its id as given and its coordinates divided by the view's width and
 * height. A pointer that goes up is left out of that event's packet, and ACTION_UP sends a packet
 * with no entries.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.receive;
import static com.calrotec.remotecontrol.EditorSide.touch;

import android.view.MotionEvent;
import android.view.View;

import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTest
{
    private DatagramSocket socket;
    private View player;

    /**
     * Dispatches the event, then waits for a TOUCH packet holding these touches (id, x, y each).
     */
    private void expect(MotionEvent event, float... touches) throws Exception
    {
        player.dispatchTouchEvent(event);
        // Twelve bytes per touch, as in TouchInfo.toBytes: an int id and two floats,
        // little-endian. touches.length * 4 is 3 values times 4 bytes for each touch.
        ByteBuffer expected = ByteBuffer.allocate(touches.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < touches.length; i += 3)
            expected.putInt((int) touches[i]).putFloat(touches[i + 1]).putFloat(touches[i + 2]);
        expected.flip();
        // ByteBuffer.equals compares only the remaining bytes. The data after the header must
        // therefore match the expected entries exactly, and an extra or missing entry fails.
        receive(socket, Actions.TOUCH, buf -> buf.slice().order(ByteOrder.LITTLE_ENDIAN).equals(expected));
    }

    @Test
    public void touchesAreSentDividedByTheViewSize() throws Exception
    {
        MainActivity activity = EditorSide.start();
        player = activity.findViewById(R.id.playerView);
        socket = EditorSide.connectUdp(activity);
        // The fractions sent are these sizes divided out. For example, w / 2 and h / 4 become 0.5
        // and 0.25.
        float w = player.getWidth(), h = player.getHeight();

        expect(touch(MotionEvent.ACTION_DOWN, 0, w / 2, h / 4), 0, 0.5f, 0.25f);
        expect(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, w / 2, h / 4, 7, w / 4, h / 2),
                0, 0.5f, 0.25f, 7, 0.25f, 0.5f);
        expect(touch(MotionEvent.ACTION_MOVE, 0, w, h, 7, 0, 0), 0, 1, 1, 7, 0, 0);
        // POINTER_UP without index bits means pointer index 0, so pointer 0 is dropped and only 7
        // remains.
        expect(touch(MotionEvent.ACTION_POINTER_UP, 0, w, h, 7, 0, 0), 7, 0, 0);
        // Lifting the last finger expects no touches, so the packet must carry no entries.
        expect(touch(MotionEvent.ACTION_UP, 7, 0, 0));
    }
}
