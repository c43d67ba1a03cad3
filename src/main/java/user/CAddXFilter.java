/*
 * Adds the constant args[0] to every x value of each time step of a 1D point data set, keeping y.
 * Returns null if any step is not point data.
 */
package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.util.Filter;

public class CAddXFilter extends Filter {
	
	public CAddXFilter() {
		super(TimeData.ONED,1);
	}

	@Override
	public Object performFilter() {
		DataSet source, ds;
		TimeData1D[] dp;
		TimeData td;
		TimeData1D p;
		float[] x,y;
		float C=args[0];
		
		source=(DataSet)super.sources.firstElement();
		dp=new TimeData1D[source.getNoOfTimes()];
		for(int i=0;i<source.getNoOfTimes();i++){
			td=source.getTimeData(i);
			p=(TimeData1D)td;
			if(p.getDataType()!=TimeData1D.POINT)
				return null;
			x=p.getxArr();
			y=p.getyArr();
			// With C 0.5, x values 0 and 1 become 0.5 and 1.5.
			for(int j=0;j<x.length;j++)
				x[j]=x[j]+C;
			dp[i]=new TDPoint(source.getTimeValue(i), x.length, x, y);
		}
		ds=new DataSet(dp);
		ds.setDataName("x=x+c: "+source.getDataName());
		return ds;
	}

}
