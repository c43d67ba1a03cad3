package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.util.Filter;

/**
 * Converts a TimeData1D dataset(F) to a the same dataset B=ln(F). 
 * Wherever F=0.0, this point is excluded from the new dataset. 
 */

public class LnFXFilter extends Filter {

    public LnFXFilter () {super(TimeData.ONED);}

    /**
     * For every time step keeps each point whose y is nonzero, with x unchanged and y replaced by
     * its natural log. Zeros are dropped because log(0) is negative infinity, and a negative y
     * becomes NaN. Example: y = {1, 0, e} gives two points with y = {0, 1}.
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
            // Any time step that is not 1D makes the whole result null, and steps already
            // converted are discarded.
            if (data.getDataType() != TimeData1D.POINT)
                return null;
            xArr=data.getxArr();
            yArr=data.getyArr();
            //count up the non zero values of y
            count=0;
            for (int j=0;j< yArr.length;j++)
                if(yArr[j]!=0.0f) count++;
            //create the new arrays to hold the non zero values
            newxArr=new float [count];
            newyArr=new float [count];

            //transfer the non zero values into the new arrays, unchanged in x
            // but take the log in y.

            int k=0;
            // Must use the same nonzero test as the count above so that k ends equal to count. The
            // value -0.0f also compares equal to zero and is dropped. xArr must be at least as
            // long as yArr.
            for (int j=0;j< yArr.length;j++){
                if (yArr[j]!=0){
                    newxArr[k]=xArr[j];
                    newyArr[k]=(float) Math.log(yArr[j]);
                    k++;
                }
            }

            // Make time data element and add to data array.
            outdataArray[i] = new TDPoint (indata.getTimeValue(i),k,newxArr,newyArr);
        }
        
        DataSet newDataSet = new DataSet(outdataArray);
        newDataSet.setDataName(new StringBuffer("Ln(y)  ").append(indata.getDataName()).toString());

        return newDataSet;

    }
}
