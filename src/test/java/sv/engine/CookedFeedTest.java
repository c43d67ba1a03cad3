/*
 * Starts a client engine on a free port and plays the server by opening sockets to it. A head feed
 * announces a data set, then a cooked feed sends two named point sets for one viewer. The test
 * checks that the viewer's brief keeps both names in order. A second test checks that the engine
 * creates a nested cache directory.
 */
package sv.engine;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeValue;

/** The client (limited mode) fed by hand as the server's SendChannel feeds it. */
public class CookedFeedTest {

	/**
	 * Each connection carries one command, and its int code is written first.
	 */
	static DataOutputStream to(Socket s, int cmd) throws Exception {
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeInt(cmd);
		return out;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms up to 500 times, about ten seconds, and then asserts the final state.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void cookedFeedKeepsEachDataSetsName() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String cache = Files.createTempDirectory("sv2c").toString() + "/";
		SV2Engine engine = new SV2Engine("localhost", 1, port, "conf", cache, 0, 0);
		InetAddress lo = InetAddress.getLoopbackAddress();
		long id = 4242, viewer = 777;

		try (Socket s = new Socket(lo, port)) {
			DataOutputStream out = to(s, SV2Protocol.HEAD_DATA_FEED);
			out.writeUTF("waves");
			out.writeInt(1);	// time steps
			out.writeInt(1);	// rank
			out.writeLong(40);	// size
			out.writeLong(id);
		}
		// The cooked feed names the data set by id, so the test waits until the engine holds that
		// brief.
		waitFor(() -> engine.getGUI().iconDisplay.getDataSetBrief(id) != null);

		try (Socket s = new Socket(lo, port)) {
			DataOutputStream out = to(s, SV2Protocol.COOKED_DATA_FEED);
			out.writeLong(viewer);
			out.writeLong(id);
			// Two data sets follow, each as a name, an int 1 and one point slice.
			out.writeInt(2);
			for (String name : new String[] {"sine", "cosine"}) {
				out.writeUTF(name);
				out.writeInt(1);
				new TDPoint(new TimeValue(0f), 2, new float[] {0f, 1f}, new float[] {0f, 1f}).sendingData(out);
			}
		}
		waitFor(() -> SV2Engine.vmanager.isExist(viewer) != null);

		DataSet[] ds = SV2Engine.vmanager.isExist(viewer).getDataSet().getDataSet();
		assertEquals(2, ds.length);
		assertEquals("sine", ds[0].getDataName());
		assertEquals("cosine", ds[1].getDataName());
	}

	@Test
	public void cacheDirIsMadeWithItsParents() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		// Neither "a" nor "b" exists yet, so the engine has to create the parents as well.
		File cache = new File(Files.createTempDirectory("sv2c").toFile(), "a/b/");
		SV2Engine engine = new SV2Engine("localhost", 1, port, "conf", cache.getPath(), 0, 0); // exits if it can't
		assertTrue(engine.getCacheDir().isDirectory());
	}
}
