/*
 * Opens viewers through the client's own paths, SV2Engine.readFile and vmanager.register, on one
 * client started in limited mode for the whole class. The tests drive them through listener calls,
 * command strings given to catchActionEvent and synthetic mouse events. Pixels are checked by
 * painting a canvas into an image (shot), by painting through Page, a printer-like Graphics, or,
 * for the 3D canvas, by a screen capture. Tests that change the shared config or the master flag
 * restore them in finally blocks.
 */
package sv.viewer;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.media.j3d.Canvas3D;
import javax.swing.DebugGraphics;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.config.Config1D;
import sv.config.Config2D;
import sv.config.Config3D;
import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TDCon;
import sv.data.TDPoint;
import sv.data.TimeData1D;
import sv.data.TimeValue;
import sv.engine.SV2Engine;
import sv.viewer.builtin.GFCon;
import sv.viewer.builtin.GFPoint;
import sv.viewer.builtin.GCanvas1D;
import sv.viewer.builtin.GCanvasVol;
import sv.viewer.builtin.GFrame1D;
import sv.viewer.builtin.GFrame2D;
import sv.viewer.builtin.LegendChange;

/** The viewers as the client opens them (File > Open), in limited mode (no server). */
public class GFrameTest {

	@BeforeClass
	public static void startClient() throws Exception {
		int port;
		// Nothing listens on the freed port, so the client starts without a server.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String cache = Files.createTempDirectory("sv2c").toString() + "/";
		waitLaidOut(new SV2Engine("localhost", 1, port, "conf", cache, 0, 0).getGUI().iconDisplay);
	}

	/** the icon area takes its size when it is first painted, after the main window is laid out */
	static void waitLaidOut(java.awt.Component c) throws Exception {
		// Polls up to 250 times at 20 ms, about 5 s; if no size comes, the paint still runs.
		for (int i = 0; i < 250 && (c.getWidth() == 0 || c.getHeight() == 0); i++) Thread.sleep(20);
		// invokeAndWait paints on the event thread and blocks the caller until the paint is done.
		java.awt.EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
	}

	/** File > Open of an example; returns the viewer it opened. */
	static GFrame open(String file) {
		// The first GFrame not in this snapshot is the new viewer, so readFile must have made its
		// viewer before it returns.
		List before = Arrays.asList(Frame.getFrames());
		SV2Engine.readFile(file);
		for (Frame f : Frame.getFrames())
			if (f instanceof GFrame && !before.contains(f)) return (GFrame) f;
		fail("no viewer for " + file);
		return null;
	}

	static void waitFor(int ms) throws InterruptedException { Thread.sleep(ms); }

	/** the viewer's canvas of the given class */
	static Component canvas(Frame f, Class c) {
		Component k = find(f, c);
		assertNotNull(k);
		return k;
	}

	/**
	 * Depth-first through containers, returning the first match in component order, the start
	 * component included.
	 */
	static Component find(Component k, Class c) {
		if (c.isInstance(k)) return k;
		if (k instanceof java.awt.Container)
			for (Component i : ((java.awt.Container) k).getComponents()) {
				Component r = find(i, c);
				if (r != null) return r;
			}
		return null;
	}

	/** paints c as the screen does, into an image of its size */
	static BufferedImage shot(Component c) throws Exception {
		// The image takes the component's current size, so the component must already be laid out
		// with a non-zero width and height.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> c.paint(img.getGraphics()));
		return img;
	}

	/** printer graphics over a page image: like the print job's, a PrintGraphics and no Graphics2D */
	static class Page extends DebugGraphics implements PrintGraphics {
		final BufferedImage img;
		/**
		 * DebugGraphics passes the drawing on to the image's graphics, yet this class is no
		 * Graphics2D, so the canvases take the path they take for a print job.
		 */
		Page(BufferedImage img) { super(img.getGraphics()); this.img = img; }
		public PrintJob getPrintJob() {
			return new PrintJob() {
				public Graphics getGraphics() { return Page.this; }
				public Dimension getPageDimension() { return new Dimension(img.getWidth(), img.getHeight()); }
				public int getPageResolution() { return 72; }
				public boolean lastPageFirst() { return false; }
				public void end() {}
			};
		}
	}

	static Object field(Object o, String name) throws Exception {
		// Looks only among GCanvas1D's declared fields, so o must be a GCanvas1D.
		java.lang.reflect.Field fl = GCanvas1D.class.getDeclaredField(name);
		fl.setAccessible(true);
		return fl.get(o);
	}

	@Test
	public void pointPlotStepsWrapsAndAnimates() throws Exception {
		GFrame f = open("examples/point.sv2");
		assertTrue(f instanceof GFPoint);
		assertEquals(2, f.getDataSet().getDataSet().length);
		assertArrayEquals(new float[] {0f, 1f, 2f, 3f}, f.timeValues, 0f);
		// Previous from step 0 wraps to the last step, 3; next from 3 wraps back to 0.
		f.previousListener.actionPerformed(null);
		assertEquals(3, f.getCurrentIndex());
		f.nextListener.actionPerformed(null);
		assertEquals(0, f.getCurrentIndex());
		assertEquals(0f, f.getCurrent(), 0f);

		f.animationSpeed = 20;
		f.animateListener.actionPerformed(null);
		// Animate starts an Animator and disables its menu item until stop.
		assertNotNull(f.animator);
		assertFalse(f.animateMI.isEnabled());
		waitFor(300);
		f.stopListener.actionPerformed(null);
		assertNull(f.animator);
		assertTrue(f.animateMI.isEnabled());
		int at = f.getCurrentIndex();
		waitFor(200);
		// No step happens in the 200 ms after stop.
		assertEquals(at, f.getCurrentIndex());
	}

	@Test
	public void animatorStepsUntilStoppedOrClosed() throws Exception {
		GFrame f = open("examples/point.sv2");
		Animator a = new Animator(f, 10);
		a.start();
		waitFor(200);
		a.stop();
		// The 50 ms after stop lets a step already under way finish before the index is read.
		waitFor(50);
		int at = f.getCurrentIndex();
		waitFor(100);
		assertEquals(at, f.getCurrentIndex());

		a = new Animator(f, 10);
		a.start();
		// Closing the viewer also ends this animator, which was never stopped.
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
		// Each set takes a name, an int colour and a marker type; this list stops one field short
		// of the next one, so no set is renamed.
		f.catchActionEvent("126;" + id + ";5;x;255;1;y;1");
		assertEquals("sine", ds[0].getDataName());
		f.catchActionEvent("126;" + id + ";6;first;16711680;3;second;255;7");
		assertEquals("first", ds[0].getDataName());
		// 16711680 is 0xff0000, red, and 255 is 0x0000ff, blue.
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
		// 101 entries of six numbers each; the first runs 0 to 1, the last 1 to 0, and the middle
		// four stay fixed.
		for (int i = 0; i < 101; i++)
			sb.append(i / 100f).append(";0.1;0.2;0.3;0.4;").append(1 - i / 100f).append(";");
		f.changeColorMap(new String[] {"2", sb.toString()});
		assertEquals(2, f.colorModel);
		// changeColorMap fills the existing arrays instead of replacing them, so anything holding
		// them sees the new map.
		assertSame(r, f.rcolors);
		assertSame(l, f.lcolors);
		// The first field of an entry lands in rcolors, the third in bcolors and the sixth in
		// lcolors: entry 37 gives 0.37 and 0.63, entry 100 gives 0.2.
		assertEquals(0.37f, f.rcolors[37], 0f);
		assertEquals(0.2f, f.bcolors[100], 0f);
		assertEquals(0.63f, f.lcolors[37], 1e-6f);
	}

	@Test
	public void sharedDataActsOnlyOnTheMaster() {
		GFrame f = open("examples/point.sv2");
		long id = f.getDataSet().getID();
		// A shared brief on a client that is not master ignores both the command and stepping.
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
			// Restored even on failure, as the sender and the config outlive this test.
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
		// A saved file is the brief's data followed by the viewer's aux part, the layout readFile
		// opens.
		f.getDataSet().writeToFile(dos);
		f.writeAux(dos);
		dos.close();
		GFrame g = open(out.getPath());
		DataSet[] a = f.getDataSet().getDataSet(), c = g.getDataSet().getDataSet();
		assertEquals(a.length, c.length);
		for (int i = 0; i < a.length; i++) {
			assertEquals(a[i].getDataName(), c[i].getDataName());
			// Compares the y values at step 3 of each set.
			assertArrayEquals(((TimeData1D) a[i].getTimeData(3)).getyArr(),
				((TimeData1D) c[i].getTimeData(3)).getyArr(), 0f);
		}
		long id = g.getDataSet().getID();
		g.closeListener.actionPerformed(null);
		assertFalse(g.isDisplayable());
		// Closing unregisters the viewer and removes its brief from the icon display.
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

	@Test
	public void closestPointFollowsZoomAndPan() throws Exception {
		GFrame f = open("examples/point.sv2");
		Component c = canvas(f, GCanvas1D.class);
		Config1D conf = (Config1D) f.config;
		// Painting once gives dataArea its size before the area is recomputed.
		shot(c);
		try {
			conf.setZoomFactor(2f);
			((GCanvas1D) c).changeArea();
			Rectangle area = (Rectangle) field(c, "dataArea");
			// Zoom 2 doubles the plot to w by h; a pan of half the area width shifts it left by
			// that much.
			conf.setPanX(area.width / 2);
			float[] mm = ((GFrame1D) f).getMinMax();
			TimeData1D td = (TimeData1D) f.getDataSet().getDataSet()[0].getTimeData(0);
			float x = td.getxArr()[9], y = td.getyArr()[9];
			int w = (int) (area.width * 2f), h = (int) (area.height * 2f);
			// Maps point 9 to pixels as the zoomed canvas does: mm holds x min, x max, y min and y
			// max, x spreads across w less the pan, and y counts up from the bottom of the doubled
			// height.
			int px = area.x + (int) ((x - mm[0]) * w / (mm[1] - mm[0])) - area.width / 2;
			int py = area.y + h - (int) ((y - mm[2]) * h / (mm[3] - mm[2]));
			// A release at that pixel makes the canvas pick the closest data point.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, px, py, 1, false));
			assertArrayEquals(new float[] {x, y}, (float[]) field(c, "closest"), 0f);
		} finally {
			// Zoom and pan live on the viewer's config, so they are reset for the tests that
			// follow.
			conf.setZoomFactor(1f);
			conf.setPanX(0);
			((GCanvas1D) c).changeArea();
		}
	}

	@Test
	public void printedPlotsShowTheirImage() throws Exception {
		Component c = canvas(open("examples/point.sv2"), GCanvas1D.class);
		// The page must match the screen pixel for pixel, so printing draws the same image.
		BufferedImage screen = shot(c), page = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> c.paint(new Page(page)));
		assertArrayEquals(screen.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth()),
			page.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth()));
	}

	@Test
	public void volumeViewerPrintsItsImageAndRotatesOnlyOnDrag() throws Exception {
		// 256x256 RGB bytes, each pixel red: the first byte of every triple is 255.
		byte[] red = new byte[256 * 256 * 3];
		for (int i = 0; i < red.length; i += 3) red[i] = (byte) 255;
		DataSetBrief b = new DataSetBrief("vol", 1, 1, 0);
		b.setID(System.nanoTime());
		File dir = Files.createTempDirectory("vol").toFile();
		// Registering with a directory and raw bytes opens a viewer holding a GCanvasVol.
		GFrame f = SV2Engine.vmanager.isExist(SV2Engine.vmanager.register(b, dir, red, new double[] {1, 1, 1, 0, 0}, -1));
		Component c = canvas(f, GCanvasVol.class);
		// The image shows up later, so this polls up to 100 times at 20 ms for a red centre pixel.
		for (int i = 0; i < 100 && shot(c).getRGB(128, 128) != Color.red.getRGB(); i++) waitFor(20);
		BufferedImage page = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> c.paint(new Page(page)));
		assertEquals(Color.red.getRGB(), page.getRGB(128, 128));

		Config3D conf = (Config3D) f.config;
		conf.setRotation(0, 0);
		// A press and release at one point is a click and must not rotate.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 100, 1, false));
		assertEquals(0.0, conf.getRotationX(), 0.0);
		// A 50-pixel drag along x changes only the y rotation, to 30.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 150, 100, 1, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, 100, 100, 1, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 100, 1, false));
		assertEquals(0.0, conf.getRotationX(), 0.0);
		assertEquals(30.0, conf.getRotationY(), 0.0);
		conf.setRotation(0, 0);
	}

	@Test
	public void contourColoursEachDataSetsOwnTimeStep() throws Exception {
		GFrame f = open("examples/contour.sv2");
		long id = f.getDataSet().getID();
		DataSet[] ds = f.getDataSet().getDataSet();
		TDCon t0 = (TDCon) ds[0].getTimeData(0);
		float last = f.timeValues[f.timeValues.length - 1];
		// A copy of the first set's step 0 at one time past the last makes a step that only the
		// new set has.
		DataSet later = new DataSet(new TimeData1D[] {new TDCon(new TimeValue(last + 1), t0.getNoOfPoints(),
			t0.getxArr(), t0.getyArr(), t0.getcArr(), t0.getConnectionList())});
		f.getDataSet().addDataSet(later);
		f.notifyRepaint();
		Config1D conf = (Config1D) f.config;
		int mode = conf.getColorMode();
		try {
			// Both actions run on the event thread in order; colour mode 1 is set by command.
			EventQueue.invokeAndWait(() -> f.catchActionEvent("128;" + id + ";1"));
			// Previous from step 0 wraps to the new last time.
			EventQueue.invokeAndWait(() -> f.previousListener.actionPerformed(null));
			assertEquals(last + 1, f.getCurrent(), 0f);
			Component c = canvas(f, GCanvas1D.class);
			shot(c);
			java.util.Set colours = new java.util.HashSet();
			for (int p : shot(c).getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth())) colours.add(p);
			// More than 50 distinct colours shows the plot was coloured at the step only the added
			// set has.
			assertTrue(colours.size() > 50);
		} finally {
			// Colour mode lives on the viewer's config and is put back for the tests that follow.
			conf.setColorMode(mode);
		}
	}

	@Test
	public void gridOpensInTheConfiguredPlotMode() throws Exception {
		// The 2D default config is changed before opening, so the new viewer starts in shading
		// mode.
		Config2D conf = SV2Engine.vmanager.getConfig().getConfig2D();
		int mode = conf.getPlotMode();
		conf.setPlotMode(Configs.SHADING);
		try {
			Component c = find(open("examples/grid.sv2"), Canvas3D.class);
			int dark = 0;
			// The 3D canvas is read from the screen, not by paint: a 40x40 square at its centre is
			// captured every 100 ms, up to 20 times, until no pixel with an RGB sum below 120 is
			// left.
			for (int i = 0; i < 20 && (i == 0 || dark > 0); i++) {
				waitFor(100);
				Point p = c.getLocationOnScreen();
				BufferedImage img = new Robot().createScreenCapture(
					new Rectangle(p.x + c.getWidth() / 2 - 20, p.y + c.getHeight() / 2 - 20, 40, 40));
				dark = 0;
				for (int x = 0; x < 40; x++)
					for (int y = 0; y < 40; y++) {
						Color k = new Color(img.getRGB(x, y));
						if (k.getRed() + k.getGreen() + k.getBlue() < 120) dark++;
					}
			}
			assertEquals("background between the faces", 0, dark);
		} finally {
			conf.setPlotMode(mode);
		}
	}

	@Test
	public void cancelledLineColorKeepsTheLegendColor() throws Exception {
		GFrame f = open("examples/point.sv2");
		DataSet[] ds = f.getDataSet().getDataSet();
		Color before = ds[0].getLineColor();
		// Names, colours and marker types for the two sets.
		LegendChange lc = new LegendChange((GFrame1D) f, new String[] {"a", "b"},
			new Color[] {before, ds[1].getLineColor()}, new int[] {1, 2});
		// invokeLater leaves the test thread free while the action shows its modal Line Color
		// dialog.
		EventQueue.invokeLater(() -> lc.actionPerformed(new ActionEvent(lc, 0, "Line Color")));
		java.awt.Window chooser = null;
		for (int i = 0; i < 250 && chooser == null; i++) {
			waitFor(20);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && "Line Color".equals(((javax.swing.JDialog) w).getTitle())) chooser = w;
		}
		final java.awt.Window d = chooser;
		// Hiding the dialog without choosing acts as a cancel.
		EventQueue.invokeAndWait(() -> d.setVisible(false));
		// Ok applies the legend: the name a is taken, while the line colour stays as it was.
		EventQueue.invokeAndWait(() -> lc.actionPerformed(new ActionEvent(lc, 0, "Ok")));
		assertEquals("a", ds[0].getDataName());
		assertEquals(before, ds[0].getLineColor());
	}
}
