package sv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Feeds a 2x2 binary PPM through PPMImgProducer and reads its pixels with a PixelGrabber. It
 * checks opaque ARGB values in top-row-first order, a second grab of the same producer, and the
 * error bit for a stream too short for its header's size.
 */
public class PPMImgProducerTest {

    static int grab(PPMImgProducer p, int[] pix) throws InterruptedException {
        // A 2x2 rectangle with scansize 2 fills pix row by row, and the wait is capped at 1 s.
        PixelGrabber g = new PixelGrabber(p, 0, 0, 2, 2, pix, 0, 2);
        g.grabPixels(1000);
        return g.getStatus();
    }

    @Test
    public void deliversRgbTopRowFirstAgainAndAgain() throws Exception {
        byte[] head = "P6\n2 2\n255\n".getBytes();
        byte[] f = new byte[head.length + 12];
        System.arraycopy(head, 0, f, 0, head.length);
        byte[] rgb = {(byte)255,0,0, 0,(byte)255,0, 0,0,(byte)255, 1,2,3};
        System.arraycopy(rgb, 0, f, head.length, 12);
        PPMImgProducer p = new PPMImgProducer(new ByteArrayInputStream(f));
        // Each RGB triple becomes opaque ARGB, so 1,2,3 gives 0xff010203.
        int[] want = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xff010203};
        for (int n = 0; n < 2; n++) {
            int[] pix = new int[4];
            assertTrue((grab(p, pix) & ImageObserver.ALLBITS) != 0);
            assertArrayEquals(want, pix);
        }
    }

    @Test
    public void badStreamGivesError() throws Exception {
        // Three data bytes where the header asks for 2*2*3 = 12.
        PPMImgProducer p = new PPMImgProducer(new ByteArrayInputStream("P6\n2 2\n255\nabc".getBytes()));
        assertTrue((grab(p, new int[4]) & ImageObserver.ERROR) != 0);
    }
}
