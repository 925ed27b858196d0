/*
 * Stand-in for the desktop editor, the other side of the app's protocol, which can't be had here.
 * It sends the editor's packets from commands read on standard input, one a line, and prints each
 * packet that the phone sends back: controller id, action, and the touches or motion floats.
 * It ends when its input ends. Run it while the app runs:
 *   java stubs/Editor.java [--tcp] [HOST] [PORT]      (127.0.0.1 and 56789 when none is given)
 * Commands: sync ID | image ORIENTATION FILE (1 portrait, 2 landscape) | reset | close | wait MS
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class Editor
{
    private static final String[] ACTIONS = {"CLOSE", "SYNC", "COMPRESSED_IMAGE", "TOUCH", "MOTION", "5", "6", "RESET_HEAD_TRACKER"};

    private static InetSocketAddress address;
    private static DatagramSocket udp;
    private static Socket tcp;

    public static void main(String[] args) throws Exception
    {
        int first = args.length > 0 && args[0].equals("--tcp") ? 1 : 0;
        address = new InetSocketAddress(args.length > first ? args[first] : "127.0.0.1",
                args.length > first + 1 ? Integer.parseInt(args[first + 1]) : 56789);
        if (first == 1)
            tcp = new Socket(address.getAddress(), address.getPort());
        else
            udp = new DatagramSocket();

        Thread reader = new Thread(Editor::read);
        reader.setDaemon(true);
        reader.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
        {
            String[] words = line.trim().split("\\s+");
            switch (words[0])
            {
                case "sync":
                    send(1, new byte[] {(byte) Integer.parseInt(words[1])});
                    break;
                case "image":
                    byte[] picture = Files.readAllBytes(Paths.get(words[2]));
                    byte[] data = new byte[picture.length + 1];
                    data[0] = (byte) Integer.parseInt(words[1]);
                    System.arraycopy(picture, 0, data, 1, picture.length);
                    send(2, data);
                    break;
                case "reset":
                    send(7, new byte[0]);
                    break;
                case "close":
                    send(0, new byte[0]);
                    break;
                case "wait":
                    Thread.sleep(Long.parseLong(words[1]));
                    break;
                case "":
                    break;
                default:
                    System.err.println("unknown command: " + line);
            }
        }
        if (tcp != null)
            tcp.close();
        else
            udp.close();
    }

    /**
     * Action and data length as little-endian ints, then the data.
     */
    private static void send(int action, byte[] data) throws IOException
    {
        byte[] packet = ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(action).putInt(data.length).put(data).array();
        if (tcp != null)
            tcp.getOutputStream().write(packet);
        else
            udp.send(new DatagramPacket(packet, packet.length, address));
    }

    /**
     * The phone's packets: controller id (1 byte), action, data length, data.
     */
    private static void read()
    {
        try
        {
            if (tcp != null)
            {
                DataInputStream in = new DataInputStream(tcp.getInputStream());
                for (;;)
                {
                    byte[] header = new byte[9];
                    in.readFully(header);
                    ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] data = new byte[fields.getInt(5)];
                    in.readFully(data);
                    print(header[0], fields.getInt(1), data);
                }
            }
            byte[] buf = new byte[65536];
            for (;;)
            {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                print(buf[0], ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt(1), Arrays.copyOfRange(buf, 9, packet.getLength()));
            }
        }
        catch (IOException e)
        {
            System.out.println("connection ended");
        }
    }

    private static void print(int controller, int action, byte[] data)
    {
        StringBuilder line = new StringBuilder(controller + " " + (action >= 0 && action < ACTIONS.length ? ACTIONS[action] : action));
        ByteBuffer fields = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (action == 3)
            while (fields.remaining() >= 12)
                line.append(" [").append(fields.getInt()).append(' ').append(fields.getFloat()).append(' ').append(fields.getFloat()).append(']');
        else if (action == 4)
            while (fields.remaining() >= 4)
                line.append(' ').append(fields.getFloat());
        System.out.println(line);
    }
}
