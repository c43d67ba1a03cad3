package sv.gui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Shared borders.
 */
public class Borders {

    /** A thin sunken edge, 2 pixels deep. */
    public static final Border lightLoweredBorder = BorderFactory.createLoweredBevelBorder();

    /** Padding around the contents of a dialog panel. */
    public static final Border systemBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
}
