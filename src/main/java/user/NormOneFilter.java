package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.data.TimeValue;
import sv.util.Filter;

/**
 * Compute the one-norm of a data set. The one norm is the average absoulte
 * value. This filter produces a new data set as opposed to a plot so is
 * of datatype DataSet.
 */

public class NormOneFilter extends Filter {
    public NormOneFilter () {super(TimeData.ONED);}

    /**
     * Produces one curve at time 0 whose x values are the absolute times and whose y values are
     * the mean absolute y at each step. Example: y = {-2, 4} gives (2+4)/2 = 3.
     */
    public Object performFilter () {

        DataSet indata = (DataSet) sources.firstElement();

        
        float[]yArr;
        float sum;
        
        float[] timevals  = new float[indata.getNoOfTimes()];
        float[] onenorms  = new float[indata.getNoOfTimes()];
        
        for (int i=0;i<indata.getNoOfTimes();i++) {
            // Get original time data and time.
            timevals[i] = indata.getTimeValue(i).getAbsTime();
            //Get the y values for this measurement
            TimeData1D data = (TimeData1D) indata.getTimeData(i);
            if (data.getDataType() != TimeData1D.POINT) 
                return null;
            yArr=data.getyArr();
            //sum up the absolute values of y
            sum=0;
            for (int k=0;k< yArr.length;k++)
                sum=sum+Math.abs(yArr[k]);   
            // An empty y array gives 0/0, which is NaN for floats.
            onenorms[i] = sum/yArr.length;
        } 
        TDPoint newTD = new TDPoint(new TimeValue(0.0f),indata.getNoOfTimes(),timevals,onenorms);
                  
        DataSet newDataSet = new DataSet(newTD);
        newDataSet.setDataName(new StringBuffer("Norm 1  ").append(indata.getDataName()).toString());
        return newDataSet;
    }
}
