/*
 * Checks how COMPRESSED_IMAGE packets reach the player. A packet with no data changes neither the
 * requested orientation nor the renderer's picture. A PNG that follows one orientation byte is
 * decoded and handed to the renderer, hides the no-signal text and sets the orientation. The test
 * then checks that the bitmap already shown keeps its pixels while later pictures arrive, and that
 * a larger picture still replaces a smaller one.
 */
package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.packet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * With Android's own picture decoder, which reuses bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest
{
    private static byte[] picture(int width, int height, int color)
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The first data byte is the orientation. ORIENTATION_LANDSCAPE here leads to
        // SCREEN_ORIENTATION_LANDSCAPE below, and the PNG bytes follow it.
        png.write(Configuration.ORIENTATION_LANDSCAPE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return packet(Actions.COMPRESSED_IMAGE, png.toByteArray());
    }

    @Test
    public void pictureReachesTheRendererInItsOrientation() throws Exception
    {
        MainActivity activity = EditorSide.start();
        PlayerView player = activity.findViewById(R.id.playerView);
        View noSignal = activity.findViewById(R.id.textNoSignal);
        DatagramSocket socket = EditorSide.connectUdp(activity);
        // Once connected, the no-signal text stays up until a picture comes.
        await(3000, () -> noSignal.getVisibility() == View.VISIBLE);

        EditorSide.send(socket, packet(Actions.COMPRESSED_IMAGE));
        Thread.sleep(300);
        // NOSENSOR is the orientation requested while no picture has been accepted.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());
        assertNull(player.mRenderer.mImage);

        EditorSide.send(socket, picture(4, 3, Color.BLACK));
        await(3000, () -> player.mRenderer.mImage != null && noSignal.getVisibility() == View.GONE);
        assertEquals(4, player.mRenderer.mImage.getWidth());
        assertEquals(3, player.mRenderer.mImage.getHeight());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The picture that the renderer holds keeps its pixels while the next one is decoded
        // into a reused bitmap, and a larger picture still comes.
        EditorSide.send(socket, picture(4, 3, Color.RED));
        await(3000, () -> player.mRenderer.mImage.getPixel(0, 0) == Color.RED);
        // Keeps the red picture so the test can check below that decoding the blue one did not
        // write into it.
        Bitmap shown = player.mRenderer.mImage;
        EditorSide.send(socket, picture(4, 3, Color.BLUE));
        await(3000, () -> player.mRenderer.mImage.getPixel(0, 0) == Color.BLUE);
        assertEquals(Color.RED, shown.getPixel(0, 0));

        // All earlier pictures were 4 by 3, so this one needs a bitmap larger than any used so
        // far.
        EditorSide.send(socket, picture(8, 6, Color.GREEN));
        await(3000, () -> player.mRenderer.mImage.getWidth() == 8);
    }
}
