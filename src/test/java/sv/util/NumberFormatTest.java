package sv.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The axis labels of the viewers. */
public class NumberFormatTest {

    static String alg(float v, int prc) {
        return NumberFormat.formatFloat(v, 8, prc, NumberFormat.ALGEBRAIC_FORMAT);
    }

    @Test
    public void algebraic() {
        assertEquals("3.14", alg(3.14159f, 2));
        assertEquals("-0.25", alg(-0.25f, 2));
        // a small negative value keeps its zeros after the point
        assertEquals("-0.001", alg(-0.001f, 3));
        // tens of millions times 10^prc do not fit an int
        assertEquals("30000000.00", alg(3.0e7f, 2));
    }

    @Test
    public void scientificCarriesTheRoundedDigit() {
        assertEquals("12.5e+02", NumberFormat.formatFloat(1250f, 3, 1, NumberFormat.SCIENTIFIC_FORMAT));
        assertEquals("2.0e+00", NumberFormat.formatFloat(1.96f, 2, 1, NumberFormat.SCIENTIFIC_FORMAT));
        assertEquals("-3.05e-03", NumberFormat.formatFloat(-0.00305f, 3, 2, NumberFormat.SCIENTIFIC_FORMAT));
    }
}
