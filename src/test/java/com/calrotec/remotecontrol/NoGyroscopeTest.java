/*
 * Checks that with only an accelerometer, the rotation rate sent comes from the change in tilt.
 * Going from a 30-degree tilt about x one way to the same tilt the other way gives a first rate
 * float of -π/3.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.receive;
import static com.calrotec.remotecontrol.EditorSide.sense;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoGyroscopeTest
{
    @Test
    public void withoutGyroscopeTheRotationRateIsTheTiltChange() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Sensor accelerometer = EditorSide.addSensor(controller, Sensor.TYPE_ACCELEROMETER);
        controller.setup();

        // Tilted 30 degrees about x one way, then the other.
        sense(controller, accelerometer, 0, -4.9f, -8.48705f);
        sense(controller, accelerometer, 0, 4.9f, -8.48705f);
        // Offset 9 + 12 is the fourth float, the x rate after the three tilt floats. The tilt goes
        // from +π/6 to -π/6, a change of -π/3.
        receive(EditorSide.connectUdp(controller.get()), Actions.MOTION,
                buf -> Math.abs(buf.getFloat(9 + 12) + Math.PI / 3) < 1e-3);
    }
}
