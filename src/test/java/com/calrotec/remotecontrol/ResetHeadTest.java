/*
 * Checks that RESET_HEAD_TRACKER makes the current head pose the new zero. After a 30-degree pitch
 * the packets show 30, after the reset they show 0, and a later turn to 60 shows only the 30
 * degrees made since the reset.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.packet;
import static com.calrotec.remotecontrol.EditorSide.receive;

import android.hardware.Sensor;

import java.net.DatagramSocket;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResetHeadTest
{
    private ActivityController<MainActivity> controller;
    private Sensor rotation;

    private static boolean pitch(ByteBuffer motion, float degrees)
    {
        // Offsets 48, 52 and 56 after the 9-byte header are floats 13 to 15, the head angles in
        // degrees. Pitch is the first of them, and the other two must stay near zero.
        return Math.abs(motion.getFloat(9 + 48) - degrees) < 0.01f
                && Math.abs(motion.getFloat(9 + 52)) < 0.01f && Math.abs(motion.getFloat(9 + 56)) < 0.01f;
    }

    private void turn(double pitchDegrees)
    {
        // A unit quaternion for a turn about x: sin(θ/2) on x and cos(θ/2) as w. For 30 degrees
        // these are sin 15° and cos 15°.
        float half = (float) Math.toRadians(pitchDegrees / 2);
        EditorSide.sense(controller, rotation, (float) Math.sin(half), 0, 0, (float) Math.cos(half));
    }

    @Test
    public void resetMakesTheCurrentHeadPoseZero() throws Exception
    {
        controller = Robolectric.buildActivity(MainActivity.class);
        rotation = EditorSide.addSensor(controller, Sensor.TYPE_GAME_ROTATION_VECTOR);
        DatagramSocket socket = EditorSide.connectUdp(controller.setup().get());

        turn(30);
        receive(socket, Actions.MOTION, buf -> pitch(buf, 30));
        EditorSide.send(socket, packet(Actions.RESET_HEAD_TRACKER));
        receive(socket, Actions.MOTION, buf -> pitch(buf, 0));
        turn(60);
        receive(socket, Actions.MOTION, buf -> pitch(buf, 30));
    }
}
