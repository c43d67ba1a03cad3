package sv.viewer;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.config.Config2D;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TDPoint;
import sv.data.TimeData1D;
import sv.data.TimeValue;
import sv.engine.SV2Engine;
import sv.viewer.builtin.GFCon;
import sv.viewer.builtin.GFPoint;
import sv.viewer.builtin.GFrame2D;

/** The viewers as the client opens them (File > Open), in limited mode (no server). */
public class GFrameTest {

	@BeforeClass
	public static void startClient() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String cache = Files.createTempDirectory("sv2c").toString() + "/";
		waitLaidOut(new SV2Engine("localhost", 1, port, "conf", cache, 0, 0).getGUI().iconDisplay);
	}

	/** the icon area takes its size when it is first painted, after the main window is laid out */
	static void waitLaidOut(java.awt.Component c) throws Exception {
		for (int i = 0; i < 250 && (c.getWidth() == 0 || c.getHeight() == 0); i++) Thread.sleep(20);
		java.awt.EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
	}

	/** File > Open of an example; returns the viewer it opened. */
	static GFrame open(String file) {
		List before = Arrays.asList(Frame.getFrames());
		SV2Engine.readFile(file);
		for (Frame f : Frame.getFrames())
			if (f instanceof GFrame && !before.contains(f)) return (GFrame) f;
		fail("no viewer for " + file);
		return null;
	}

	static void waitFor(int ms) throws InterruptedException { Thread.sleep(ms); }

	@Test
	public void pointPlotStepsWrapsAndAnimates() throws Exception {
		GFrame f = open("examples/point.sv2");
		assertTrue(f instanceof GFPoint);
		assertEquals(2, f.getDataSet().getDataSet().length);
		assertArrayEquals(new float[] {0f, 1f, 2f, 3f}, f.timeValues, 0f);
		f.previousListener.actionPerformed(null);
		assertEquals(3, f.getCurrentIndex());
		f.nextListener.actionPerformed(null);
		assertEquals(0, f.getCurrentIndex());
		assertEquals(0f, f.getCurrent(), 0f);

		f.animationSpeed = 20;
		f.animateListener.actionPerformed(null);
		assertNotNull(f.animator);
		assertFalse(f.animateMI.isEnabled());
		waitFor(300);
		f.stopListener.actionPerformed(null);
		assertNull(f.animator);
		assertTrue(f.animateMI.isEnabled());
		int at = f.getCurrentIndex();
		waitFor(200);
		assertEquals(at, f.getCurrentIndex());
	}

	@Test
	public void animatorStepsUntilStoppedOrClosed() throws Exception {
		GFrame f = open("examples/point.sv2");
		Animator a = new Animator(f, 10);
		a.start();
		waitFor(200);
		a.stop();
		waitFor(50);
		int at = f.getCurrentIndex();
		waitFor(100);
		assertEquals(at, f.getCurrentIndex());

		a = new Animator(f, 10);
		a.start();
		f.closeListener.actionPerformed(null);
		assertFalse(f.isDisplayable());
		at = f.getCurrentIndex();
		waitFor(100);
		assertEquals(at, f.getCurrentIndex());
	}

	@Test
	public void legendEventParsesEachDataSetAndDropsShortLists() {
		GFrame f = open("examples/point.sv2");
		long id = f.getDataSet().getID();
		DataSet[] ds = f.getDataSet().getDataSet();
		f.catchActionEvent("126;" + id + ";5;x;255;1;y;1");
		assertEquals("sine", ds[0].getDataName());
		f.catchActionEvent("126;" + id + ";6;first;16711680;3;second;255;7");
		assertEquals("first", ds[0].getDataName());
		assertEquals(new Color(255, 0, 0), ds[0].getLineColor());
		assertEquals(3, ds[0].getMarkerType());
		assertEquals("second", ds[1].getDataName());
		assertEquals(Color.blue, ds[1].getLineColor());
		assertEquals(7, ds[1].getMarkerType());
	}

	@Test
	public void colorMapEventWritesIntoTheSameTables() {
		GFrame f = open("examples/contour.sv2");
		assertTrue(f instanceof GFCon);
		float[] r = f.rcolors, l = f.lcolors;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 101; i++)
			sb.append(i / 100f).append(";0.1;0.2;0.3;0.4;").append(1 - i / 100f).append(";");
		f.changeColorMap(new String[] {"2", sb.toString()});
		assertEquals(2, f.colorModel);
		assertSame(r, f.rcolors);
		assertSame(l, f.lcolors);
		assertEquals(0.37f, f.rcolors[37], 0f);
		assertEquals(0.2f, f.bcolors[100], 0f);
		assertEquals(0.63f, f.lcolors[37], 1e-6f);
	}

	@Test
	public void sharedDataActsOnlyOnTheMaster() {
		GFrame f = open("examples/point.sv2");
		long id = f.getDataSet().getID();
		f.getDataSet().setPrivate(false);
		SV2Engine.sender.setMaster(false);
		try {
			f.catchActionEvent("122;" + id + ";true");
			assertFalse(f.config.isTickMarkDraw());
			f.nextListener.actionPerformed(null);
			assertEquals(0, f.getCurrentIndex());
			SV2Engine.sender.setMaster(true);
			f.catchActionEvent("122;" + id + ";true");
			assertTrue(f.config.isTickMarkDraw());
			f.nextListener.actionPerformed(null);
			assertEquals(1, f.getCurrentIndex());
		} finally {
			SV2Engine.sender.setMaster(true);
			f.config.setTickMarkDraw(false);
		}
	}

	@Test
	public void addedDataBringsItsTimeSteps() {
		GFrame f = open("examples/point.sv2");
		DataSetBrief b = f.getDataSet();
		float[] x = {0f, 1f}, y = {5f, 6f};
		DataSet more = new DataSet(new TimeData1D[] {
			new TDPoint(new TimeValue(7f), 2, x, y), new TDPoint(new TimeValue(5f), 2, x, y)});
		more.setDataName("more");
		b.addDataSet(more);
		f.updateDataSet();
		assertArrayEquals(new float[] {0f, 1f, 2f, 3f, 5f, 7f}, f.timeValues, 0f);
	}

	@Test
	public void savedDataReadsBackAndCloseRemovesTheIcon() throws Exception {
		GFrame f = open("examples/point.sv2");
		File out = File.createTempFile("saved", ".sv2");
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(out));
		f.getDataSet().writeToFile(dos);
		f.writeAux(dos);
		dos.close();
		GFrame g = open(out.getPath());
		DataSet[] a = f.getDataSet().getDataSet(), c = g.getDataSet().getDataSet();
		assertEquals(a.length, c.length);
		for (int i = 0; i < a.length; i++) {
			assertEquals(a[i].getDataName(), c[i].getDataName());
			assertArrayEquals(((TimeData1D) a[i].getTimeData(3)).getyArr(),
				((TimeData1D) c[i].getTimeData(3)).getyArr(), 0f);
		}
		long id = g.getDataSet().getID();
		g.closeListener.actionPerformed(null);
		assertFalse(g.isDisplayable());
		assertNull(SV2Engine.vmanager.isExist(g.getID()));
		assertNull(f.config.getEngine().getGUI().iconDisplay.getDataSetBrief(id));
	}

	@Test
	public void gridViewerModesBoxContourAndTime() {
		GFrame f = open("examples/grid.sv2");
		assertTrue(f instanceof GFrame2D);
		long id = f.getDataSet().getID();
		f.catchActionEvent("141;" + id + ";2");
		assertEquals(2, ((Config2D) f.config).getPlotMode());
		f.catchActionEvent("142;" + id + ";true");
		assertTrue(((Config2D) f.config).isBoundingBox());
		f.catchActionEvent("161;" + id + ";true");
		f.nextListener.actionPerformed(null);
		f.nextListener.actionPerformed(null);
		assertEquals(0, f.getCurrentIndex());
		f.previousListener.actionPerformed(null);
		assertEquals(1, f.getCurrentIndex());
	}
}
