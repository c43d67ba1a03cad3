/*
 * Tests DataReader. The first test writes a one-set data file whose name is multi-byte UTF-8 and
 * feeds it through a stream that yields one byte per read into a live engine, then checks that the
 * name and the y values arrive whole. The second test parses a vector record and checks that
 * lengths and angles are kept in separate arrays.
 */
package sv.data;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import sv.engine.SV2Engine;
import sv.gui.DataIconDisplayTest;

public class DataReaderTest {
    DataSetBrief got;

    @Test
    public void readDataFileTakesWholeNameFromShortReads() throws Exception {
        // The name has more UTF-8 bytes than characters, so the length written below counts bytes.
        byte[] name = "°C".getBytes("UTF-8");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(b);
        // The stream holds: int 1, the name's byte length and bytes, int 1, one TDPoint slice, and
        // a closing zero byte.
        dos.writeInt(1);
        dos.writeInt(name.length);
        dos.write(name);
        dos.writeInt(1);
        new TDPoint(new TimeValue(0f), 2, new float[] {0f, 1f}, new float[] {3f, 4f}).sendingData(dos);
        dos.writeByte(0);
        // one byte per read, as a stream may give
        DataInputStream dis = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(b.toByteArray())) {
            // Each bulk read is capped at one byte, so a reader that expects one read to fill its
            // buffer would get only part of the name.
            public int read(byte[] buf, int off, int len) throws IOException { return super.read(buf, off, Math.min(len, 1)); }
        });

        int port;
        // A free port is found by binding a server socket to port 0 and closing it again.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        SV2Engine engine = new SV2Engine("localhost", 1, port, "conf", Files.createTempDirectory("sv2c").toString() + "/", 0, 0) {
            public void receivedBriefInfo(DataSetBrief brief) { got = brief; super.receivedBriefInfo(brief); }
        };
        DataIconDisplayTest.waitForIcons(engine);
        DataReader.readDataFile(engine, dis);

        DataSet ds = got.getDataSet()[0];
        assertEquals(new String(name), ds.getDataName());
        assertArrayEquals(new float[] {3f, 4f}, ((TDPoint)ds.getTimeData(0)).getyArr(), 0f);
    }

    @Test
    public void vectorKeepsLengthsApartFromAngles() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(b);
        dos.writeFloat(0f);
        dos.writeInt(2);
        dos.writeByte(0);
        // Each point is written as four floats: x, y, r, t.
        for (float[] p : new float[][] {{0f, 1f, 2f, 0.5f}, {1f, 1f, 3f, 1.5f}})  // x, y, r, t
            for (float f : p) dos.writeFloat(f);
        dos.writeByte(0);
        dos.writeInt(0);
        TDVector v = DataReader.parse102(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        // The r and t arrays come from the third and fourth floats of each point, not from x and
        // y.
        assertArrayEquals(new float[] {2f, 3f}, v.getrArr(), 0f);
        assertArrayEquals(new float[] {0.5f, 1.5f}, v.gettArr(), 0f);
    }
}
