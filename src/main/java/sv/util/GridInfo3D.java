/*
 * Fixed-size flat float grid with two integer settings and a running minimum and maximum of stored
 * values.
 */
package sv.util;

public class GridInfo3D {

    float[] grid;
    int skipmode = -1;
    int extraction = -1;

    /**
     * Start at opposite extremes so the first setValue sets both; until then getMin returns
     * Float.MAX_VALUE.
     */
    float vmin = Float.MAX_VALUE;
    float vmax = -Float.MAX_VALUE;




    public GridInfo3D(int size,int skipmode, int extraction) {
        grid = new float[size];
        this.skipmode = skipmode;
        this.extraction = extraction;
    }




    public int getExtraction() {
        return extraction;
    }




    public float getMax() {
        return vmax;
    }




    public float getMin() {
        return vmin;
    }




    public int getSize() {
        return grid.length;
    }




    public int getSkipmode() {
        return skipmode;
    }




    public float getValue(int i) {
        return grid[i];
    }




    /**
     * The range only widens: after storing 5, then overwriting it with 2, getMax stays 5; NaN
     * fails both tests and is ignored.
     */
    public void setValue(int i, float value) {
        grid[i] = value;

        if (value < vmin)
            vmin = value;

        if (value > vmax)
            vmax = value;
    }

}
