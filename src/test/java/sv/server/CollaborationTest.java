/*
 * Runs a real SV2Server on a free port and plays two clients by hand: each client is a loopback
 * ServerSocket that the server connects to, and each request is a fresh socket to the server
 * carrying an int command and then a body. register sends REGISTER_CLIENT with the listening port
 * and mode, and reads back an id and the master flag. next accepts one connection on a client's
 * socket and reads it to its end, while none expects no connection for half a second. The tests
 * cover master election, who gets a broadcast, skipping a client that no longer listens, data feed
 * ids, and a kill that must come from this machine.
 */
package sv.server;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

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
    /**
     * Each test gets a fresh root, so the server's cache directory starts empty.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    static final InetAddress LO = InetAddress.getLoopbackAddress();
    int port;
    SV2Server server;
    File cache;
    ServerSocket a, b; // where each client listens for the server

    /**
     * Writes the request body after the command int, so each test can lay out any body with a
     * lambda.
     */
    interface Body { void write(DataOutputStream out) throws IOException; }

    @Before
    public void start() throws IOException {
        // Binding port 0 and closing it at once yields a free port number, which the server then
        // binds itself.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        cache = new File(dir.getRoot(), "cache");
        server = new SV2Server(port, cache.getPath());
        // A backlog of 50 on loopback lets the server's messages to a client wait here until next
        // or none accepts them.
        a = new ServerSocket(0, 50, LO);
        b = new ServerSocket(0, 50, LO);
    }

    @After
    public void stop() throws IOException {
        a.close();
        b.close();
    }

    void send(int cmd, Body body) throws IOException {
        // Each request opens and then closes its own connection; send neither reads a reply nor
        // waits for one.
        try (Socket s = new Socket(LO, port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(cmd);
            body.write(out);
        }
    }

    void send(int cmd, String text) throws IOException {
        // The text goes out as an int length and then one byte per char, since writeBytes drops
        // each char's high byte, so the length matches the byte count only for chars below 256.
        send(cmd, out -> { out.writeInt(text.length()); out.writeBytes(text); });
    }

    long register(ServerSocket c, boolean master) throws IOException {
        return register(c, master, 0); // SV2Engine.COLLAB_BUILTIN
    }

    long register(ServerSocket c, boolean master, int mode) throws IOException {
        try (Socket s = new Socket(LO, port)) {
            // The 5 s read timeout makes a server that never replies fail the test instead of
            // hanging it.
            s.setSoTimeout(5000);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(SV2Protocol.REGISTER_CLIENT);
            out.writeInt(c.getLocalPort());
            out.writeInt(mode);
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The reply is an 8-byte id and then a 1-byte master flag; checking the flag here
            // makes every caller state which client should be master.
            long id = in.readLong();
            assertEquals(master, in.readBoolean());
            return id;
        }
    }

    /** The next message the server sends to this client. */
    static DataInputStream next(ServerSocket c) throws IOException {
        // The accept timeout turns a message that never comes into a SocketTimeoutException and so
        // into a failed test.
        c.setSoTimeout(5000);
        try (Socket s = c.accept()) {
            s.setSoTimeout(5000);
            // readAllBytes returns only when the server closes its side, so one accepted
            // connection is one whole message; buffering it lets the socket close before the
            // caller parses it.
            return new DataInputStream(new ByteArrayInputStream(s.getInputStream().readAllBytes()));
        }
    }

    /** Registers a client that no longer listens. */
    void dead() throws IOException {
        // Binding and then closing leaves a port on which nothing listens.
        ServerSocket d = new ServerSocket(0, 50, LO);
        d.close();
        // This registration expects no master flag, so a master must already be registered before
        // dead is called.
        register(d, false);
    }

    static void none(ServerSocket c) throws IOException {
        // Half a second without a connection counts as no message; any connection in that time
        // fails the test and shows its command int.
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
        // The master a gets nothing, as the broadcast goes only to the clients that are not
        // master.
        none(a);
    }

    @Test
    public void masterExitElectsAndMarksTheNext() throws IOException {
        long id = register(a, true);
        register(b, false);
        // The exit request carries the 8-byte id that register returned for a.
        send(SV2Protocol.CLIENT_EXIT, out -> out.writeLong(id));
        assertEquals(SV2Protocol.NEW_MASTER, next(b).readInt());
        send(SV2Protocol.BROADCAST_COMMAND, "102;5");
        // Now b is master and a has left, so the broadcast reaches no one.
        none(b);
    }

    long feed(String name) throws Exception {
        // The pause keeps the two feeds of pasteFeedsUnderTheTargetsId from getting the same id.
        Thread.sleep(5); // data set ids are the server's clock in ms
        DataSet ds = new DataSet(new TDPoint(new TimeValue(0f), 1, new float[] {0f}, new float[] {1f}));
        ds.setDataName(name);
        // sendingData writes the data set's body straight after the RAW_DATA_FEED int.
        send(SV2Protocol.RAW_DATA_FEED, ds::sendingData);
        // The server announces each new set to the master a: the name, 16 bytes skipped here, then
        // the id it assigned.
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
        // The reply to 208 is read and dropped, so that the next message read is the one for 206.
        next(a);
        send(SV2Protocol.SERVER_DATA_WORK, "206;" + dst);
        DataInputStream in = next(a);
        assertEquals(SV2Protocol.COOKED_DATA_FEED, in.readInt());
        assertEquals(777L, in.readLong());
        // The pasted data comes back addressed to viewer 777 and carrying dst's id, not src's.
        assertEquals(dst, in.readLong());
    }

    @Test
    public void aSecondClientOfAnotherModeIsRefused() throws IOException {
        register(a, true);
        // A mode other than the one already registered gets -1 as its id; register still expects
        // the master flag to be false.
        assertEquals(-1L, register(b, false, 1)); // SV2Engine.COLLAB_TANGO
    }

    // each broadcast reaches the client that follows one that no longer listens
    @Test
    public void broadcastPassesADeadClient() throws IOException {
        register(a, true);
        dead();
        register(b, false);
        send(SV2Protocol.BROADCAST_COMMAND, "102;5");
        // If the server stopped at the dead client, next(b) would time out after 5 s and fail.
        assertEquals(SV2Protocol.BROADCAST_COMMAND, next(b).readInt());
    }

    @Test
    public void newDataSetPassesADeadClient() throws Exception {
        register(a, true);
        dead();
        register(b, false);
        // feed reads the announcement sent to a; b must still get its own copy past the dead
        // client registered before it.
        feed("x");
        assertEquals(SV2Protocol.HEAD_DATA_FEED, next(b).readInt());
    }

    @Test
    public void filterEventPassesADeadClient() throws Exception {
        register(a, true);
        long id = feed("x");
        dead();
        register(b, false);
        // The class file of a filter on the test class path is sent as the filter's code.
        byte[] code = user.AbsXFilter.class.getResourceAsStream("AbsXFilter.class").readAllBytes();
        // The body is the data set id, the class name, the code length and bytes, then an empty
        // string, -1 and two "false" strings, in the order the server reads them.
        send(SV2Protocol.SERVER_FILTER_WORK, out -> {
            out.writeLong(id);
            out.writeUTF("AbsXFilter");
            out.writeInt(code.length);
            out.write(code);
            out.writeUTF("");
            out.writeLong(-1);
            out.writeUTF("false");
            out.writeUTF("false");
        });
        assertEquals(SV2Protocol.CLIENT_FILTER_WORK, next(b).readInt());
    }

    @Test
    public void killIsTakenOnlyFromThisMachine() throws Exception {
        InetAddress far = InetAddress.getByAddress(new byte[] {(byte)198, 51, 100, 1}); // never contacted
        // This socket is never connected: it reports a remote address other than the local one and
        // yields a single KILL_SERVER int, so RecvHandler can run on the test thread.
        Socket s = new Socket() {
            public InetAddress getInetAddress() { return far; }
            public InetAddress getLocalAddress() { return LO; }
            public InputStream getInputStream() { return new ByteArrayInputStream(ByteBuffer.allocate(4).putInt(SV2Protocol.KILL_SERVER).array()); }
            public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
        };
        new RecvHandler(s, cache, server).run(); // without the check, the JVM exits here
        // run returned and the cache directory is still there, so the handler did not act on the
        // kill.
        assertTrue(cache.isDirectory());
    }

    @Test
    public void closedChannelStopsWaiting() throws Exception {
        // Port 0 lets the channel listen on any free port.
        RecvChannel rc = new RecvChannel(0, cache, server);
        rc.start();
        Thread.sleep(200); // waiting in accept
        // closeConnection has to break the blocked accept; otherwise the thread is still alive
        // after the 5 s join.
        rc.closeConnection();
        rc.join(5000);
        assertFalse(rc.isAlive());
    }
}
