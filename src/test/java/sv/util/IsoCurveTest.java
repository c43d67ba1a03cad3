package sv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IsoCurveTest {

    @Test
    public void peakGivesOneClosedLoop() {
        // 4 in the middle of zeros: level 1 crosses each edge a quarter of the way from the
        // centre, the diamond |x-1| + |y-1| = 0.75
        IsoCurve ic = new IsoCurve(new float[] {0,0,0, 0,4,0, 0,0,0}, 3, 3);
        ic.setValue(1f);
        float[] c = ic.getCurve();
        assertEquals(10, c.length);
        assertEquals(c[0], c[8], 0f);
        assertEquals(c[1], c[9], 0f);
        float sx = 0, sy = 0;
        for (int k = 0; k < 8; k += 2) {
            assertEquals(0.75f, Math.abs(c[k] - 1) + Math.abs(c[k+1] - 1), 1e-6f);
            assertEquals(0.75f, Math.abs(c[k+2] - c[k]), 1e-6f);
            sx += c[k];
            sy += c[k+1];
        }
        assertEquals(4f, sx, 1e-5f);
        assertEquals(4f, sy, 1e-5f);
        assertNull(ic.getCurve());
    }

    @Test
    public void rampGivesOpenLineAndNothingOutsideRange() {
        // z = 0, 1, 4 along x in both rows: level 2 lies at x = 1 + 1/3
        IsoCurve ic = new IsoCurve(new float[] {0,1,4, 0,1,4}, 3, 2);
        ic.setValue(2f);
        float[] c = ic.getCurve();
        assertEquals(4, c.length);
        assertEquals(4f/3, c[0], 1e-6f);
        assertEquals(4f/3, c[2], 1e-6f);
        assertEquals(1f, c[1] + c[3], 0f);
        assertEquals(1f, Math.abs(c[1] - c[3]), 0f);
        assertNull(ic.getCurve());
        ic.setValue(5f);
        assertNull(ic.getCurve());
    }
}
