package sv.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Defines the basic time-sequenced data encapsulating class.
 *
 */
public abstract class TimeData {
    protected TimeValue time;
    /**
     * One of ONED, TWOD or THREED; every 1D class here sets ONED.
     */
    protected int rank;
    /**
     * The send loops iterate noOfPoints times, so each sent array must hold at least that many
     * entries.
     */
    protected int noOfPoints;

    /**
     * Rank of the data points for this object.
     */
    public static final int ONED = 1;

    /**
     * Rank of the data points for this object.
     */
    public static final int TWOD = 2;

    /**
     * Rank of the data points for this object.
     */
    public static final int THREED = 3;

    /**
     * Define a callback for obtaining the size of the data.
     *
     * @return approximate size of data in bytes.
     */
    public abstract long getDataSize();

    /**
     * Returns the number of points stored in the object.
     */
    public int getNoOfPoints() {
        return noOfPoints;
    }

    /**
     * Returns the rank of the data.
     */
    public int getRank() {
        return rank;
    }

    /**
     * Returns the time attached with the object.
     */
    public TimeValue getTime() {
        // Returns the stored reference, not a copy.
        return time;
    }

    /**
     * Used by a server or client to send the state of this object.
     */
    public abstract void sendingData(DataOutputStream ds) throws IOException;
}
