package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.data.TimeValue;
import sv.util.Filter;

/**
 * Compute the two-norm of a data set: the square root of the sum of
 * squares, divided by the number of values.
 */

public class NormTwoFilter extends Filter {
    public NormTwoFilter () {super(TimeData.ONED);}

    /**
     * Produces one curve at time 0. Its x is each step's absolute time and its y is the norm of
     * that step's y values.
     */
    public Object performFilter () {

        DataSet indata = (DataSet) sources.firstElement();


        float[]yArr;
        float sumsq;


        float[] timevals  = new float[indata.getNoOfTimes()];
        float[] twonorms  = new float[indata.getNoOfTimes()];

        for (int i=0;i<indata.getNoOfTimes();i++) {
            // Get original time data and time.
            timevals[i] = indata.getTimeValue(i).getAbsTime();
            //Get the y values for this measurement
            TimeData1D data = (TimeData1D) indata.getTimeData(i);
            if (data.getDataType() != TimeData1D.POINT)
                return null;
            yArr=data.getyArr();
            //count up the sum of squares of y
            sumsq=0.0F;
            for (int k=0;k< yArr.length;k++)
                sumsq=sumsq+yArr[k]*yArr[k];
            // Dividing the sum of squares by n*n before the root equals sqrt(sum of squares)/n.
            // Example: y = {3, 4} gives sqrt(25/4) = 2.5. An empty array gives NaN.
            twonorms[i] = (float) Math.sqrt(sumsq/(yArr.length*yArr.length));
        }
        TDPoint newTD = new TDPoint(new TimeValue(0.0f),indata.getNoOfTimes(),timevals,twonorms);

        DataSet newDataSet = new DataSet(newTD);
        newDataSet.setDataName(new StringBuffer("Norm 2  ").append(indata.getDataName()).toString());
        return newDataSet;
    }
}
