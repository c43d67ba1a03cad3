/*
 * Rasterises the polygons described by a 1-based connection list into a 321×321 grid of colour
 * values, blending each corner's point colour across the polygon interior. calcColors first scales
 * point coordinates into pixel positions and stores corner colours in the grid, then builds one
 * Polygon per negative entry. It then fills each polygon row by row using EdgeLine crossings. It
 * depends on the superclass bounds and cArr, which must be non-null, and it runs its work only
 * once. getDataSize and sendingData report and serialize the points, colours and connection list.
 */
package sv.data;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Connectivity information for 1D data.
 * <p>
 * The connectivity list is a list of 1-based point indices. Consecutive
 * non-negative entries form the corners of a polygon; a negative entry
 * closes the current polygon and starts a new one.
 */
public class TDCon extends TimeData1D {
    private int[] connection;
    /**
     * Grid indexed [x][y] in pixel units; cells that nothing writes stay NaN.
     */
    private float[][] colors;
    /**
     * Set by calcColors so that repeated calls skip the rasterisation.
     */
    private boolean initialized = false;

    /**
     * Constructor with explicitly specified values.
     */
    public TDCon(TimeValue time1, int noOfPoints1, float[] xArr1, float[] yArr1,
            float[] zArr1, int[] connection1) {
        super(time1, noOfPoints1, xArr1, yArr1, zArr1);
        dataType = CONNECTIVITY;
        rank = ONED;
        // Keeps the caller's array itself; entries must be 1-based point indices or negative
        // separators.
        connection = connection1;
    }

    /**
     * Initializes the colors array by interpolating the point colors over
     * the connected polygons.
     */
    public void calcColors() {
        if (initialized)
            return;

        Vector   areaVec = new Vector();
        float    xmult = (float)1.0, ymult = (float)1.0;
        float    tmpval;
        int[]    xint = new int[xArr.length];
        int[]    yint = new int[yArr.length];
        int      noOfPolyPoints = 0;
        EdgeLine edge1, edge2;

        // Size 321 lets indices 0..320 hold the scaled extremes exactly.
        colors = new float[321][321];
            // initialize all of them to Float.NaN
        for (int j = 0; j < 321; j++)
            for (int i = 0; i < 321; i++)
                colors[i][j] = Float.NaN;

        // A zero or inverted x or y range leaves the grid all NaN and the object uninitialised, so
        // a later call tries again.
        if (xmax <= xmin)
            return;
        xmult = (float)320.0 / (xmax - xmin);
        if (ymax <= ymin)
            return;
        ymult = (float)320.0 / (ymax - ymin);
        // Maps data onto 0..320 with y flipped so larger values land on smaller rows; e.g. x and y
        // ranges 0..10 give a scale of 32, so (5, 2.5) becomes pixel (160, 240).
        for (int i = 0; i < xArr.length; i++) {
            xint[i] = (int)((xArr[i] - xmin) * xmult);
            yint[i] = 320 - (int)((yArr[i] - ymin) * ymult);
        }

        int[] xpoly = new int[connection.length];
        int[] ypoly = new int[connection.length];
            // calculate all the polygons in pixel coordinates, irrespective of color
        for (int i = 0; i < connection.length; i++) {
            // E.g. {1,2,3,-1} closes a triangle of points 0,1,2; entries after the last negative
            // value only seed corner colours and never form a polygon.
            if (connection[i] < 0) {
                // Polygon copies the first noOfPolyPoints coordinates, so xpoly and ypoly can be
                // reused for the next polygon.
                Polygon poly = new Polygon(xpoly, ypoly, noOfPolyPoints);
                areaVec.addElement(poly);
                noOfPolyPoints = 0;
            } else {
                xpoly[noOfPolyPoints] = xint[connection[i] - 1];
                ypoly[noOfPolyPoints] = yint[connection[i] - 1];
                // Seeds the corner pixel with its point colour; the edges built below read it
                // back, and a later corner on the same pixel overwrites it.
                colors[xpoly[noOfPolyPoints]][ypoly[noOfPolyPoints]] =
                    cArr[connection[i] - 1];
                    // this array will eventually be loaded with all the colors, and with
                    // the polygonal areas appropriately initialized
                noOfPolyPoints++;
            }
        }

        Polygon[] areaArr = new Polygon[areaVec.size()];
        areaVec.copyInto(areaArr);
        Rectangle[] boundingArr = new Rectangle[areaVec.size()];
        Rectangle boundRec = null;

            /* Initialize the bounding boxes */
        for (int i = 0; i < areaArr.length; i++) {
            // These locals shadow the data bounds and hold this polygon's pixel extent.
            int xmin = Integer.MAX_VALUE, ymin = Integer.MAX_VALUE;
            int xmax = Integer.MIN_VALUE, ymax = Integer.MIN_VALUE;
            for (int j = 0; j < areaArr[i].npoints; j++) {
                tmpval = areaArr[i].xpoints[j];
                xmin = Math.min(xmin, (int)tmpval);
                xmax = Math.max(xmax, (int)tmpval);
                tmpval = areaArr[i].ypoints[j];
                ymin = Math.min(ymin, (int)tmpval);
                ymax = Math.max(ymax, (int)tmpval);
            }
            boundingArr[i] = new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);

                /* Okay, now figure out all the edges */
            EdgeLine[] edgeArr = new EdgeLine[areaArr[i].npoints];
            // One edge per consecutive corner pair, plus the closing edge from the last corner
            // back to the first.
            for (int j = 1; j < edgeArr.length; j++) {
                edgeArr[j - 1] = new EdgeLine(areaArr[i].xpoints[j - 1],
                    areaArr[i].ypoints[j - 1], areaArr[i].xpoints[j],
                    areaArr[i].ypoints[j],
                    colors[areaArr[i].xpoints[j - 1]][areaArr[i].ypoints[j - 1]],
                    colors[areaArr[i].xpoints[j]][areaArr[i].ypoints[j]]);
            }
            edgeArr[edgeArr.length - 1] = new EdgeLine(
                areaArr[i].xpoints[edgeArr.length - 1],
                areaArr[i].ypoints[edgeArr.length - 1], areaArr[i].xpoints[0],
                areaArr[i].ypoints[0], colors[areaArr[i].xpoints[edgeArr.length -
                    1]][areaArr[i].ypoints[edgeArr.length -1]], colors[areaArr[i].xpoints[0]]
                    [areaArr[i].ypoints[0]]);

                /* Now loop around the polygon */
            Rectangle bounds = boundingArr[i];
            // Scans only the rows strictly inside the bounding box, so the top and bottom rows
            // keep just their seeded corner colours.
            for (int j = bounds.y + 1; j < bounds.y + bounds.height; j++) {
                int edgecnt = 0;
                // Crossings are packed at the front of xpt. Unused slots stay at Float.MAX_VALUE,
                // so the sort moves them to the end.
                float[] xpt = new float[edgeArr.length];
                int[]   ind = new int[edgeArr.length];
                for (int k = 0; k < edgeArr.length; k++) {
                    ind[k] = -1;
                    xpt[k] = Float.MAX_VALUE;
                    if (edgeArr[k].Intersect(j)) {
                        xpt[edgecnt] = edgeArr[k].secx;
                        ind[edgecnt] = k;
                        edgecnt++;
                    }
                }
                // A row with fewer than two crossings has no span to fill.
                if (edgecnt < 2) {
                    System.out.println("Scan line ignored at " + j);
                    continue;
                }

                    /* Now sort the xpt array */
                boolean paint = true;
                // The bubble sort orders crossings by x and swaps ind with them, so ind[k] stays
                // the edge behind the kth crossing.
                for (int k = xpt.length; --k >=0;)
                    for (int l = 0; l < k; l++)
                        if (xpt[l] > xpt[l + 1]) {
                            float tmpf = xpt[l];
                            xpt[l] = xpt[l + 1];
                            xpt[l + 1] = tmpf;
                            int tmpi = ind[l];
                            ind[l] = ind[l + 1];
                            ind[l + 1] = tmpi;
                        }
                int pstart = (int)edgeArr[ind[0]].secx;
                // paint toggles on each processed pair, so spans alternate between filled and
                // skipped from left to right.
                for (int k = 1; k < edgecnt; k++) {
                    edge1 = edgeArr[ind[k - 1]];
                    edge2 = edgeArr[ind[k]];
                    // When the first two crossings lie within one pixel, as when two edges meet at
                    // a corner on this row, that pair is skipped without toggling paint or moving
                    // pstart.
                    if (k == 1 && edge2.secx - edge1.secx < 1)
                        continue;
                    if (paint) {
                        for (float l = pstart; l < xpt[k]; l += 1) {
                            // Colour along each edge is interpolated in y; horizontal edges never
                            // intersect, so y1 - y2 is never zero here. E.g. y1=10, y2=20, c1=0,
                            // c2=1, j=15 gives 0.5.
                            float c1 = (j - edge1.y2) * edge1.c1 / (edge1.y1 - edge1.y2)
                                + (edge1.y1 - j) * edge1.c2 / (edge1.y1 - edge1.y2);
                            float c2 = (j - edge2.y2) * edge2.c1 / (edge2.y1 - edge2.y2)
                                + (edge2.y1 - j) * edge2.c2 / (edge2.y1 - edge2.y2);
                            // Blends linearly from c1 at edge1's crossing to c2 at edge2's
                            // crossing.
                            colors[(int)l][j] = (l - edge1.secx) * c2 / (edge2.secx -
                                edge1.secx) + (edge2.secx - l) * c1 / (edge2.secx -
                                edge1.secx);
                        }
                        paint = false;
                    } else
                        paint = true;
                    // The next span starts at this crossing.
                    pstart = (int)xpt[k];
                }
            }
            // Set inside the polygon loop, so a connection list without any negative entry leaves
            // the flag false.
            initialized = true;
        }
        areaArr = null;
        areaVec = null;
        xint = null;
        yint = null;
        boundingArr = null;
        xpoly = null;
        ypoly = null;
    }

    /**
     * Returns the interpolated color data.
     */
    public float[][] getColors() {
        // Returns the live grid itself, or null before calcColors has run.
        return colors;
    }

    /**
     * Returns the connection list for this object.
     */
    public int[] getConnectionList() {
        // Returns a copy, so callers cannot change the stored list.
        int noOfVals = connection.length;
        int[] tmpArr = new int[noOfVals];
        System.arraycopy(connection, 0, tmpArr, 0, noOfVals);
        return(tmpArr);
    }

    /**
     * Returns the number of bytes used by the contents of this class.
     */
    public long getDataSize() {
        // Counts 4 bytes for the header plus 4 per stored float or int; the colour grid is not
        // included.
        long result = 4;
        if (xArr != null)
            result += 4 * xArr.length;
        if (yArr != null)
            result += 4 * yArr.length;
        if (cArr != null)
            result += 4 * cArr.length;
        if (connection != null)
            result += 4 * connection.length;
        return result;
    }

    /**
     * Used by a server or client to send the state of this object.
     */
    public void sendingData(DataOutputStream dos) throws IOException {
        // Writes a leading int, the time and the point count. If bb is set it writes flag 1, xmin,
        // xmax and the y values; otherwise flag 0 and x,y pairs. Then follow a colour flag with
        // any colours, the connection count and its entries, and a closing 0.
        dos.writeInt(103);
        dos.writeFloat(time.getAbsTime());
        dos.writeInt(noOfPoints);
        if (bb) {
            dos.writeByte(1);
            dos.writeFloat(xmin);
            dos.writeFloat(xmax);
            // Loops use noOfPoints, so every array written needs at least that many entries.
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
        dos.writeInt(connection.length);
        for (int i = 0; i < connection.length; i++) {
            dos.writeInt(connection[i]);
        }
        dos.writeInt(0);
    }

    /**
     * One polygon edge in pixel coordinates, with colour c1 at (x1,y1) and c2 at (x2,y2); secx
     * holds the x of the last row crossing found.
     */
    class EdgeLine {
        int x1, x2, y1, y2;
        float c1, c2;
        boolean intersected;
        float secx, cval;
        public EdgeLine(int X1, int Y1, int X2, int Y2, float color1, float color2) {
            x1 = X1;
            y1 = Y1;
            x2 = X2;
            y2 = Y2;
            c1 = color1;
            c2 = color2;
        }

        /**
         * Accepts rows between the end y values inclusive. An edge with y1 == y2 matches no row.
         * E.g. (0,0)-(10,20) at row 10 gives slope 2, intercept 0 and secx 5.
         */
        public boolean Intersect(int Y3) {
            float m, z;
            intersected = false;
            if (y1 > y2 && Y3 >= y2 && Y3 <= y1)
                intersected = true;
            if (y1 < y2 && Y3 <= y2 && Y3 >= y1)
                intersected = true;
            if (intersected) {
                // A vertical edge has no finite slope, so its crossing is its own x.
                if (x1 == x2)
                    secx = x1;
                else {
                    m = (y2 - y1) / (float)(x2 - x1);
                    z = y1 - m * x1;
                    secx = (Y3 - z) / m;
                }
            }
            return intersected;
        }
    }
}
