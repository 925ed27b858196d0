package com.calrotec.remotecontrol;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * Receives packets on port 56789 over UDP or TCP into one shared buffer and dispatches them. The
 * mode field records which transport connected last, and send and close use that transport.
 */
public class Communication
{
    public interface IOnEvent
    {
        void onConnected();
        void onDisconnected();
        void onAction(int action, ByteBuffer buf);
    }

    private IOnEvent onEvent;
    private boolean isConnected;
    private int mode; // 1 = TCP, 2 = UDP
    private ByteBuffer buffer;

    private TCPConnection tcp;
    private UDPConnection udp;

    Communication(IOnEvent onEvent)
    {
        this.onEvent = onEvent;

        // Limit 0 means no pending data. A payload longer than capacity minus the 8 header bytes
        // is rejected.
        buffer = ByteBuffer.allocate(2048000);
        buffer.limit(0);

        // Initialize UDP
        udp = new UDPConnection(Settings.UDP_PORT, new UDPConnection.IOnEvent()
        {
            @Override
            public void onConnected()
            {
                onUDPConnected();
            }

            @Override
            public void onDisconnected()
            {
                onUDPDisconnected();
            }

            @Override
            public void onReceived(ByteBuffer buf)
            {
                onUDPReceived(buf);
            }
        });

        // Thread for UDP
        new Thread(udp).start();

        // Initialize TCP
        tcp = new TCPConnection(Settings.USB_PORT, new TCPConnection.IOnEvent()
        {
            @Override
            public void onConnected()
            {
                onUSBConnected();
            }

            @Override
            public void onDisconnected()
            {
                onUSBDisconnected();
            }

            @Override
            public void onReceived(ByteBuffer buf)
            {
                onUSBReceived(buf);
            }
        });

        // Thread for TCP
        new Thread(tcp).start();
    }

    /**
     * Packet layout: a 4-byte action, a 4-byte data length, then that many data bytes, with both
     * ints little-endian. Each complete packet is dispatched and removed from the front of the
     * buffer. An incomplete packet is kept, and the position is left at the limit so the next TCP
     * chunk appends after it. Returns false without consuming anything when the length field is
     * negative or too large; the next TCP chunk still appends after the pending data.
     */
    protected boolean processBuffer()
    {
        buffer.position(0);

        // Process packets
        if (buffer.remaining() >= 8)
        {
            // Loop for multiple actions inside one stream buffer
            boolean loop;

            do
            {
                loop = false;

                buffer.position(0);

                // read action and data length
                int action = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
                int datlen = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();

                // data length outside the buffer: stop processing
                if (datlen < 0 || datlen > buffer.capacity() - 8)
                {
                    buffer.position(buffer.limit());
                    return false;
                }

                // if buffer has enough data perform action
                if (buffer.remaining() >= datlen)
                {
                    byte[] bufdat = new byte[datlen];
                    buffer.get(bufdat, 0, datlen);

                    this.onAction(action, ByteBuffer.wrap(bufdat, 0, datlen));

                    // copy the rest data to the start
                    int pos = buffer.position();
                    int rem = buffer.remaining();
                    buffer.position(0);
                    // Moves the unread bytes to the front. Example: 20 bytes holding one packet
                    // with length 8 consume 16 bytes, so pos 16 and rem 4 leave bytes 16..19 at
                    // 0..3 with limit 4.
                    buffer.put(buffer.array(), pos, rem);
                    // set the new limit to the remaining data
                    buffer.limit(rem);
                    buffer.position(0);

                    // Loop if data left
                    if (buffer.remaining() >= 8)
                        loop = true;
                }
            } while (loop);
        }

        // move position to the end of the data
        buffer.position(buffer.limit());

        return true;
    }

    public boolean isConnected()
    {
        return isConnected;
    }

    /**
     * Sends nothing while disconnected. The transport call runs on an AsyncTask, off the caller's
     * thread. The controller id is read from preferences for every packet.
     */
    public void send(final int action, final ByteBuffer buffer)
    {
        if (!isConnected)
            return;

        new AsyncTask<ByteBuffer, Void, Void>()
        {
            @Override
            protected Void doInBackground(ByteBuffer... params)
            {
                if (mode == 1) // TCP
                    tcp.send(getControllerId(), action, buffer);
                else if (mode == 2) // UDP
                    udp.send(getControllerId(), action, buffer);

                return null;
            }
        }.execute(buffer);
    }

    /**
     * Any mode other than 1 closes the UDP connection.
     */
    public void close()
    {
        if (!isConnected)
            return;

        if (mode == 1)
            tcp.close();
        else
            udp.close();
    }

    /**
     * Stops both listeners and frees the port.
     */
    public void release()
    {
        tcp.release();
        udp.release();
    }


    /**
     * Stored as a string under "controller". Failures while saving are ignored.
     */
    public void setControllerId(int con)
    {
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance().getBaseContext());
        try
        {
            SP.edit().putString("controller", Integer.toString(con)).apply();
        } catch (Exception e) {}
    }

    /**
     * Accepts either a String or an Integer entry. Returns 0 when the key is missing or the string
     * does not parse.
     */
    public int getControllerId()
    {
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance().getBaseContext());
        Map<String, ?> allEntries = SP.getAll();

        int res = 0;

        if (allEntries.containsKey("controller"))
        {
            Object obj = allEntries.get("controller");

            if (obj instanceof String)
            {
                try
                {
                    res = Integer.parseInt((String) obj);
                } catch (NumberFormatException e) {}
            }
            else if (obj instanceof Integer)
                res = (Integer)obj;
        }

        return  res;
    }

    /**
     * CLOSE and SYNC are handled here and never reach the listener.
     */
    public void onAction(int action, ByteBuffer buf)
    {
        if (action == Actions.CLOSE)
            this.close();
        else if (action == Actions.SYNC)
        {
            // Store the controller id sent by the remote side
            if (buf.limit() > 0)
            {
                // The single byte is sign-extended, so ids above 127 are stored as negative
                // numbers.
                int con = buf.get();
                setControllerId(con);
                System.out.println("New Controller: " + con);
            }
        }
        else
            onEvent.onAction(action, buf);
    }

    public synchronized void onUDPConnected()
    {
        isConnected = true;
        mode = 2;
        // Clearing the limit discards partial data left from an earlier connection.
        buffer.limit(0);

        // The listener updates views, so the callback is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                onEvent.onConnected();
            }
        });
    }

    public synchronized void onUDPDisconnected()
    {
        isConnected = false;
        buffer.limit(0);

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                onEvent.onDisconnected();
            }
        });
    }

    /**
     * Each datagram replaces the buffer contents, so a packet is never reassembled across
     * datagrams. Datagrams larger than the buffer are dropped.
     */
    public synchronized void onUDPReceived(ByteBuffer buf)
    {
        if (buf.limit() > buffer.capacity())
            return;

        buffer.position(0);
        buffer.limit(buf.limit());
        buffer.put(buf.array(), 0, buf.limit());

        processBuffer();
    }

    public synchronized void onUSBConnected()
    {
        isConnected = true;
        mode = 1;
        buffer.limit(0);

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                onEvent.onConnected();
            }
        });
    }

    /**
     * Pending TCP data is kept here and cleared by the next onUSBConnected.
     */
    public void onUSBDisconnected()
    {
        isConnected = false;

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                onEvent.onDisconnected();
            }
        });
    }

    /**
     * Appends a TCP chunk at the current position, which processBuffer leaves at the end of
     * pending data. If the chunk does not fit, the pending data is discarded and the chunk starts
     * a fresh buffer. A chunk larger than the whole buffer is dropped.
     */
    public synchronized void onUSBReceived(ByteBuffer buf)
    {
        if (buf.limit() > buffer.capacity() - buffer.position())
        {
            // data does not fit: drop the pending stream data
            buffer.position(0);
            buffer.limit(0);

            if (buf.limit() > buffer.capacity())
                return;
        }

        // Grows the limit so the put has room. Example: with limit 10, position 10 and a 6-byte
        // chunk, the limit becomes 16.
        if (buffer.remaining() < buf.limit())
            buffer.limit(buffer.limit() + (buf.limit() - buffer.remaining()));

        buffer.put(buf.array(), 0, buf.limit());

        processBuffer();
    }
}
