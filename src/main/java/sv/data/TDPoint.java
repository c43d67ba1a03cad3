package sv.data;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Defines a collection of points in 1D.
 *
 */
public class TDPoint extends TimeData1D {
    /**
     * Only counted by getDataSize, at 4 bytes per entry; it is never sent.
     */
    private Color[]  colorArr;
    /**
     * Null means no error bars. Otherwise the first noOfPoints entries are read and sent.
     */
    private float[]  errArr = null;

    /**
     * Constructor with explicitly specified values for single y-value.
     */
    public TDPoint(TimeValue time1, int noOfPoints1, float xmin1, float xmax1,
            float[] yArr1) {
        super(time1, noOfPoints1, xmin1, xmax1, yArr1);
        dataType = POINT;
        rank = ONED;
    }

    /**
     * Constructor with explicitly specified values with error bars for a uniform space x-axis.
     */
    public TDPoint(TimeValue time1, int noOfPoints1, float xmin1, float xmax1,
            float[] yArr1, float[] errArr1) {
        super(time1, noOfPoints1, xmin1, xmax1, yArr1);
        dataType = POINT;
        rank = ONED;
        errArr = errArr1;
        // Must run after super so the y range already exists to be widened.
        recalcMinMax();
    }

    /**
     * Constructor with explicitly specified values.
     */
    public TDPoint(TimeValue time1, int noOfPoints1, float[] xArr1, float[] yArr1) {
        super(time1, noOfPoints1, xArr1, yArr1);
        dataType = POINT;
        rank = ONED;
    }

    /**
     * Constructor with explicitly specified values.
     */
    public TDPoint(TimeValue time1, int noOfPoints1, float[] xArr1, float[] yArr1,
            float[] zArr1) {
        super(time1, noOfPoints1, xArr1, yArr1, zArr1);
        dataType = POINT;
        rank = ONED;
    }

    /**
     * Constructor with explicitly specified values with error bars.
     */
    public TDPoint(TimeValue time1, int noOfPoints1, float[] xArr1, float[] yArr1,
            float[] errArr1, boolean bb1) {
        super(time1, noOfPoints1, xArr1, yArr1);
        dataType = POINT;
        rank = ONED;
        errArr = errArr1;
        recalcMinMax();
    }

    /**
     * Constructor with explicitly specified values with error bars.
     */
    public TDPoint(TimeValue time1, int noOfPoints1, float[] xArr1, float[] yArr1,
            float[] errArr1, float[] zArr1) {
        super(time1, noOfPoints1, xArr1, yArr1, zArr1);
        dataType = POINT;
        rank = ONED;
        errArr = errArr1;
        recalcMinMax();
    }

    /**
     * Returns the number of bytes used by the contents of this class.
     */
    public long getDataSize() {
        long result = 4;
        if (xArr != null)
            result += 4 * xArr.length;
        if (yArr != null)
            result += 4 * yArr.length;
        if (cArr != null)
            result += 4 * cArr.length;
        if (colorArr != null)
            result += 4 * colorArr.length;
        if (errArr != null)
            result += 4 * errArr.length;
        return result;
    }

    /**
     * Returns the current error array for this class.
     */
    public float[] getErrorArr() {
        return errArr;
    }

    /**
     * Widens the y range by the largest error on both sides so the bars fit. For example, ymin 1,
     * ymax 5 and max error 0.5 give 0.5..5.5.
     */
    private void recalcMinMax() {
        if (errArr == null)
            return;
        // Float.MIN_VALUE is the smallest positive float, so if every error is zero or negative
        // the range barely changes.
        float maxerr = Float.MIN_VALUE;
        for (int i = 0; i < noOfPoints; i++) {
            if (maxerr < errArr[i])
                maxerr = errArr[i];
        }
        ymin -= maxerr;
        ymax += maxerr;
    }

    /**
     * Used by a server or client to send the state of this object.
     */
    public void sendingData(DataOutputStream dos) throws IOException {
        // Record tag 101. The layout matches the other 1D types up to the color block, then comes
        // an error flag with optional values, then a closing 0.
        dos.writeInt(101);
        dos.writeFloat(time.getAbsTime());
        dos.writeInt(noOfPoints);
        if (bb) {
            dos.writeByte(1);
            dos.writeFloat(xmin);
            dos.writeFloat(xmax);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(yArr[i]);
            }
        } else {
            dos.writeByte(0);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(xArr[i]);
                dos.writeFloat(yArr[i]);
            }
        }
        if (cArr != null) {
            dos.writeByte(1);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(cArr[i]);
            }
        } else
            dos.writeByte(0);
        if (errArr != null) {
            dos.writeByte(1);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(errArr[i]);
            }
        } else
            dos.writeByte(0);
        dos.writeInt(0);
    }
}
