/*
 * Checks the fifteen floats of a MOTION packet after one reading each from an accelerometer, a
 * gyroscope and a game rotation vector. The three sensors are registered before the activity is
 * set up.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.addSensor;
import static com.calrotec.remotecontrol.EditorSide.receive;
import static com.calrotec.remotecontrol.EditorSide.sense;
import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MotionTest
{
    @Test
    public void motionCarriesTiltRateGravityAccelerationAndHeadAngles() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Sensor accelerometer = addSensor(controller, Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = addSensor(controller, Sensor.TYPE_GYROSCOPE);
        Sensor rotation = addSensor(controller, Sensor.TYPE_GAME_ROTATION_VECTOR);
        controller.setup();

        // Tilted 30 degrees about x, turning, the head turned 30 degrees about y.
        sense(controller, accelerometer, 0, 4.9f, -8.48705f);
        sense(controller, gyroscope, 0.1f, 0.2f, 0.3f);
        // A rotation vector of (0, sin 15°, 0) with w = cos 15° is a 30-degree turn about y. It
        // comes back as -30 in the fourteenth float.
        float half = (float) Math.toRadians(15);
        sense(controller, rotation, 0, (float) Math.sin(half), 0, (float) Math.cos(half));

        ByteBuffer motion = receive(EditorSide.connectUdp(controller.get()), Actions.MOTION, buf -> true);
        // The floats come in groups of three: the tilt (-π/6 about x), the gyroscope rates as
        // given, then two vectors that add up to the accelerometer reading (0.735 + 4.165 = 4.9,
        // -1.27306 - 7.21399 = -8.48705), then the head angles in degrees.
        float[] expected = {(float) -Math.PI / 6, 0, 0, 0.1f, 0.2f, 0.3f, 0, 0.735f, -1.27306f, 0, 4.165f, -7.21399f, 0, -30, 0};
        // getFloat starts at position 9, which receive left there, and moves on four bytes per
        // value.
        for (float value : expected)
            assertEquals(value, motion.getFloat(), 1e-3);
    }
}
