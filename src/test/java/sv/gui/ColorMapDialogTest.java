/*
 * Builds a GFrame with empty abstract methods and colour model 2 (HSB). It checks that
 * ColorMapDialog shows only the HSB chooser, that downAction samples the brightness table the same
 * way as hue, and that a failed save shows the path in the frame's status line.
 */
package sv.gui;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;

import org.junit.Test;

import sv.viewer.GFrame;

/** The colour map editor of a viewer whose colour model is HSB. */
public class ColorMapDialogTest {

	static GFrame hsbFrame() {
		// The no-argument constructor needs no data set or config. A StatusBar is added and
		// assigned because message writes to it.
		GFrame f = new GFrame() {
			{ add(status = new StatusBar()); }
			public void doActionEventWork(byte[] b) {}
			public void doAnimate() {}
			public void doStop(int mode) {}
			public void doNext(boolean animating) {}
			public void doPrevious() {}
			public void closeFrame() {}
			public void notifyRepaint() {}
			public void updateDataSet() {}
			public void changeColorMap(String[] b) {}
			public void writeAux(DataOutputStream dos) {}
		};
		f.colorModel = 2;
		return f;
	}

	@Test
	public void showsTheHsbChooser() {
		ColorMapDialog d = new ColorMapDialog(hsbFrame());
		assertTrue(d.hsbchooser.getParent().isVisible());
		assertFalse(d.rgbchooser.getParent().isVisible());
		d.dispose();
	}

	@Test
	public void downActionSamplesBrightnessLikeHueAndSaturation() {
		GFrame f = hsbFrame();
		// All three tables hold the ramp i/100, so a sampled control reads as its table position.
		// The test expects control 3 to read 0.65 for both hue and brightness.
		for (int i = 0; i <= 100; i++) f.hcolors[i] = f.scolors[i] = f.lcolors[i] = i / 100f;
		ColorMapDialog d = new ColorMapDialog(f);
		d.downAction();
		assertEquals(.65f, d.hspline.ycontrols[3], 1e-6f);
		assertEquals(.65f, d.lspline.ycontrols[3], 1e-6f);
		d.dispose();
	}

	@Test
	public void failedSaveIsShownInTheStatusLine() throws Exception {
		GFrame f = hsbFrame();
		ColorMapDialog d = new ColorMapDialog(f);
		// A directory that does not exist makes the write fail, so the error message is shown with
		// that path.
		Thread chooser = DataIconDisplayTest.answerFileDialog("/nonexistent-sv2-dir/", "map");
		d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "Save as..."));
		chooser.join();
		assertEquals("Color map writing error: /nonexistent-sv2-dir/map",
			     DataIconDisplayTest.statusLabel(f).getText());
		d.dispose();
	}
}
