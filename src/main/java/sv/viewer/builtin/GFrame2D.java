/*
 * Shows one or more 2D time-series data sets in a Java 3D window, with a mouse-driven view, two
 * wheels, a zoom slider, a status bar and menus. The constructor first scans every time step of
 * every data set to find global x, y and z ranges. It then builds each step's vertices against the
 * global z range and its faces in the configured plot mode, and finally builds the GUI. Menu
 * handlers do not change state themselves: each builds a semicolon-separated command
 * ("action;dataSetId;args…") in the format that doActionEventWork parses and applies. Time
 * navigation moves currentTime and calls displayInfo, which updates Positions and the status line
 * from the shared fields.
 */
package sv.viewer.builtin;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import sv.config.Config2D;
import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.data.TimeData2D;
import sv.engine.SV2Action;
import sv.engine.SV2Engine;
import sv.gui.ColorMapDialog;
import sv.gui.StatusBar;
import sv.gui.Wheel;
import sv.gui.WheelClient;
import sv.util.FilterListener;
import sv.util.FilterMenuInfo;
import sv.util.J3DVertex;
import sv.viewer.Animator;
import sv.viewer.GFrame;

/**
 * Also receives wheel motion as a WheelClient; wheel angles and zoom slider values are passed to
 * the behaviors created in createSceneGraph.
 */
public class GFrame2D extends GFrame implements WheelClient, DisplayImpl {
	private MenuItem splitMI;
	private MenuItem displayTimeMI;
	private MenuItem wireMI, cwireMI, spectrumMI, pointMI;
	private CheckboxMenuItem boundMI, globalMinMaxMI, contourMI;

	/**
	 * Each minimum starts at Float.MAX_VALUE and each maximum at -Float.MAX_VALUE, so the first
	 * compared step always replaces both. If there are no time steps at all, they keep these
	 * extremes.
	 */
	float globalxmin = Float.MAX_VALUE, globalxmax = -Float.MAX_VALUE,
		       globalymin = Float.MAX_VALUE, globalymax = -Float.MAX_VALUE,
		       globalzmin = Float.MAX_VALUE, globalzmax = -Float.MAX_VALUE;
	JSlider zoomer;
	Label   zoomValue;
	/**
	 * Initial slider position; the listener maps it as 40/10 - 4 = 0.0, which matches the "0.0"
	 * label set in init.
	 */
	int     zfactor = 40;
	Positions positions;
	WheelBehavior wbehavior;
	ZoomBehavior zbehavior;
	private DisplayPanel display;

	public GFrame2D(DataSetBrief dbrief, Configs config) {
		super(dbrief, config);

		// First pass: fold every step's bounds into the global ranges before any vertices are
		// built.
		DataSet [] dataSet = dbrief.getDataSet();
		for (int i = 0 ; i < dataSet.length ; i++) {
			for (int t = 0 ; t < dataSet[i].getNoOfTimes() ; t++){
				TimeData2D data = (TimeData2D) dataSet[i].getTimeData(t);
				if (globalxmin > data.getxmin()) globalxmin = data.getxmin();
				if (globalxmax < data.getxmax()) globalxmax = data.getxmax();
				if (globalymin > data.getymin()) globalymin = data.getymin();
				if (globalymax < data.getymax()) globalymax = data.getymax();
				if (globalzmin > data.getzmin()) globalzmin = data.getzmin();
				if (globalzmax < data.getzmax()) globalzmax = data.getzmax();
			}
		}

		// Second pass must follow the first, because makeVertex needs the final global z range
		// from all steps.
		DataSet [] dset = dbrief.getDataSet();
		for (int i = 0 ; i < dset.length ; i++) {
			for (int t = 0 ; t < dset[i].getNoOfTimes() ; t++){
				J3DVertex [] v=((TimeData2D) dset[i].getTimeData(t)).makeVertex(true,globalzmin,globalzmax);
				((TimeData2D) dset[i].getTimeData(t)).makeFace(v, ((Config2D)config).getPlotMode(), rcolors, gcolors, bcolors);
			}
		}
		// init must run before displayInfo, which reads positions, status, boundMI and contourMI,
		// all created in init and makeMenu.
		init();
		displayInfo();
	}

	/**
	 * Builds "COLORMAP_CHANGE;id;c0;c1;…" with one token per entry. Case COLORMAP_CHANGE in
	 * doActionEventWork hands the remaining tokens to setColorMap and then rebuilds everything
	 * with updateDataSet.
	 */
	public void changeColorMap(String [] colorMap) {
		String cmd = String.valueOf(SV2Action.COLORMAP_CHANGE) + ";" +
			String.valueOf((getDataSet().getID()));
		for (int i = 0 ; i < colorMap.length ; i++) {
			cmd += ";" + colorMap[i];
		}

		catchActionEvent(cmd);
	}

	public void closeFrame() {
		dispose();
	}
	
	/**
	 * Builds a menu tree up to four levels deep from the flat 2D filter list. Entries are bucketed
	 * by level, and each child is attached to the parent whose id equals its parent field. Entries
	 * with a level outside 0–3 are ignored. At level 3, only leaf items are added. A non-item
	 * whose children never match still appears as an empty submenu.
	 */
	private void createFilterMenu() {
		subFilterMenu();
		// subFilterMenu fills the top of filterMenu, so makeMenu must create filterMenu before
		// calling this.
		filterMenu.addSeparator();
		Vector level0 = new Vector(),
			level1 = new Vector(),
			level2 = new Vector(),
			level3 = new Vector();
		
		config.getEngine();
		for (Enumeration e = SV2Engine.vmanager.getFilterMenu().get2DMenus().elements() ;
		     e.hasMoreElements() ; ) {
			FilterMenuInfo info = (FilterMenuInfo) e.nextElement();
			if (info.level == 0) {
				level0.addElement(info);
			} else if (info.level == 1) {
				level1.addElement(info);
			} else if (info.level == 2) {
				level2.addElement(info);
			} else if (info.level == 3) {
				level3.addElement(info);
			}
		}
		
		// Each level rescans the whole list of the next level, so the cost grows with the product
		// of the bucket sizes.
		for (Enumeration e0 = level0.elements() ; e0.hasMoreElements() ;){
			FilterMenuInfo info0 = (FilterMenuInfo) e0.nextElement();
			if (info0.isItem == false){
				Menu item0 = new Menu(info0.name);
				for (Enumeration e1 = level1.elements() ;
				     e1.hasMoreElements() ; ) {
					FilterMenuInfo info1 = (FilterMenuInfo) e1.nextElement();
					if (info1.parent == info0.id){
						if (info1.isItem == false) {
							Menu item1 = new Menu(info1.name);
							for (Enumeration e2 = level2.elements() ;
							     e2.hasMoreElements() ; ) {
								FilterMenuInfo info2 = (FilterMenuInfo) e2.nextElement();
								if (info2.parent == info1.id){
									if (info2.isItem == false) {
										Menu item2 = new Menu(info2.name);
										for (Enumeration e3 = level3.elements() ; 
										     e3.hasMoreElements() ;) {
											FilterMenuInfo info3 = (FilterMenuInfo) e3.nextElement();
											if (info3.parent == info2.id){
												if (info3.isItem == true) {
													MenuItem item3 = new MenuItem(info3.name);
													// Each leaf gets its own FilterListener bound to
													// this frame and its FilterMenuInfo.
													item3.addActionListener(new FilterListener(this,info3));
													item2.add(item3);
												}
											}
										}
										item1.add(item2);
									} else {
										MenuItem item2 = new MenuItem(info2.name);
										item2.addActionListener(new FilterListener(this,info2));
										item1.add(item2);
									}
								}
							}
							item0.add(item1);
						} else {
							MenuItem item1 = new MenuItem(info1.name);
							item1.addActionListener(new FilterListener(this,info1));
							item0.add(item1);
						}
					}
				}
				filterMenu.add(item0);
			} else {
				MenuItem item0 = new MenuItem(info0.name);
				item0.addActionListener(new FilterListener(this,info0));
				filterMenu.add(item0);
			}
		}
	}

	/**
	 * Lays out the root in fixed slots: 0 empty Group, 1 background branch, 2 ambient light, 3
	 * directional light, 4 the scaled, mouse-driven TransformGroup, and 5 the BoundingLeaf.
	 * Lights, background and behaviors all use a radius-100 sphere at the origin, so nothing
	 * outside it is lit or scheduled.
	 */
	public BranchGroup createSceneGraph(Canvas3D c) {
		Color3f alc = new Color3f(1.0f, 1.0f, 1.0f);
		Color3f bgc = new Color3f(0.05f,0.05f,0.2f);
		BranchGroup objRoot = new BranchGroup();
		// Capabilities have to be set before compile at the end; after compilation they can no
		// longer be added.
		objRoot.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		objRoot.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		objRoot.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroup bg = null;
		int i;
		// setChild only replaces an existing index, so five placeholders are added first to make
		// slots 0–4 exist.
		for (i = 0 ; i < 5 ; i++){
			objRoot.addChild(new Group()); // placeholder, replaced below
		}
		BoundingSphere bounds = new BoundingSphere(new Point3d(0, 0, 0), 100);

		BoundingLeaf bndl = new BoundingLeaf(bounds);
		objRoot.addChild(bndl);

		Background bg2 = new Background(bgc);
		bg2.setApplicationBounds (bounds);
		bg = new BranchGroup();
		// The background sits in its own BranchGroup with ALLOW_DETACH so that branch can be
		// detached from the live graph.
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.addChild(bg2);
		objRoot.setChild(bg, 1);

		AmbientLight alight = new AmbientLight(alc);
		alight.setInfluencingBounds (bounds);
		objRoot.setChild(alight, 2);
		
		Vector3f by = new Vector3f(-1.0f,-1.0f,-1.0f);
		Light light = new DirectionalLight(alc, by);
		light.setInfluencingBounds(bounds);
		objRoot.setChild(light, 3);

		Transform3D ts = new Transform3D();
		double scale = 0.4;
		// A uniform 0.4 scale shrinks the data before any mouse transform is applied.
		ts.setScale(scale);
		TransformGroup tg = new TransformGroup(ts);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		objRoot.setChild(tg, 4);

 		// The data branch goes in at index 0, ahead of the behaviors appended below. Positions
 		// also keeps tg so it can reach the transform later.
 		tg.insertChild(positions.getChild(), 0);
 		positions.setTransformGroup(tg);

		// Rotate, zoom and translate all write the same TransformGroup, so their effects combine
		// in one transform.
		MouseRotate rotate = new MouseRotate(tg);
		rotate.setTransformGroup(tg);
		tg.addChild(rotate);
		rotate.setSchedulingBounds(bounds);

		MouseZoom zoom = new MouseZoom(tg);
		zoom.setTransformGroup(tg);
		tg.addChild(zoom);
		zoom.setSchedulingBounds(bounds);	

		MouseTranslate translate = new MouseTranslate(tg);
		translate.setTransformGroup(tg);
		tg.addChild(translate); 
		translate.setSchedulingBounds(bounds);
	
		// Both custom behaviors are kept in fields so onWheelMotion and the zoom slider can wake
		// them. They stay null until this method has run.
		wbehavior = new WheelBehavior(tg);
		tg.addChild(wbehavior); 
		wbehavior.setSchedulingBounds(bounds);
		
		zbehavior = new ZoomBehavior(tg);
		tg.addChild(zbehavior); 
		zbehavior.setSchedulingBounds(bounds);

		objRoot.compile();

		return objRoot;
	}

	private void createSlideListener() {
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Maps slider range 0..80 onto -4.0..4.0; for example, 55 gives 5.5 - 4 = 1.5.
				// Longer float text is cut to four characters, so "-2.6999998" would show as
				// "-2.6".
				float pos = zoomer.getValue()/10.0f - 4.0f;

				String string = String.valueOf(pos);
				if (string.length() > 4){
					string = string.substring(0, 4);
				}

				zoomValue.setText(string);
 				// The untrimmed float is passed on; only the label is shortened.
 				zbehavior.wakeup(pos);
			}
		};

		zoomer.addChangeListener(changeListener);
	}

	/**
	 * Refreshes the view for currentTime. The contour for that step is shown only while the
	 * Contour check is on, and the bounding box is shown according to boundMI.
	 */
	private void displayInfo() {
		if (contourMI.getState() == true){
			positions.setContour(currentTime);
		}
		if (boundMI.getState()) {
			positions.set(currentTime, true);
		} else {
			positions.set(currentTime, false);
		}
		
		DataSet [] dset = dataSet.getDataSet();

		// Only the first data set supplies the size. With 10 steps, currentTime 0 and 64x32
		// dimensions, the status reads "1 / 10   ( 64x32 )", since the -1 here and the +1 below
		// cancel.
		int row = ((TimeData2D)dset[0].getTimeData(currentTime)).getDimX() -1;
		int col = ((TimeData2D)dset[0].getTimeData(currentTime)).getDimY() -1;

		status.display(String.valueOf(currentTime + 1) +
			       " / " +
			       String.valueOf(dset[0].getNoOfTimes()) +
			       "   ( " + String.valueOf(row+1) +"x"+ String.valueOf(col+1) + " )",
			       false);
	}

	public void doActionEventWork(byte [] b) {
		// Token order is action code, data set id, then action arguments. A non-numeric token
		// throws NumberFormatException, and a missing one throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(new String(b),";");
		int action = Integer.parseInt(st.nextToken());
		// The id is skipped; this frame applies the command to its own data set.
		st.nextToken(); // data set id
		switch (action){
		case SV2Action.COLORMAP_CHANGE:
			setColorMap(st);
			updateDataSet();
			break;
		case SV2Action.BACKGROUND_COLOR:
			int rbg = Integer.parseInt(st.nextToken());
			int gbg = Integer.parseInt(st.nextToken());
			int bbg = Integer.parseInt(st.nextToken());
			config.setBGColor(new Color(rbg, gbg, bbg));
			// Converts the 0–255 channels to the 0..1 floats Color3f expects; for example, 128
			// becomes about 0.502.
			Color3f c3f = new Color3f((float)rbg/(float)255,
						  (float)gbg/(float)255,
						  (float)bbg/(float)255);
			display.changeBGColor(c3f);
			break;
		case SV2Action.PLOTMODE_CHANGE:
				// Re-enables every plot-mode item, then disables only the chosen one. An unknown
				// option leaves all four enabled.
				wireMI.setEnabled(true);
				cwireMI.setEnabled(true);
				spectrumMI.setEnabled(true);
				pointMI.setEnabled(true);
				int option = Integer.parseInt(st.nextToken());
				((Config2D)config).setPlotMode(option);
				if (option == Configs.WIREFRAME)
					wireMI.setEnabled(false);
				else if (option == Configs.COLORWIREFRAME)
					cwireMI.setEnabled(false);
				else if (option == Configs.SHADING) 
					spectrumMI.setEnabled(false);
				else if (option == Configs.POINTPLOT)
					pointMI.setEnabled(false);

				DataSet [] dataSet = this.dataSet.getDataSet();
				// Integer progress split evenly between data sets. With 3 sets, each_ds is 33; for
				// a 10-step set at index 1 and t = 4, progress is 33 + (33/10)*4 = 45. An empty
				// array makes 100/0 throw ArithmeticException.
				int each_ds = 100/dataSet.length;
				int index = 0;
				for (int i = 0 ; i < dataSet.length ; i++) {
					for (int t = 0 ; t < dataSet[i].getNoOfTimes() ; t++){
						((TimeData2D)dataSet[i].getTimeData(t)).getJ3dObject().makeBoundingBox(
										   ((TimeData2D)dataSet[i].getTimeData(t)).getDimX(),
										   ((TimeData2D)dataSet[i].getTimeData(t)).getDimY());
						((TimeData2D)dataSet[i].getTimeData(t)).getJ3dObject().changeOption(option);
						int progress = (each_ds * index)+((each_ds/dataSet[i].getNoOfTimes())*t);
						status.display("Progress: "+progress+" %", false);
					}
					index++;
				}
				// Once every step is updated, Positions rebuilds its branch and the display swaps
				// in the new child.
				positions.changeDisplayOption(dataSet, TimeData.TWOD);
				display.changeDisplayOption(positions.getChild());

				displayInfo();
			break;
		case SV2Action.BOUNDINGBOX:
			// The state is stored in the config and copied to the checkbox. AWT's setState fires
			// no ItemEvent, so this does not send a second command.
			boolean state = Boolean.valueOf(st.nextToken()).booleanValue();
			((Config2D)config).setBoungBox(state);
			boundMI.setState(state);
			if (state) {
				
				positions.set(currentTime, true);
			} else {
				positions.set(currentTime, false);
			}
			break;
		case SV2Action.CONTOUR:
			state = Boolean.valueOf(st.nextToken()).booleanValue();
			contourMI.setState(state);

			dataSet = this.dataSet.getDataSet();
			if (state){
				// Contours are limited to a single data set; with more, a status error is shown
				// and nothing else changes.
				if (dataSet.length > 1){
					status.display("Doesn't support contour for multi data set", true);
					return;
				}

				// Contours are built for every step up front, so later time steps only have to
				// select one.
				int nsteps = dataSet[0].getNoOfTimes();
				for (int t = 0 ; t < nsteps ; t++){
					TimeData2D timeData = (TimeData2D)dataSet[0].getTimeData(t);
					timeData.makeContour(false);
				}
				positions.makeContourObject(dataSet[0]);
				displayInfo();
			} else 
					positions.setContour(-1);
			break;
		}
	}

	/**
	 * Starts an animator only if none is running. Otherwise the existing one is kept and a message
	 * is printed. Only Stop stays enabled while animating.
	 */
	public void doAnimate() {
		if (animator == null) {
			animator = new Animator(this, animationSpeed);
			animator.start();
		} else {
			System.out.println("Animation thread was corrupted ...");
		}
		animateMI.setEnabled(false);
		nextMI.setEnabled(false);
		prevMI.setEnabled(false);
		stopMI.setEnabled(true);
	}

	/**
	 * Advances one step and wraps past the end; with 5 time values, step 4 goes to 0.
	 */
	public void doNext(boolean doInc) {
		currentTime++;
		if (currentTime == timeValues.length){
			currentTime = 0;
		}
		displayInfo();
	}

	/**
	 * Steps back one and wraps from 0 to the last index of timeValues.
	 */
	public void doPrevious() {
		currentTime--;
		if (currentTime == -1){
			currentTime = timeValues.length - 1;
		}
		displayInfo();
	}
	
	/**
	 * Stops the running animator and clears the field so doAnimate can start a new one, then
	 * restores the navigation items.
	 */
	public void doStop(int mode) {
		if (animator != null){
			animator.stop();
			animator = null;
		}
		animateMI.setEnabled(true);
		stopMI.setEnabled(false);
		nextMI.setEnabled(true);
		prevMI.setEnabled(true);
	}

	/**
	 * Builds the whole window. positions has to exist before the scene graph reads
	 * positions.getChild(), and status and the menu items are created here for later use by
	 * displayInfo.
	 */
	public void init() {
		this.setLayout(new BorderLayout());

		positions = new Positions(dataSet.getDataSet(), TimeData.TWOD);

		display = new DisplayPanel(this);
		this.add("Center", display);
		
		// The wheel image is loaded as a class resource, relative to this class's package.
		Image im = new ImageIcon(this.getClass().getResource("wheel.gif")).getImage();
		// Both wheels report to this frame; onWheelMotion passes the Wheel itself, so the behavior
		// can tell the vertical one from the horizontal one.
		this.add("East", new Wheel(Wheel.VERTICAL, 140, this, im));
		
		Panel south = new Panel();
		south.setLayout(new BorderLayout());

		JPanel hpanel = new JPanel();
		hpanel.setLayout(new BoxLayout(hpanel, BoxLayout.X_AXIS));
		hpanel.add(Box.createRigidArea(new Dimension(20,1)));
		hpanel.add(new Wheel(Wheel.HORIZONTAL, 140, this, im));
		hpanel.add(Box.createRigidArea(new Dimension(20,1)));
	
		Panel pzoom = new Panel();
		pzoom.setLayout(new BorderLayout());	
		pzoom.add("West", new Label("Zoom:"));
		// The 0..80 range is what the listener maps to -4..4.
		zoomer = new JSlider(JSlider.HORIZONTAL, 0, 80, zfactor);
		pzoom.add("Center", zoomer);
		zoomValue = new Label("0.0");
		pzoom.add("East", zoomValue);

		hpanel.add(pzoom);
		hpanel.add(Box.createRigidArea(new Dimension(20,1)));

		// The listener must be attached after both zoomer and zoomValue exist, because it reads
		// both.
		createSlideListener();

		south.add("North", hpanel);
		
		status = new StatusBar();
		south.add("Center", status);
		this.add("South", south);

		makeMenu();
	}

	/**
	 * Builds File, Edit, View, Filter and Time menus. Items that change the view send encoded
	 * commands, and time items use listeners inherited from the base frame.
	 */
	private void makeMenu() {
		MenuBar mb  = new MenuBar();

		Menu filem = new Menu("File");
		filem.add(new MenuItem("Save as...")).addActionListener(saveasListener);
		filem.addSeparator();
		
		splitMI = filem.add(new MenuItem("Split Data Set"));
		splitMI.setEnabled(false);
		splitMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Split Data Set");
			}
		});

		filem.addSeparator();
		filem.add(new MenuItem("Close")).addActionListener(closeListener);
		mb.add(filem);
		
		Menu editm = new Menu("Edit");
		editm.add(new MenuItem("View in Editor")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("View in Editor");
			}
		});

		mb.add(editm);
		
		Menu viewm = new Menu("View");
		
		wireMI = viewm.add(new MenuItem("Wire Frame"));
		wireMI.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// "PLOTMODE_CHANGE;id;mode"; the other three plot items differ only in the mode
				// value.
				String cmd = String.valueOf(SV2Action.PLOTMODE_CHANGE) + ";" + 
					String.valueOf((getDataSet().getID())) + ";" +
					String.valueOf(Configs.WIREFRAME);
				catchActionEvent(cmd);		
			}
		});
		
		cwireMI = viewm.add(new MenuItem("Colored Wire Frame"));
		cwireMI.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				String cmd = String.valueOf(SV2Action.PLOTMODE_CHANGE) + ";" + 
					String.valueOf((getDataSet().getID())) + ";" +
					String.valueOf(Configs.COLORWIREFRAME);
				catchActionEvent(cmd);
			}
		});

		spectrumMI = viewm.add(new MenuItem("Color Mapped"));
		spectrumMI.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				String cmd = String.valueOf(SV2Action.PLOTMODE_CHANGE) + ";" + 
					String.valueOf((getDataSet().getID())) + ";" +
					String.valueOf(Configs.SHADING);
				catchActionEvent(cmd);
			}
		});
		
		pointMI = viewm.add(new MenuItem("Point Plot"));
		pointMI.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				String cmd = String.valueOf(SV2Action.PLOTMODE_CHANGE) + ";" + 
					String.valueOf((getDataSet().getID())) + ";" +
					String.valueOf(Configs.POINTPLOT);
				catchActionEvent(cmd);
			}
		});
		int option = ((Config2D)config).getPlotMode();
		// Disables the item for the current plot mode, as case PLOTMODE_CHANGE does after a change.
		if (option == Configs.WIREFRAME)
			wireMI.setEnabled(false);
		else if (option == Configs.COLORWIREFRAME)
			cwireMI.setEnabled(false);
		else if (option == Configs.SHADING) 
			spectrumMI.setEnabled(false);
		else if (option == Configs.POINTPLOT)
			pointMI.setEnabled(false);

		Menu colorPM = new Menu("Colors");
		// The colour is read once when the menu is built, so the chooser always opens at that
		// colour rather than the last one picked.
		final Color bgColor = config.getBGColor(); 
		colorPM.add(new MenuItem("Background Color...")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color newColor = JColorChooser.showDialog(GFrame2D.this, "Background Color", bgColor);
				// A cancelled chooser returns null, so no command is sent.
				if (newColor == null) return;
				String cmd = String.valueOf(SV2Action.BACKGROUND_COLOR) + ";" + 
					String.valueOf((getDataSet().getID())) + ";" +
					String.valueOf(newColor.getRed()) + ";" +
					String.valueOf(newColor.getGreen()) + ";" +
					String.valueOf(newColor.getBlue());
				catchActionEvent(cmd);
			}
		});

		colorPM.add(new MenuItem("Colormap Edit...")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ColorMapDialog(GFrame2D.this).show();
			}
		});
		viewm.add(colorPM);
		viewm.addSeparator();
		boundMI = new CheckboxMenuItem("Bounding box");
		// Starts from the configured bounding-box setting; the listener sends the new state after
		// each toggle.
		boundMI.setState(((Config2D)config).isBoundingBox());
		boundMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String cmd = String.valueOf(SV2Action.BOUNDINGBOX) + ";" + 
					String.valueOf((getDataSet().getID())) + ";" +
					String.valueOf(boundMI.getState());
				catchActionEvent(cmd);
			}
		});
		viewm.add(boundMI);
		
		contourMI = new CheckboxMenuItem("Contour");
		// Contour always starts off, whatever the config holds.
		contourMI.setState(false);
		contourMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String cmd = String.valueOf(SV2Action.CONTOUR) + ";" + 
					String.valueOf((getDataSet().getID())) + ";" +
					String.valueOf(contourMI.getState());
				catchActionEvent(cmd);
			}
		});
		viewm.add(contourMI);
		
		viewm.addSeparator();
		
		displayTimeMI = viewm.add(new MenuItem("Display Time"));
		displayTimeMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Display Time");
			}
		});

		globalMinMaxMI = new CheckboxMenuItem("Use global Min & Max");
		globalMinMaxMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				System.out.println("Use global Min & Max");
			}
		});
		viewm.add(globalMinMaxMI);
		
		viewm.addSeparator();

		viewm.add(new MenuItem("Reset")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Reset");
			}
		});

		mb.add(viewm);
		
		// Must exist before createFilterMenu, which adds to it.
		filterMenu = new Menu("Filter");
		createFilterMenu();

		mb.add(filterMenu);

		Menu timem = new Menu ("Time");

		animateMI = timem.add(new MenuItem("Animate"));
		animateMI.addActionListener(animateListener);
		
		nextMI = timem.add(new MenuItem("Next"));
		nextMI.addActionListener(nextListener);
		
		prevMI = timem.add(new MenuItem("Previous"));
		prevMI.addActionListener(previousListener);
		
		stopMI = timem.add(new MenuItem("Stop"));
		stopMI.addActionListener(stopListener);
		timem.addSeparator();
		timem.add(new MenuItem("Goto...")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Goto...");
			}
		});
		timem.addSeparator();
		timem.add(new MenuItem("Animation Speed...")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Animation Speed");
			}
		});

		timem.add(new MenuItem("Buffer Size...")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Buffer Size");
			}
		});

		mb.add(timem);

		setMenuBar(mb);
	}

	/**
	 * A repaint request triggers the full rebuild in updateDataSet.
	 */
	public void notifyRepaint() {
		updateDataSet();
	}

	/**
	 * Wheel angles go straight to the wheel behavior, which needs createSceneGraph to have run
	 * first.
	 */
	public void onWheelMotion(Wheel w, int angle){
		wbehavior.wakeup(w, angle);
	}
	
	public void onWheelReset(Wheel w){
		System.out.println("onWheelReset");
	}
	
	/**
	 * Rebuilds every step's vertices with the global z range and its faces with the current plot
	 * mode. Then it refreshes the displayed branch. Progress uses the same integer arithmetic as
	 * case PLOTMODE_CHANGE.
	 */
	public void updateDataSet(){
		// Refreshes timeValues first; doNext and doPrevious wrap on its length.
		makeTimeValues();
		int option = ((Config2D) config).getPlotMode();
		DataSet [] dset = dataSet.getDataSet();

		int each_ds = 100/dset.length;
		int index = 0;
		for (int i = 0 ; i < dset.length ; i++) {
			for (int t = 0 ; t < dset[i].getNoOfTimes() ; t++){
				TimeData2D data = (TimeData2D) dset[i].getTimeData(t);
				// Vertices use the global z range, so colours stay comparable between steps and
				// data sets.
				J3DVertex [] v=data.makeVertex(true,globalzmin,globalzmax);
				data.makeFace(v, option, rcolors, gcolors, bcolors);
				int progress = (each_ds * index)+((each_ds/dset[i].getNoOfTimes())*t);
				status.display("Updating: "+progress+" %", false);
			}
			index++;
		}
		positions.changeDisplayOption(dset, TimeData.TWOD);
		display.changeDisplayOption(positions.getChild());
		displayInfo();
	}

	/**
	 * The auxiliary block for this frame type is a single zero byte.
	 */
	public void writeAux(DataOutputStream out) throws IOException{
		out.writeByte(0);
	}
}
