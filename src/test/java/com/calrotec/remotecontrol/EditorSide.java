/*
 * Test helpers that play the editor against a running MainActivity. They start the activity,
 * connect over UDP or TCP on the loopback address, build and send little-endian packets, feed fake
 * sensor readings and touch events, and wait on conditions. await turns the main looper between
 * checks, so work the app posts to the main thread runs while a test waits. receive filters the
 * app's datagrams by action and by a test's own predicate. Connection is judged only by the player
 * view being visible.
 */
package com.calrotec.remotecontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The editor's side of the protocol for the tests: packets to the app's port and back, and the
 * app's main looper turned while waiting.
 */
class EditorSide
{
    static MainActivity start()
    {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static boolean connected(MainActivity activity)
    {
        // Not connected covers both INVISIBLE, as on the idle screen, and GONE, as in VR mode.
        return activity.findViewById(R.id.playerView).getVisibility() == View.VISIBLE;
    }

    /**
     * A socket whose first datagram has connected the app.
     */
    static DatagramSocket connectUdp(MainActivity activity) throws Exception
    {
        DatagramSocket socket = new DatagramSocket();
        // Every later receive on this socket throws after 3 s instead of blocking forever.
        socket.setSoTimeout(3000);
        // Any first datagram connects. An empty MOTION packet is used here: just the 8 header
        // bytes with length 0.
        send(socket, packet(Actions.MOTION));
        await(3000, () -> connected(activity));
        return socket;
    }

    static Socket connectTcp(MainActivity activity) throws Exception
    {
        // Opening the socket on Settings.USB_PORT is enough to connect; no packet has to be sent
        // first.
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), Settings.USB_PORT);
        socket.setSoTimeout(3000);
        await(3000, () -> connected(activity));
        return socket;
    }

    /**
     * Gives the activity, not yet created, a sensor of this type.
     */
    static Sensor addSensor(ActivityController<MainActivity> controller, int type)
    {
        Sensor sensor = ShadowSensor.newInstance(type);
        // Added through the shadow of the activity's SensorManager, before controller.setup() as
        // every caller does.
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    static void sense(ActivityController<MainActivity> controller, Sensor sensor, float... values)
    {
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    static byte[] packet(int action, int length, byte... data)
    {
        // The header is the action, then the length, both little-endian ints, then the data. The
        // length need not equal data.length, which PacketLengthTest uses to send -1. Example:
        // packet(SYNC, (byte) 9) is 9 bytes: SYNC, 1, then 9.
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(action).putInt(length).put(data).array();
    }

    static byte[] packet(int action, byte... data)
    {
        return packet(action, data.length, data);
    }

    static void send(DatagramSocket socket, byte[] packet) throws Exception
    {
        socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), Settings.UDP_PORT));
    }

    /**
     * The first packet from the app with this action whose data, positioned after the 9-byte
     * header, matches; fails when none comes in 3 s. Its byte 0 is the controller id.
     */
    static ByteBuffer receive(DatagramSocket socket, int action, Predicate<ByteBuffer> match) throws Exception
    {
        // The deadline is checked only between receives; a datagram that never comes ends the wait
        // through the socket timeout instead.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end)
        {
            // A fresh buffer for each datagram, so the buffer returned is not overwritten by later
            // receives. Datagrams longer than 4096 bytes are cut off.
            byte[] data = new byte[4096];
            DatagramPacket packet = new DatagramPacket(data, data.length);
            socket.receive(packet);
            ByteBuffer buf = ByteBuffer.wrap(data, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
            // The action is read at absolute index 1, so the position stays at 9 for the predicate
            // and for the caller's relative reads.
            buf.position(9);
            if (buf.getInt(1) == action && match.test(buf))
                return buf;
        }
        // fail throws, so the return below is never reached.
        fail("no matching packet " + action);
        return null;
    }

    /**
     * Turns the main looper until the condition holds; fails after the given milliseconds.
     */
    static void await(long millis, BooleanSupplier condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            // idle runs every task already due on the main looper, so work the app posted there is
            // done before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The time is checked after the condition, so a condition that already holds passes
            // even when millis is 0.
            if (System.currentTimeMillis() > end)
                fail("condition not met in " + millis + " ms");
            Thread.sleep(10);
        }
    }

    /**
     * A touch event; each pointer is given as id, x, y.
     */
    static MotionEvent touch(int action, float... pointers)
    {
        // Three floats per pointer; one or two trailing values are ignored. Example:
        // touch(ACTION_MOVE, 0, 10, 10, 1, 20, 20) gives count 2.
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) pointers[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        long now = SystemClock.uptimeMillis();
        // Meta state, button state, device, edge flags, source and flags are 0, and both
        // precisions are 1.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
