/*
 * Shows one data set's volume renderings in a window. Every received frame is kept as a 256x256
 * PPM file on disk, with an ImageInfo entry keyed by ray color and two rotation angles. Rotating
 * or recoloring first searches these entries through requestImage. A hit is decoded and shown on
 * the canvas; a miss sends a request to the server and leaves the current picture until
 * updateImage stores and displays the reply. Animation runs in stages: prepareImages asks in bulk
 * for whichever of the twelve 30-degree frames are missing, receivedBulkImages loads all twelve
 * into arrays, animateListen starts it, and doNext cycles those arrays.
 */
package sv.viewer.builtin;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import sv.config.Config3D;
import sv.config.Configs;
import sv.data.DataSetBrief;
import sv.engine.SV2Action;
import sv.engine.SV2Engine;
import sv.gui.StatusBar;
import sv.util.PPMImgProducer;
import sv.viewer.Animator;
import sv.viewer.GFrame;

public class GFrameVol extends GFrame {
    /**
     * The two values of rotate_mode; the chosen value is also sent as a field of the bulk request
     * in prepareImages.
     */
    static int       XROTATE = 0, YROTATE = 1;
    private GCanvasVol canvas;
    /**
     * ImageInfo entries in arrival order. An entry's index is also the number in its file name,
     * and entries are only appended until closeFrame.
     */
    private Vector   imageStorage;
    MenuItem xanimMI, yanimMI, stopMI;


    /**
     * Chooses what the animation sweeps: XROTATE sweeps the first rotation coordinate and holds
     * the second, YROTATE the reverse.
     */
    private int       rotate_mode = XROTATE;
    /**
     * Start of each PPM file name, taken from the clock at construction, so frames of windows
     * created at different milliseconds get different names.
     */
    String file_prefix;

    /**
     * Twelve animation frames ordered from -180 to 150 degrees, with their rotations in the two
     * arrays below; filled only by receivedBulkImages.
     */
    private Image [] anim_cache_img;
    private double [] rotx_cache;
    private double [] roty_cache;
    /**
     * The held rotation coordinate at the time of the bulk request, so receivedBulkImages checks
     * the same frames even if the configured rotation changes in between.
     */
    private double requested_value;

    /**
     * Index into the animation arrays, kept in 0..11 by doNext.
     */
    private int       anim_pos = 0;


    public GFrameVol(DataSetBrief dataSet, File outputfile,
		     byte [] data, double [] info, Configs config) {
	super();
	setTitle(dataSet.getDataName());
	this.dataSet = dataSet;
	file_prefix  = String.valueOf(System.currentTimeMillis());
	// Delay handed to the Animator in doAnimate.
	animationSpeed = 1000;
	this.config  = config;

	imageStorage = new Vector();
	// The first frame must be stored before the canvas is built, since the canvas is created from
	// entry 0.
	saveImage(outputfile, data, info);


	makeMenu();
	setLayout(new BorderLayout());
	Image img = createImage(((ImageInfo)imageStorage.firstElement()).filename);
	add("Center", canvas = new GCanvasVol(this, img));
	add("South", status = new StatusBar());

	status.display(dataSet.getDataName() + " created.", false);

	// Closing the window through the title bar does nothing here; the Close menu item is wired to
	// closeListener instead.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		}
	    });
    }

    /**
     * Steps the first rotation coordinate by 30 degrees and shows the matching frame if cached.
     * The local named roty holds getRotationX and rotx holds getRotationY; setRotation and
     * requestImage both take the first coordinate first. The configuration is updated before the
     * lookup, so on a miss the new rotation is already set while the old picture stays.
     */
    public void RotateX(boolean forward) {

	double [] c = ((Config3D)config).getRayColor();
	double cr = c[0], cg = c[1], cb = c[2];


	double roty = ((Config3D)config).getRotationX();
	double rotx = ((Config3D)config).getRotationY();
	int index = -1;

	if(forward) {
	    // The first coordinate steps by 30 over the twelve angles -180..150 and wraps. Forward
	    // from 150 gives -210+30 = -180. Backward from -180 tests -210 < -180 and gives 180-30 = 150.
	    if(roty+30 > 170.0) roty = -210.0;
	    ((Config3D)config).setRotation(roty + 30, rotx);
	    index = requestImage(cr, cg, cb, roty+30, rotx);
	} else {
	    if(roty-30 < -180.0) roty = 180.0;
	    ((Config3D)config).setRotation(roty - 30, rotx);
	    index = requestImage(cr, cg, cb, roty-30, rotx);
	}
	// A negative index means the frame was requested from the server, so nothing changes on screen
	// yet.
	if(index >= 0) {
	    Image img = createImage(((ImageInfo)imageStorage.elementAt(index)).filename);
	    canvas.changeImage(img);
	    message("Rotation x = " + ((Config3D)config).getRotationX() +
		    ", y = " +
		    ((Config3D)config).getRotationY() , false);
	}
    }

    /**
     * Steps the second coordinate by 30 degrees, with the same local naming, update-then-lookup
     * order and cache-miss behaviour as RotateX.
     */
    public void RotateY(boolean forward) {
	double [] c = ((Config3D)config).getRayColor();
	double cr = c[0], cg = c[1], cb = c[2];

	double roty = ((Config3D)config).getRotationX();
	double rotx = ((Config3D)config).getRotationY();
	int index = -1;

	if(forward) {
	    // Same wrapping for the second coordinate: forward from 150 gives -180, backward from -180
	    // gives 150.
	    if(rotx+30 > 170.0) rotx = -210.0;
	    ((Config3D)config).setRotation(roty, rotx + 30);
	    index = requestImage(cr, cg, cb, roty, rotx + 30);
	} else {
	    if(rotx-30 < -180.0) rotx = 180;
	    ((Config3D)config).setRotation(roty, rotx - 30);
	    index = requestImage(cr, cg, cb, roty, rotx-30);
	}
	if(index >= 0) {
	    Image img = createImage(((ImageInfo)imageStorage.elementAt(index)).filename);
	    canvas.changeImage(img);
	    message("Rotation x = " + ((Config3D)config).getRotationX() +
		    ", y = " +
		    ((Config3D)config).getRotationY() , false);
	}
    }

    /**
     * Starts the animation. For a shared data set it broadcasts ANIMATE with the data set ID; the
     * broadcast goes out whether or not this node is master, but only the master then starts its
     * own view through vmanager. Private data sets start directly with no message.
     */
    private void animateListen() {
	if(!dataSet.isPrivate()) {
	    String msg = String.valueOf(SV2Action.ANIMATE) + ";" +
		String.valueOf(dataSet.getID());
	    byte [] byte_command = (msg.getBytes());
	    try {
		config.getEngine().sender.broadcastCommand(byte_command);
	    } catch(Exception e) { System.err.println("Error: connection to server"); }
	    if(config.getEngine().sender.getIsMaster())
		config.getEngine().vmanager.animateAction(identification);
	    else 
		config.getEngine().getGUI().message("(Slave)Event action to shared data was disabled.", true);
	}else config.getEngine().vmanager.animateAction(identification);    
    }    


    /**
     * Sends a filter command as cmd;dataID or cmd;dataID;info to the server, only for shared data
     * on the master node. A cancelled input dialog gives null, and then the factor field is left
     * out of the message.
     */
    private void basicFilter(int cmd, String info) {
	if(!dataSet.isPrivate()) {
	    if(config.getEngine().sender.getIsMaster()) {
		String msg = String.valueOf(cmd) + ";" +
		    String.valueOf(dataSet.getID());
		if(info != null) msg += ";" + info;
		byte [] byte_command = (msg.getBytes());
		try {
		    config.getEngine().sender.serverCommand(byte_command);
		} catch(Exception e) { System.err.println("Error: connection to server"); }
	    }else config.getEngine().getGUI().message("(Slave)Event action to shared data was disabled.", true);

	}else config.getEngine().getGUI().message("Only works in the server.", true);	
    }


    public void changeColorMap(String [] colorMapNames){

    }

    /**
     * Deletes every cached PPM file and drops the frame's references before disposing. Afterwards
     * imageStorage and canvas are null, so no other method may be called on this frame.
     */
    public void closeFrame() {
	for(int i=0; i<imageStorage.size(); i++) {
	    ((ImageInfo)imageStorage.elementAt(i)).filename.delete();
	}
	imageStorage.removeAllElements();
	imageStorage = null;
	anim_cache_img = null;
	rotx_cache = null;
	roty_cache = null;
	canvas = null;
	dispose();
    }


    /**
     * Decodes a stored PPM file into an AWT image through PPMImgProducer; returns null if the file
     * cannot be opened.
     */
    private Image createImage(File filename) {
	BufferedInputStream in = null;
	try {
	    in = new BufferedInputStream(new FileInputStream(filename));
	} catch(Exception e) {System.err.println("No image.."); return null;}
	PPMImgProducer pp = new PPMImgProducer(in);
	return getToolkit().createImage(pp);
    }

    /**
     * Parses a semicolon-separated command whose second token, the data set ID, is skipped. Only
     * VOLUME_RAY_COLOR is handled and other codes are ignored. A missing or non-numeric token
     * throws from StringTokenizer or Integer.parseInt.
     */
    public void doActionEventWork(byte [] message) {
	StringTokenizer st = new StringTokenizer(new String(message), ";");  
   
	int cmd = Integer.parseInt(st.nextToken());
	st.nextToken();

	switch(cmd) {
	case SV2Action.VOLUME_RAY_COLOR:
	    // color components arrive as 0-255 and are stored as 0.0-1.0
	    double cr = Integer.parseInt(st.nextToken()) / 255.0;
	    double cg = Integer.parseInt(st.nextToken()) / 255.0;
	    double cb = Integer.parseInt(st.nextToken()) / 255.0;
	    double [] color = {cr, cg, cb};
	    ((Config3D)config).setRayColor(color);
	    // The lookup uses the new color at the current rotation. For example 255, 128, 0 become
	    // 1.0, about 0.502 and 0.0, and a cache hit needs an entry holding exactly these doubles,
	    // since contains compares with ==.
	    int index = -1;
	    double rotx = ((Config3D)config).getRotationX();
	    double roty = ((Config3D)config).getRotationY();
	    index = requestImage(cr, cg, cb, rotx, roty);
	    if(index >= 0) {
		Image img = createImage(((ImageInfo)imageStorage.elementAt(index)).filename);
		canvas.changeImage(img);
	    }
	    break;
	}
    }

    /**
     * Starts one Animator at the frame's speed; a second call while one exists only prints a
     * message and leaves the running one alone.
     */
    public void doAnimate() {	
	if (animator == null) {
	    animator = new Animator(this, animationSpeed);
	    animator.start();
	} else {
	    System.out.println("Animation thread was corrupted ..."); 
	}
    }


    /**
     * Shows the next cached animation frame and sets the configuration to its rotations; the
     * forward flag is not used. Requires receivedBulkImages to have filled the three arrays.
     * anim_pos runs 10, 11, 0, 1 and so on.
     */
    public void doNext(boolean forward) {

	anim_pos++;
	if(anim_pos == 12) anim_pos = 0;

	canvas.changeImage(anim_cache_img[anim_pos]);
	((Config3D)config).setRotation(rotx_cache[anim_pos], roty_cache[anim_pos]);
	message("Rotation x = " + rotx_cache[anim_pos] +
		", y = " +
		roty_cache[anim_pos] , false);
    }

    public void doPrevious() {

    }



    /**
     * Stops and forgets the Animator so a later doAnimate can start a new one, then restores the
     * menu: both start items on, Stop off.
     */
    public void doStop(int mode) {
	if (animator != null) {
	    animator.stop();
	    animator = null;
	}
	xanimMI.setEnabled(true);
	yanimMI.setEnabled(true);
	stopMI.setEnabled(false);
    }

    private void makeMenu() {
	MenuBar menubar = new MenuBar();  

	Menu m = new Menu("File"); 

	m.add(new MenuItem("Save as...")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Save as...");
		}
	    });
	m.add(new MenuItem("Print...")).addActionListener(new ActionListener()
	    {public void actionPerformed(ActionEvent e) {System.out.println("Print...");}

	    });
	m.add(new MenuItem("GIF Images...")).addActionListener(new ActionListener()
	    {public void actionPerformed(ActionEvent e) {System.out.println("GIF Images...");}  

	    });
	m.addSeparator();
	m.add(new MenuItem("Close")).addActionListener(closeListener);

	menubar.add(m);
      
	m = new Menu("View");
	m.add(new MenuItem("Pan Mode")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Pan Mode");
		}
	    });

	m.add(new MenuItem("Zoom Mode")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Zoom Mode");
		}
	    });
	m.add(new MenuItem("Reset")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Reset");
		}
	    });
	m.addSeparator();
	// The Ray Color dialog opens on the color in this array, obtained once while the menu is
	// built.
	final double [] c = ((Config3D)config).getRayColor();
	m.add(new MenuItem("Ray Color")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {

		    Color newColor = JColorChooser.showDialog(GFrameVol.this,
							      "Ray Color",
							      new Color((float)c[0], (float)c[1], (float)c[2]));
		    // A cancelled dialog returns null and nothing is sent.
		    if(newColor == null) return;
		    // Same layout that doActionEventWork parses: code, data set ID, then red, green and
		    // blue as 0-255 integers.
		    String msg = String.valueOf(SV2Action.VOLUME_RAY_COLOR) + ";" +
			String.valueOf(getDataSet().getID()) + ";" +
			String.valueOf(newColor.getRed()) + ";" +
			String.valueOf(newColor.getGreen()) + ";" +
			String.valueOf(newColor.getBlue());
		    catchActionEvent(msg);
		}
	    });

	menubar.add(m);
      
	filterMenu = new Menu("Filter");

	filterMenu.add(new MenuItem("Downsizing")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    String info = JOptionPane.showInputDialog(GFrameVol.this, "Enter the downsize factor:");
		    basicFilter(SV2Action.DOWNSIZE, info);
		}
	    });

	filterMenu.add(new MenuItem("Smoothing")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    basicFilter(SV2Action.SMOOTHE, null);
		}
	    });
	filterMenu.add(new MenuItem("Downsizing & Smoothing")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    String info = JOptionPane.showInputDialog(GFrameVol.this, "Enter the downsize factor:");
		    basicFilter(SV2Action.DOWNSIZE_SMOOTHE, info);
		}
	    });

	menubar.add(filterMenu);
  
	Menu animMenu = new Menu("Animation");

	xanimMI = animMenu.add(new MenuItem("Rotation X"));
	xanimMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Rotation X selects YROTATE, which holds the first coordinate and sweeps the second;
		    // Rotation Y selects XROTATE. Both start items stay disabled until doStop re-enables
		    // them.
		    rotate_mode = YROTATE;
		    prepareImages();
		    xanimMI.setEnabled(false);
		    yanimMI.setEnabled(false);
		    stopMI.setEnabled(true);
		}
	    });

	yanimMI = animMenu.add(new MenuItem("Rotation Y"));
	yanimMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    rotate_mode = XROTATE;
		    prepareImages();
		    xanimMI.setEnabled(false);
		    yanimMI.setEnabled(false);
		    stopMI.setEnabled(true);
		}
	    });
	stopMI = animMenu.add(new MenuItem("Stop"));
	stopMI.setEnabled(false);
	stopMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    stopListen();
		}
	    });

	menubar.add(animMenu);      

	setMenuBar(menubar);
    }

    public void message(String msg, boolean isError) {
	status.display(msg, isError);
    }

    public void notifyRepaint() {
	canvas.repaint();
    }

    /**
     * Finds which of the twelve angles -180, -150, ..., 150 are not cached for the current color
     * and held coordinate. Missing ones go into one VOLBULK_REQUEST: code;dataID;getID();mode;held
     * value;count;angles. With only -180 and 0 cached, ten angles are listed. If none are missing,
     * animateListen is called at once and no request is sent.
     */
    private void prepareImages() {
	message("Wait for receiving images.", false);


	double [] cc = ((Config3D)config).getRayColor();
	double cr = cc[0], cg = cc[1], cb = cc[2];
	int size = imageStorage.size();
	boolean at_index_found = false;
	Vector request_vector = new Vector();

	if(rotate_mode == XROTATE) {
	    double roty = ((Config3D)config).getRotationY();
	    requested_value = roty;
	    System.out.println("requesting value(y) : " + roty);
	    // Stepping by 30 from -180 gives exact doubles, so the loop runs exactly twelve times and
	    // the == tests in contains can match stored multiples of 30.
	    for(double i=-180.0; i<180.0; i+=30.0) 
		{
		    for(int j=0; j<size; j++) {
			ImageInfo ii = (ImageInfo)imageStorage.elementAt(j);
			if(ii.contains(cr, cg, cb, i, roty)) {
			    at_index_found = true;
			    break;
			}
		    }
		    // The flag must be cleared after each hit, or every later angle would count as cached.
		    if(!at_index_found) 
			request_vector.addElement(new Double(i));
		    else at_index_found = false;
		}
	} else if(rotate_mode == YROTATE) {
	    double rotx = ((Config3D)config).getRotationX();
	    requested_value = rotx;
	    System.out.println("requesting value(x) : " + rotx);
	    for(double i=-180.0; i<180.0; i+=30.0) 
		{
		    for(int j=0; j<size; j++) {
			ImageInfo ii = (ImageInfo)imageStorage.elementAt(j);
			if(ii.contains(cr, cg, cb, rotx, i)) {
			    at_index_found = true;
			    break;
			}
		    }
		    if(!at_index_found) 
			request_vector.addElement(new Double(i));
		    else at_index_found = false;
		}
	}
		 
	if(request_vector.size() >= 1) {
	    double [] tilt = new double [request_vector.size()];
	    for(int i=0; i<tilt.length; i++) {
		Double rd = (Double)request_vector.elementAt(i);
		tilt[i] = rd.doubleValue();
	    }
	    String msg = String.valueOf(SV2Action.VOLBULK_REQUEST) + ";" +
		String.valueOf(dataSet.getID()) + ";" +
		String.valueOf(getID()) + ";" +
		String.valueOf(rotate_mode) + ";" +
		String.valueOf(requested_value) + ";" + 
		String.valueOf(tilt.length);
	    for(int i=0; i<tilt.length; i++)
		msg += ";" + String.valueOf(tilt[i]);
	    byte [] b = (msg).getBytes();
	    try {
		config.getEngine().sender.serverCommand(b);
	    } catch(Exception e) { System.err.println("Error: connection to server"); }
	} else
	    animateListen();
    }

    /**
     * Rechecks all twelve angles against the cache using the stored requested_value and the
     * current ray color. The first missing angle aborts with an error message and leaves the
     * previous animation arrays untouched. Otherwise the matching entries, in angle order, are
     * decoded into anim_cache_img and their rotations copied into rotx_cache and roty_cache before
     * animateListen starts.
     */
    public void receivedBulkImages() {
	message("Preparing the images for animation.", false);

	double [] cc = ((Config3D)config).getRayColor();
	double cr = cc[0], cg = cc[1], cb = cc[2];
	int size = imageStorage.size();
	boolean at_index_found = false;
	Vector request_vector = new Vector();
	ImageInfo ii = null;
	if(rotate_mode == XROTATE) {
	    double roty = requested_value;
	    for(double i=-180.0; i<180.0; i+=30.0) 
		{
		    for(int j=0; j<size; j++) {
			ii = (ImageInfo)imageStorage.elementAt(j);
			if(ii.contains(cr, cg, cb, i, roty)) {
			    at_index_found = true;
			    break;
			}
		    }
		    if(!at_index_found) {
			System.out.println("at(y): " + i + ", " + roty);
			message("Missing image frames.", true);
			return;
		    } else request_vector.addElement(ii);
		    at_index_found = false;
		}
	} else if(rotate_mode == YROTATE) {
	    double rotx = requested_value;
	    for(double i=-180.0; i<180.0; i+=30.0) 
		{
		    for(int j=0; j<size; j++) {
			ii = (ImageInfo)imageStorage.elementAt(j);
			if(ii.contains(cr, cg, cb, rotx, i)) {
			    at_index_found = true;
			    break;
			}
		    }
		    if(!at_index_found) {
			System.out.println("at(x): " + rotx + ", " + i);
			message("Missing image frames.", true);
			return;
		    } else request_vector.addElement(ii);
		    at_index_found = false;
		}
	}

	if(request_vector.size() != 12) {
	    message("Missing image frames(12).", true);
	    return;
	}
	anim_cache_img = new Image[12];
	rotx_cache = new double[12];
	roty_cache = new double[12];
	for(int i=0; i<12; i++) {
	    ii = (ImageInfo)request_vector.elementAt(i);
	    anim_cache_img[i] = createImage(ii.filename);
	    rotx_cache[i] = ii.rotx;
	    roty_cache[i] = ii.roty;
	}
	animateListen();
   
    }

    /**
     * Returns the index of the first entry matching color and both rotations exactly. On a miss it
     * sends VOLVALUE_CHANGE;dataID;getID();r;g;b;rotx;roty to the server and returns -1 without
     * waiting for a reply.
     */
    private int requestImage(double cr, double cg, double cb, double rotx, double roty) {
	int size = imageStorage.size();

	for(int i=0; i<size; i++) {
	    ImageInfo ii = (ImageInfo)imageStorage.elementAt(i);
	    if(ii.contains(cr, cg, cb, rotx, roty)) {
		System.out.println("Found at the cache ...");
		return i;
	    }
	}


	String msg = String.valueOf(SV2Action.VOLVALUE_CHANGE) + ";" +
	    String.valueOf(dataSet.getID()) + ";" +
	    String.valueOf(getID()) + ";" +
	    String.valueOf(cr) + ";" + 
	    String.valueOf(cg) + ";" +
	    String.valueOf(cb) + ";" +
	    String.valueOf(rotx) + ";" +
	    String.valueOf(roty);
	byte [] b = (msg).getBytes();
    
	try {
	    config.getEngine().sender.serverCommand(b);
	} catch(Exception e) { System.err.println("Error: connection to server"); }

	return -1;
    }

    /**
     * Appends an ImageInfo for the new frame and writes it to outputfile/prefix_index.ppm as
     * binary PPM. The entry is added before the write, so it stays even if writing fails. With
     * three frames stored, the next is written as prefix_3.ppm and 3 is returned.
     */
    private int saveImage(File outputfile, byte [] data, double [] info) {
	int index=0;

	BufferedOutputStream out = null;      
	try {
	    index = imageStorage.size();
	    File f = new File(outputfile, file_prefix + "_" + String.valueOf(index) +
			      ".ppm");
	    imageStorage.addElement(new ImageInfo(info, f));
	    out = new BufferedOutputStream(new FileOutputStream(f));
	    // P6 header for a 256x256 picture with 255 as the maximum sample, so a full frame is
	    // 256*256*3 = 196608 bytes; data is written as given without a length check.
	    out.write(("P6\n").getBytes());
	    out.write(("256 256\n").getBytes());
	    out.write(("255\n").getBytes());
	    out.write(data, 0, data.length);
	} catch (Exception e) { System.out.println("Writing ppm file error."); }
	// Closed on every path, so a failed write does not keep the file open.
	finally {
	    try { if(out != null) out.close(); } catch (IOException e) { System.out.println("Writing ppm file error."); }
	}
	return index;
    }

    /**
     * Mirror of animateListen: broadcasts STOP;dataID;0 for shared data, then stops the local view
     * only on the master; private data stops directly.
     */
    private void stopListen() {
	if(!dataSet.isPrivate()) {
	    String msg = String.valueOf(SV2Action.STOP) + ";" +
		String.valueOf(dataSet.getID()) + ";" + String.valueOf(0);
	    byte [] byte_command = (msg.getBytes());
	    try {
		config.getEngine().sender.broadcastCommand(byte_command);
	    } catch(Exception e) { System.err.println("Error: connection to server"); }
	    if(config.getEngine().sender.getIsMaster())
		config.getEngine().vmanager.stopAction(identification, 0);
	    else config.getEngine().getGUI().message("(Slave)Event action to shared data was disabled.", true);
	}else config.getEngine().vmanager.stopAction(identification, 0);
    }

    public void updateDataSet() {
	System.out.println("Update data set: Not implemented.");
    }

    /**
     * Stores a frame received from the server. When display is true it is also decoded and shown,
     * with the configured rotation in the status bar; otherwise it only serves later cache
     * lookups.
     */
    public void updateImage(File outputfile, byte [] data, double [] info, boolean display) {
	int index = saveImage(outputfile, data, info);
	if(display) {
	    Image img = createImage(((ImageInfo)imageStorage.elementAt(index)).filename);
	    canvas.changeImage(img);
	    message("Rotation x = " + ((Config3D)config).getRotationX() +
		    ", y = " +
		    ((Config3D)config).getRotationY() , false);
	}
    }

    public void writeAux(DataOutputStream dos) throws IOException{

    }

    /**
     * Cache key and file for one stored frame: info holds red, green, blue and the two rotations
     * at indexes 0 to 4.
     */
    class ImageInfo
    {
	double red, green, blue, rotx, roty;
	File filename;

	ImageInfo(double [] info, File filename) {
	    this.filename = filename;
	    this.red = info[0];
	    this.green = info[1];
	    this.blue = info[2];
	    rotx = info[3];
	    roty = info[4];
	    System.out.println("ImageInfo: "+rotx+" "+roty);
	}
	/**
	 * True only when all five values are == equal; no tolerance is used, so a color differing in
	 * the last bit is a miss.
	 */
	boolean contains(double cr, double cg, double cb, double rotx, double roty) {
	    if(cr == red &&
	       cg == green &&
	       cb == blue &&
	       rotx == this.rotx &&
	       roty == this.roty) return true;
	    else return false;
	}
    }

}
