/*
 * Serves one client connection. run reads a single int command, and doWork passes it to a do
 * method that reads that command's own fields from the same stream; the connection is then closed.
 * All work goes through the SendChannel of the shared SV2Server, which holds collaborators and
 * data sets. Of these commands, only client registration writes a reply. Any exception from
 * reading, parsing or the sender ends the connection in run's catch block.
 */
package sv.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

import sv.data.DataReader;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.data.TimeData3D;
import sv.engine.SV2Action;
import sv.engine.SV2Protocol;

public class RecvHandler extends Thread {

    /**
     * When true, run prints the stack trace of any failure after the one-line message.
     */
    boolean DEBUG = true;
    private Socket sock;
    /**
     * Set by run when the connection is opened, so it is null until then.
     */
    private DataOutputStream out;
    private DataInputStream in;
    private SV2Server server;
    File cache_dir = null;

    //Constructor saves the socket.
    public RecvHandler(Socket s, File cache_dir, SV2Server server) {
        sock = s;
        this.cache_dir = cache_dir;
        this.server = server;
    }

    /**
     * Called by RecvChannel at shutdown; if run has not opened the streams yet, this throws, and
     * RecvChannel's loop catches and reports it.
     */
    public void closeConnection() throws IOException {
        in.close();
        out.close();
        sock.close();
    }

    /**
     * Expects the long id that doREGISTER_CLIENT returned to this client.
     */
    private void doCLIENT_EXIT() throws IOException {
        long id = in.readLong();
        server.getSender().removeCollaborator(id);
    }

    /**
     * Reads a name (int length, then bytes decoded with the platform charset), three dimensions
     * and a byte volume. It writes the volume as floats to a new cache file named by the current
     * time in milliseconds, then registers a 3D data set that refers to that name and carries the
     * observed min and max.
     */
    private void doDEN_DATA_FEED() throws IOException {
        // data's data-set name 
        int n = in.readInt();
        byte[] name = new byte[n];
        in.readFully(name);
        String setName = new String(name);

        // data's information
        int data_x = in.readInt();
        int data_y = in.readInt();
        int data_z = in.readInt();
        int len = in.readInt();
        // All len bytes are stored as given, whatever the three dimensions are.
        byte[] data = new byte[len];	// unsigned byte
        in.readFully(data);

        // Two feeds in the same millisecond get the same name, and the second write replaces the
        // first file.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String fileName = cache_dir.getAbsolutePath();
        if (!fileName.endsWith(File.separator)) {
            fileName = fileName + File.separator + timeStamp;
        }
        fileName = timeStamp;
        File f = new File(cache_dir, fileName);
        DataOutputStream outf = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
        // File layout in write order: int 1, float 0, the three dimensions, then one float per
        // input byte.
        outf.writeInt(1);
        float min = Float.MAX_VALUE,  max = Float.MIN_VALUE;
        outf.writeFloat(0);
        outf.writeInt(data_x);
        outf.writeInt(data_y);
        outf.writeInt(data_z);
        float value;
        for (int x = 0; x < len; x++) {
            // Java bytes are signed, so adding 256 maps negatives into 0..255: byte -1 becomes
            // 255.0 and -128 becomes 128.0, while 100 stays 100.0.
            if (data[x] < 0) {
                value = data[x] + 256.f;
            } else {
                value = (float) data[x];
            }

            outf.writeFloat(value);
            if (value < min) {
                min = value;
            }

            if (value > max) {
                max = value;
            }
        }
        // Closing flushes the buffered stream before the data set is handed to the sender.
        outf.close();


        // prepare the data main information
        TimeData3D td = new TimeData3D(data_x, data_y, data_z, min, max, timeStamp);
        DataSet ds = new DataSet(td);
        ds.setDataName(setName);
        server.getSender().receivedData(ds);
    }

    /**
     * Reads the set name as above, then an item count. Each item starts with an int type id that
     * selects the DataReader parse method of the same number, and that method reads the item's
     * body from this stream.
     */
    private void doRAW_DATA_FEED() throws IOException {
        // data's data-set name 
        int n = in.readInt();
        byte[] name = new byte[n];
        in.readFully(name);
        String setName = new String(name);

        // data's information
        int count = in.readInt();
        TimeData[] tds = new TimeData[count];
        int data_id;

        for (int i = 0; i < count; i++) {
            data_id = in.readInt();
            switch (data_id) {
                case 101:
                    tds[i] = DataReader.parse101(in);
                    break;
                case 102:
                    tds[i] = DataReader.parse102(in);
                    break;
                case 103:
                    tds[i] = DataReader.parse103(in);
                    break;
                case 104:
                    tds[i] = DataReader.parse104(in);
                    break;
                case 105:
                    tds[i] = DataReader.parse105(in);
                    break;
                case 201:
                    tds[i] = DataReader.parse201(in);
                    break;
                case 301:
                    tds[i] = DataReader.parse301(in);
                    break;
                // An unknown id aborts the whole feed: no data set is created, items already
                // parsed are dropped, and the rest of the request stays unread until run closes
                // the socket.
                default:
                    System.out.println("Unknown data type error.");
                    return;
            }
        }

        // prepare the data main information
        DataSet ds = new DataSet(tds);
        ds.setDataName(setName);
        server.getSender().receivedData(ds);
    }

    /**
     * The reply address comes from the socket's peer, not from the message; only the port and type
     * are sent.
     */
    private void doREGISTER_CLIENT() throws IOException {
        int client_port = in.readInt();
        int type = in.readInt();

        // get requester's host address and add into the sender
        InetAddress inet = sock.getInetAddress();
        boolean initiator = true;
        // A client that registers while no collaborator is registered gets initiator true; while
        // any collaborator is registered, later clients get false.
        if (server.getSender().getNoOfCollaborator() > 0) {
            initiator = false;	// only the first collaborator is the initiator
        }
        long id = server.getSender().addCollaborator(inet, client_port, type, initiator);

        // return the identification
        out.writeLong(id);
        out.writeBoolean(initiator);
    }

    /**
     * The command is one length-prefixed string with fields separated by ';': the action code, the
     * data-set id, then action-specific fields in the order read below. For example,
     * ISOVALUE_CHANGE on data set 7 with iso 0.5 and viewer 3 is "<code>;7;0.5;3". A missing field
     * throws NoSuchElementException and a bad number throws NumberFormatException, and either ends
     * the connection in run.
     */
    private void doSERVER_DATA_WORK() throws IOException {
        int size = in.readInt();
        byte[] command = new byte[size];
        in.readFully(command);

        StringTokenizer st = new StringTokenizer(new String(command), ";");
        int client_command = Integer.parseInt(st.nextToken());
        long ds_id = Long.parseLong(st.nextToken());
        DataSetBrief ds = server.getSender().getDataSet(ds_id);
        // An unknown id is only logged; no action runs.
        if (ds == null) {
            System.out.println("Server Error: Not found data set.");
            return;
        }

        //prepare statement
        int n;
        long viewerID,  collabID;
        double roty;
        double rayRed,  rayGreen,  rayBlue,  rotx;
        switch (client_command) {
            // delete
            case SV2Action.CLOSE:	// delete a data set from cache 
            case SV2Action.DELETE:
                server.getSender().deleteDataSet(ds);
                break;

            // marching cube
            case SV2Action.ISOVALUE_CHANGE:
                float iso = Float.valueOf(st.nextToken()).floatValue();
                viewerID = Long.parseLong(st.nextToken());
                // Here the collaborator id and mode are fixed at -1L and 1, whereas VISUALIZE
                // takes both from the client.
                server.getSender().marchingCube(ds, iso, viewerID, -1L, (byte) 1);
                break;

            // volume render
            case SV2Action.VOLVALUE_CHANGE:	// volume rendering
                viewerID = Long.parseLong(st.nextToken());
                rayRed = Double.valueOf(st.nextToken()).doubleValue();
                rayGreen = Double.valueOf(st.nextToken()).doubleValue();
                rayBlue = Double.valueOf(st.nextToken()).doubleValue();
                rotx = Double.valueOf(st.nextToken()).doubleValue();
                roty = Double.valueOf(st.nextToken()).doubleValue();
                server.getSender().volumeCompute(ds, viewerID, -1L, rayRed, rayGreen, rayBlue,
                        rotx, roty, (byte) 1);
                break;

            case SV2Action.VOLBULK_REQUEST:
                viewerID = Long.parseLong(st.nextToken());
                // Fields are the viewer, the varying index, the fixed value, a count, then exactly
                // that many values; a count larger than the remaining fields throws.
                int varyIndex = Integer.parseInt(st.nextToken());
                double indFixed = Double.valueOf(st.nextToken()).doubleValue();
                int noOfValues = Integer.parseInt(st.nextToken());
                double[] varyArray = new double[noOfValues];
                for (int i = 0; i < noOfValues; i++) {
                    varyArray[i] = Double.valueOf(st.nextToken()).doubleValue();
                }
                server.getSender().volumeBulkCompute(ds, viewerID, varyIndex, indFixed, varyArray);
                break;

            // basic 3D filters
            case SV2Action.DOWNSIZE:
            case SV2Action.DOWNSIZE_SMOOTHE:
                n = Integer.parseInt(st.nextToken());
                server.getSender().r3BasicFilter(client_command, ds, n);
                break;
            case SV2Action.SMOOTHE:
                // SMOOTHE sends no size field, so 0 is passed in its place.
                server.getSender().r3BasicFilter(client_command, ds, 0);
                break;

            case SV2Action.CUT:	// set cut data set
                server.getSender().cutAction(ds);
                break;
            case SV2Action.COPY:	// set copy data set
                server.getSender().copyAction(ds);
                break;
            case SV2Action.PASTE:	// set paste data set
                server.getSender().pasteAction(ds);
                break;

            case SV2Action.VISUALIZE: // simply send the data set to client
                // if the data set is 3D case, then what rendering?
                if (ds.getRank() == TimeData.THREED) {
                    int mode = Integer.parseInt(st.nextToken());
                    if (mode == TimeData3D.ISOSURFACE_RENDERING) {
                        viewerID = Long.parseLong(st.nextToken());
                        collabID = Long.parseLong(st.nextToken());
                        byte miscMode = Byte.parseByte(st.nextToken());
                        server.getSender().marchingCube(ds, viewerID, collabID, miscMode);
                    } else if (mode == TimeData3D.VOLUME_RENDERING) {
                        viewerID = Long.parseLong(st.nextToken());
                        collabID = Long.parseLong(st.nextToken());
                        rayRed = Double.valueOf(st.nextToken()).doubleValue();
                        rayGreen = Double.valueOf(st.nextToken()).doubleValue();
                        rayBlue = Double.valueOf(st.nextToken()).doubleValue();
                        rotx = Double.valueOf(st.nextToken()).doubleValue();
                        roty = Double.valueOf(st.nextToken()).doubleValue();
                        // Here the misc mode is the last field, after the two rotation angles.
                        server.getSender().volumeCompute(ds, viewerID, collabID, rayRed, rayGreen, rayBlue,
                                rotx, roty, Byte.parseByte(st.nextToken()));
                    }
                } else {
                    viewerID = Long.parseLong(st.nextToken());
                    collabID = Long.parseLong(st.nextToken());
                    byte miscMode = Byte.parseByte(st.nextToken());
                    server.getSender().sendDataSet(ds, viewerID, collabID, miscMode);
                }
                break;
            default:
                System.out.println("Unknown server's data action command.");
                return;
        }
    }

    /**
     * Reads binary fields with no delimiter: source id, filter name (UTF), length-prefixed
     * parameter bytes, argument, merge id, then two flags sent as UTF strings. Boolean.valueOf
     * gives true only for "true" in any case, so any other text means false.
     */
    private void doSERVER_FILTER_WORK() throws IOException {
        long srcId = in.readLong();	// filter based server-side data id
        String filterName = in.readUTF();	// filter's name
        int len = in.readInt();
        byte[] paramSet = new byte[len];
        in.readFully(paramSet);	//filter's parameter data
        String filterArg = in.readUTF();
        long mergingId = in.readLong();
        String cond2 = in.readUTF();
        boolean overlay = Boolean.valueOf(cond2).booleanValue();
        cond2 = in.readUTF();
        boolean discardSource = Boolean.valueOf(cond2).booleanValue();
        server.getSender().generalFilterWork(srcId, mergingId, filterName,
                filterArg, paramSet, overlay, discardSource);
    }

    /**
     * Synchronized on this handler; each case reads exactly the fields its command defines.
     */
    private synchronized void doWork(int command) throws IOException {
        byte[] buf;
        int size;
        switch (command) {
            case SV2Protocol.REGISTER_CLIENT:
                doREGISTER_CLIENT();
                break;
            case SV2Protocol.CLIENT_EXIT:
                doCLIENT_EXIT();
                break;
            case SV2Protocol.SERVER_DATA_WORK:
                doSERVER_DATA_WORK();
                break;
            case SV2Protocol.BROADCAST_COMMAND:
                size = in.readInt();
                buf = new byte[size];
                in.readFully(buf);
                // The payload is passed on without being interpreted here.
                server.getSender().broadcastDatum(buf);
                break;
            case SV2Protocol.SERVER_FILTER_WORK:
                doSERVER_FILTER_WORK();
                break;
            case SV2Protocol.RAW_DATA_FEED:
                doRAW_DATA_FEED();
                break;
            case SV2Protocol.DEN_DATA_FEED:
                doDEN_DATA_FEED();
                break;
            case SV2Protocol.KILL_SERVER:	// taken only from this machine
                // The kill is accepted only when the peer is a loopback address or the same
                // address as this socket's local end; otherwise it is logged and ignored.
                if (sock.getInetAddress().isLoopbackAddress() || sock.getInetAddress().equals(sock.getLocalAddress())) {
                    server.killServer();
                } else {
                    System.err.println("Refused kill command from " + sock.getInetAddress());
                }
                break;
            default:
                System.err.println("Got undefined command: " + command);
                break;
        }
    }

    public void run() {
        int command = -1;
        try {
            // Open our connection to the server
            out = new DataOutputStream(sock.getOutputStream());
            in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            // Exactly one command is handled per connection, so a client opens a new connection
            // for each request.
            command = in.readInt();
            doWork(command);

            out.close();
            in.close();
            sock.close();
        } catch (Exception e) {
            // The command stays -1 if the failure happened before it was read.
            System.out.println("Server connection error: " + command);

            if (DEBUG) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (Exception e1) {
            }
            try {
                in.close();
            } catch (Exception e1) {
            }
            try {
                sock.close();
            } catch (Exception e1) {
            }
        }
    }
}
