package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.util.Filter;

/**
 * Take the logarithm of the spatial co-ordinate. (where the number
 * is 0 we remove it as this creates an error)
 */

public class LnXFilter extends Filter {

    public LnXFilter () {super(TimeData.ONED);}

    /**
     * The x-axis form of the log filter: each point with nonzero x keeps its y and has x replaced
     * by ln(x), and a negative x becomes NaN. Example: x = {0, 1, e} becomes x = {0, 1} with the
     * two matching y values.
     */
    public Object performFilter () {

        float[]xArr,yArr,newxArr,newyArr;
        int count;
        
        // Get source dataset.
        DataSet indata = (DataSet) sources.firstElement();


        // Create empty dataset with the right number of empty time values.
        TimeData1D[] outdataArray = new TimeData1D[indata.getNoOfTimes()];
      
        //for each time value in the original dataset, create a new TDPoint.
        //Then add it to the dataset.

        for (int i=0;i<indata.getNoOfTimes();i++) {
            // Get original time data and time.
            TimeData1D data = (TimeData1D) indata.getTimeData(i);
            // A time step that is not 1D ends the whole filter with null.
            if (data.getDataType() != TimeData1D.POINT)
                return null;
            xArr=data.getxArr();
            yArr=data.getyArr();
            //count up the non zero values of x
            count=0;
            for (int j=0;j< xArr.length;j++)
                if(xArr[j]!=0.0f) count++;
            //create the new arrays to hold the non zero values
            newxArr=new float [count];
            newyArr=new float [count];

            //transfer the non zero values into the new arrays,
            // but take the log in x.

            int k=0;
            // Uses the same nonzero test as the count loop so the new arrays fill exactly. yArr
            // must be at least as long as xArr.
            for (int j=0;j< xArr.length;j++){
                if (xArr[j]!=0){
                    newxArr[k]=(float) Math.log(xArr[j]);
                    newyArr[k]=yArr[j];
                    k++;
                }
            }
            // Make time data element and add to data array.
            outdataArray[i] = new TDPoint (indata.getTimeValue(i),k,newxArr,newyArr);
        }
        
        DataSet newDataSet = new DataSet(outdataArray);
        newDataSet.setDataName(new StringBuffer("Ln(x)  ").append(indata.getDataName()).toString());

        return newDataSet;

    }
}
