/*
 * Starts one client in limited mode for the whole class, then builds private one-set briefs and
 * their viewers as File > Open would. Menu filters run through GFrame.doFilterAction with the
 * viewer's overlay and discard modes switched; server-style work runs through
 * vmanager.generalFilterWork with class bytes and an argument string. Results are found among the
 * open frames, on the source brief, or in the icon display by id.
 */
package sv.viewer;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TDPoint;
import sv.data.TimeData1D;
import sv.data.TimeValue;
import sv.engine.SV2Engine;
import sv.gui.DataIconDisplay;
import sv.util.FilterMenuInfo;

/** Filters run from a viewer's Filter menu and as the server hands them to a client. */
public class FilterWorkTest {
	/**
	 * Set once in startClient and shared by every test.
	 */
	static DataIconDisplay icons;

	@BeforeClass
	public static void startClient() throws Exception {
		int port;
		// A freed port with nothing listening leaves the client without a server.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String cache = Files.createTempDirectory("sv2c").toString() + "/";
		icons = new SV2Engine("localhost", 1, port, "conf", cache, 0, 0).getGUI().iconDisplay;
		GFrameTest.waitLaidOut(icons);
	}

	/** a private one-set brief with its viewer, as File > Open makes it */
	static GFrame open(String name, float[] y) {
		float[] x = {1f, 2f, 3f};
		DataSet ds = new DataSet(new TimeData1D[] {new TDPoint(new TimeValue(0f), 3, x, y)});
		ds.setDataName(name);
		DataSetBrief b = new DataSetBrief(name, 1, 1, ds.getDataSize());
		b.addDataSet(ds);
		// nanoTime as the id keeps briefs from different tests apart in the icon display.
		b.setID(System.nanoTime());
		b.setPrivate(true);
		b.updateInfo();
		icons.addBriefInfo(b);
		// The viewer id from register is stored on the brief, and isExist maps it back to the
		// frame.
		b.setViewerID(SV2Engine.vmanager.register(b, -1, null));
		return SV2Engine.vmanager.isExist(b.getViewerID());
	}

	static FilterMenuInfo item(String cls) {
		return new FilterMenuInfo(cls, cls, "user", -1, 0, 1, -1, 1);
	}

	static float[] y(DataSetBrief b, int set) {
		return ((TimeData1D) b.getDataSet()[set].getTimeData(0)).getyArr();
	}

	static byte[] code(String path) throws Exception {
		try (InputStream in = FilterWorkTest.class.getResourceAsStream(path)) { return in.readAllBytes(); }
	}

	@Test
	public void menuFilterMakesNewDataOverlaysAndDiscards() {
		GFrame f = open("a", new float[] {-1f, 2f, -3f});
		// With overlay and discard off, the result opens in a new viewer, found below by its
		// name's prefix.
		f.config.setOverlayMode(false);
		f.config.setDiscardMode(false);
		f.doFilterAction(item("AbsFXFilter"));
		DataSetBrief made = null;
		for (java.awt.Frame w : java.awt.Frame.getFrames())
			if (w instanceof GFrame && w.isDisplayable() && ((GFrame) w).getDataSet().getDataName().startsWith("Abs(y)"))
				made = ((GFrame) w).getDataSet();
		assertNotNull(made);
		assertTrue(made.isPrivate());
		// The absolute values of -1, 2, -3.
		assertArrayEquals(new float[] {1f, 2f, 3f}, y(made, 0), 0f);

		// With overlay on, the result is added to the same brief as a second set.
		f.config.setOverlayMode(true);
		f.doFilterAction(item("AbsFXFilter"));
		assertEquals(2, f.getDataSet().getDataSet().length);
		assertArrayEquals(new float[] {1f, 2f, 3f}, y(f.getDataSet(), 1), 0f);

		f.config.setOverlayMode(false);
		f.config.setDiscardMode(true);
		// With discard on, the source brief leaves the icon display and its viewer closes.
		long id = f.getDataSet().getID();
		f.doFilterAction(item("InverseFilter"));
		assertNull(icons.getDataSetBrief(id));
		assertFalse(f.isDisplayable());
		// Reset so that later filter runs on this config do not discard.
		f.config.setDiscardMode(false);
	}

	@Test
	public void mergeAddsTheSecondClickedDataSet() {
		GFrame f = open("m1", new float[] {1f, 2f, 3f});
		GFrame g = open("m2", new float[] {10f, 20f, 30f});
		f.config.setOverlayMode(true);
		f.doFilterAction(item("MergeAddFilter"));
		// The merge takes its second operand from the next data set chosen, here g's brief.
		SV2Engine.vmanager.mergeAction(g.getDataSet());
		f.config.setOverlayMode(false);
		assertEquals(2, f.getDataSet().getDataSet().length);
		assertEquals("m1+m2", f.getDataSet().getDataSet()[1].getDataName());
		// 1+10, 2+20 and 3+30.
		assertArrayEquals(new float[] {11f, 22f, 33f}, y(f.getDataSet(), 1), 0f);
	}

	@Test
	public void serverFilterArgumentRules() throws Exception {
		GFrame f = open("s", new float[] {1f, 2f, 3f});
		long src = f.getDataSet().getID();
		byte[] add = code("/user/CAddFXFilter.class"), range = code("RangeFilter.class");
		// The id passed (11 to 15) becomes the result's id, so a missing brief with that id means
		// no result was made.
		SV2Engine.vmanager.generalFilterWork(src, -1, "CAddFXFilter", "2", add, false, false, 11, -1);
		// 2 added to 1, 2, 3.
		assertArrayEquals(new float[] {3f, 4f, 5f}, y(icons.getDataSetBrief(11), 0), 0f);
		// A non-number argument makes no result.
		SV2Engine.vmanager.generalFilterWork(src, -1, "CAddFXFilter", "two", add, false, false, 12, -1);
		assertNull(icons.getDataSetBrief(12));
		// RangeFilter takes "1 - 3" with spaces, but not a descending range or a single number.
		SV2Engine.vmanager.generalFilterWork(src, -1, "RangeFilter", "1 - 3", range, false, false, 13, -1);
		assertEquals("range 1.0 3.0", icons.getDataSetBrief(13).getDataName());
		SV2Engine.vmanager.generalFilterWork(src, -1, "RangeFilter", "3-1", range, false, false, 14, -1);
		assertNull(icons.getDataSetBrief(14));
		SV2Engine.vmanager.generalFilterWork(src, -1, "RangeFilter", "13", range, false, false, 15, -1);
		assertNull(icons.getDataSetBrief(15));
	}
}
