package sv.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Information for 2-D arrows.
 *
 */
public class TDVector extends TimeData1D {
    private float[] rArr;
    private float[] tArr;

    /**
     * Constructor with explicitly specified values.
     */
    public TDVector(TimeValue time1, int noOfPoints1, float[] xArr1, float[] yArr1,
            float[] rArr1, float[] tArr1) {
        super(time1, noOfPoints1, xArr1, yArr1);
        dataType = VECTOR;
        rank = ONED;
        rArr = rArr1;
        tArr = tArr1;
    }

    /**
     * Returns the number of bytes used by the contents of this class.
     */
    public long getDataSize() {
        // 4 bytes plus 4 per element of each array present.
        long result = 4;
        if (xArr != null)
            result += 4 * xArr.length;
        if (yArr != null)
            result += 4 * yArr.length;
        if (rArr != null)
            result += 4 * rArr.length;
        if (tArr != null)
            result += 4 * tArr.length;
        return result;
    }

    /**
     * Returns the current r-length array for this class.
     */
    public float[] getrArr() {
        // Returns a copy, so callers cannot change the stored array.
        int noOfVals = rArr.length;
        float[] tmpArr = new float[noOfVals];
        System.arraycopy(rArr, 0, tmpArr, 0, noOfVals);
        return tmpArr;
    }

    /**
     * Returns the current theta array for this class.
     */
    public float[] gettArr() {
        int noOfVals = tArr.length;
        float[] tmpArr = new float[noOfVals];
        System.arraycopy(tArr, 0, tmpArr, 0, noOfVals);
        return tmpArr;
    }

    /**
     * Used by a server or client to send the state of this object.
     */
    public void sendingData(DataOutputStream dos) throws IOException {
        // Record tag 102. With bb set, it sends the x range and y,r,t triples; otherwise x,y,r,t
        // quadruples, then the optional color block and a closing 0.
        dos.writeInt(102);
        dos.writeFloat(time.getAbsTime());
        dos.writeInt(noOfPoints);
        if (bb) {
            dos.writeByte(1);
            dos.writeFloat(xmin);
            dos.writeFloat(xmax);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(yArr[i]);
                dos.writeFloat(rArr[i]);
                dos.writeFloat(tArr[i]);
            }
        } else {
            dos.writeByte(0);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(xArr[i]);
                dos.writeFloat(yArr[i]);
                dos.writeFloat(rArr[i]);
                dos.writeFloat(tArr[i]);
            }
        }
        if (cArr != null) {
            dos.writeByte(1);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(cArr[i]);
            }
        } else
            dos.writeByte(0);
        dos.writeInt(0);
    }
}
