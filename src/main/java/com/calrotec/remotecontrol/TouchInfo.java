package com.calrotec.remotecontrol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One touch as sent in a TOUCH packet: the pointer id, then x and y divided by the view's size.
 */
public class TouchInfo
{
    public int id;
    public float x;
    public float y;

    public TouchInfo(int id, float x, float y)
    {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    /**
     * The bytes of one touch: an int and two floats.
     */
    public static int getSize()
    {
        return 12;
    }

    public byte[] toBytes()
    {
        ByteBuffer buf = ByteBuffer.allocate(getSize());
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(id);
        buf.putFloat(x);
        buf.putFloat(y);
        return buf.array();
    }
}
