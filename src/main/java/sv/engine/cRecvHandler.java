/*
 * Handles one inbound server connection. run opens the streams and reads a single command code,
 * and doWork dispatches it to a reader that pulls that command's payload field by field before the
 * socket closes. Payloads update the shared GUI, the ViewManager or files in the cache directory.
 * Every do* method depends on the in and out fields that run sets, and the data and volume feeds
 * need a DataSetBrief already registered by a head data feed.
 */
package sv.engine;

import javax.swing.JOptionPane;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import sv.data.DataReader;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.viewer.GFrame;
import sv.viewer.builtin.GFrameVol;

public class cRecvHandler extends Thread {

	private Socket sock;
	private DataOutputStream out;
	private DataInputStream in;

	private SV2Engine engine;

	public cRecvHandler(Socket thisClient, SV2Engine engine) {
		this.sock = thisClient;
		this.engine = engine;
	}

	/**
	 * Stores a server payload as a file named by its decimal cache ID in the cache directory. A
	 * zero flag means a record stream: a count, then per record one float, three ints, and a
	 * length followed by that many floats. Any other flag means one size-prefixed byte block that
	 * is written out unchanged.
	 */
	private void doCACHE_TRANSFER() {
		long cacheID;
		int isCached;
		File cacheFile = null;
		DataOutputStream dout = null;
		int length;

		System.out.println("Receiving raw iso data from the server.");
		engine.getGUI().message("Receiving raw iso data from the server.", false);

		try {
			cacheID = in.readLong();
			cacheFile = new File(engine.getCacheDir(), String.valueOf(cacheID));

			dout = new DataOutputStream(new BufferedOutputStream
				(new FileOutputStream(cacheFile)));

			isCached = in.readInt();

		// Cooked data (internal form)
			if(isCached == 0) {
				int counts;

				counts = in.readInt();
				dout.writeInt(counts);

				for(int i=0; i<counts; i++) {
					dout.writeFloat(in.readFloat());
					dout.writeInt(in.readInt());
					dout.writeInt(in.readInt());
					dout.writeInt(in.readInt());

					length = in.readInt();

					for(int j=0; j<length; j++) {
						dout.writeFloat(in.readFloat());
					}
				}
			}
			else {
				byte[] buf;
				int size;

				size = in.readInt();
				buf = new byte[size];
				in.readFully(buf);

				dout.write(buf, 0, buf.length);
			}

			dout.close();
		}
		catch(Exception e) {
			System.out.println("3D data cache writing error.");
			// Closing before the delete releases the partial file; dout is still null if opening
			// it failed, and the inner catch absorbs that.
			try { dout.close(); } catch(Exception e1) { }
			if(cacheFile != null) cacheFile.delete();
			engine.getGUI().message("3D data cache writing error.", true);
		}
	}

	/**
	 * Reads the filter request in this order: data ID, class name, length-prefixed code bytes,
	 * argument string, merging ID, overlay, discard and a format int. It then hands all of it to
	 * the ViewManager.
	 */
	private void doCLIENT_FILTER_WORK() {
		long dataID, mergingID;
		String className, args;
		byte[] fcn;
		int length;
		int format;
		long newID, newViewerID;
		newID = newViewerID = -1;
		boolean overlay, discard;

		try {
        dataID = in.readLong();
        className = in.readUTF();

        length = in.readInt();
        fcn = new byte[length];
        in.readFully(fcn);

        args = in.readUTF();
        mergingID = in.readLong();
        // The flags travel as strings; only "true" in any letter case yields true, and anything
        // else gives false.
        overlay = Boolean.valueOf(in.readUTF()).booleanValue();
        discard = Boolean.valueOf(in.readUTF()).booleanValue();

        format = in.readInt();
        // Only format 1 carries the two new IDs; otherwise both stay -1.
        if(format == 1) {
		    newID = in.readLong();
		    newViewerID = in.readLong();
		  }

		  SV2Engine.vmanager.generalFilterWork(dataID, mergingID, className,
													args, fcn, overlay, discard, newID, newViewerID);
		}
		catch(Exception e) {
			engine.getGUI().message("Client filter receiving error.", true);
		}
	}

	/**
	 * Builds DataSets from a stream of sets, each a title and a count of time steps, with each
	 * step prefixed by a format code that selects a DataReader parser. Every set is added to the
	 * known brief. Then the viewer with the sent ID is refreshed, or a new one is registered.
	 */
	private void doCOOKED_DATA_FEED() {
		long viewerID, dataSetID;
		int setLength, dataLength;
		int dataFormat;
		DataSetBrief brief;
		DataSet dataSet;
		DataSet[] sets;
		TimeData[] dTarray;
		double per, each, step;
		long fromT, toT;
		fromT = toT = -1;

		engine.getGUI().message("Receiving data from the server.", false);
		engine.getGUI().progress(0);

		try {
			viewerID = in.readLong();
			dataSetID = in.readLong();
			setLength = in.readInt();
			sets = new DataSet[setLength];
			per = 0;
			// Each set gets an equal share of 100 and each time step a share of that. With 2 sets
			// of 4 steps, each is 50, step is 12.5, and per reaches 100 after the eighth step. A
			// zero set count gives an infinite double share rather than an exception.
			each = 100.0/setLength;

			brief = engine.getGUI().iconDisplay.getDataSetBrief(dataSetID);
			if(brief == null) {
				engine.getGUI().message("Missing data set error.", true);
				return;
			}

			// Data set load
			for(int ds=0; ds<setLength; ds++) {
				String title = in.readUTF();
				dataLength = in.readInt();
				dTarray = new TimeData[dataLength];
				step = each/dataLength;

				for(int dt=0; dt<dataLength; dt++) {
					dataFormat = in.readInt();

					switch(dataFormat) {
					case 101:
						dTarray[dt] = DataReader.parse101(in);
						break;
					case 102:
						dTarray[dt] = DataReader.parse102(in);
						break;
					case 103:
						dTarray[dt] = DataReader.parse103(in);
						break;
					case 104:
						dTarray[dt] = DataReader.parse104(in);
						break;
					case 105:
						dTarray[dt] = DataReader.parse105(in);
						break;
					case 201:
						dTarray[dt] = DataReader.parse201(in);
						break;
					case 302:
						dTarray[dt] = DataReader.parse302(in);
						break;
					// An unknown code returns at once: sets already parsed stay added to the
					// brief, but no info update or viewer refresh happens.
					default:
						System.out.println("Received not defined data.");
						return;

					} //switch

					per += step;
					engine.getGUI().progress((int)per);

				} //for time steps

				dataSet = new DataSet(dTarray);
				dataSet.setDataName(title);
				sets[ds] = dataSet;
				brief.addDataSet(dataSet);
			}

			brief.updateInfo();
			brief.setViewerID(viewerID);

			// Get already exist viewer
			GFrame viewer = SV2Engine.vmanager.isExist(viewerID);

			if(viewer != null)
				viewer.updateDataSet();
			else
				SV2Engine.vmanager.register(brief, viewerID, null);

			engine.getGUI().progress( 0);

		}
		catch(Exception e) {
			e.printStackTrace();
			engine.getGUI().message("Error while receiving data.", true);
			return;
		}

		engine.getGUI().message("Receiving: done.", false);
	}

   /**
    * Reads title, entity count, rank, data size and source ID, and passes the new brief to the
    * engine for the GUI list; the error text names this feed's code, 105. On a read failure
    * nothing is added.
    */
   private void doHEAD_DATA_FEED() {
		 DataSetBrief dataSetBrief = null;
		 String filetitle;
		 int entityCount;
		 int rank;
		 long dataSize;
		 long sourceDataSetID;

		engine.getGUI().message("Receiving brief data information.", false);

		try {
			filetitle = in.readUTF();
			entityCount = in.readInt();
			rank = in.readInt();
			dataSize = in.readLong();
			sourceDataSetID = in.readLong();

			dataSetBrief = new DataSetBrief(filetitle, entityCount, rank, dataSize);
			dataSetBrief.setID(sourceDataSetID);
		}
		catch(Exception e) {
			engine.getGUI().message("Comm error: 105", true);
			return;
		}

		engine.receivedBriefInfo(dataSetBrief);
   }

   /**
    * The dialog is modal, so master status is set only after the user dismisses it. From then on
    * the send channel's master-only calls go through.
    */
   private void doNEW_MASTER() {

      JOptionPane.showMessageDialog(engine.getGUI(),
		       "This client is elected as a new master.",
				 "New Master", JOptionPane.INFORMATION_MESSAGE);

      SV2Engine.sender.setMaster(true);
   }

   /**
    * Unlike the single image feed, both the brief and an open viewer must exist before any frame
    * is read; if either is missing, it returns with the frames unread. Each frame is a
    * length-prefixed run of doubles plus a fixed-size image block passed to the volume frame,
    * which is told once at the end that the bulk has arrived. A viewer that is not a GFrameVol
    * fails the cast and lands in the catch.
    */
   private void doVOLUME_IMAGE_BULK() {
		DataSetBrief brief;
		long viewerID, dataSetID;
		int sequenceLength;
		int length;
		double per;
		double[] valueT;
		byte[] buf;

		engine.getGUI().message("Receiving bulk volume image from the server.", false);
		engine.getGUI().progress( 0);

		try {
			viewerID = in.readLong(); /* in: Specify a viewer in the viewer list */
			dataSetID = in.readLong();

			brief = engine.getGUI().iconDisplay.getDataSetBrief(dataSetID);
			if(brief == null) {
				engine.getGUI().message("Missing data set error.", true);
				return;
			}

			GFrame viewer = SV2Engine.vmanager.isExist(viewerID);
			if(viewer == null) {
				System.out.println("Missing frame error.");
				return;
			}

			sequenceLength = in.readInt();
			// Progress is reported before each frame as per times its index, so 4 frames show 0,
			// 25, 50 and 75.
			per = 100.0/sequenceLength;

			for(int i=0; i<sequenceLength; i++) {
				length = in.readInt();
				valueT = new double[length];
				for(int j=0; j<length; j++) {
					valueT[j] = in.readDouble();
				}
				engine.getGUI().progress((int)(per*i));

				buf = new byte[196608];
				in.readFully(buf);

				// Update image one-by-one
				((GFrameVol)viewer).updateImage(engine.getCacheDir(), buf,
																valueT, false);
			}

			((GFrameVol)viewer).receivedBulkImages();

			engine.getGUI().progress( 0);
		} //try
		catch(Exception e) {
			e.printStackTrace();
			engine.getGUI().message("Error while receiving data.", true);
			return;
		}

		engine.getGUI().message("Receiving: done.", false);
   }

   /**
    * The whole payload, values and then a fixed-size image, is read before the brief lookup, so
    * the stream is consumed even when the data set is unknown. An open viewer gets the image with
    * a true flag; otherwise a new volume viewer is registered with the cache directory, image and
    * values.
    */
   private void doVOLUME_IMAGE_FEED() {
		long viewerID, dataSetID;
		int valueLength;
		double[] valueT;
		byte[] buf;

		engine.getGUI().message("Receiving volume image from the server.", false);
		engine.getGUI().progress( 0);

		try {
			viewerID = in.readLong(); /* in: Specify a viewer in the viewer list */
			dataSetID = in.readLong();
			valueLength = in.readInt();
			valueT = new double[valueLength];

			for(int i=0; i<valueLength; i++) {
				valueT[i] = in.readDouble();
			}

			engine.getGUI().progress( 50);

			buf = new byte[196608];
			in.readFully(buf);

			engine.getGUI().progress( 100);

			DataSetBrief brief = engine.getGUI().iconDisplay.getDataSetBrief(dataSetID);
			if(brief == null) {
				engine.getGUI().message("Missing data set error.", true);
				return;
			}

			brief.setViewerID(viewerID);

			// Get already exist viewer
			GFrame viewer = SV2Engine.vmanager.isExist(viewerID);

			if(viewer != null)
				((GFrameVol)viewer).updateImage(engine.getCacheDir(), buf, valueT, true);
			else
				SV2Engine.vmanager.register(brief, engine.getCacheDir(), buf, valueT, viewerID);

			engine.getGUI().progress( 0);
		}
		catch(Exception e) {
			e.printStackTrace();
			engine.getGUI().message("Error while receiving data.", true);
			return;
		}

		engine.getGUI().message("Receiving: done.", false);
	}

 	/**
 	 * Instance-level synchronization locks only this handler, and each connection has its own
 	 * handler, so different connections are not serialized against each other.
 	 */
 	private synchronized void doWork(String host, int command) {
 		byte[] buf;

		switch(command) {
		case SV2Protocol.HEAD_DATA_FEED:
			doHEAD_DATA_FEED();
			break;
		case SV2Protocol.BROADCAST_COMMAND:
			buf = null;
			try {
				int length;
				length = in.readInt();
				// A broadcast payload is an int length followed by that many bytes; if reading
				// fails, the break skips doDataWork.
				buf = new byte[length];
				in.readFully(buf); }
			catch(Exception e) { e.printStackTrace(); break; }
			SV2Engine.vmanager.doDataWork(buf);
			break;
		case SV2Protocol.NEW_MASTER:
			doNEW_MASTER();
			break;
		case SV2Protocol.COOKED_DATA_FEED:
			doCOOKED_DATA_FEED();
			break;
		case SV2Protocol.VOLUME_IMAGE_FEED:
		 	doVOLUME_IMAGE_FEED();
		 	break;
		case SV2Protocol.VOLUME_IMAGE_BULK:
		 	doVOLUME_IMAGE_BULK();
		 	break;
		case SV2Protocol.CLIENT_FILTER_WORK:
			doCLIENT_FILTER_WORK();
			break;
		case SV2Protocol.CACHE_TRANSFER:
			doCACHE_TRANSFER();
			break;

		case SV2Protocol.ACCESS_DENIED:
			engine.getGUI().message("(Slave)Server denied the access.", true);
				break;
		case SV2Protocol.PROTOCOL_ERROR:
			engine.getGUI().message("Protocol error.", true);
				break;
		default:
			System.err.println("Got undefined command ... "+command);
		}
 	}

	/**
	 * Exactly one command is handled per connection. On any exception the trace is printed and
	 * only the socket is closed.
	 */
	public void run() {
		try {
			out = new DataOutputStream(sock.getOutputStream());
			in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			doWork(sock.getInetAddress().getHostName(), in.readInt());
			out.close();
			in.close();
			sock.close(); }
		catch(Exception e) {
			e.printStackTrace();
			try { sock.close(); } catch(Exception e1) { }
		}
	}
}
