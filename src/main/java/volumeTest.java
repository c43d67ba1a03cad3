/*
 * Sends a raw volume file to the server on localhost:7653 as a DEN data feed. getInfo first asks
 * for the data name, three dimensions and a y/n confirmation. main then reads x*y*z bytes from the
 * name plus ".den", starting after a fixed 62-byte offset, and writes the name, dimensions, byte
 * count and bytes on one connection.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.Socket;

import sv.engine.SV2Protocol;

public class volumeTest
{
    static String filename = "";
    static int xsize = 0;
    static int ysize = 0;
    static int zsize = 0;
	
    static boolean getInfo()
    {
	try {
	    BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	    
	    System.out.print("Enter the data name without extension: ");
	    filename = stdin.readLine().trim();

	    System.out.print("Enter the x dimension: ");
	    xsize = Integer.parseInt(stdin.readLine().trim());
	    
	    System.out.print("Enter the y dimension: ");
	    ysize = Integer.parseInt(stdin.readLine().trim());
	    
	    System.out.print("Enter the z dimension: ");
	    zsize = Integer.parseInt(stdin.readLine().trim());

	    System.out.println("\nData name: " + filename);
	    System.out.println("Dimension: " + xsize + ", " + 
			       ysize + ", " + zsize);

	    System.out.print("\nAre you sure? (y/n) ");
	    String str = stdin.readLine().trim();
	    stdin.close();
	    
	    if (str.equalsIgnoreCase("y"))
		return true;
	    else
		return false;
	}
	catch (Exception e) {
	    // Any failure, such as end of input making trim throw or a non-numeric dimension, counts
	    // as a refusal.
	    return false;
	}
    }
    
    public static void main(String[] argv)
    {
	String hostname = "localhost";
	int port = 7653;
	Socket socket = null;
	DataOutputStream dos_data = null;
	
	try {
	    if (!getInfo()) return;

	    // open the data file
	    System.out.println("\n> Checking the file.");
	    File file = new File(filename + ".den");
	    if (!file.exists()) {
		System.out.println("Can't find data file " + 
				   filename + ".den.");
		System.exit(1);
	    }
	    
	    // Each point takes one byte, so dimensions 64, 64 and 32 give 131072 bytes. The product is
	    // computed in int and wraps for very large dimensions.
	    int noOfData = xsize * ysize * zsize;
	    byte[] buffer = new byte[noOfData];

	    // read from the file
	    int offset = 62;
	    System.out.println("> Reading the file.");
	    RandomAccessFile raf = new RandomAccessFile(file, "r");
	    try {
		raf.skipBytes(offset);
		// readFully throws EOFException if the file holds fewer than 62 plus noOfData bytes.
		raf.readFully(buffer);
	    }
	    finally {
		raf.close();
	    }
	    	    
	    // Sending the data
	    System.out.println("> Sending the data.");
	    socket = new Socket(hostname, port);
	    dos_data = new DataOutputStream(socket.getOutputStream());
	    dos_data.writeInt(SV2Protocol.DEN_DATA_FEED);
	    
	    byte[] dataName = filename.getBytes();
	    dos_data.writeInt(dataName.length);
	    dos_data.write(dataName, 0, dataName.length);
	    dos_data.writeInt(xsize);
	    dos_data.writeInt(ysize);
	    dos_data.writeInt(zsize);
	    // byte length of dataset
	    dos_data.writeInt(noOfData); 
	    dos_data.write(buffer, 0, noOfData);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	
	try {
	    // If sending never started, dos_data is null and the resulting exception is swallowed
	    // here.
	    dos_data.close();
	    socket.close();
	}
	catch (Exception e) {}
    }
}
