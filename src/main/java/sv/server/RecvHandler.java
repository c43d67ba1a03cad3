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

public class RecvHandler extends Thread {

    boolean DEBUG = true;
    private Socket sock;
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

    public void closeConnection() throws IOException {
        in.close();
        out.close();
        sock.close();
    }

    private void doCLIENT_EXIT() throws IOException {
        long id = in.readLong();
        server.getSender().removeCollaborator(id);
    }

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
        byte[] data = new byte[len];	// unsigned byte
        in.readFully(data);

        String timeStamp = String.valueOf(System.currentTimeMillis());
        String fileName = cache_dir.getAbsolutePath();
        if (!fileName.endsWith(File.separator)) {
            fileName = fileName + File.separator + timeStamp;
        }
        fileName = timeStamp;
        File f = new File(cache_dir, fileName);
        DataOutputStream outf = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
        outf.writeInt(1);
        float min = Float.MAX_VALUE,  max = Float.MIN_VALUE;
        outf.writeFloat(0);
        outf.writeInt(data_x);
        outf.writeInt(data_y);
        outf.writeInt(data_z);
        float value;
        for (int x = 0; x < len; x++) {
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
        outf.close();


        // prepare the data main information
        TimeData3D td = new TimeData3D(data_x, data_y, data_z, min, max, timeStamp);
        DataSet ds = new DataSet(td);
        ds.setDataName(setName);
        server.getSender().receivedData(ds);
    }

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

    private void doREGISTER_CLIENT() throws IOException {
        int reg_id = in.readInt();
        int type = in.readInt();

        // get requester's host address and add into the sender
        InetAddress inet = sock.getInetAddress();
        boolean initiator = true;
        if (server.getSender().getNoOfCollaborator() > 0) {
            initiator = false;	// only the first collaborator is the initiator
        }
        long id = server.getSender().addCollaborator(inet, reg_id, type, initiator);

        // return the identification
        out.writeLong(id);
        out.writeBoolean(initiator);
    }

    private void doSERVER_DATA_WORK() throws IOException {
        int size = in.readInt();
        byte[] command = new byte[size];
        in.readFully(command);

        StringTokenizer st = new StringTokenizer(new String(command), ";");
        int client_command = Integer.parseInt(st.nextToken());
        long ds_id = Long.parseLong(st.nextToken());
        DataSetBrief ds = server.getSender().getDataSet(ds_id);
        if (ds == null) {
            System.out.println("Server Error: Not found data set.");
            return;
        }

        //prepare statement
        int n;
        long minV,  resolution;
        double gradientScale;
        double backRed,  backGreen,  backBlue,  opacityScale;
        switch (client_command) {
            // delete
            case 101:	// delete a data set from cache 
            case 207:
                server.getSender().deleteDataSet(ds);
                break;

            // marching cube
            case 106:
                float iso = Float.valueOf(st.nextToken()).floatValue();
                minV = Long.parseLong(st.nextToken());
                server.getSender().marchingCube(ds, iso, minV, -1L, (byte) 1);
                break;

            // volume render
            case 107:	// volume rendering
                minV = Long.parseLong(st.nextToken());
                backRed = Double.valueOf(st.nextToken()).doubleValue();
                backGreen = Double.valueOf(st.nextToken()).doubleValue();
                backBlue = Double.valueOf(st.nextToken()).doubleValue();
                opacityScale = Double.valueOf(st.nextToken()).doubleValue();
                gradientScale = Double.valueOf(st.nextToken()).doubleValue();
                server.getSender().volumeCompute(ds, minV, -1L, backRed, backGreen, backBlue,
                        opacityScale, gradientScale, (byte) 1);
                break;

            case 108:
                resolution = Long.parseLong(st.nextToken());
                int contourShade = Integer.parseInt(st.nextToken());
                double leveleDiff = Double.valueOf(st.nextToken()).doubleValue();
                int channels = Integer.parseInt(st.nextToken());
                double[] field = new double[channels];
                for (int i = 0; i < channels; i++) {
                    field[i] = Double.valueOf(st.nextToken()).doubleValue();
                }
                server.getSender().volumeBulkCompute(ds, resolution, contourShade, leveleDiff, field);
                break;

            // basic 3D filters
            case 185:
            case 187:
                n = Integer.parseInt(st.nextToken());
                server.getSender().r3BasicFilter(client_command, ds, n);
                break;
            case 186:
                server.getSender().r3BasicFilter(client_command, ds, 0);
                break;

            case 204:	// set cut data set
                server.getSender().cutAction(ds);
                break;
            case 205:	// set copy data set
                server.getSender().copyAction(ds);
                break;
            case 206:	// set paste data set
                server.getSender().pasteAction(ds);
                break;

            case 208: // simply send the data set to client
                // if the data set is 3D case, then what rendering?
                if (ds.getRank() == 3) {
                    int mode = Integer.parseInt(st.nextToken());
                    if (mode == TimeData3D.ISOSURFACE_RENDERING) {
                        minV = Long.parseLong(st.nextToken());
                        resolution = Long.parseLong(st.nextToken());
                        byte isoShade = Byte.parseByte(st.nextToken());
                        server.getSender().marchingCube(ds, minV, resolution, isoShade);
                    } else if (mode == TimeData3D.VOLUME_RENDERING) {
                        minV = Long.parseLong(st.nextToken());
                        resolution = Long.parseLong(st.nextToken());
                        backRed = Double.valueOf(st.nextToken()).doubleValue();
                        backGreen = Double.valueOf(st.nextToken()).doubleValue();
                        backBlue = Double.valueOf(st.nextToken()).doubleValue();
                        opacityScale = Double.valueOf(st.nextToken()).doubleValue();
                        gradientScale = Double.valueOf(st.nextToken()).doubleValue();
                        server.getSender().volumeCompute(ds, minV, resolution, backRed, backGreen, backBlue,
                                opacityScale, gradientScale, Byte.parseByte(st.nextToken()));
                    }
                } else {
                    minV = Long.parseLong(st.nextToken());
                    resolution = Long.parseLong(st.nextToken());
                    byte axis = Byte.parseByte(st.nextToken());
                    server.getSender().sendDataSet(ds, minV, resolution, axis);
                }
                break;
            default:
                System.out.println("Unknown server's data action command.");
                return;
        }
    }

    private void doSERVER_FILTER_WORK() throws IOException {
        long srcId = in.readLong();	// filter based server-side data id
        String filterName = in.readUTF();	// filter's name
        int len = in.readInt();
        byte[] paramSet = new byte[len];
        in.readFully(paramSet);	//filter's parameter data
        String filterType = in.readUTF();	// the method interface
        long targetId = in.readLong();	// result data id
        // Is client-side render?
        String cond2 = in.readUTF();
        boolean clientRender = Boolean.valueOf(cond2).booleanValue();
        // Does need keep source data?
        cond2 = in.readUTF();
        boolean keepSourceData = Boolean.valueOf(cond2).booleanValue();
        server.getSender().generalFilterWork(srcId, targetId, filterName,
                filterType, paramSet, clientRender, keepSourceData);
    }

    private synchronized void doWork(int flag) throws IOException {
        byte[] buf;
        int size;
        switch (flag) {
            case 101:
                doREGISTER_CLIENT();
                break;
            case 104:
                doCLIENT_EXIT();
                break;
            case 106:
                doSERVER_DATA_WORK();
                break;
            case 107:
                size = in.readInt();
                buf = new byte[size];
                in.readFully(buf);
                server.getSender().broadcastDatum(buf);
                break;
            case 111:
                doSERVER_FILTER_WORK();
                break;
            case 201:
                doRAW_DATA_FEED();
                break;
            case 202:
                doDEN_DATA_FEED();
                break;
            case 666:	// taken only from this machine
                if (sock.getInetAddress().isLoopbackAddress() || sock.getInetAddress().equals(sock.getLocalAddress())) {
                    server.killServer();
                } else {
                    System.err.println("Refused kill command from " + sock.getInetAddress());
                }
                break;
            default:
                System.err.println("Got undefined command: " + flag);
                break;
        }
    }

    public void run() {
        int command = -1;
        try {
            // Open our connection to the server
            out = new DataOutputStream(sock.getOutputStream());
            in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            command = in.readInt();
            doWork(command);

            out.close();
            in.close();
            sock.close();
        } catch (Exception e) {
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
