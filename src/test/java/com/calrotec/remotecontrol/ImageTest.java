package com.calrotec.remotecontrol;

import static com.calrotec.remotecontrol.EditorSide.await;
import static com.calrotec.remotecontrol.EditorSide.packet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest
{
    @Test
    public void pictureReachesTheRendererInItsOrientation() throws Exception
    {
        MainActivity activity = EditorSide.start();
        PlayerView player = activity.findViewById(R.id.playerView);
        View noSignal = activity.findViewById(R.id.textNoSignal);
        DatagramSocket socket = EditorSide.connectUdp(activity);
        await(3000, () -> noSignal.getVisibility() == View.VISIBLE);

        EditorSide.send(socket, packet(Actions.COMPRESSED_IMAGE));
        Thread.sleep(300);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());
        assertNull(player.mRenderer.mImage);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(Configuration.ORIENTATION_LANDSCAPE);
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        EditorSide.send(socket, packet(Actions.COMPRESSED_IMAGE, png.toByteArray()));
        await(3000, () -> player.mRenderer.mImage != null && noSignal.getVisibility() == View.GONE);
        assertEquals(4, player.mRenderer.mImage.getWidth());
        assertEquals(3, player.mRenderer.mImage.getHeight());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
