package sv.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

import sv.data.DataSetBrief;
import sv.engine.SV2Engine;

/** The main window's icon area, as data sets are announced, viewed and deleted. */
public class DataIconDisplayTest {

	/** a client in limited mode (no server), its icon area laid out and painted once */
	static SV2Engine newClient() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String cache = Files.createTempDirectory("sv2c").toString() + "/";
		SV2Engine engine = new SV2Engine("localhost", 1, port, "conf", cache, 0, 0);
		waitForIcons(engine);
		return engine;
	}

	/** waits until the icon display is laid out and painted once, as it is before a user adds data */
	public static void waitForIcons(SV2Engine engine) throws Exception {
		DataIconDisplay icons = engine.getGUI().iconDisplay;
		for (int i = 0; i < 250 && (icons.getWidth() == 0 || icons.getHeight() == 0); i++) Thread.sleep(20);
		EventQueue.invokeAndWait(() -> icons.paint(icons.getGraphics()));
	}

	static DataSetBrief[] announce(SV2Engine engine, int n) {
		DataSetBrief[] b = new DataSetBrief[n];
		for (int i = 0; i < n; i++) {
			b[i] = new DataSetBrief("d" + i, 1, 1, 40);
			b[i].setID(i + 1);
			engine.receivedBriefInfo(b[i]);
		}
		return b;
	}

	/** Data set announcements reach the client on one thread each, as cRecvChannel hands them on. */
	@Test
	public void briefsAnnouncedAtOnceGetTheirOwnIndex() throws Exception {
		SV2Engine engine = newClient();
		DataIconDisplay icons = engine.getGUI().iconDisplay;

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

	@Test
	public void detailViewAfterScrollingHitsItsNextButton() throws Exception {
		SV2Engine engine = newClient();
		DataIconDisplay icons = engine.getGUI().iconDisplay;
		DataSetBrief[] b = announce(engine, 40);
		EventQueue.invokeAndWait(() -> {
			icons.paint(icons.getGraphics());
			icons.scroller.setValue(icons.scroller.getMaximum());
			assertTrue(icons.scrollValue > 0);
			icons.changeView(203);
			icons.paint(icons.getGraphics());
			// the next button's middle, at width-50 and START_ICON.y+15
			icons.dispatchEvent(new MouseEvent(icons, MouseEvent.MOUSE_PRESSED, 0, 0,
							   icons.getWidth() - 50, 75, 1, false, MouseEvent.BUTTON1));
		});
		assertSame(b[1], icons.getSelectedData());
	}

	@Test
	public void narrowLargeIconViewPaints() throws Exception {
		DataIconDisplay icons = newClient().getGUI().iconDisplay;
		EventQueue.invokeAndWait(() -> {
			icons.setSize(200, icons.getHeight());
			icons.paint(icons.getGraphics());
		});
	}

	@Test
	public void viewsStayWhileDataSetsRemain() throws Exception {
		SV2Engine engine = newClient();
		DataSetBrief[] b = announce(engine, 2);
		engine.getGUI().iconDisplay.deleteDataIcon(b[0]);
		// View > Large Icon
		assertTrue(engine.getGUI().getJMenuBar().getMenu(2).getItem(3).isEnabled());
	}

	@Test
	public void failedSaveIsShownInTheStatusLine() throws Exception {
		SV2Engine engine = newClient();
		SV2GUI gui = engine.getGUI();
		announce(engine, 1);
		gui.iconDisplay.currentIconPos = 0;
		Thread chooser = answerFileDialog("/nonexistent-sv2-dir/", "d0.sv2");
		gui.saveasListener.actionPerformed(null);
		chooser.join();
		Label status = statusLabel(gui.getContentPane());
		assertEquals("File writing error: /nonexistent-sv2-dir/d0.sv2", status.getText());
		assertEquals(Color.red, status.getForeground());
	}

	/** picks dir + file in the next file dialog shown, as a user would */
	static Thread answerFileDialog(String dir, String file) {
		Thread chooser = new Thread(() -> {
			for (int i = 0; i < 250; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof FileDialog && w.isShowing()) {
						// show() enters its modal loop just after the dialog shows; a hide before that is lost
						try { Thread.sleep(300); } catch (InterruptedException e) { return; }
						((FileDialog) w).setDirectory(dir);
						((FileDialog) w).setFile(file);
						w.setVisible(false);
						return;
					}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		chooser.start();
		return chooser;
	}

	static Label statusLabel(Container c) {
		for (Component x : c.getComponents()) {
			if (x instanceof StatusBar) return (Label) ((StatusBar) x).getComponent(0);
			if (x instanceof Container && statusLabel((Container) x) != null) return statusLabel((Container) x);
		}
		return null;
	}
}
