/*
 * Bootstraps a client session. The constructor settles a cache directory, shows the GUI and builds
 * the ViewManager. It then opens the listening receive channel, registers through the send
 * channel, and only afterwards starts the receive thread. State sits in static fields shared with
 * the channel and handler classes, so the constructor must run before readFile, exitSession or any
 * handler touches gui, vmanager or sender.
 */
package sv.engine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import sv.data.DataReader;
import sv.data.DataSetBrief;
import sv.gui.SV2GUI;
import sv.viewer.ViewManager;

public class SV2Engine {
	static SV2GUI gui;
	static SV2Engine engine;
	/**
	 * Stays -1 until registration returns a positive status, which cSendChannel passes to setID.
	 */
	static long identification = -1;
	static File cache_dir = null;

	public static ViewManager vmanager;
	public static cSendChannel sender;

	public static final int VIEWER_BUILTIN = 0;
	public static final int VIEWER_BRUTE = 1;
	public static final int VIEWER_VRML = 2;
	public static final int VIEWER_AVS = 3;

	public static final int COLLAB_BUILTIN = 0;
	public static final int COLLAB_TANGO = 1;

	public SV2Engine(String server, int server_port, int client_port,
		String defaultfile, String cache_base, int collaborator, int viewer_option) {

		String base;
		engine = this;

		// Check the platform and initialize cache directory
		if(cache_base == null) {
			// indexOf finds "indow" at index 1 in a name such as "Windows 10", which selects the
			// Windows path; only a match past the first character counts.
			if((System.getProperty("os.name")).indexOf("indow") > 0)
				base = "C:\\temp\\sv2C\\";
			else
				base = "/tmp/sv2/sv2C/";
		}
		else
			base = cache_base;

		initChacheDir(base);

		// The GUI must exist before the send channel is built, because registration reports its
		// outcome through getGUI().message.
		gui = new SV2GUI(this);
		gui.setLocation(100, 100);
		gui.setSize(640, 480);
		gui.setVisible(true);

		// Viewer module initialization
		vmanager = new ViewManager(this, viewer_option, defaultfile);

		// Client: CLIENT_CHANNEL for reading the data
		Thread recv = new cRecvChannel(this, client_port);

		// Client: SERVER_CHANNEL for sending command, image
		sender = new cSendChannel(this, server, server_port, client_port, collaborator);

		// Starting data reading channel
		recv.start();
	}

	/**
	 * Only entries directly inside the cache directory are deleted; the directory itself stays. A
	 * failed exit notice is ignored, so shutdown still goes on to System.exit(0).
	 */
	public static void exitSession() {

		if((cache_dir != null) && cache_dir.exists()) {
			String[] t = cache_dir.list();

			for(int i=0; i<t.length; i++)
				(new File(cache_dir, t[i])).delete();
		}

		try {
			sender.notifyExit(identification); }
		catch(Exception e) { }

		System.out.println("\nThe SV2 exits.");
		System.exit(0);
	}

	public File getCacheDir() {
		return cache_dir;
	}

	public SV2GUI getGUI() {
		return gui;
	}

	public long getID() {
		return identification;
	}

	/**
	 * Ends the process with status 1 if the directory cannot be created, or is not both readable
	 * and writable.
	 */
	private void initChacheDir(String base) {
		cache_dir = new File(base);

		if((!cache_dir.exists()) && (!cache_dir.mkdirs())) {
			System.out.println("Cache directory creation failed.");
			System.exit(1);
		}

		if(!cache_dir.canRead() || !cache_dir.canWrite()) {
			System.out.println("Can't read or write the cache directory.");
			System.exit(1);
		}
	}

	/**
	 * Parses a local file on the calling thread through DataReader. Any exception is shown in the
	 * GUI and the progress bar is reset.
	 */
	public static void readFile(String inputName) {

		gui.progress(0);
		DataInputStream in = null;

		try {
			in = new DataInputStream
				(new BufferedInputStream(new FileInputStream(inputName)));

			DataReader.readDataFile(engine, in);
			in.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			try { in.close(); } catch(Exception e1) { }
			gui.message("Reading file failed: "+inputName+" ...", true);
			gui.progress(0);
			return;
		}

 		gui.message("Reading: done.", false);
		gui.progress(0);
	}

	public void receivedBriefInfo(DataSetBrief brief) {
		gui.addBriefInfo(brief);
	}

	public void setID(long id) {
		identification = id;
	}

}
