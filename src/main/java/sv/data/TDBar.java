package sv.data;

import java.io.DataOutputStream;
import java.io.IOException;

public class TDBar extends TimeData1D
{
	private float[] wArr;
	
	public TDBar (TimeValue tv, int no, float[] xArr, float[] yArr, float[] wArr, float[] cArr)
	{
		super (tv, no, xArr, yArr);
		dataType = BAR;
		rank = ONED;
		this.wArr = wArr;
		this.cArr = cArr;
        recalcMinMax ();
	}

	public long getDataSize()
	{
		long totalsize = 4; // for dataType

		if (xArr != null)
			totalsize += 4 * xArr.length;
		if (yArr != null)
			totalsize += 4 * yArr.length;
		if (cArr != null)
			totalsize += 4 * cArr.length;
		if (wArr != null)
			totalsize += 4 * wArr.length;

		return totalsize;
	}

	public float[] getwArr()
	{
        int size = wArr.length;
		float[] returnArr = new float[size];
		System.arraycopy (wArr, 0, returnArr, 0, size);
		return returnArr;
    }
    
    private void recalcMinMax ()
    {
        // Add Padding
        if (cArr == null || cArr[0] < 1000.f)
            xmin -= wArr[0] / 2;

        if (cArr != null && cArr[0] >= 2000.f)
            xmin -= wArr[0];

        if (cArr == null || cArr[cArr.length - 1] < 1000.f)
            xmax += wArr[wArr.length - 1] / 2;

		if ((cArr != null) && (cArr[cArr.length - 1] >= 1000.f) && (cArr[cArr.length - 1] < 2000.f))
            xmax += wArr[wArr.length - 1];
    }

	public void sendingData (DataOutputStream dos) throws IOException
	{
		dos.writeInt(104);		// data type
		dos.writeFloat(time.getAbsTime());		// time value
		dos.writeInt(noOfPoints);	// number of points

		if (bb == true)
		{
			dos.writeByte(1);
			
			dos.writeFloat (xmin);
			dos.writeFloat (xmax);

			for (int i = 0; i < noOfPoints; i++)
			{
				dos.writeFloat(yArr[i]);
				dos.writeFloat(wArr[i]);
			}
		}
		else
		{
			dos.writeByte(0);

			for (int i = 0; i < noOfPoints; i++)
			{
				dos.writeFloat(xArr[i]);
				dos.writeFloat(yArr[i]);
				dos.writeFloat(wArr[i]);
			}
		}

		if (cArr != null)
		{
			dos.writeByte(1);

			for (int i = 0; i < noOfPoints; i++)
			{
				dos.writeFloat(cArr[i]);
			}
		}
		else
			dos.writeByte(0);

		dos.writeInt(0);
	}
}
