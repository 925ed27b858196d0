package com.calrotec.remotecontrol;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the newest streamed picture over the whole player view with OpenGL ES 1.x. Every method
 * runs on the GL thread: PlayerView hands pictures over with queueEvent.
 */
public class PlayerRenderer implements GLSurfaceView.Renderer
{
    // A quad over the whole viewport as a triangle strip, and the picture's corners on it, its
    // first row at the top.
    private final FloatBuffer mVertices = floatBuffer(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});
    private final FloatBuffer mTexCoords = floatBuffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0});
    private final int[] mTexture = new int[1];

    Bitmap mImage;
    private boolean mImageChanged;

    private static FloatBuffer floatBuffer(float[] values)
    {
        FloatBuffer buf = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buf.put(values).position(0);
        return buf;
    }

    /**
     * Keeps the newest picture; the next frame uploads it.
     */
    public void setImage(Bitmap image)
    {
        mImage = image;
        mImageChanged = true;
    }

    /**
     * Runs again whenever the GL context was lost: the texture is made anew and the picture is
     * uploaded again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        gl.glClearColor(0, 0, 0, 1);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, mTexture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        mImageChanged = mImage != null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        if (mImage == null)
            return;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);

        if (mImageChanged)
        {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mImage, 0);
            mImageChanged = false;
        }

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
