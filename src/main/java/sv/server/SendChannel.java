package sv.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.data.TimeData3D;
import sv.engine.SV2Action;
import sv.engine.SV2Protocol;
import sv.server.filter.VolumeFilter;
import sv.util.Filter;
import sv.util.FilterClassLoader;

public class SendChannel {
    boolean DEBUG = true;
    Vector collabVector, dataVector;
    File cache_dir = null;
    private DataSetBrief clipboard = null;
    /**
     * This class constructor
     *
     * @param cacheDir a local directory for cache files
     */
    public SendChannel(File cacheDir) {
        cache_dir = cacheDir;
        collabVector = new Vector();
        dataVector = new Vector();
    }

    /**
     * A collaborator (NOT client) is added
     * @param addr  Internet address
     * @param port  server port number of the client
     * @param mode  participant mode
     * @param isMaster  indicate whether this collaborator is a master or not
     * @return  long  id for this collaborator
     */
    public long addCollaborator(InetAddress addr, int port, int mode, boolean isMaster) {
        boolean addflag = true;
        if (collabVector.size() > 0) {
            // check collaborator mode of this session
            Collaborator c = (Collaborator)collabVector.firstElement();
            if (c.collab_mode != mode) addflag = false;
        }

        if (addflag) {
            Collaborator new_collab = new Collaborator(addr, port, mode, isMaster);
            collabVector.addElement(new_collab);
            if(DEBUG) System.out.println("Add collaborator: "+addr.getHostName());
            return new_collab.id;
        }else
            return -1;
    }

    /**
     *  broadcastDatum
     *  send a datum of arbitrary data to each collaborator
     */
    public void broadcastDatum(byte[] b) {
        Socket sock = null;
        DataOutputStream dos = null;
        Enumeration collaborators = ((Vector)collabVector.clone()).elements(); // a copy: failed ones are removed on the way
        while(collaborators.hasMoreElements()) {
            Collaborator collab = (Collaborator)collaborators.nextElement();
            if (collab.isMaster == false) { // don't send if it is a master
                try {
                    sock = new Socket(collab.host_addr, collab.port_number);
                    dos = new DataOutputStream(sock.getOutputStream());

                    dos.writeInt(SV2Protocol.BROADCAST_COMMAND);

                    dos.writeInt(b.length);
                    dos.write(b, 0, b.length);
                    dos.close();
                    sock.close();
                } catch (Exception e) {
                    System.out.println(collab.host_addr.getHostName()+" does not responding. Remove this client.");
                    collabVector.removeElement(collab); // remove if the host is not sponding
                }
            }
        }
    }

    /**
     *  copyAction moves a dataset to clipboard
     */
    public void copyAction(DataSetBrief dsb) {
        clipboard = new DataSetBrief(dsb.getDataName(), dsb.getNoOfTime(), dsb.getRank(), dsb.getDataSize());
        clipboard.setID(dsb.getID());
        clipboard.setViewerID(dsb.getViewerID());
        clipboard.setPrivate(dsb.isPrivate());
        DataSet ds[] = dsb.getDataSet();
        if (ds!=null) {
            for (int i = 0; i<ds.length; i++) clipboard.addDataSet(ds[i].getClone());
        }
    }

    /**
     *  cutAction move a dataset from vector to clipboard
     */
    public void cutAction(DataSetBrief dsb) {
        copyAction(dsb);
        deleteDataSet(dsb);
    }

    /**
     *  delete a dataset
     */
    public void deleteDataSet(DataSetBrief dsb) {
        if (dsb == null) return;
        if(DEBUG) System.out.println("Data set deletion: "+dsb.getDataName());
        dataVector.removeElement(dsb);
        dsb.setClear();
    }

    /**
     *private electMaster() reports whenver (re-)elect the master in collaboration
     * @param     Collaborator col
     * @return    boolean
     */
    private boolean electMaster(Collaborator col) {
        Socket sock = null;
        DataOutputStream dos = null;
        boolean success = true;
        try {
            sock = new Socket(col.host_addr, col.port_number);
            dos = new DataOutputStream(sock.getOutputStream());
            dos.writeInt(SV2Protocol.NEW_MASTER);
        } catch (Exception e) {
            success = false;
            return success;
        }
        try {
            dos.close();
            sock.close();
        } catch (Exception e) {
            return success;
        }
        return success;
    }

    /**
     * Server-side general filter work.
     * The results from server is sent to all collaborators.
     *
     * @param long dataID
     * @param long mergingID
     * @param String filterName
     * @param String filterArg
     * @param byte[] classFileBytes
     * @param boolean addNew - whether the result is added to the original dataset instead of a new one
     * @param boolean isRemove - whether the action result in removing a dataset
     */
    public void generalFilterWork(long dataID, long mergingID, String filterName, String filterArg, byte[] classFileBytes, boolean addNew, boolean isRemove) {
        System.out.println("Server filter action: "+filterName);

        DataSetBrief resDS = null;

        if (classFileBytes.length <1) {
            System.out.println("Server filter action error(null).");
            return;
        }

        try {
            FilterClassLoader fcl = new FilterClassLoader(classFileBytes);
            Class fil_cls = fcl.loadClass(filterName, true);
            if (fil_cls == null) {
                System.out.println("Server filter action error(Format).");
                return;
            }
            Filter filter = (Filter)fil_cls.newInstance();

            if (filter.getStyle() == Filter.NORMAL) { // if the filter is applicable to multi-time data
                DataSetBrief dsb = getDataSet(dataID);
                DataSet[] repDS = dsb.getDataSet();
                int numArgs = filter.getNoOfArgs();
                for (int j = 0; j<repDS.length; j++) {
                    DataSet originDS = repDS[j];
                    filter.clear();

                    if (numArgs == 1) {
                        float arg0 = 0.0f;
                        try {
                            arg0 = Float.valueOf(filterArg).floatValue();
                        } catch (Exception ne) {
                            System.out.println("Server filter action error(Input).");
                            return;
                        }
                        filter.assignDataSet(originDS);
                        filter.assignArgs(arg0);
                    } else if (numArgs == 2) {
                        float arg0 = 0.0f;
                        float arg1 = 0.0f;
                        int s = filterArg.indexOf("-");
                        if (s < 0) {
                            System.out.println("Server filter action error(Usage).");
                            return;
                        }
                        try {
                            arg0 = Float.valueOf(filterArg.substring(0, s).trim()).floatValue();
                            arg1 = Float.valueOf(filterArg.substring(s+1).trim()).floatValue();
                        } catch (Exception ne) {
                            System.out.println("Server filter action error(Usage).");
                            return;
                        }
                        if (arg1 < arg0) {
                            System.out.println("Server filter action error(Range).");
                            return;
                        }
                        filter.assignDataSet(originDS);
                        filter.assignArgs(arg0, arg1);
                    } else filter.assignDataSet(originDS);

                    DataSet outDS = null;
                    try {
                        outDS = (DataSet)filter.performFilter();
                    } catch (Exception ne) {
                        System.out.println("Server filter action error(Code).");
                        return;
                    }
                    if (outDS == null) {
                        System.out.println("Server filter action error(null result).");
                        return;
                    }

                    if (addNew) dsb.addDataSet(outDS);
                    else {
                        if (resDS == null) {
                            resDS = new DataSetBrief(outDS.getDataName(), outDS.getNoOfTimes(), filter.getOutDimension(), outDS.getDataSize());
                        }
                        resDS.addDataSet(outDS);
                    }
                }

                if (resDS != null) {
                    resDS.setID(System.currentTimeMillis());
                    resDS.updateInfo();
                    resDS.setViewerID(System.currentTimeMillis()+1); // simply adding 1
                    dataVector.addElement(resDS); // add the result to the model
                }

                if (isRemove) deleteDataSet(dsb); // remove the original dataset if required

            } else if (filter.getStyle() == Filter.MULTIPLE) { // if the filter is applicable to multiple data
                DataSetBrief dsb0 = getDataSet(dataID);
                DataSetBrief dsb1 = getDataSet(mergingID);
                DataSet[] dsb0DS = dsb0.getDataSet();
                DataSet[] dsb1DS = dsb1.getDataSet();

                if (dsb0DS.length != 1 || dsb1DS.length != 1) {
                    System.out.println("Multi-data merging does not support yet.");
                    return;
                }
                int numArgs = filter.getNoOfArgs();
                filter.clear();

                if (numArgs >= 1) {
                    System.out.println("Merging with arguments does not support yet.");
                } else {
                    filter.assignDataSet(dsb0DS[0]);
                    filter.assignDataSet(dsb1DS[0]);
                }

                DataSet outDS = null;
                try {
                    outDS = (DataSet)filter.performFilter();
                } catch (Exception ne) {
                    System.out.println("Server filter action error(Code).");
                    return;
                }
                if (outDS == null) {
                    System.out.println("Server filter action error(null result).");
                    return;
                }

                if (addNew) dsb0.addDataSet(outDS);
                else {
                    if (resDS == null) {
                        resDS = new DataSetBrief(outDS.getDataName(), outDS.getNoOfTimes(), filter.getOutDimension(), outDS.getDataSize());
                    }
                    resDS.addDataSet(outDS);
                }

                if (resDS != null) {
                    resDS.setID(System.currentTimeMillis());
                    resDS.updateInfo();
                    resDS.setViewerID(System.currentTimeMillis()+1);
                    dataVector.addElement(resDS); // add the result to the model
                }
                if (isRemove) System.out.println("Discarding original data for merging does not support yet.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Server filter action error(Conversion).");
            return;
        }
        // inform all collab clients this filter event
        Socket sock = null;
        DataOutputStream dos = null;
        Enumeration collaborators = ((Vector)collabVector.clone()).elements(); // a copy: failed ones are removed on the way
        while(collaborators.hasMoreElements()) {
            Collaborator collab = (Collaborator)collaborators.nextElement();
            try {
                sock = new Socket(collab.host_addr, collab.port_number);
                dos = new DataOutputStream(sock.getOutputStream());

                dos.writeInt(SV2Protocol.CLIENT_FILTER_WORK);

                dos.writeLong(dataID);
                dos.writeUTF(filterName);
                dos.writeInt(classFileBytes.length);
                dos.write(classFileBytes, 0, classFileBytes.length);
                dos.writeUTF(filterArg);

                dos.writeLong(mergingID);
                dos.writeUTF(String.valueOf(addNew));
                dos.writeUTF(String.valueOf(isRemove));
                if (resDS != null) {
                    dos.writeInt(1);
                    dos.writeLong(resDS.getID());
                    dos.writeLong(resDS.getViewerID());
                } else {
                    dos.writeInt(0);
                }

                dos.close();
                sock.close();
            } catch (Exception e) {
                System.out.println(collab.host_addr.getHostName()+" does not responding. Remove this client.");
                collabVector.removeElement(collab); // remove if the host is not sponding
            }
        }
    }


    /**
     *  getDataSet(long dataID) - get a set of datasets based on a tag ID
     */
    public DataSetBrief getDataSet(long dataID) {
        Enumeration datasets = dataVector.elements();
        while(datasets.hasMoreElements()) {
            DataSetBrief dsb = (DataSetBrief)datasets.nextElement();
            if (dsb.getID() == dataID) {
                return dsb;
            }
        }
        return null;
    }

    /**
     *  getNoOfCollaborator
     */
    public int getNoOfCollaborator() {
        return collabVector.size();
    }

    /**
     * compute the iso-surfaces for the given iso-value and send them to the collaborators
     */
    public void marchingCube(DataSetBrief dsb0, float threshold, long viewerID, long collabID, byte miscMode) {
        if (dsb0 == null) return;
        DataSet[] dsbDS = dsb0.getDataSet();

        for (int i = 0; i<dsbDS.length; i++) { // for each dataset
            int noTime = dsbDS[i].getNoOfTimes();
            for (int j = 0; j<noTime; j++) { // for each time stamp
                TimeData3D td3D = (TimeData3D)dsbDS[i].getTimeData(j);
                td3D.marchingCube(cache_dir, threshold);
            }
        }

        if (miscMode == 1) { // broadcasting
            for (int i = 0; i<collabVector.size(); i++) {
                sendIsoDataSet((Collaborator)collabVector.elementAt(i), dsb0, viewerID);
            }
        } else if (dsb0.getViewerID() > 0) { // forward this iso-surface to the remote viewer
            for (int i = 0; i<collabVector.size(); i++) {
                Collaborator collab = (Collaborator)collabVector.elementAt(i);
                if (collabID == collab.id) {
                    sendIsoDataSet(collab, dsb0, viewerID); // send the dataset with iso-surface
                    break;
                }
            }
        } else { // the dataset has no viewer yet
            sendExceptionMsg(collabID, SV2Protocol.ACCESS_DENIED);
        }
    }

    /**
     *  marchingCube() - overloading the method, using the middle of the value range as iso-value
     */
    public void marchingCube(DataSetBrief dsb0, long viewerID, long collabID, byte miscMode) {

        TimeData3D tFstDS = (TimeData3D)dsb0.getDataSet()[0].getTimeData(0);
        marchingCube(dsb0, (tFstDS.getzmin()+tFstDS.getzmax())/2.0f, viewerID, collabID, miscMode);

        if (miscMode == 1) { // broadcasting
            for (int i = 0; i<collabVector.size(); i++) {
                sendRawIsoDataSet((Collaborator)collabVector.elementAt(i), dsb0);
            }
        } else if (dsb0.getViewerID() > 0) { // forward this iso-surface to the remote viewer
            for (int i = 0; i<collabVector.size(); i++) {
                Collaborator collab = (Collaborator)collabVector.elementAt(i);
                if (collabID == collab.id) {
                    sendRawIsoDataSet(collab, dsb0); // send the dataset with iso-surface
                    break;
                }
            }
        }
    }

    /**
     *  pasteAction moves a dataset from clipboard to a visualized dataset in the vector.
     * @param DataSetBrief dsb1 indicate the dataset in the vector where the paste is going to happen
     * Note that the two datasets must have the same name and attribute
     */
    public void pasteAction(DataSetBrief dsb1) {
        if (clipboard == null) return; // nothing copied or cut since the last paste
        DataSet ds[] = clipboard.getDataSet();
        if (ds!=null) {
            for (int i = 0; i<ds.length; i++)
                dsb1.addDataSet(ds[i]);
        }
        dsb1.updateInfo();

        if ( (clipboard.getViewerID() < 0) && (dsb1.getViewerID() > 0) ) {
            System.out.println("Paste: adding data from the server.");
            clipboard.setID(dsb1.getID());
            for (int i = 0; i<collabVector.size(); i++) {
                sendCookedDataSet((Collaborator)collabVector.elementAt(i), clipboard, dsb1.getViewerID());
            }
        }
        clipboard.setClear();
        clipboard = null;
    }

    /**
     * Internal r3BasicFilter
     */
    public void r3BasicFilter(int cmd, DataSetBrief repDSB, int paraFst) {
        if (repDSB == null) return;

        System.out.println("r3BasicFilter: "+cmd+" "+repDSB.getDataName()+" "+paraFst);

        DataSet[] repDS = repDSB.getDataSet();
        int noTime = repDS[0].getNoOfTimes(); // use repDS[0]

        TimeData3D tFstDS = null;
        String dataAppx = "";
        TimeData3D td3D = (TimeData3D) repDS[0].getTimeData(0);
        if ( cmd==SV2Action.DOWNSIZE ) { // downsize
            if (paraFst < 2) {
                System.out.println("Meaningless downsizing.");
                return;
            }
            tFstDS = td3D.downsize(cache_dir, paraFst);
            dataAppx = "_d"+String.valueOf(paraFst);
        } else if ( cmd==SV2Action.SMOOTHE ) { // smooth
            tFstDS = td3D.smoothe(cache_dir);
            dataAppx = "_s";
        } else if ( cmd==SV2Action.DOWNSIZE_SMOOTHE ) { // downsize and smooth
            if (paraFst < 2) {
                System.out.println("Meaningless downsizing.");
                return;
            }
            tFstDS = td3D.downsize_smoothe(cache_dir, paraFst);
            dataAppx = "_ds"+String.valueOf(paraFst);
        }
        if (tFstDS == null) return;

        // a new DataSet should be created/registered
        DataSet ds = new DataSet(tFstDS);
        ds.setDataName(repDS[0].getDataName()+dataAppx);
        receivedData(ds);
        return;
    }

    /**
     * receivedData processes newly computed data sets and broadcasting to all
     * client
     */
    public void receivedData(DataSet ds) {
        if (collabVector.size()<1) { // no one is here; simply drop the dataset.
            ds.garbageCollect();
            System.out.println("There is no clients. Dataset discarded.");
            return;
        }
        Enumeration datasets = dataVector.elements();
        while(datasets.hasMoreElements()) {
            DataSetBrief db = (DataSetBrief)datasets.nextElement();
            DataSet[] dbd = db.getDataSet();
            for (int i=0; i<dbd.length; i++) {
                if (dbd[i].getDataName().equals(ds.getDataName())) { // if this ds have been computed for dimension reduction
                    if ( db.getViewerID() > 0 ) {
                        // cannot forward this new dataset
                        System.out.println("Data was already visualized! ");
                        System.out.println("Received data won't forward to client(s) in this version.");
                    }
                    int noTime = ds.getNoOfTimes();
                    for (int j =0; j<noTime; j++) {
                        dbd[i].addTimeData(ds.getTimeData(j));
                    }
                    ds.garbageCollect();
                    ds = null;
                    return;
                }
            }
        }
        // if it is not a reduced dimension, then simply add this dataset
        DataSetBrief dsb0 = new DataSetBrief(ds.getDataName(), ds.getNoOfTimes(),
            ds.getTimeData(0).getRank(), ds.getDataSize());
        dsb0.setID(System.currentTimeMillis());
        dsb0.addDataSet(ds);
        dataVector.addElement(dsb0); // model should maintain this vector

        // for interactive vis; pre-compute the required coefficient for volume rendering
        if (dsb0.getRank() == TimeData.THREED) {
            System.out.print("Precomputing for the volume data...");
            String path = cache_dir.getAbsolutePath();
            if (! path.endsWith(java.io.File.separator)) path = path + java.io.File.separator+dsb0.getID();
            TimeData3D td3D = (TimeData3D)ds.getTimeData(0); // for volume
            sv.server.filter.VolumeFilter.precompute(path, td3D.getGridData(cache_dir), td3D.getzmin(), td3D.getzmax(), td3D.getDimX(), td3D.getDimY(), td3D.getDimZ());
            System.out.println(" done");
        }

        // indicate a dataset has been computed, so each client can find the new data from the list

        Socket sock = null;
        DataOutputStream dos = null;
        Enumeration collaborators = ((Vector)collabVector.clone()).elements(); // a copy: failed ones are removed on the way
        while(collaborators.hasMoreElements()) {
            Collaborator collab = (Collaborator)collaborators.nextElement();
            try {
                sock = new Socket(collab.host_addr, collab.port_number);
                dos = new DataOutputStream(sock.getOutputStream());

                dos.writeInt(SV2Protocol.HEAD_DATA_FEED);
                dos.writeUTF(dsb0.getDataName());
                dos.writeInt(dsb0.getNoOfTime());
                dos.writeInt(dsb0.getRank());
                dos.writeLong(dsb0.getDataSize());
                dos.writeLong(dsb0.getID());

                dos.close();
                sock.close();
            } catch (Exception e) {
                System.out.println(collab.host_addr.getHostName()+" does not responding. Remove this client.");
                collabVector.removeElement(collab); // remove if the host is not sponding
            }
        }
    }

    /**
     *  removeCollaborator(long collabID)
     * @param long collabID -- the ID for the collaborator
     */
    public void removeCollaborator(long collabID) {
        Collaborator collab = null;
        boolean isMaster = false;
        Enumeration collaborators = collabVector.elements();
        while(collaborators.hasMoreElements()) {
            collab = (Collaborator)collaborators.nextElement();
            if (collabID == collab.id) {
                if (collab.isMaster) isMaster=true;

                if(DEBUG) System.out.println("Remove Collaborator: "+collab.host_addr.getHostName());
                collabVector.removeElement(collab);
                collab = null; // clear up
                break;
            }
        }

        if (isMaster == true) {
            collaborators = collabVector.elements();
            while(collaborators.hasMoreElements()) {
                Collaborator col = (Collaborator)collaborators.nextElement();
                if (electMaster(col)) {
                    col.isMaster = true;
                    if(DEBUG) System.out.println("Master election: "+col.host_addr.getHostName());
                    break;
                }
            }
        }
    }


    /**
     *  private sendCookedDataSet(Collaborator collab, DataSetBrief dsb0, long viewerID)
     */
    private void sendCookedDataSet(Collaborator collab, DataSetBrief dsb0, long viewerID) {
        Socket sock = null;
        DataOutputStream dos = null;
        dsb0.setViewerID(viewerID);

        try {
            sock = new Socket(collab.host_addr, collab.port_number);
            dos = new DataOutputStream(sock.getOutputStream());

            dos.writeInt(SV2Protocol.COOKED_DATA_FEED);

            dos.writeLong(viewerID);
            dos.writeLong(dsb0.getID());

            DataSet[] dss = dsb0.getDataSet();

            dos.writeInt(dss.length);
            for (int j = 0; j< dss.length; j++) {
                dos.writeUTF(dss[j].getDataName());

                int noTime = dss[j].getNoOfTimes();
                dos.writeInt(noTime);
                for (int k =0 ; k<noTime; k++) {
                    dss[j].getTimeData(k).sendingData(dos);
                }
            }

            dos.close();
            sock.close();
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        };
    }

    /**
     *  sendDataSet(DataSetBrief dsb, long viewerID, long collabID, byte miscMode)
     */
    public void sendDataSet(DataSetBrief dsb0, long viewerID, long collabID, byte miscMode) {
        if (dsb0 == null) return;

        if (miscMode == 1) { // enable broadcasting
            if (dsb0.getViewerID() > 0) { // it has been found in the model, let's discard it
                sendExceptionMsg(collabID, SV2Protocol.PROTOCOL_ERROR);
                return;
            }
            for (int i = 0; i<collabVector.size(); i++) {
                sendCookedDataSet((Collaborator)collabVector.elementAt(i), dsb0, viewerID); // generic method to send data
            }
        } else if (dsb0.getViewerID() > 0) { // forward this dataset to the remote viewer
            for (int i = 0; i<collabVector.size(); i++) {
                Collaborator collab = (Collaborator)collabVector.elementAt(i);
                if (collabID == collab.id) {
                    sendCookedDataSet(collab, dsb0, viewerID); // send the dataset to viewer
                    break;
                }
            }
        } else { // the dataset has no viewer yet
            sendExceptionMsg(collabID, SV2Protocol.ACCESS_DENIED);
        }
    }

    /**
     *  private method sendExceptionMsg
     */
    private void sendExceptionMsg(long collabID, int exceptionCMD) {
        Socket sock = null;
        DataOutputStream dos = null;
        Enumeration collaborators = collabVector.elements();
        while(collaborators.hasMoreElements()) {
            Collaborator collab = (Collaborator)collaborators.nextElement();
            if ( collabID == collab.id ) {
                try {
                    sock = new Socket(collab.host_addr, collab.port_number);
                    dos = new DataOutputStream(sock.getOutputStream());

                    dos.writeInt(exceptionCMD);

                    dos.close();
                    sock.close();
                } catch (Exception e) {
                    if (DEBUG) e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     *  private sendIsoDataSet(Collaborator collab, DataSetBrief dsb0, long viewerID)
     */
    private void sendIsoDataSet(Collaborator collab, DataSetBrief dsb0, long viewerID) {
        Socket sock = null;
        DataOutputStream dos = null;
        dsb0.setViewerID(viewerID);

        try {
            sock = new Socket(collab.host_addr, collab.port_number);
            dos = new DataOutputStream(sock.getOutputStream());

            dos.writeInt(SV2Protocol.COOKED_DATA_FEED);

            dos.writeLong(viewerID);
            dos.writeLong(dsb0.getID());

            DataSet[] dss = dsb0.getDataSet();

            dos.writeInt(dss.length);
            for (int j = 0; j< dss.length; j++) {
                dos.writeUTF(dss[j].getDataName());

                int noTime = dss[j].getNoOfTimes();
                dos.writeInt(noTime);
                for (int k =0 ; k<noTime; k++) {
                    dos.writeInt(302); // marks the start of one time stamp's iso-surface

                    TimeData3D td3D = (TimeData3D)dss[j].getTimeData(k);
                    dos.writeFloat(td3D.getTime().getAbsTime());

                    dos.writeInt(td3D.getDimX());
                    dos.writeInt(td3D.getDimY());
                    dos.writeInt(td3D.getDimZ());
                    dos.writeFloat(td3D.getThreshold());
                    dos.writeFloat(td3D.getzmin());
                    dos.writeFloat(td3D.getzmax());

                    String dirPath = cache_dir.getAbsolutePath();
                    if (! dirPath.endsWith(java.io.File.separator))
                        dirPath = dirPath + java.io.File.separator;
                    String fn = dirPath + td3D.getCacheName() + "."+ td3D.getThreshold();

                    DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(cache_dir, td3D.getCacheName()+".iso"))));
                    int cornerCount = dis.readInt();
                    dos.writeInt(cornerCount);
                    System.out.println("Sending "+cornerCount+" corner information.");
                    for (int ii = 1; ii<=cornerCount; ii++ ) {
                        dos.writeFloat(dis.readFloat());
                        dos.writeFloat(dis.readFloat());
                        dos.writeFloat(dis.readFloat());
                        dos.writeFloat(dis.readFloat());
                        dos.writeFloat(dis.readFloat());
                        dos.writeFloat(dis.readFloat());
                    }
                    int connCount = dis.readInt();
                    dos.writeInt(connCount);
                    System.out.println("Sending "+connCount+" connection information");
                    for (int ii = 0; ii<connCount; ii++ ) {
                        dos.writeInt(dis.readInt());
                        dos.writeInt(dis.readInt());
                        dos.writeInt(dis.readInt());
                    }
                    dis.close();
                }
            }
            dos.close();
            sock.close();
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
    }

    /**
     *  private sendRawIsoDataSet(Collaborator collab, DataSetBrief dsb0)
     */
    private void sendRawIsoDataSet(Collaborator collab, DataSetBrief dsb0) {
        Socket sock = null;
        DataOutputStream dos = null;

        try {
            sock = new Socket(collab.host_addr, collab.port_number);
            dos = new DataOutputStream(sock.getOutputStream());

            dos.writeInt(SV2Protocol.CACHE_TRANSFER); // ask collaborator to calculate
            dos.writeLong(dsb0.getID());

            DataSet[] dss = dsb0.getDataSet();
            int noTime = dss[0].getNoOfTimes();
            TimeData3D td3Ds = (TimeData3D)dss[0].getTimeData(0); // use the first timedata

            // No cache here; send the original grid data
            if ( td3Ds.isCached() == false ) {
                dos.writeInt(0);
                dos.writeInt(noTime);
                for (int j =0 ; j<noTime; j++) {
                    TimeData3D td3D = (TimeData3D)dss[0].getTimeData(j);
                    dos.writeFloat(td3D.getTime().getAbsTime());

                    dos.writeInt(td3D.getDimX());
                    dos.writeInt(td3D.getDimY());
                    dos.writeInt(td3D.getDimZ());
                    float data3D[] = td3D.getGridData(cache_dir);
                    dos.writeInt(data3D.length);
                    for (int k = 0; k<data3D.length; k++) dos.writeFloat(data3D[k]);
                }
            } else {
                // send the whole cache file
                DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(cache_dir, td3Ds.getCacheName()))));
                byte [] ret = new byte[dis.available()];
                dis.readFully(ret);
                dis.close();
                dos.writeInt(1);
                dos.writeInt(ret.length);
                dos.write(ret, 0, ret.length);
            }
            dos.close();
            sock.close();
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
    }

    /**
     *  sendVolumeImage(Collaborator collab, DataSetBrief dsb0, long viewerID, byte[] ret)
     */
    private void sendVolumeImage(Collaborator collab, DataSetBrief dsb0, long viewerID, byte[] ret) {
        Socket sock = null;
        DataOutputStream dos = null;
        dsb0.setViewerID(viewerID);

        try {
            sock = new Socket(collab.host_addr, collab.port_number);
            dos = new DataOutputStream(sock.getOutputStream());

            dos.writeInt(SV2Protocol.VOLUME_IMAGE_FEED); // ask listener to receive image

            dos.writeLong(viewerID); // used for distinguish
            dos.writeLong(dsb0.getID());

            double p[] = sv.server.filter.VolumeFilter.getVariables();
            dos.writeInt(p.length);
            for (int i = 0; i<p.length; i++) dos.writeDouble(p[i]);

            dos.write(ret, 0, ret.length);

            dos.close();
            sock.close();
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();;
        }
    }

    /**
     *  volumeBulkCompute for the client's idle time
     *
     *  @param DataSetBrief dsb is the data set to be vis'ed
     *  @param long viewerID is the client viewer identifier
     *  @param int varyIndex = 0 for eye location and 1 for looking location
     *  @param double indFixed is the value for the un-changing one
     *  @param double varyArray[] is the varying value
     */
    public void volumeBulkCompute(DataSetBrief dsb, long viewerID, int varyIndex, double indFixed, double varyArray[]) {
        if (dsb == null) return;

        TimeData3D tD3 = (TimeData3D) dsb.getDataSet()[0].getTimeData(0); // currently ONLY 1 time stamp
        // 0, 1, 2 -- eyex, eyey, eyez; 3, 4, 5 -- lookx, looky, lookz; 6, 7 -- zoomx, zoomy
        double p[] = sv.server.filter.VolumeFilter.getVariables();

        byte[][] b = new byte[varyArray.length][256*256*3];

        String dirPath  = cache_dir.getAbsolutePath();
        if (! dirPath .endsWith(java.io.File.separator)) dirPath  = dirPath  + java.io.File.separator+dsb.getID();

        for (int i = 0; i<varyArray.length; i++) {
            if (varyIndex == 0) {
                p[3] = varyArray[i];
                p[4] = indFixed;
            } else {
                p[3] = indFixed;
                p[4] = varyArray[i];
            }
            sv.server.filter.VolumeFilter.setVariables(p);

            byte[] ret = new byte[256*256*3];
            int resID = sv.server.filter.VolumeFilter.executeFilter(dirPath, ret);
            System.out.println("Volume image computing: "+i+" out of "+varyArray.length);
            if (resID != 0) {
                System.out.println("Volume computation error...");
                return;
            }

            b[i] = ret;
        }

        // send this out one by one
        for (int i = 0; i<collabVector.size(); i++) {
            Collaborator collab = (Collaborator)collabVector.elementAt(i);
            Socket sock = null;
            DataOutputStream dos = null;
            dsb.setViewerID(viewerID);

            try {
                sock = new Socket(collab.host_addr, collab.port_number);
                dos = new DataOutputStream(sock.getOutputStream());

                dos.writeInt(SV2Protocol.VOLUME_IMAGE_BULK); // send the package

                dos.writeLong(viewerID); // used for distinguish
                dos.writeLong(dsb.getID());

                dos.writeInt(varyArray.length);

                for (int k = 0; k<varyArray.length; k++) {
                    double pval[] = new double[p.length];
                    System.arraycopy(p, 0, pval, 0, p.length);
                    if (varyIndex == 0) pval[3] = varyArray[k];
                    else pval[4] = varyArray[k];

                    dos.writeInt(pval.length);
                    for (int j = 0; j<pval.length; j++) dos.writeDouble(pval[j]);

                    dos.write(b[k], 0, b[k].length); // send the image
                }

                dos.close();
                sock.close();
            } catch (Exception e) {
                if (DEBUG) e.printStackTrace();
            }
        }
    }

    /**
     *  volumeCompute(DataSetBrief dsb, long viewerID, long collabID, double p0, double p1, double p2, double p3, double p4, byte miscMode)
     */
    public void volumeCompute(DataSetBrief dsb, long viewerID, long collabID, double p0, double p1, double p2, double p3, double p4, byte miscMode) {
        if (dsb == null) return;

        TimeData3D tD3 = (TimeData3D) dsb.getDataSet()[0].getTimeData(0); // currently ONLY 1 time stamp


        // 0, 1, 2 -- eyex, eyey, eyez; 3, 4, 5 -- lookx, looky, lookz; 6, 7 -- zoomx, zoomy
        double p[] = new double[5];
        p[0] = p0; p[1] = p1; p[2] = p2; p[3] = p3; p[4] = p4;
        sv.server.filter.VolumeFilter.setVariables(p);

        byte[] ret = new byte[256*256*3];
        String dirPath  = cache_dir.getAbsolutePath();
        if (! dirPath .endsWith(java.io.File.separator)) dirPath  = dirPath  + java.io.File.separator+dsb.getID();
        int resID = sv.server.filter.VolumeFilter.executeFilter(dirPath, ret);

        if (resID != 0) {
            System.out.println("Volume image calculation error.");
            return;
        }

        if (miscMode == 1) { // broadcasting
            for (int i = 0; i<collabVector.size(); i++) {
                sendVolumeImage((Collaborator)collabVector.elementAt(i), dsb, viewerID, ret);
            }
        } else if (dsb.getViewerID() > 0) { // forward this volume image to the remote viewer
            for (int i = 0; i<collabVector.size(); i++) {
                Collaborator collab = (Collaborator)collabVector.elementAt(i);
                if (collabID == collab.id) {
                    sendVolumeImage(collab, dsb, viewerID, ret);
                    break;
                }
            }
        } else { // dsb.getViewerID() <= 0
            sendExceptionMsg(collabID, SV2Protocol.ACCESS_DENIED);
        }
    }

    /***************************************************************************
     * class Collaborator holds the connection information of a collaborator
     */
    class Collaborator {
        long    id, machine_power = 0, comm_power = 0, overall_level = 0;
        InetAddress host_addr;
        int   port_number;
        int   collab_mode;
        boolean isMaster;
        Collaborator(InetAddress host, int port_num, int cm, boolean master) {
            id = System.currentTimeMillis();
            host_addr = host;
            port_number = port_num;
            collab_mode = cm;
            isMaster = master;
        }
    }
}
