/*
 * Cuts each 2D time step along the line x = args[0], giving a 1D point data set of the (y, z)
 * pairs on that line. Matching uses exact float equality, so the value must equal a grid x
 * coordinate exactly. If any step has no match, the filter prints a message and returns null.
 */
package user;

import java.util.Vector;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData;
import sv.data.TimeData2D;
import sv.util.Filter;

public class Extract1DXF2D extends Filter {
	
	public Extract1DXF2D() {
		super(TimeData.ONED,1);
	}

	@Override
	public Object performFilter() {
		DataSet source, ds;
		TDPoint[] dp;
		TimeData td;
		TimeData2D p;
		float[] x,y,z,xm,zm;
		float XM=args[0];
		Vector<Float> XX=new Vector<Float>();
		Vector<Float> VZ=new Vector<Float>();
		int sz;

		
		source=(DataSet)super.sources.firstElement();
		dp=new TDPoint[source.getNoOfTimes()];
		for(int i=0;i<source.getNoOfTimes();i++){
			td=source.getTimeData(i);
			p=(TimeData2D)td;
			x=p.getxArr();
			y=p.getyArr();
			z=p.getzArr();
			// collect (y, z) of all points whose x equals the given value
			for(int j=0;j<x.length;j++)
				if(XM==x[j]){
					XX.addElement(new Float(y[j]));
					VZ.addElement(new Float(z[j]));
				}
			sz=XX.size();
			xm=new float[sz];
			zm=new float[sz];
			for(int j=0;j<sz;j++){
				xm[j]=XX.elementAt(j);
				zm[j]=VZ.elementAt(j);
			}
			// The vectors are reused across time steps, so clearing them keeps one step's points
			// out of the next.
			XX.removeAllElements();
			VZ.removeAllElements();
			
			if(sz<=0){
				System.out.println("There are no matching points!");
				return null;
			}
			
			dp[i]=new TDPoint(source.getTimeValue(i), xm.length, xm, zm);
		}
		ds=new DataSet(dp);
		ds.setDataName("Extract x "+source.getDataName());
		return ds;
	}

}
