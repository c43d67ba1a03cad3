/*
 * Reads a binary SV2 file named on standard input into DataSet objects and replays each one to a
 * server on localhost:7653 as a raw data feed. The file holds a dataset count, then for each
 * dataset a length-prefixed name, a time-step count and, per step, an integer record code followed
 * by a payload that DataReader parses. All datasets are gathered into one DataSetBrief before any
 * sending starts, and each dataset then goes over its own new connection.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import sv.data.DataReader;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.engine.SV2Protocol;

public class readSV2File
{
    public static void main(String[] args)
    {
	String hostname = "localhost";
	int port = 7653;
	String seperator = " ";
	Socket socket = null;
	DataOutputStream dos_data = null;
	DataInputStream dis_data;
	
	try {
	    // open file
	    BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	    System.out.print("Enter the file name: ");
	    String filename = stdin.readLine().trim();
	    stdin.close();

	    System.out.println("Reading: " + filename);
	    dis_data = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));

	    DataSetBrief dsb = null;
	    int n = dis_data.readInt();
	    for (int i=0; i<n; i++) {
		int len = dis_data.readInt();
		byte[] b = new byte[len];
		dis_data.readFully(b, 0, len);
		String dataName = new String(b);
		
		int noOfTimes = dis_data.readInt();
		TimeData[] td = new TimeData[noOfTimes];
		int dimension = 0;
		
		for (int j=0; j<noOfTimes; j++) {
		    int command = dis_data.readInt();
		    // Only codes 101 and 201 have a parser, so any other code stops reading, since its
		    // payload length is unknown.
		    switch(command) {
		    case 101:
			dimension = TimeData.ONED;
			td[j] = DataReader.parse101(dis_data);
			break;
		    case 201:
			dimension = TimeData.TWOD;
			td[j] = DataReader.parse201(dis_data);
			break;
		    default:
			System.out.println("This is not SV2 file.");
			return;
		    }
		}

		DataSet ds = new DataSet(td);
		ds.setDataName(dataName);
		// The brief is built from the first dataset only, using the dimension of its last time
		// step; later datasets are just added to it.
		if (dsb == null)
		    dsb = new DataSetBrief(dataName, 1, dimension, ds.getDataSize());

		dsb.addDataSet(ds);
	    }
	    dis_data.readByte();	// read the last byte for the DataInputStream
	    if (dsb == null) return;
	    
	    dsb.updateInfo();
	    DataSet[] ds = dsb.getDataSet();

	    for (int i=0; i<ds.length; i++) {
		if (socket != null) socket.close();
		socket = new Socket(hostname, port);
		dos_data = new DataOutputStream(socket.getOutputStream());
		dos_data.writeInt(SV2Protocol.RAW_DATA_FEED);

		// Send data set name
		byte[] dataName = ds[i].getDataName().getBytes();
		dos_data.writeInt(dataName.length);
		dos_data.write(dataName, 0, dataName.length);

		// Send the information of data set
		int noOfTimes = ds[i].getNoOfTimes();
		dos_data.writeInt(noOfTimes);
		
		for (int j=0; j<noOfTimes; j++)
		    ds[i].getTimeData(j).sendingData(dos_data);
		// A trailing zero integer follows the time steps of each dataset.
		dos_data.writeInt(0);
	    }
	    dis_data.close();
	    dos_data.close();
	    socket.close();
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }
}
