/*
 * Turns each time step of a 1D point data set into one with absolute y values and x unchanged.
 * Returns null as soon as any step is not point data.
 */
package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.util.Filter;

public class AbsFXFilter extends Filter {
	
	public AbsFXFilter() {
		super(TimeData.ONED);
	}

	@Override
	public Object performFilter() {
		DataSet source, ds;
		TimeData1D[] dp;
		TimeData td;
		TimeData1D p;
		float[] x,y;
		
		source=(DataSet)super.sources.firstElement();
		dp=new TimeData1D[source.getNoOfTimes()];
		for(int i=0;i<source.getNoOfTimes();i++){
			td=source.getTimeData(i);
			p=(TimeData1D)td;
			if(p.getDataType()!=TimeData1D.POINT)
				return null;
			x=p.getxArr();
			y=p.getyArr();
			// Results are written back into the array from getyArr, and that same array goes into
			// the new point set.
			for(int j=0;j<y.length;j++)
				y[j]=Math.abs(y[j]);
			dp[i]=new TDPoint(source.getTimeValue(i), x.length, x, y);
		}
		ds=new DataSet(dp);
		ds.setDataName("Abs(y)  "+source.getDataName());
		return ds;
	}

}
