/*
 * Abstract base for data filters. Subclasses implement performFilter and read their inputs from
 * the protected sources vector and args array. A constructor fixes the output rank, the argument
 * count, and whether the style is NORMAL or MULTIPLE. Callers then add data sets and arguments,
 * and each assignArgs succeeds only when its count equals noOfArgs.
 */
package sv.util;

import java.util.Vector;

public abstract class Filter {

    public final static int NORMAL = 1;
    public final static int MULTIPLE = 2;

    /**
     * Stays -1 unless the three-argument constructor, the only one that sets MULTIPLE, supplies a
     * value.
     */
    private int expectedSets = -1;
    private int style;
    private int output_rank;
    private int noOfArgs;

    protected Vector sources;      // input data sets
    protected float[] args;        // filter parameters




    /**
     * With noOfArgs 0, the one- and two-value assignArgs return false, and only an empty array is
     * accepted.
     */
    public Filter(int output_rank_dimension) {
        output_rank = output_rank_dimension;
        noOfArgs = 0;
        style = NORMAL;
        sources = new Vector();
    }



// Version for a filter which receives noOfArg float arguments.
    public Filter(int output_rank_dimension, int noOfArg) {
        output_rank = output_rank_dimension;
        noOfArgs = noOfArg;
        style = NORMAL;
        sources = new Vector();
    }



// Version for a filter which receives more than one dataset.
    public Filter(
        int output_rank_dimension,
        int noOfArg, int expectedSetNo
    ) {
        output_rank = output_rank_dimension;
        noOfArgs = noOfArg;
        expectedSets = expectedSetNo;
        style = MULTIPLE;
        sources = new Vector();
    }



    public abstract Object performFilter();




    /**
     * float 1 value
     */
    public final boolean assignArgs(float a) {

        if (noOfArgs != 1)
            return false;

        args = new float[1];
        args[0] = a;

        return true;
    }



    /**
     * float 2 value
     */
    public final boolean assignArgs(float a, float b) {

        if (noOfArgs != 2)
            return false;

        args = new float[2];
        args[0] = a;
        args[1] = b;

        return true;
    }



    /**
     * float array
     */
    public final boolean assignArgs(float[] k) {

        // A null array throws NullPointerException here; the array is kept by reference, so the
        // caller's later edits reach the filter.
        if (noOfArgs != k.length)
            return false;

        args = k;

        return true;
    }



    public final void assignDataSet(Object source) {
        sources.addElement(source);
    }



    /**
     * Empties the previous vector, then adopts the caller's vector itself, which the filter shares
     * from here on.
     */
    public final void assignDataSets(Vector sources) {
        this.sources.removeAllElements();
        this.sources = sources;
    }



    public final void clear() {
        sources.removeAllElements();
    }



    public final int getDataVectorSize() {
        return sources.size();
    }



    public final int getExpectDataSets() {
        return expectedSets;
    }



    public final int getNoOfArgs() {
        return noOfArgs;
    }



    public final int getOutDimension() {
        return output_rank;
    }



    /**
     * Throws ArrayIndexOutOfBoundsException unless no is within 0 to getDataVectorSize()-1.
     */
    public final Object getSourcesAt(int no) {
        return sources.elementAt(no);
    }



    public final int getStyle() {
        return style;
    }




}
