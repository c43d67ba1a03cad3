package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.data.TimeValue;
import sv.util.Filter;

/**
 * Compute the infinity-norm of a data set. The infinity norm is the max
 * absolute value.
 */

public class NormInfFilter extends Filter {
    public NormInfFilter () {super(TimeData.ONED);}

    /**
     * Collapses the dataset into one curve at time 0. Its x is each step's absolute time and its y
     * is the largest |y| at that step. Example: y = {1, -5, 3} gives 5. A step with no y values
     * yields 0.
     */
    public Object performFilter () {

        DataSet indata = (DataSet) sources.firstElement();

        float[]yArr;
        float max=Float.MIN_VALUE;

        float[] timevals  = new float[indata.getNoOfTimes()];
        float[] infnorms  = new float[indata.getNoOfTimes()];

        for (int i=0;i<indata.getNoOfTimes();i++) {
            // Get original time data and time.
            timevals[i] = indata.getTimeValue(i).getAbsTime();
            //Get the y values for this measurement
            TimeData1D data = (TimeData1D) indata.getTimeData(i);
            // A step that is not 1D returns null for the whole dataset.
            if (data.getDataType() != TimeData1D.POINT)
                return null;
            yArr=data.getyArr();
            max=0;
            for(int k=0;k<yArr.length;k++){
                if (Math.abs(yArr[k])>max) max = Math.abs(yArr[k]);
            }

            infnorms[i] = max;
        }
        TDPoint newTD = new TDPoint(new TimeValue(0.0f),indata.getNoOfTimes(),timevals,infnorms);

        DataSet newDataSet = new DataSet(newTD);
        newDataSet.setDataName(new StringBuffer("Norm Inf  ").append(indata.getDataName()).toString());
        return newDataSet;
    }
}
