package user;

import java.util.Vector;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.data.TimeValue;
import sv.util.Filter;

/**
 * Adds two datasets together. If there is a mismatch in x coords then the sets
 * are joined together using the correct values of y1 and y2 in the merger
 * areas. The time steps should be exactly the same between the two datasets or
 * an error occurs
 */
public class MergeAddFilter extends Filter {

    public MergeAddFilter () {super(TimeData.ONED,0,2);}

    /**
     * Both sources need the same number of time steps with identical absolute times. Otherwise a
     * message is printed and null is returned. The output time values come from the first source.
     */
    public Object performFilter () {

        // get the two sources
        DataSet indata1 = (DataSet) sources.elementAt(0);

        DataSet indata2 = (DataSet) sources.elementAt(1);

        // name the outgoing dataset
        String name=new StringBuffer(String.valueOf(indata1.getDataName())).append("+").append(indata2.getDataName()).toString();

        //compare the time steps
        int numtimes=indata1.getNoOfTimes();
        if (numtimes!=indata2.getNoOfTimes()){
            System.out.println("Should have same time steps.");
            return null;
        }

        // Times are compared with exact equality, so any rounding difference rejects the pair.
        for (int i=0;i<numtimes;i++){
            TimeValue t1= indata1.getTimeValue(i);
            TimeValue t2= indata2.getTimeValue(i);
            if ( t1.getAbsTime() != t2.getAbsTime()){
                System.out.println("Should have same time steps.");
                return null;
            }
        }

        // Create empty dataset with the right number of empty time values.
        TimeData1D[] outdataArray = new TimeData1D[numtimes];

        // loop through the time steps
        for (int i=0;i<numtimes;i++) {
            // Get original time data and time.
            TimeData1D data1 = (TimeData1D) indata1.getTimeData(i);
            TimeData1D data2 = (TimeData1D) indata2.getTimeData(i);

            float[]xArr1=data1.getxArr();
            float[]yArr1=data1.getyArr();

            float[]xArr2=data2.getxArr();
            float[]yArr2=data2.getyArr();

            //set flags so we know the merging of the two arrays has been done
            boolean[] merged1= new boolean [xArr1.length];
            boolean[] merged2= new boolean [xArr2.length];
            for (int j=0;j<xArr1.length;j++)
                merged1[j]=false;
            for (int j=0;j<xArr2.length;j++)
                merged2[j]=false;

            // create the vectors for the new arrays of x and y
            Vector xvec=new Vector();
            Vector yvec=new Vector();

            // traverse in x, adding where x values match. The flags mark the
            // points that have been merged

            for (int j=0;j<xArr1.length;j++)
                for (int k=0;k<xArr2.length;k++)
                    if (xArr1[j]==xArr2[k]){
                    	// Points merge only when their x values are exactly equal. The break pairs
                    	// each set 1 point with only the first equal set 2 point. A set 2 point
                    	// that is already merged can be matched again by a repeated x in set 1.
                    	xvec.addElement(new Float(xArr1[j]));
                    	yvec.addElement(new Float(yArr1[j]+yArr2[k]));
                        merged1[j]=true;
                        merged2[k]=true;
                        break;
                    }

            // traverse and clear up the unmerged 1 array points
            for (int j=0;j<xArr1.length;j++)
                if (!merged1[j]){
                	xvec.addElement(new Float(xArr1[j]));
                	yvec.addElement(new Float(yArr1[j]));
                }
            // traverse and clear up the unmerged 2 array points
            for (int k=0;k<xArr2.length;k++)
                if (!merged2[k]){
                	xvec.addElement(new Float(xArr2[k]));
                	yvec.addElement(new Float(yArr2[k]));
                }

            // Output order is matched points, then unmatched set 1 points, then unmatched set 2
            // points, so x is not sorted. Example: x1 = {0, 1} and x2 = {1, 2} give x = {1, 0, 2}
            // and y = {y1[1]+y2[0], y1[0], y2[1]}.
            float[] newxArr=new float[xvec.size()];
            float[] newyArr=new float[yvec.size()];


            for (int j=0;j<xvec.size();j++) {
                newxArr[j]=((Float)xvec.elementAt(j)).floatValue();
                newyArr[j]=((Float)yvec.elementAt(j)).floatValue();
            }
            // Make time data element and add to data array.
            outdataArray[i] = new TDPoint (indata1.getTimeValue(i),newxArr.length,newxArr,newyArr);
        }

        DataSet newDataSet = new DataSet(outdataArray);
        newDataSet.setDataName(name);

        return newDataSet;

    }
}
