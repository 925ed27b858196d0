/*
 * Listens for UDP datagrams on a port and treats the latest sender as the peer: the first datagram
 * marks the connection up and calls onConnected, each datagram goes to onReceived, and a receive
 * timeout marks it down. run() opens the socket and blocks until the Reader thread ends, which
 * happens when receive throws a non-timeout IOException, for example after release() closes the
 * socket. send() addresses replies to lastReceivedAddr, so nothing is sent before a datagram
 * arrives.
 */
package com.calrotec.remotecontrol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UDPConnection implements Runnable {
    protected DatagramSocket socket;
    protected IOnEvent onEvent;
    protected boolean isConnected;
    protected int port;
    private Reader reader;
    private Thread readerThread;
    protected SocketAddress lastReceivedAddr;
    UDPConnection(int port, IOnEvent onEvent) {
        this.port = port;
        this.onEvent = onEvent;
        isConnected = false;
    }

    public boolean isConnected() {
        return isConnected;
    }
    public void run() {
        try {
            socket = new DatagramSocket(port);
            // Each 8000 ms without a datagram calls onTimeout; only the first one after a datagram
            // reports a disconnect, because of the isConnected check.
            socket.setSoTimeout(Settings.UDP_TIMEOUT);
            socket.setReceiveBufferSize(655360); // recv 640KB
            reader = new Reader(this, socket, new IOnReceiveEvent() {
                public void onReceived(SocketAddress remoteConnection, ByteBuffer data) {
                    // Every datagram replaces the peer address, so a second sender takes over
                    // where replies go.
                    lastReceivedAddr = remoteConnection;
                    if (!isConnected) {
                        isConnected = true;
                        onEvent.onConnected();
                    }
                    onEvent.onReceived(data);
                }
                public void onTimeout() {
                    if (isConnected) {
                        isConnected = false;
                        onEvent.onDisconnected();
                    }
                }
            });
            readerThread = new Thread(reader);
            readerThread.start();
            readerThread.join();
            reader = null;
            readerThread = null;
        }
        catch (SocketException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            socket.close();
        }

    }

    /**
     * Only clears the flag and notifies; the socket stays open, so the next datagram calls
     * onConnected again.
     */
    public void close() {
        isConnected = false;
        onEvent.onDisconnected();
    }

    /**
     * Stops listening: the reader thread ends and the port is free.
     */
    public void release() {
        if (socket != null) {
            socket.close();
        }
    }

    public void send(int controller, int action) {
        send(controller, action, ByteBuffer.allocate(0));
    }

    public void send(int controller, int action, ByteBuffer data) {
        if (isConnected) {
            try {
                // Same frame as the TCP connection: a 9-byte little-endian header then the
                // payload, so a 3-byte payload makes a 12-byte datagram.
                ByteBuffer buffer = ByteBuffer.allocate(data.limit() + 9);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put((byte)controller);
                buffer.putInt(action);
                buffer.putInt(data.limit());
                buffer.put(data.array(), 0, data.limit());
                socket.send(new DatagramPacket(buffer.array(), buffer.limit(), lastReceivedAddr));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    class Reader implements Runnable {
        protected DatagramSocket socket;
        protected IOnReceiveEvent onReceived;
        protected UDPConnection context;
        /**
         * One packet and its buffer are reused for every receive, so the ByteBuffer handed on is
         * overwritten by the next datagram and must be copied before the callback returns.
         */
        DatagramPacket packet;
        Reader(UDPConnection ctx, DatagramSocket socket, IOnReceiveEvent onReceived) {
            this.socket = socket;
            this.onReceived = onReceived;
            context = ctx;
            packet = new DatagramPacket(new byte[Settings.MAX_UDP_PACKET_LENGTH],
                    Settings.MAX_UDP_PACKET_LENGTH);
        }
        public void run() {
            try {
                for (;;) {
                    try {
                        socket.receive(packet);
                        byte[] data = packet.getData();
                        int len = packet.getLength();
                        onReceived.onReceived(packet.getSocketAddress(), ByteBuffer.wrap(data, 0, len));
                    } catch (SocketTimeoutException ex) {
                        onReceived.onTimeout();
                    }
                }
            } catch (IOException ex) {
            }
        }
    }
    public interface IOnReceiveEvent {
        void onReceived(SocketAddress remoteConnection, ByteBuffer data);
        void onTimeout();
    }
    public interface IOnEvent {
        void onReceived(ByteBuffer data);
        void onConnected();
        void onDisconnected();
    }
}
