/*
 * Stand-in for the VR SDK's HeadTransform, which no registry serves: a small working replacement
 * with only the members that MainActivity calls. HeadTracker.getLastHeadView fills its head view.
 */
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class HeadTransform
{
    private final float[] mHeadView = new float[16];

    public HeadTransform()
    {
        Matrix.setIdentityM(mHeadView, 0);
    }

    /**
     * The head's rotation as a row-major 4x4 matrix, as SensorManager.getRotationMatrixFromVector
     * gives it.
     */
    public float[] getHeadView()
    {
        return mHeadView;
    }

    /**
     * Pitch (about x), yaw (about y) and roll (about z) in radians, the head view taken as
     * yaw * pitch * roll.
     */
    public void getEulerAngles(float[] eulerAngles, int offset)
    {
        float[] m = mHeadView;
        eulerAngles[offset] = (float) Math.asin(Math.max(-1f, Math.min(1f, -m[6])));
        eulerAngles[offset + 1] = (float) Math.atan2(m[2], m[10]);
        eulerAngles[offset + 2] = (float) Math.atan2(m[4], m[5]);
    }
}
