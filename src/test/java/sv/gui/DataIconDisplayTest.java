package sv.gui;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

import sv.data.DataSetBrief;
import sv.engine.SV2Engine;

/** Data set announcements reach the client on one thread each, as cRecvChannel hands them on. */
public class DataIconDisplayTest {

	@Test
	public void briefsAnnouncedAtOnceGetTheirOwnIndex() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String cache = Files.createTempDirectory("sv2c").toString() + "/";
		SV2Engine engine = new SV2Engine("localhost", 1, port, "conf", cache, 0, 0);
		DataIconDisplay icons = engine.getGUI().iconDisplay;
		// laid out and painted once, so that the icon area has its size
		for (int i = 0; i < 250 && (icons.getWidth() == 0 || icons.getHeight() == 0); i++) Thread.sleep(20);
		java.awt.EventQueue.invokeAndWait(() -> icons.paint(icons.getGraphics()));

		int threads = 8, each = 25;
		CyclicBarrier start = new CyclicBarrier(threads);
		Thread[] t = new Thread[threads];
		for (int i = 0; i < threads; i++) {
			int n = i;
			t[i] = new Thread(() -> {
				try { start.await(); } catch (Exception e) { return; }
				for (int j = 0; j < each; j++) {
					DataSetBrief b = new DataSetBrief("d" + n + "_" + j, 1, 1, 40);
					b.setID(n * 1000 + j);
					engine.receivedBriefInfo(b);
				}
			});
			t[i].start();
		}
		for (Thread x : t) x.join();

		assertEquals(threads * each, icons.iconVec.size());
		for (int i = 0; i < icons.iconVec.size(); i++)
			assertEquals(i, ((DataIconDisplay.DataIcon) icons.iconVec.elementAt(i)).index);
	}
}
