/*
 * Checks that bars without colours extend half a width past the outer centres: 1 − 0.5 and 3 +
 * 0.5.
 */
package sv.data;

import static org.junit.Assert.*;

import org.junit.Test;

public class TDBarTest {
    @Test
    public void barsWithoutColoursArePaddedByHalfAWidth() {
        TDBar bar = new TDBar(new TimeValue(0f), 2, new float[] {1f, 3f}, new float[] {5f, 6f}, new float[] {1f, 1f}, null);
        assertEquals(0.5f, bar.getxmin(), 0f);
        assertEquals(3.5f, bar.getxmax(), 0f);
    }
}
