/*
 * Shifts the y range of each 2D time step by the constant args[0], keeping dimensions, x range and
 * z values, so the whole surface moves along y.
 */
package user;

import sv.data.DataSet;
import sv.data.TimeData;
import sv.data.TimeData2D;
import sv.util.Filter;

public class CAddYF2D extends Filter {
	
	public CAddYF2D() {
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
			xmin=p.getxmin();
			xmax=p.getxmax();
			// Both ends move by C, so grid spacing is unchanged: -1..1 with C 3 becomes 2..4.
			ymin=p.getymin()+C;
			ymax=p.getymax()+C;
			z=p.getzArr();
		
			dp[i]=new TimeData2D(source.getTimeValue(i), xmin, xmax, dimX, ymin ,ymax ,dimY , z);
		}
		ds=new DataSet(dp);
		ds.setDataName("y=y+c: "+source.getDataName());
		return ds;
	}

}
