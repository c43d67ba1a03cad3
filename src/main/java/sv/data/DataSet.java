package sv.data;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;

import sv.gui.MarkerChooser;

public class DataSet
{
    private String dataName = "Untitled";

    private TimeData[] dataArr;
    private int markerType = MarkerChooser.CIRCLEMARKER;
    private Color lineColor = Color.black;

    public DataSet (TimeData td)
    {
        dataArr = new TimeData[1];
        dataArr[0] = td;
    }

    public DataSet (TimeData[] tdArr)
    {
        boolean bOrdered = true;
        float prevtime = Float.MIN_VALUE;

        for (int i = 0; i < tdArr.length; i++)
        {
            float currenttime = tdArr[i].getTime ().getAbsTime ();
            if (prevtime >= currenttime)
            {
                bOrdered = false;
                break;
            }
            prevtime = currenttime;
        }
        if (!bOrdered)
        {
            dataArr = new TimeData[1];
            dataArr[0] = tdArr[0];
            for (int i = 1; i < tdArr.length; i++)
            {
                addTimeData (tdArr[i]);
            }
        }
        else
            dataArr = tdArr;
    }

    public void addTimeData (TimeData td)
    {
        float targettime = td.getTime ().getAbsTime ();
        float currenttime = 0;

        // Case 1: new data is newer than stored data
        if (targettime > dataArr[dataArr.length - 1].getTime ().getAbsTime ())
        {
            TimeData[] tempArr = new TimeData[dataArr.length + 1];
            System.arraycopy (dataArr, 0, tempArr, 0, dataArr.length);
            tempArr[dataArr.length] = td;
            dataArr = tempArr;
            return;
        }

        // Case 2: General case
        // check the time
        for (int i = 0; i < dataArr.length; i++)
        {
            currenttime = dataArr[i].getTime ().getAbsTime ();

            if (targettime > currenttime)
                continue;
            else if (targettime == currenttime)
            {
                dataArr[i] = td;
            }
            else    // targetTime < currenttime
            {
                // Make new array
                TimeData[] tempArr = new TimeData[dataArr.length + 1];

                // Insert new data
                System.arraycopy (dataArr, 0, tempArr, 0, i);
                tempArr[i] = td;
                System.arraycopy (dataArr, i, tempArr, i + 1, dataArr.length - i);

                dataArr = tempArr;
            }
            break;
        }
    }

    public void garbageCollect()
    {
        if (dataArr == null)
            return;
        for (int i = 0; i < dataArr.length; i++)
            dataArr [i] = null;

        dataArr = null;
    }

    public DataSet getClone()
    {
        TimeData[] tempArr = new TimeData[dataArr.length];
        System.arraycopy (dataArr, 0, tempArr, 0, dataArr.length);

        DataSet ds = new DataSet (tempArr);
        ds.setDataName (this.dataName);
        ds.setLineColor (this.lineColor);
        ds.setMarkerType (this.markerType);

        return ds;
    }

    public String getDataName()
    {
        return dataName;
    }

    public long getDataSize()
    {
        long totalsize = 0;

        for (int i = 0; i < dataArr.length; i++)
        {
            totalsize += dataArr[i].getDataSize();
        }
        
        return totalsize;
    }

    public Color getLineColor(){ return lineColor; }

    public int getMarkerType(){ return markerType; }

    public int getNoOfTimes()
    {
        return dataArr.length;
    }

    public TimeData getTimeData (int i)
    {
        if (dataArr.length > i)
            return dataArr[i];
        else
            return null;
    }

    public TimeValue getTimeValue (int i)
    {
        if (dataArr.length > i)
            return dataArr[i].getTime();
        else
            return null;
    }

    public void sendingData (DataOutputStream dos) throws IOException
    {
        if (dataArr == null)
            return;
        // sending data name
        byte[] name = dataName.getBytes();
        dos.writeInt(name.length);
        dos.write(name, 0, name.length);

        // number of timedata
        dos.writeInt(dataArr.length);

        // sending timedata
        for (int i = 0; i < dataArr.length; i++)
        {
            dataArr[i].sendingData(dos);
        }
    }

    public void setDataName (String str)
    {
        dataName = str;
    }

    public void setLineColor(Color color){ lineColor = color; }

    public void setMarkerType(int i){ markerType = i; }
}
