/*
 * Constants shared by the connections: TCP and UDP use the same port, and both timeouts are socket
 * read waits in milliseconds.
 */
package com.calrotec.remotecontrol;

public class Settings {
    public static final int UDP_PORT = 56789;
    public static final int USB_PORT = 56789;
    public static final int UDP_TIMEOUT = 8000; // 8 seconds to disconnect
    public static final int USB_TIMEOUT = 8000; // 8 seconds to disconnect
    /**
     * Sizes the one packet buffer each UDP reader reuses, so a longer datagram is cut to this
     * length.
     */
    public static final int MAX_UDP_PACKET_LENGTH = 500000; // 500 KB
    public static final int UPDATE_RATE = 16; //60fps
    public static final float SENSOR_GRAVITY_SAMPLE_DECAY_RATE = 0.85f;
    public static final int MIN_FINGER_TO_SHOW_SETTINGS = 4;
    public static final float MIN_WAIT_NO_SIGNAL = 400;
}
