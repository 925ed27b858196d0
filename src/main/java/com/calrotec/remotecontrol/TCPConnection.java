/*
 * Runs a TCP server that serves one client at a time: run() loops accepting a connection, starts a
 * Reader thread on it and waits for that thread to end before accepting the next. The reader hands
 * each chunk read from the socket to the IOnEvent listener as the stream delivered it, not split
 * into messages. send() writes frames back on the same connection, gated by isConnected, which the
 * accept thread sets and callers read. release() closes the server socket to end the accept loop
 * and the client socket to end the reader.
 */
package com.calrotec.remotecontrol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TCPConnection implements Runnable {
    protected ServerSocket server;
    protected Socket       client;
    protected OutputStream outputStream;
    protected IOnEvent onEvent;
    protected boolean isConnected;
    protected int port;
    private Reader      reader;
    private Thread      readerThread;
    TCPConnection(int port, IOnEvent onEvent) {
        this.port = port;
        this.onEvent = onEvent;
        isConnected = false;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void run() {
        try {
            server = new ServerSocket(port);
            for (;;) {
                client = server.accept();
                // A read that waits 8000 ms throws SocketTimeoutException, which ends the reader
                // and so drops a client that stays silent that long.
                client.setSoTimeout(Settings.USB_TIMEOUT);
                // For better performance
                client.setTcpNoDelay(true);
                outputStream = client.getOutputStream();
                isConnected = true;
                onEvent.onConnected();
                reader = new Reader(client, new IOnReceiveEvent() {
                    public void onReceived(ByteBuffer data) {
                        onEvent.onReceived(data);
                    }
                });
                readerThread = new Thread(reader);
                readerThread.start();
                // Blocks the accept thread until the reader ends, which is why a second client
                // waits until the first one is gone.
                readerThread.join();
                isConnected = false;
                // The reader closes the socket only at end of stream; after a timeout or read
                // error it is still open and is closed here.
                if (!client.isClosed()) {
                    client.close();
                }
                onEvent.onDisconnected();
                reader = null;
                readerThread = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        closeServer();

    }
    private void closeServer() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void close() {
        isConnected = false;
        if (client == null) {
            return;
        }
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops listening, and ends the connection.
     */
    public void release() {
        closeServer();
        close();
    }

    public void send(int controller, int action) {
        send(controller, action, ByteBuffer.allocate(0));
    }
    public void send(int controller, int action, ByteBuffer data) {
        if (isConnected) {
            try {
                // Frame is a 9-byte little-endian header (1 byte controller, 4 bytes action, 4
                // bytes payload length) then the payload; send(2, 7) writes 02, 07 00 00 00, 00 00
                // 00 00.
                ByteBuffer buffer = ByteBuffer.allocate(data.limit() + 9);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put((byte)controller);
                buffer.putInt(action);
                buffer.putInt(data.limit());
                // Copies from index 0 up to limit of the backing array, ignoring position, so data
                // must be array-backed and start at 0.
                buffer.put(data.array(), 0, data.limit());
                outputStream.write(buffer.array(), 0, buffer.limit());
            } catch (IOException e) {
                // Closing the client makes the reader's blocking read fail, which lets run()
                // finish this connection and accept the next.
                close();
                e.printStackTrace();
            }
        }
    }

    public interface IOnReceiveEvent {
        void onReceived(ByteBuffer data);
    }
    class Reader implements Runnable {
        protected Socket socket;
        protected IOnReceiveEvent onReceived;

        Reader(Socket socket, IOnReceiveEvent onReceived) {
            this.socket = socket;
            this.onReceived = onReceived;
        }

        public void run() {
            try {
                InputStream input = socket.getInputStream();
                while (!socket.isClosed()) {
                    // One array serves every read of this connection, so a listener must copy a
                    // chunk before returning or the next read overwrites it.
                    byte[] data = new byte[65536];
                    int len;
                    // Loops until read returns -1 at end of stream; exceptions leave run() through
                    // the catches below.
                    while ((len = input.read(data, 0, data.length)) != -1) {
                        if (onReceived != null) {
                            onReceived.onReceived(ByteBuffer.wrap(data, 0, len));
                        }
                    }
                    socket.close();
                }
            } catch (SocketTimeoutException ex) {
            } catch (IOException ex) {
            }
        }
    }
    public interface IOnEvent {
        void onReceived(ByteBuffer data);
        void onConnected();
        void onDisconnected();
    }
}
