package sv.data;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;

import sv.gui.MarkerChooser;

public class DataSetBrief
{
    private long identification = -1;
    private String dataName = "Untitled";

    private int noOfTime = -1;
    private int rank_ = -1;
    private long dataSize = -1;
    private long viewerid = -1;
    private DataSet[] realData = null;
    private boolean hidden_ = false;

    private int[] markers = {MarkerChooser.CIRCLEMARKER, MarkerChooser.SQUAREMARKER, MarkerChooser.DIAMONDMARKER, MarkerChooser.CROSSMARKER, MarkerChooser.XMARKER};
    private Color[] lineColors = {Color.black, Color.blue, Color.magenta, Color.orange, Color.red};

    public DataSetBrief (String str, int times, int rank, long size)
    {
        dataName = str;
        noOfTime = times;
        rank_ = rank;
        dataSize = size;
    }

    public void addDataSet (DataSet ds)
    {
        if (realData != null)
        {
            for (int i = 0; i < realData.length; i++)
            {
                if (ds.getDataName().equals (realData[i].getDataName()))
                {
                    int noTimes = ds.getNoOfTimes();
                    for (int j = 0; j < noTimes; j++)
                    {
                        realData[i].addTimeData (ds.getTimeData(j));
                    }
                    return;
                }
            }

            DataSet[] tempArr = new DataSet[realData.length + 1];
            System.arraycopy (realData, 0, tempArr, 0, realData.length);
            tempArr[realData.length] = ds.getClone();
            realData = tempArr;

            if ((realData[0].getTimeData(0).getRank() == TimeData.ONED) && (realData.length <= 5))
            {
                realData[realData.length - 1].setLineColor (lineColors[realData.length - 1]);
                realData[realData.length - 1].setMarkerType (markers[realData.length - 1]);
            }
        }
        else
        {
            realData = new DataSet[1];
            realData[0] = ds.getClone();
        }
    }

    public String getDataName (){return dataName;}
    public DataSet[] getDataSet (){return realData;}
    public long getDataSize (){return dataSize;}	
    public long getID (){return identification;}
    public int getNoOfTime (){return noOfTime;}
    public int getRank (){return rank_;}
    public long getViewerID (){return viewerid;}
    public boolean isPrivate(){ return hidden_; }

    public void setClear()
    {
        if (realData == null)
            return;

        for (int i = 0; i < realData.length; i++)
        {
            if (realData[i] != null)
                realData[i].garbageCollect();
            else
                break;
        }

        realData = null;
    }

    public void setDataName (String str){ dataName = str; }
    public void setID (long newID){ identification = newID; }
    public void setPrivate (boolean t){ hidden_ = t; }
    public void setViewerID (long id){ viewerid = id; }	

    public void updateInfo()
    {
        noOfTime = 0;
        dataSize = 0;
        if (realData == null)
            return;
        for (int i = 0; i < realData.length; i++)
        {
            if (realData[i] != null)
            {
                noOfTime += realData[i].getNoOfTimes();
                dataSize += realData[i].getDataSize();
            }
            else
                break;
        }
    }

    public void writeToFile (DataOutputStream dos) throws IOException
    {
        if (realData == null)
            return;

        // sending dataset
        dos.writeInt(realData.length);  // number of data sets

        for (int i = 0; i < realData.length; i++)
        {
            realData[i].sendingData(dos);
        }
    }
}
