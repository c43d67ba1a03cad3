package sv.server;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeValue;
import sv.engine.SV2Protocol;

/** Two clients on one server, played on loopback with the bytes cSendChannel writes. */
public class CollaborationTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    static final InetAddress LO = InetAddress.getLoopbackAddress();
    int port;
    ServerSocket a, b; // where each client listens for the server

    interface Body { void write(DataOutputStream out) throws IOException; }

    @Before
    public void start() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        new SV2Server(port, new File(dir.getRoot(), "cache").getPath());
        a = new ServerSocket(0, 50, LO);
        b = new ServerSocket(0, 50, LO);
    }

    @After
    public void stop() throws IOException {
        a.close();
        b.close();
    }

    void send(int cmd, Body body) throws IOException {
        try (Socket s = new Socket(LO, port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(cmd);
            body.write(out);
        }
    }

    void send(int cmd, String text) throws IOException {
        send(cmd, out -> { out.writeInt(text.length()); out.writeBytes(text); });
    }

    long register(ServerSocket c, boolean master) throws IOException {
        try (Socket s = new Socket(LO, port)) {
            s.setSoTimeout(5000);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(SV2Protocol.REGISTER_CLIENT);
            out.writeInt(c.getLocalPort());
            out.writeInt(0); // SV2Engine.COLLAB_BUILTIN
            DataInputStream in = new DataInputStream(s.getInputStream());
            long id = in.readLong();
            assertEquals(master, in.readBoolean());
            return id;
        }
    }

    /** The next message the server sends to this client. */
    static DataInputStream next(ServerSocket c) throws IOException {
        c.setSoTimeout(5000);
        try (Socket s = c.accept()) {
            s.setSoTimeout(5000);
            return new DataInputStream(new ByteArrayInputStream(s.getInputStream().readAllBytes()));
        }
    }

    static void none(ServerSocket c) throws IOException {
        c.setSoTimeout(500);
        try (Socket s = c.accept()) {
            fail("unexpected message " + new DataInputStream(s.getInputStream()).readInt());
        } catch (SocketTimeoutException e) {
        }
    }

    @Test
    public void firstIsMasterAndBroadcastReachesOnlyTheOthers() throws IOException {
        register(a, true);
        register(b, false);
        send(SV2Protocol.BROADCAST_COMMAND, "102;5");
        DataInputStream in = next(b);
        assertEquals(SV2Protocol.BROADCAST_COMMAND, in.readInt());
        byte[] cmd = new byte[in.readInt()];
        in.readFully(cmd);
        assertEquals("102;5", new String(cmd));
        none(a);
    }

    @Test
    public void masterExitElectsAndMarksTheNext() throws IOException {
        long id = register(a, true);
        register(b, false);
        send(SV2Protocol.CLIENT_EXIT, out -> out.writeLong(id));
        assertEquals(SV2Protocol.NEW_MASTER, next(b).readInt());
        send(SV2Protocol.BROADCAST_COMMAND, "102;5");
        none(b);
    }

    long feed(String name) throws Exception {
        Thread.sleep(5); // data set ids are the server's clock in ms
        DataSet ds = new DataSet(new TDPoint(new TimeValue(0f), 1, new float[] {0f}, new float[] {1f}));
        ds.setDataName(name);
        send(SV2Protocol.RAW_DATA_FEED, ds::sendingData);
        DataInputStream in = next(a);
        assertEquals(SV2Protocol.HEAD_DATA_FEED, in.readInt());
        assertEquals(name, in.readUTF());
        in.skipBytes(16);
        return in.readLong();
    }

    @Test
    public void pasteFeedsUnderTheTargetsId() throws Exception {
        register(a, true);
        long src = feed("src"), dst = feed("dst");
        send(SV2Protocol.SERVER_DATA_WORK, "205;" + src);
        send(SV2Protocol.SERVER_DATA_WORK, "208;" + dst + ";777;0;1"); // shown in viewer 777
        next(a);
        send(SV2Protocol.SERVER_DATA_WORK, "206;" + dst);
        DataInputStream in = next(a);
        assertEquals(SV2Protocol.COOKED_DATA_FEED, in.readInt());
        assertEquals(777L, in.readLong());
        assertEquals(dst, in.readLong());
    }
}
