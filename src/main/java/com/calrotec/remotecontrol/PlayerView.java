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
       final Bitmap bitmap;
       try {
           bitmap = BitmapFactory.decodeByteArray(encodedStream.array(),
                   encodedStream.position(),
                   encodedStream.remaining(),
                   opts);
       } catch (IllegalArgumentException e) {
           // The frame doesn't fit the reused bitmap, or isn't a picture: decode it without one
           opts.inBitmap = null;
           setCompressedImage(encodedStream);
           return;
       }
        if (bitmap != null) {
            bitmap.setHasAlpha(false);
            // The renderer gets this bitmap: the next frame may reuse only one that it let go
            opts.inBitmap = null;
            // Hand the frame to the GL thread
            queueEvent(new Runnable() {
                public void run() {
                    // Reuse the memory of the frame shown until now for the next frame
                    opts.inBitmap = mRenderer.mImage;
                    mRenderer.setImage(bitmap);
                }
            });
        }
    }
}
