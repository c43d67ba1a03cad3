/*
 * Shifts the x range of each 2D time step by the constant args[0], keeping dimensions, y range and
 * z values, so the whole surface moves along x.
 */
package user;

import sv.data.DataSet;
import sv.data.TimeData;
import sv.data.TimeData2D;
import sv.util.Filter;

public class CAddXF2D extends Filter {

	public CAddXF2D() {
		super(TimeData.TWOD,1);
	}

	@Override
	public Object performFilter() {
		DataSet source, ds;
		TimeData2D[] dp;
		TimeData td;
		TimeData2D p;
		float[] z;
		float C=args[0];

		source=(DataSet)super.sources.firstElement();
		dp=new TimeData2D[source.getNoOfTimes()];
		int dimX,dimY;
		float xmin,xmax,ymin,ymax;
		for(int i=0;i<source.getNoOfTimes();i++){
			td=source.getTimeData(i);
			p=(TimeData2D)td;
			dimX=p.getDimX();
			dimY=p.getDimY();
			// Both ends move by C, so grid spacing is unchanged: 0..10 with C 2 becomes 2..12.
			xmin=p.getxmin()+C;
			xmax=p.getxmax()+C;
			ymin=p.getymin();
			ymax=p.getymax();
			z=p.getzArr();
			dp[i]=new TimeData2D(source.getTimeValue(i), xmin, xmax, dimX, ymin ,ymax ,dimY , z);
		}
		ds=new DataSet(dp);
		ds.setDataName("x=x+c: "+source.getDataName());
		return ds;
	}

}
