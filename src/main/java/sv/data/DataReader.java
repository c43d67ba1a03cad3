package sv.data;

import java.io.DataInputStream;
import java.io.IOException;

import sv.engine.SV2Engine;

public class DataReader
{
    public DataReader(){}

    static private int readSize (DataInputStream dis) throws IOException
    {
        int size = dis.readInt ();
        if (size < 0)
            throw new IOException ("Invalid size: " + size);
        return size;
    }

    static public TDPoint parse101 (DataInputStream dis) throws IOException
    {
        TDPoint point = null;
        boolean bBlock = false, bSize = false, bColor = false;
        float[] xArr = null;
        float[] yArr = null;
        float[] sArr = null;
        float[] cArr = null;
        float xmin = 0.0f, xmax = 0.0f;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        int noPoints = readSize (dis);

        if (dis.readByte() == 1)
        {
            bBlock = true;
            yArr = new float[noPoints];
            xmin = dis.readFloat ();
            xmax = dis.readFloat ();
            for (int i = 0; i < noPoints; i++)
                yArr[i] = dis.readFloat ();
        }
        else
        {
            xArr = new float[noPoints];
            yArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                xArr[i] = dis.readFloat ();
                yArr[i] = dis.readFloat ();
            }
        }

        if (dis.readByte() == 1)
        {
            bSize = true;
            sArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                sArr[i] = dis.readFloat ();
            }
        }

        if (dis.readByte() == 1)
        {
            bColor = true;
            cArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                cArr[i] = dis.readFloat ();
            }
        }

        // for future byte
        dis.readInt();

        if (bBlock)
        {
            if (bSize)
                point = null;
            else if (bColor)
                point = new TDPoint (time, noPoints, xmin, xmax, yArr, cArr);
            else
                point = new TDPoint (time, noPoints, xmin, xmax, yArr);
        }
        else
        {
            if (bSize && bColor)
                point = new TDPoint (time, noPoints, xArr, yArr, cArr, sArr);
            else if (bSize)
                point = new TDPoint (time, noPoints, xArr, yArr, sArr);
            else if (bColor)
                point = new TDPoint (time, noPoints, xArr, yArr, cArr, true);
            else
                point = new TDPoint (time, noPoints, xArr, yArr);
        }
        return point;
    }

    static public TDVector parse102 (DataInputStream dis) throws IOException
    {
        TDVector vector = null;
        boolean bBlock = false, bColor = false;
        float[] xArr = null;
        float[] yArr = null;
        float[] rArr = null;
        float[] tArr = null;
        float xmin = 0.0f, xmax = 0.0f;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        int noPoints = readSize (dis);

        if (dis.readByte() == 1)
        {
            bBlock = true;
            yArr = new float[noPoints];
            rArr = new float[noPoints];
            tArr = new float[noPoints];
            xmin = dis.readFloat ();
            xmax = dis.readFloat ();
            for (int i = 0; i < noPoints; i++)
            {
                yArr[i] = dis.readFloat ();
                rArr[i] = dis.readFloat ();
                tArr[i] = dis.readFloat ();
            }
        }
        else
        {
            xArr = new float[noPoints];
            yArr = new float[noPoints];
            rArr = new float[noPoints];
            tArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                xArr[i] = dis.readFloat ();
                yArr[i] = dis.readFloat ();
                rArr[i] = dis.readFloat ();
                tArr[i] = dis.readFloat ();
            }
        }

        if (dis.readByte() == 1)
        {
            bColor = true;
            float[] cArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                cArr[i] = dis.readFloat ();
            }
        }

        // for future byte
        dis.readInt();

        if (bBlock)
            vector = null;
        else
            if (bColor == false)
                vector = new TDVector (time, noPoints, xArr, yArr, rArr, tArr);
            else
                vector = null;
        return vector;
    }

    static public TDCon parse103 (DataInputStream dis) throws IOException
    {
        TDCon contour = null;
        boolean bBlock = false, bColor = false;
        float[] xArr = null;
        float[] yArr = null;
        float[] cArr = null;
        int[] iArr = null;
        float xmin = 0.0f, xmax = 0.0f;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        int noPoints = readSize (dis);

        if (dis.readByte() == 1)
        {
            bBlock = true;
            yArr = new float[noPoints];
            xmin = dis.readFloat ();
            xmax = dis.readFloat ();
            for (int i = 0; i < noPoints; i++)
                yArr[i] = dis.readFloat ();
        }
        else
        {
            xArr = new float[noPoints];
            yArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                xArr[i] = dis.readFloat ();
                yArr[i] = dis.readFloat ();
            }
        }

        if (dis.readByte() == 1)
        {
            bColor = true;
            cArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                cArr[i] = dis.readFloat ();
            }
        }

        int noNx = readSize (dis);
        iArr = new int[noNx];

        for (int i = 0; i < noNx; i++)
        {
            iArr[i] = dis.readInt ();
        }

        // for future byte
        dis.readInt();

        if (bBlock)
            contour = null;
        else
            if (bColor == false)
                contour = null;
            else
                contour = new TDCon (time, noPoints, xArr, yArr, cArr, iArr);
        return contour;
    }

    static public TDBar parse104 (DataInputStream dis) throws IOException
    {
        TDBar bar = null;
        boolean bBlock = false, bColor = false;
        float[] xArr = null;
        float[] yArr = null;
        float[] wArr = null;
        float[] cArr = null;
        float xmin = 0.0f, xmax = 0.0f;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        int noPoints = readSize (dis);

        if (dis.readByte() == 1)
        {
            bBlock = true;
            yArr = new float[noPoints];
            wArr = new float[noPoints];
            xmin = dis.readFloat ();
            xmax = dis.readFloat ();
            for (int i = 0; i < noPoints; i++)
            {
                yArr[i] = dis.readFloat ();
                wArr[i] = dis.readFloat ();
            }
        }
        else
        {
            xArr = new float[noPoints];
            yArr = new float[noPoints];
            wArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                xArr[i] = dis.readFloat ();
                yArr[i] = dis.readFloat ();
                wArr[i] = dis.readFloat ();
            }
        }

        if (dis.readByte() == 1)
        {
            bColor = true;
            cArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                cArr[i] = dis.readFloat ();
            }
        }

        // for future byte
        dis.readInt();

        if (bBlock)
            bar = null;
        else
            if (bColor == false)
                bar = null;
            else
                bar = new TDBar (time, noPoints, xArr, yArr, wArr, cArr);
        return bar;
    }

    static public TDTree parse105 (DataInputStream dis) throws IOException
    {
        TDTree tree = null;
        float[] xArr = null;
        float[] yArr = null;
        float[] zArr = null;
        float[] cArr = null;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        int noPoints = readSize (dis);

        if (dis.readByte() == 1)
        {
            // for future byte
            dis.readInt();
        }
        else
        {
            xArr = new float[noPoints];
            yArr = new float[noPoints];
            zArr = new float[noPoints];
            cArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                xArr[i] = dis.readFloat ();
                yArr[i] = dis.readFloat ();
                zArr[i] = dis.readFloat ();
                cArr[i] = dis.readFloat ();
            }

            // for future byte
            dis.readInt();

            tree = new TDTree (time, xArr, yArr, zArr, cArr);
        }

        return tree;
    }

    static public TimeData2D parse201 (DataInputStream dis) throws IOException
    {
        TimeData2D T2D = null;
        boolean bBlock = false, bColor = false;
        float xmin = 0.0f, xmax = 0.0f;
        float ymin = 0.0f, ymax = 0.0f;
        int iNx = 0, iNy = 0;
        int noPoints = 0;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        iNx = dis.readInt ();
        iNy = dis.readInt ();
        noPoints = readSize (dis);
        float[] xArr = null;
        float[] yArr = null;
        float[] zArr = null;
        float[] cArr = null;

        if (dis.readByte() == 1)
        {
            bBlock = true;
            zArr = new float[noPoints];
            xmin = dis.readFloat ();
            xmax = dis.readFloat ();
            ymin = dis.readFloat ();
            ymax = dis.readFloat ();
            for (int i = 0; i < noPoints; i++)
                zArr[i] = dis.readFloat ();
        }
        else
        {
            xArr = new float[noPoints];
            yArr = new float[noPoints];
            zArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                xArr[i] = dis.readFloat ();
                yArr[i] = dis.readFloat ();
                zArr[i] = dis.readFloat ();
            }
        }

        if (dis.readByte() == 1)
        {
            bColor = true;
            cArr = new float[noPoints];

            for (int i = 0; i < noPoints; i++)
            {
                cArr[i] = dis.readFloat ();
            }
        }

        // for future byte
        dis.readInt();

        if (bBlock)
            if (bColor == false)
                T2D = new TimeData2D (time, xmin, xmax, iNx, ymin, ymax, iNy, zArr);
        else
                T2D = null;
        else
            if (bColor == false)
                T2D = null;
            else
                T2D = null;
        return T2D;
    }

    static public TimeData3D parse301 (DataInputStream dis) throws IOException
    {
        TimeData3D T3D = null;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        int Nx = dis.readInt ();
        int Ny = dis.readInt ();
        int Nz = dis.readInt ();
        int noPoints = readSize (dis);
        float[] f3dArr = new float[noPoints];

        for (int i = 0; i < noPoints; i++)
            f3dArr[i] = dis.readFloat ();

        T3D = new TimeData3D (time, Nx, Ny, Nz, f3dArr);

        return T3D;
    }

    static public TimeData3D parse302 (DataInputStream dis) throws IOException
    {
        TimeData3D T3D = null;

        float absTime = dis.readFloat();
        TimeValue time = new TimeValue (absTime);
        int Nx = dis.readInt ();
        int Ny = dis.readInt ();
        int Nz = dis.readInt ();
        float threshold = dis.readFloat ();
        float valmin = dis.readFloat ();
        float valmax = dis.readFloat ();

        // get vertices
        int noVertices = readSize (dis);
        float[][] vArr = new float[noVertices][3];
        float[][] nArr = new float[noVertices][3];

        for (int i = 0; i < noVertices; i++)
        {
            for (int j = 0; j < 3; j++)
                vArr[i][j] = dis.readFloat ();
            for (int j = 0; j < 3; j++)
                nArr[i][j] = dis.readFloat ();
        }

        // get triangles
        int noTriangles = readSize (dis);
        int[][] tArr = new int[noTriangles][3];

        for (int i = 0; i < noTriangles; i++)
        {
            for (int j = 0; j < 3; j++)
                tArr[i][j] = dis.readInt ();
        }

        T3D = new TimeData3D (time, noVertices, vArr, nArr, noTriangles, tArr, Nx, Ny, Nz, threshold, valmin, valmax);

        return T3D;
    }

    static public void readDataFile (SV2Engine engine, DataInputStream dis) throws IOException
    {
        DataSetBrief sb = null;
        int noDataSet = dis.readInt();
        for (int i = 0; i < noDataSet; i++)
        {
            int noNameSize = readSize (dis);
            byte[] name = new byte[noNameSize];
            dis.readFully (name, 0, noNameSize);
            String dataName = new String (name);

            int noDataSlice = readSize (dis);
            TimeData[] tdArr = new TimeData[noDataSlice];
            int iRank = 0;
            for (int j = 0; j < noDataSlice; j++)
            {
                int noKind = dis.readInt();
                switch (noKind)
                {
                    case 101:
                        iRank = TimeData.ONED;
                        tdArr[j] = parse101(dis);
                        break;
                    case 102:
                        iRank = TimeData.ONED;
                        tdArr[j] = parse102(dis);
                        break;
                    case 103:
                        iRank = TimeData.ONED;
                        tdArr[j] = parse103(dis);
                        break;
                    case 104:
                        iRank = TimeData.ONED;
                        tdArr[j] = parse104(dis);
                        break;
                    case 105:
                        iRank = TimeData.ONED;
                        tdArr[j] = parse105(dis);
                        break;
                    case 201:
                        iRank = TimeData.TWOD;
                        tdArr[j] = parse201(dis);
                        break;
                    default:
                        System.out.println ("This is not SV2 file.");
                        return;
                }
            }
            DataSet dataSet = new DataSet (tdArr);
            dataSet.setDataName (dataName);
            if (sb == null)
            {
                sb = new DataSetBrief (dataName, tdArr.length, iRank, dataSet.getDataSize ());
            }
            sb.addDataSet (dataSet);
        }
        dis.readByte();
        if (sb == null)
            return;

        sb.setID (System.currentTimeMillis());
        sb.setPrivate (true);
        sb.updateInfo ();
        engine.receivedBriefInfo (sb);

        // Register with the viewer manager
        long nViewerID = SV2Engine.vmanager.register (sb, -1, null);
        sb.setViewerID (nViewerID);
    }
}
