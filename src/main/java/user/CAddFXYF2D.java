/*
 * Adds the constant args[0] to every z value of each 2D time step and rebuilds the grid with the
 * same x and y ranges and dimensions.
 */
package user;

import sv.data.DataSet;
import sv.data.TimeData;
import sv.data.TimeData2D;
import sv.util.Filter;

public class CAddFXYF2D extends Filter {
	
	public CAddFXYF2D() {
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
			ymin=p.getymin();
			ymax=p.getymax();
			z=p.getzArr();
			// With C -1, heights 0 and 5 become -1 and 4; the sums go back into the array from
			// getzArr.
			for(int j=0;j<z.length;j++)
				z[j]=z[j]+C;
			dp[i]=new TimeData2D(source.getTimeValue(i), xmin, xmax, dimX, ymin ,ymax ,dimY , z);
		}
		ds=new DataSet(dp);
		ds.setDataName("z=z+c: "+source.getDataName());
		return ds;
	}

}
