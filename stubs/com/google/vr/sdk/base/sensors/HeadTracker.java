/*
 * Stand-in for the VR SDK's HeadTracker, which no registry serves: a small working replacement
 * with only the members that MainActivity calls. It follows the phone's game rotation vector
 * sensor through Android's SensorManager.
 */
package com.google.vr.sdk.base.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class HeadTracker implements SensorEventListener
{
    private final SensorManager mSensorManager;
    // Row-major rotation of the latest sample, and the transposed (inverse) pose at the last reset.
    private final float[] mRotation = new float[16];
    private final float[] mZeroInverse = new float[16];

    private HeadTracker(SensorManager sensorManager)
    {
        mSensorManager = sensorManager;
        Matrix.setIdentityM(mRotation, 0);
        Matrix.setIdentityM(mZeroInverse, 0);
    }

    public static HeadTracker createFromContext(Context context)
    {
        return new HeadTracker((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * A phone without the sensor keeps the identity pose.
     */
    public void startTracking()
    {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);

        if (sensor != null)
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopTracking()
    {
        mSensorManager.unregisterListener(this);
    }

    /**
     * The current pose becomes the new zero.
     */
    public synchronized void resetTracker()
    {
        Matrix.transposeM(mZeroInverse, 0, mRotation, 0);
    }

    /**
     * Writes the rotation since the last reset, row-major: the reset pose's inverse times the
     * latest one. Android's Matrix is column-major, hence the operands' order.
     */
    public synchronized void getLastHeadView(float[] headView, int offset)
    {
        Matrix.multiplyMM(headView, offset, mRotation, 0, mZeroInverse, 0);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event)
    {
        SensorManager.getRotationMatrixFromVector(mRotation, event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
