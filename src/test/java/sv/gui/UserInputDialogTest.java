package sv.gui;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import org.junit.Test;

/** The number dialog, closed with Ok. */
public class UserInputDialogTest {

	@Test
	public void okWithoutChangesReturnsTheInitialValue() {
		// 51 in 0..200 puts the slider at 25, which stands for 50
		UserInputDialog d = new UserInputDialog(new Frame(), "t", "a", "b", UserInputDialog.INT_CHOOSER,
							Integer.valueOf(0), Integer.valueOf(200), Integer.valueOf(51));
		d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "  Ok  "));
		assertFalse(d.clickedCancel());
		assertEquals(51, d.getChoosedValue().intValue());
	}
}
