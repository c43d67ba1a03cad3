/*
 * Opens a material editor with the same grey in all four colour arguments and a last argument of
 * 1, clicks its default button, and expects that 1 back as result 13.
 */
package sv.gui;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.vecmath.Color3f;

import org.junit.Test;

/** The 3D viewer's material editor, closed with Set. */
public class MaterialEditorTest {

	@Test
	public void setKeepsTheCallersCullMode() {
		Color3f c = new Color3f(.5f, .5f, .5f);
		MaterialEditor ed = new MaterialEditor(new Frame(), c, c, c, c, 10f, 1);
		ed.getRootPane().getDefaultButton().doClick();
		assertEquals("1", ed.getResults()[13]);
		ed.dispose();
	}
}
