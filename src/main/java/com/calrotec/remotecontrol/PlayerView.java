package com.calrotec.remotecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

public class PlayerView extends GLSurfaceView {
    PlayerRenderer mRenderer;
    BitmapFactory.Options opts = new BitmapFactory.Options();

    public PlayerView(Context context) {
        super(context);
        opts.inSampleSize = 1;
        opts.inMutable = true;
        opts.inPreferQualityOverSpeed = false;
        mRenderer = new PlayerRenderer();
        setRenderer(mRenderer);
        setZOrderOnTop(true);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        opts.inSampleSize = 1;
        opts.inMutable = true;
        opts.inPreferQualityOverSpeed = false;
        mRenderer = new PlayerRenderer();
        setRenderer(mRenderer);
    }
    public void reset() {
        opts.inBitmap = null;
    }
    public void setCompressedImage(ByteBuffer encodedStream) {
       final Bitmap bitmap = BitmapFactory.decodeByteArray(encodedStream.array(),
               encodedStream.position(),
               encodedStream.remaining(),
               opts);
        if (bitmap != null) {
            bitmap.setHasAlpha(false);
            // Reuse the decoded bitmap's memory for the next frame
            opts.inBitmap = bitmap;
            if (bitmap != null) { // Hand the frame to the GL thread
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.setImage(bitmap);
                    }
                });
            }
        }
    }
}
