/*
 * Swaps the axes of each time step of a 1D point data set, so every point (x, y) becomes (y, x).
 * Returns null if any step is not point data.
 */
package user;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.util.Filter;

public class InverseFilter extends Filter {
	
	public InverseFilter() {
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
			// The point count comes from y, which becomes the new x array.
			dp[i]=new TDPoint(source.getTimeValue(i), y.length, y, x);
		}
		ds=new DataSet(dp);
		ds.setDataName("Inversed  "+source.getDataName());
		return ds;
	}

}
