/*
 * Holds a tree as parallel arrays, with each entry's start point in xArr/yArr and its end point in
 * xtoArr/ytoArr. addMorePoints merges another tree into this one by rebuilding all four arrays
 * with the added entries first. It then widens the x/y bounds from the start points. The getters
 * return copies, and sendingData writes every entry's four coordinates when bb is unset.
 */
package sv.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Information for trees.
 *
 */
public class TDTree extends TimeData1D {
    /**
     * Each has the same length as xArr; index i pairs with start point i.
     */
    private float[] xtoArr;
    private float[] ytoArr;

    /**
     * Constructor with explicitly specified values.
     */
    public TDTree(TimeValue time1, float[] xArr1, float[] yArr1, float[] xtoArr1,
            float[] ytoArr1) {
        // The point count comes from xArr1, so the other arrays must be at least that long.
        super(time1, xArr1.length, xArr1, yArr1);
        dataType = TREE;
        rank = ONED;
        xtoArr = xtoArr1;
        ytoArr = ytoArr1;
    }

    /**
     * Adds the nodes of another tree to this one.
     */
    public void addMorePoints(TDTree addedTree) {
        // The merge and the bounds update both happen inside recalcMinMax.
        recalcMinMax(addedTree);
    }

    /**
     * Returns the number of bytes used by the contents of this class.
     */
    public long getDataSize() {
        // Counts 4 header bytes plus 4 per stored float.
        long result = 4;
        if (xArr != null)
            result += 4 * xArr.length;
        if (yArr != null)
            result += 4 * yArr.length;
        if (xtoArr != null)
            result += 4 * xtoArr.length;
        if (ytoArr != null)
            result += 4 * ytoArr.length;
        return result;
    }

    /**
     * Returns the current x-arrow end array for this class.
     */
    public float[] getxtoArr() {
        // Returns a copy, so the merge below reads snapshots rather than the arrays it replaces.
        int noOfVals = xtoArr.length;
        float[] tmpArr = new float[noOfVals];
        System.arraycopy(xtoArr, 0, tmpArr, 0, noOfVals);
        return tmpArr;
    }

    /**
     * Returns the current y-arrow end array for this class.
     */
    public float[] getytoArr() {
        int noOfVals = ytoArr.length;
        float[] tmpArr = new float[noOfVals];
        System.arraycopy(ytoArr, 0, tmpArr, 0, noOfVals);
        return tmpArr;
    }

    /**
     * A null tree leaves this one unchanged.
     */
    private void recalcMinMax(TDTree addedTree) {
        if (addedTree == null)
            return;
        float[] newxArr = addedTree.getxArr();
        float[] newyArr = addedTree.getyArr();
        float[] newxtoArr = addedTree.getxtoArr();
        float[] newytoArr = addedTree.getytoArr();
        float[] oldxArr = getxArr();
        float[] oldyArr = getyArr();
        float[] oldxtoArr = getxtoArr();
        float[] oldytoArr = getytoArr();
        // E.g. 3 old entries plus 2 added give 5. The added entries fill indices 0..1 and the old
        // ones 2..4.
        noOfPoints = oldxArr.length + newxArr.length;
        xArr = new float[noOfPoints];
        yArr = new float[noOfPoints];
        xtoArr = new float[noOfPoints];
        ytoArr = new float[noOfPoints];
        System.arraycopy(newxArr, 0, xArr, 0, newxArr.length);
        System.arraycopy(oldxArr, 0, xArr, newxArr.length, oldxArr.length);
        // Every copy of the added data uses newxArr's length, so the added tree's other arrays
        // must be at least that long.
        System.arraycopy(newyArr, 0, yArr, 0, newxArr.length);
        System.arraycopy(oldyArr, 0, yArr, newxArr.length, oldxArr.length);
        System.arraycopy(newxtoArr, 0, xtoArr, 0, newxArr.length);
        System.arraycopy(oldxtoArr, 0, xtoArr, newxArr.length, oldxArr.length);
        System.arraycopy(newytoArr, 0, ytoArr, 0, newxArr.length);
        System.arraycopy(oldytoArr, 0, ytoArr, newxArr.length, oldxArr.length);
        // Bounds start from their current values and can only grow. The end points in xtoArr and
        // ytoArr do not affect them.
        for (int i = 0; i < noOfPoints; i++) {
            if (xmin > xArr[i])
                xmin = xArr[i];
            if (xmax < xArr[i])
                xmax = xArr[i];
            if (ymin > yArr[i])
                ymin = yArr[i];
            if (ymax < yArr[i])
                ymax = yArr[i];
        }
    }

    /**
     * Used by a server or client to send the state of this object.
     */
    public void sendingData(DataOutputStream dos) throws IOException {
        dos.writeInt(105);
        dos.writeFloat(time.getAbsTime());
        dos.writeInt(noOfPoints);
        // With bb unset it writes flag 0 and four floats per entry. With bb set it only prints a
        // message and writes flag 1 without coordinates.
        if (!bb) {
            dos.writeByte(0);
            for (int i = 0; i < noOfPoints; i++) {
                dos.writeFloat(xArr[i]);
                dos.writeFloat(yArr[i]);
                dos.writeFloat(xtoArr[i]);
                dos.writeFloat(ytoArr[i]);
            }
        } else {
            System.out.println("Bounding box is not defined.");
            dos.writeByte(1);
        }
        // Every record ends with a closing int 0.
        dos.writeInt(0);
    }
}
