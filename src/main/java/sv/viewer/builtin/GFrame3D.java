/*
 * A Java 3D viewer window for 3D time-series data sets, with menus, two wheels and one slider. The
 * constructor builds a 3D object for every time step of every data set and records the global
 * value range; init then lays out the display panel, the controls and the menus. Most menu actions
 * don't change the view directly: they build a semicolon-separated text of command id, data set id
 * and arguments and hand it to catchActionEvent, and doActionEventWork parses bodies in that same
 * format and applies them to the config, the scene objects and the shared Positions holder. Grid
 * slices are read for each time step from a cache file named after the data set id. displayInfo
 * re-applies slices, the bounding box and the status text for currentTime after most changes.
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
import java.awt.Container;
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
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import sv.config.Config3D;
import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.data.TimeData3D;
import sv.engine.SV2Action;
import sv.gui.MaterialEditor;
import sv.gui.StatusBar;
import sv.gui.UserInputDialog;
import sv.gui.Wheel;
import sv.gui.WheelClient;
import sv.util.GridInfo3D;
import sv.viewer.Animator;
import sv.viewer.GFrame;

/**
 * Implements 3D GFrame.
 */

public
class GFrame3D extends GFrame
	implements WheelClient, DisplayImpl
{
    /**
     * Modes of the single shared slider. sliderMode holds one of them and starts at ZOOMCONTROL,
     * and the x, y and z grid modes are chosen from the Slides menu.
     */
    public static final int XSLIDERCONTROL = 0;
    public static final int YSLIDERCONTROL = 1;
    public static final int ZSLIDERCONTROL = 2;
    public static final int ZOOMCONTROL = 3;
    JSlider zoomer;
    Label zoomLabel, zoomValue;
    int sliderMode = ZOOMCONTROL;
    /**
     * Last slider position (0..100) seen while in a grid mode. GRIDUPDATE turns it into a slice
     * index, and updateSliderValue turns it into the coordinate shown beside the slider.
     */
    int sliderCacheVal = 50;
    Positions positions;
    WheelBehavior wbehavior;
    ZoomBehavior zbehavior;
    private DisplayPanel display;
    private MenuItem splitMI;
    private MenuItem displayTimeMI;
    private MenuItem wireMI;
    private MenuItem shadingMI;
    private MenuItem xsliderMI;
    private MenuItem ysliderMI;
    private MenuItem zsliderMI;
    private MenuItem zoomMI;
    private CheckboxMenuItem boundMI;
    private CheckboxMenuItem globalMinMaxMI;
    private CheckboxMenuItem xgridMI;
    private CheckboxMenuItem ygridMI;
    private CheckboxMenuItem zgridMI;
    /**
     * Start at the opposite extremes so the first time step's zmin and zmax replace them. They end
     * as the range over every data set and time step, which the Change Threshold dialog offers.
     */
    float globalvalmin=Float.MAX_VALUE, globalvalmax=-Float.MAX_VALUE;
    /**
     * Refreshed from data set 0's current time step on each displayInfo, so a value chosen in the
     * dialog lasts only until the next refresh.
     */
    float threshold;


    public
    GFrame3D(DataSetBrief dataSet, Configs config)
    {
	// The Config3D casts throughout the class assume the config passed here is a Config3D.
	super(dataSet, config);

	DataSet[] data = dataSet.getDataSet();
	for (int i=0;i<data.length;i++) {
	    for (int j=0;j< data[i].getNoOfTimes(); j++) {
		TimeData3D old = (TimeData3D)data[i].getTimeData(j);
		// Every time step gets its Java 3D object in the configured plot mode before init sets up
		// Positions and the display.
		old.makeJ3DObject( ((Config3D)this.config).getPlotMode() );
		if (globalvalmin>old.getzmin()) globalvalmin=old.getzmin();
		if (globalvalmax<old.getzmax()) globalvalmax=old.getzmax();
	    }
	}

	// init must come first: displayInfo reads the grid and bounding box menu items and the status
	// bar, which only init and makeMenu create.
	init();
	displayInfo();
    }

    public void
    changeColorMap(String [] args)
    {
    }

    private void
    changeSliderMode()
    {
	// zoomer.setValue fires the change listener only when the position actually changes. In zoom
	// mode that also wakes the zoom behaviour, and in a grid mode it refreshes sliderCacheVal.
	switch (sliderMode) {
	case ZOOMCONTROL:
	    zoomLabel.setText("Zoom :");
	    zoomer.setValue( ((Config3D)config).getZoomValue() );
	    // Same mapping as the slider listener: a stored zoom value of 100 shows "5.0" and 0 shows
	    // "-5.0". Longer float text is cut to its first four characters.
	    String text = String.valueOf( ((Config3D)config).getZoomValue()/10.0f-5.0f );
	    if (text.length()>4) {
		text = text.substring(0, 4);
	    }
	    zoomValue.setText(text);
	    break;
	case XSLIDERCONTROL:
	    zoomLabel.setText("X Grid:");
	    zoomer.setValue( ((Config3D)config).getXSliderValue() );
	    // The label is computed from sliderCacheVal, which holds the stored value only if setValue
	    // moved the slider and so ran the listener.
	    updateSliderValue();
	    break;
	case YSLIDERCONTROL:
	    zoomLabel.setText("Y Grid:");
	    zoomer.setValue( ((Config3D)config).getYSliderValue() );
	    updateSliderValue();
	    break;
	case ZSLIDERCONTROL:
	    zoomLabel.setText("Z Grid:");
	    zoomer.setValue( ((Config3D)config).getZSliderValue() );
	    updateSliderValue();
	    break;
	}
    }

    public void
    closeFrame()
    {
	dispose();
    }

    /**
     * Builds the root with fixed child slots. Index 0 stays an empty Group, 1 is the background
     * branch, 2 the ambient light, 3 and 6 the two directional lights, 4 the scaled scene node and
     * 5 the bounding leaf.
     */
    public BranchGroup
    createSceneGraph(Canvas3D c)
    {
	// Colors
	Color3f bglight  = new Color3f(1.0f, 1.0f, 1.0f);
	Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
	Color3f red   = new Color3f(0.8f, 0.2f, 0.2f);
	Color3f bggray = new Color3f(0.05f, 0.05f, 0.2f);

	// Create the root of the branch graph
	BranchGroup objRoot = new BranchGroup();
	// Capabilities must be set before compile, so that children can still be read, replaced and
	// added once the graph is live.
	objRoot.setCapability(Group.ALLOW_CHILDREN_READ);
	objRoot.setCapability(Group.ALLOW_CHILDREN_WRITE);
	objRoot.setCapability(Group.ALLOW_CHILDREN_EXTEND);

	// Build space group
	for (int i=0;i<5;i++) {
	    Group group = new Group();
	    objRoot.addChild(group);
	}

	// Set one back ground
	BoundingSphere bounds =
	    new BoundingSphere(new Point3d(0.0,0.0,0.0), 100.0);
	// Appended after the placeholders, so the bounding leaf lands at index 5.
	BoundingLeaf group = new BoundingLeaf(bounds);
	objRoot.addChild(group);
	Background background = new Background(bggray);
	background.setApplicationBounds(bounds);
	BranchGroup backgroundGroup = new BranchGroup();
	// Detach permission lets this background branch be taken out of the live graph later.
	backgroundGroup.setCapability(BranchGroup.ALLOW_DETACH);
	backgroundGroup.addChild(background);
	objRoot.setChild(backgroundGroup, 1);

	Light ambientLight;

	// Set up the ambient light
	ambientLight = new AmbientLight(bglight);
	ambientLight.setInfluencingBounds(bounds);
	objRoot.setChild(ambientLight, 2);

	Light directionalLight;

	// Set up the directional lights
	Vector3f light1Direction  = new Vector3f(-1.0f, -1.0f, -1.0f);
	directionalLight =
	    new DirectionalLight(bglight, light1Direction);
	directionalLight.setInfluencingBounds(bounds);
	objRoot.setChild(directionalLight, 3);

	Vector3f light2Direction  = new Vector3f(1.0f, 1.0f, 1.0f);
	directionalLight =
	    new DirectionalLight(bglight, light2Direction);
	directionalLight.setInfluencingBounds(bounds);
	// addChild rather than setChild, so this second light goes to index 6.
	objRoot.addChild(directionalLight);

	// Scene Node
	Transform3D trans = new Transform3D();
	// All data is drawn at 0.4 scale. The mouse and custom behaviours below change this same
	// transform starting from that scale.
	trans.setScale(0.4);
	TransformGroup locus = new TransformGroup(trans);
	// Transform read and write are needed because the behaviours update locus's transform while
	// the graph is live.
	locus.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
	locus.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
	locus.setCapability(Group.ALLOW_CHILDREN_READ);
	locus.setCapability(Group.ALLOW_CHILDREN_WRITE);
	locus.setCapability(Group.ALLOW_CHILDREN_EXTEND);
	objRoot.setChild(locus, 4);

	// Node Child
	locus.insertChild(positions.getChild(), 0);
	positions.setTransformGroup(locus);

	// Add mouse rotate behavior
	MouseRotate rotate = new MouseRotate(locus);
	rotate.setTransformGroup(locus);
	locus.addChild(rotate);
	rotate.setSchedulingBounds(bounds);

	// Add mouse zoom behavior
	MouseZoom zoom = new MouseZoom(locus);
	zoom.setTransformGroup(locus);
	locus.addChild(zoom);
	zoom.setSchedulingBounds(bounds);

	// Add mouse translate behavior
	MouseTranslate translate = new MouseTranslate(locus);
	translate.setTransformGroup(locus);
	locus.addChild(translate);
	translate.setSchedulingBounds(bounds);

	// Add wheel behavior
	wbehavior = new WheelBehavior(locus);
	locus.addChild(wbehavior);
	wbehavior.setSchedulingBounds(bounds);

	// Add zoom behavior
	zbehavior = new ZoomBehavior(locus);
	locus.addChild(zbehavior);
	zbehavior.setSchedulingBounds(bounds);

	// After compile, only the capabilities set above allow the graph to be changed.
	objRoot.compile();

	return objRoot;
    }


    private void
    createSlideListener()
    {
	ChangeListener change = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
		    if (sliderMode == ZOOMCONTROL) {
			// The slider's 0..100 range maps to -5.0..5.0, so 50 gives 0.0 as in the initial label
			// and changeSliderMode. The value is pushed straight to the zoom behaviour.
			float newValue = (zoomer.getValue()/10.0f)-5.0f;
			String text = String.valueOf(newValue);
			if (text.length()>4) {
			    text = text.substring(0, 4);
			}
			zoomValue.setText(text);
			zbehavior.wakeup(newValue);
		    } else {
			// In grid modes moving the slider only caches the position and updates the label. The
			// slice is re-extracted when "Update grids" sends GRIDUPDATE.
			sliderCacheVal = zoomer.getValue();
			updateSliderValue();
		    }
		}
	    };
	zoomer.addChangeListener(change);
    }


    private void
    displayInfo()
    {
	// Slice codes 1, 2 and 3 stand for the x, y and z grids, the same codes used by GRIDUPDATE and
	// by the -1 calls that hide a grid.
	if (xgridMI.getState()==true) {
	    positions.setSlice(1,currentTime);
	}
	if (ygridMI.getState()==true) {
	    positions.setSlice(2,currentTime);
	}
	if (zgridMI.getState()==true) {
	    positions.setSlice(3,currentTime);
	}
	if (boundMI.getState()==true) {
	    positions.set(currentTime,true);
	} else {
	    positions.set(currentTime,false);
	}

	DataSet[] datas = dataSet.getDataSet();
	// Triangle count and threshold come from data set 0 only, even when several sets are shown.
	int triangles = ((TimeData3D)datas[0].getTimeData(currentTime)).triangles.length;

	threshold = ((TimeData3D)datas[0].getTimeData(currentTime)).getThreshold();
	// For example, time index 0 of 12 steps shows "1 / 12 threshold: ..." followed by the triangle
	// count.
	status.display((currentTime+1)+" / "+ datas[0].getNoOfTimes() +" threshold: "+
		       threshold + " (" +triangles + " triangles)", false);
    }


    /**
     * Bodies have the form "commandId;dataSetId;args...", and the data set id token is read but
     * ignored. A non-numeric token throws NumberFormatException, and a missing one throws
     * NoSuchElementException.
     */
    public void
    doActionEventWork(byte[] body)
    {
	StringTokenizer s = new StringTokenizer(new String(body), ";");

	int commandId = Integer.parseInt(s.nextToken());
	// skip the data set id
	s.nextToken();
	int red, green, blue;

	switch (commandId) {
	// The Color keeps 0..255 components, while Java 3D needs 0..1. For example, 255 becomes 1.0
	// and 51 becomes 0.2.
	case SV2Action.BACKGROUND_COLOR:
	    red = Integer.parseInt(s.nextToken());
	    green = Integer.parseInt(s.nextToken());
	    blue = Integer.parseInt(s.nextToken());
	    config.setBGColor( new Color(red, green, blue) );
	    Color3f color3 = new Color3f(((float)red)/255,
					 ((float)green)/255,
					 ((float)blue)/255);
	    display.changeBGColor(color3);
	    break;

	case SV2Action.PLOTMODE_CHANGE:
	    // Both items are re-enabled first, then the one matching the new mode is disabled, so the
	    // menu only offers the other mode. An unknown value leaves both enabled.
	    wireMI.setEnabled(true);
	    shadingMI.setEnabled(true);
	    int value = Integer.parseInt(s.nextToken());
	    ((Config3D)config).setPlotMode(value);
	    if (value == Configs.WIREFRAME) {
		wireMI.setEnabled(false);
	    } else if (value == Configs.SHADING) {
		shadingMI.setEnabled(false);
	    }
	    DataSet[] datatmp = dataSet.getDataSet();
	    // Each data set gets 100/n percent, and step j adds (share/steps)*j. With 2 sets of 10
	    // steps, set 1's step 4 reports 50*1 + 5*4 = 70 %. All of this uses integer division.
	    int noPHead1 = 100/datatmp.length, now = 0;
	    for (int i=0;i<datatmp.length;i++) {
		int noPHead = noPHead1;
		for (int j=0;j<datatmp[i].getNoOfTimes();j++) {
		    ((TimeData3D)datatmp[i].getTimeData(j)).getJ3dObject().makeBoundingBox();
		    ((TimeData3D)datatmp[i].getTimeData(j)).getJ3dObject().changeOption(value, makeAppearance());
		    int progress = noPHead*now + (noPHead/datatmp[i].getNoOfTimes())*j;
		    status.display("Progress: " + progress + " %", false);
		}
		now++;
	    }
	    // Positions is rebuilt from the changed objects and the display gets the new child.
	    // displayInfo then re-applies slices and the bounding box for currentTime.
	    positions.changeDisplayOption(datatmp, TimeData.THREED);
	    display.changeDisplayOption(positions.getChild());
	    displayInfo();
	    break;

	case SV2Action.BOUNDINGBOX:
	    // Boolean.valueOf gives true only for "true" in any case; any other text gives false.
	    boolean isBound = Boolean.valueOf(s.nextToken()).booleanValue();
	    ((Config3D)config).setBoungBox(isBound);
	    // AWT's setState fires no item event, so this does not send another BOUNDINGBOX command.
	    boundMI.setState(isBound);
	    if (isBound == true) {
		positions.set(currentTime,true);
	    } else {
		positions.set(currentTime,false);
	    }
	    break;

	case SV2Action.MATERIAL_CHANGE:
	    // Reads 12 floats as ambient, emissive, diffuse and specular RGB triples, then shininess
	    // and cull: 14 tokens, in the order materialChange appends them.
	    float[] val = new float[3];
	    val[0] = Float.valueOf(s.nextToken()).floatValue();
	    val[1] = Float.valueOf(s.nextToken()).floatValue();
	    val[2] = Float.valueOf(s.nextToken()).floatValue();
	    ((Config3D)config).setAmbientColor(val);
	    val = new float[3];
	    val[0] = Float.valueOf(s.nextToken()).floatValue();
	    val[1] = Float.valueOf(s.nextToken()).floatValue();
	    val[2] = Float.valueOf(s.nextToken()).floatValue();
	    ((Config3D)config).setEmissiveColor(val);
	    val = new float[3];
	    val[0] = Float.valueOf(s.nextToken()).floatValue();
	    val[1] = Float.valueOf(s.nextToken()).floatValue();
	    val[2] = Float.valueOf(s.nextToken()).floatValue();
	    ((Config3D)config).setDiffuseColor(val);
	    val = new float[3];
	    val[0] = Float.valueOf(s.nextToken()).floatValue();
	    val[1] = Float.valueOf(s.nextToken()).floatValue();
	    val[2] = Float.valueOf(s.nextToken()).floatValue();
	    ((Config3D)config).setSpecularColor(val);
	    ((Config3D)config).setShininess(Float.valueOf(s.nextToken()).floatValue());
	    ((Config3D)config).setCull(Integer.parseInt(s.nextToken()));

	    // Same rebuild as PLOTMODE_CHANGE, keeping the plot mode from config, so every time step
	    // picks up the new material and cull setting.
	    DataSet[] datas = dataSet.getDataSet();
	    int noPHead2 = 100/datas.length, now2 = 0;
	    for (int i=0;i<datas.length;i++) {
		int noPHead = noPHead2;
		for (int j=0;j<datas[i].getNoOfTimes();j++) {
		    ((TimeData3D)datas[i].getTimeData(j)).getJ3dObject().makeBoundingBox();
		    ((TimeData3D)datas[i].getTimeData(j)).getJ3dObject().changeOption(((Config3D)config).getPlotMode(), makeAppearance());
		    int progress = noPHead*now2 + (noPHead/datas[i].getNoOfTimes())*j;
		    status.display("Progress: " + progress + " %", false);
		}
		now2++;
	    }
	    positions.changeDisplayOption(datas, TimeData.THREED);
	    display.changeDisplayOption(positions.getChild());
	    displayInfo();
	    break;

	case SV2Action.XGRID_VIEW:
	    // Turning the x grid on extracts the middle x plane for every time step of data set 0,
	    // then builds the slices and shows the current one. Only data set 0 is sliced.
	    boolean xgrid = Boolean.valueOf(s.nextToken()).booleanValue();
	    xgridMI.setState(xgrid);
	    if (xgrid==true) {
		xsliderMI.setEnabled(true);
		DataSet[] data = dataSet.getDataSet();
		int no = data[0].getNoOfTimes();
		for (int i=0;i<no;i++) {
		    // The plane index comes from time step 0's size; for example, dimX 21 gives plane 10
		    // for every step.
		    extractSliceData(dataSet.getID(),
				 (TimeData3D)data[0].getTimeData(i),
				 TimeData3D.XSKIPED,
				 ((TimeData3D)data[0].getTimeData(0)).getDimX()/2,
				 rcolors, gcolors, bcolors);
		}
		positions.makeSliceData(TimeData3D.XSKIPED, data[0]);
		displayInfo();
	    } else {
		// -1 hides the x slice, and the X Grid Control item is disabled while the grid is off.
		positions.setSlice(1, -1);
		xsliderMI.setEnabled(false);
	    }
	    break;

	case SV2Action.YGRID_VIEW:
	    // Same steps as the x grid, along y, using slice code 2.
	    boolean ygrid = Boolean.valueOf(s.nextToken()).booleanValue();
	    ygridMI.setState(ygrid);
	    if (ygrid==true) {
		ysliderMI.setEnabled(true);
		DataSet[] data = dataSet.getDataSet();
		int no = data[0].getNoOfTimes();
		for (int i=0;i<no;i++) {
		    extractSliceData(dataSet.getID(),
				     (TimeData3D)data[0].getTimeData(i),
				     TimeData3D.YSKIPED,
				     ((TimeData3D)data[0].getTimeData(0)).getDimY()/2,
				     rcolors, gcolors, bcolors);
		}
		positions.makeSliceData(TimeData3D.YSKIPED, data[0]);
		displayInfo();
	    } else {
		positions.setSlice(2, -1);
		ysliderMI.setEnabled(false);
	    }
	    break;

	case SV2Action.ZGRID_VIEW:
	    // Same steps as the x grid, along z, using slice code 3.
	    boolean zgrid = Boolean.valueOf(s.nextToken()).booleanValue();
	    zgridMI.setState(zgrid);
	    if (zgrid==true) {
		zsliderMI.setEnabled(true);
		DataSet[] data = dataSet.getDataSet();
		int no = data[0].getNoOfTimes();
		for (int i=0;i<no;i++) {
		    extractSliceData(dataSet.getID(),
				     (TimeData3D)data[0].getTimeData(i),
				     TimeData3D.ZSKIPED,
				     ((TimeData3D)data[0].getTimeData(0)).getDimZ()/2,
				     rcolors, gcolors, bcolors);
		}
		positions.makeSliceData(TimeData3D.ZSKIPED, data[0]);
		displayInfo();
	    } else {
		positions.setSlice(3,-1);
		zsliderMI.setEnabled(false);
	    }
	    break;

	case SV2Action.GRIDUPDATE:
	    DataSet[] data = dataSet.getDataSet();
	    int index = 0;
	    if (sliderMode == XSLIDERCONTROL) {
		// Integer mapping of the slider onto plane indices 0..dimX-1. With dimX 21, a value of 50
		// gives 10, 100 gives 20 and 0 gives 0. In zoom mode none of the branches runs and nothing
		// changes.
		index = (((TimeData3D)data[0].getTimeData(0)).getDimX()-1)*sliderCacheVal/100;
		for (int i=0;i<data[0].getNoOfTimes();i++) {
		    extractSliceData(dataSet.getID(),
				     (TimeData3D)data[0].getTimeData(i),
				     TimeData3D.XSKIPED,
				     index,
				     rcolors, gcolors, bcolors);
		}
		positions.makeSliceData(TimeData3D.XSKIPED, data[0]);
		// Only this axis is refreshed, and the value is saved in config so that changeSliderMode
		// restores it when the mode is picked again.
		positions.setSlice(1, currentTime);
		((Config3D)config).setXSliderValue(sliderCacheVal);
	    } else if (sliderMode == YSLIDERCONTROL) {
		index = (((TimeData3D)data[0].getTimeData(0)).getDimY()-1)*sliderCacheVal/100;
		for (int i=0;i<data[0].getNoOfTimes();i++) {
		    extractSliceData(dataSet.getID(),
				     (TimeData3D)data[0].getTimeData(i),
				     TimeData3D.YSKIPED,
				     index,
				     rcolors, gcolors, bcolors);
		}
		positions.makeSliceData(TimeData3D.YSKIPED, data[0]);
		positions.setSlice(2, currentTime);
		((Config3D)config).setYSliderValue(sliderCacheVal);
	    } else if (sliderMode == ZSLIDERCONTROL) {
		index = (((TimeData3D)data[0].getTimeData(0)).getDimZ()-1)*sliderCacheVal/100;
		for (int i=0;i<data[0].getNoOfTimes();i++) {
		    extractSliceData(dataSet.getID(),
				     (TimeData3D)data[0].getTimeData(i),
				     TimeData3D.ZSKIPED,
				     index,
				     rcolors, gcolors, bcolors);
		}
		positions.makeSliceData(TimeData3D.ZSKIPED, data[0]);
		positions.setSlice(3, currentTime);
		((Config3D)config).setZSliderValue(sliderCacheVal);
	    }
	    break;
	}
    }


    public void
    doAnimate()
    {
	// A new Animator starts only when none exists. The Time menu is then set so that only Stop is
	// enabled.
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


    public void
    doNext(boolean wrap)
    {
	// Steps through timeValues and wraps after the last one; with 5 values, index 4 goes to 0.
	currentTime++;
	if (currentTime==timeValues.length) {
	    currentTime = 0;
	}
	displayInfo();
    }


    public void
    doPrevious()
    {
	// Before the first step it goes to the last one; with 5 values, index 0 goes to 4.
	currentTime--;
	if (currentTime==-1) {
	    currentTime=timeValues.length-1;
	}
	displayInfo();
    }


    public void
    doStop(int code)
    {
	// Clearing the field lets a later doAnimate start a fresh Animator.
	if (animator != null) {
	    animator.stop();
	    animator = null;
	} 
	animateMI.setEnabled(true);
	stopMI.setEnabled(false);
	nextMI.setEnabled(true);
	prevMI.setEnabled(true);
    }


    /**
     * The cache file holds an int block count, then blocks made of a 16-byte header (float time,
     * int x, y, z) followed by x*y*z floats. The first block whose time equals this step's
     * absolute time is sliced at pos, and the result goes to data.makeSliceObject. If no block
     * matches, nothing is built. Any exception is printed, not thrown.
     */
    private void
    extractSliceData(long id, TimeData3D data,
		     int direction, int pos,
		     float[] rc, float[] gc, float[] bc)
    {
	float val;
	int x = 0, y =0, z = 0, no = 0;
	GridInfo3D info = null;
	long sizeFile = 0;
	try {
	    RandomAccessFile randomFile = 
		new RandomAccessFile(new File(config.getEngine().getCacheDir(), String.valueOf(id)), "r");
	    int length = randomFile.readInt();
	    // sizeFile is the offset of the next block header, starting just past the 4-byte count. On
	    // the first pass x*y*z is 0, so the seek goes to 4.
	    sizeFile = 4;
	    for (int i=0;i<length;i++) {
		// skip the previous block's grid values, then read its header
		sizeFile += x*y*z*4;
		randomFile.seek(sizeFile);
		// Now points at this block's values. For a 2x3x4 block starting at 4, the next header is
		// at 4 + 16 + 96 = 116.
		sizeFile += 16;
		val = randomFile.readFloat();
		x = randomFile.readInt();
		y = randomFile.readInt();
		z = randomFile.readInt();
		// Blocks are matched by exact float equality on the time value.
		if (data.getTime().getAbsTime()==val) {
		    if (direction == TimeData3D.XSKIPED) {
			no = y*z;
			info = new GridInfo3D(no, TimeData3D.XSKIPED, pos);
			// Values are stored with x fastest and z slowest. An x plane is the float at offset pos
			// in each of the y*z runs of x floats, so its values come y fastest.
			randomFile.skipBytes(4*pos);
			for (int j = 0;j<no;j++) {
			    info.setValue(j, randomFile.readFloat());
			    // After one float, skipping x-1 floats lands on offset pos of the next run. With
			    // x=5 and pos=2: the read is at index 2, the skip covers 4 floats, and the next
			    // read is at index 7.
			    randomFile.skipBytes(4*(x-1));
			}
		    } else if (direction == TimeData3D.YSKIPED) {
			no = x*z;
			int pointer = 0;
			info = new GridInfo3D(no, TimeData3D.YSKIPED, pos);
			// Each z plane holds y runs of x floats. Skip pos runs, read one run of x, then skip the
			// remaining y-pos-1 runs to reach the next plane.
			for (int j=0;j<z;j++) {
			    // With y=4 and pos=1: skip 1 run, read 1 run, skip 2 runs, which makes 4 runs per
			    // z plane.
			    randomFile.skipBytes(4*x*pos);
			    for (int k=0;k<x;k++) {
				info.setValue(pointer, randomFile.readFloat());
				pointer++;
			    }
			    randomFile.skipBytes(4*x*(y-pos-1));
			}
		    } else if (direction == TimeData3D.ZSKIPED) {
			no = x*y;
			int pointer = 0;
			info = new GridInfo3D(no, TimeData3D.ZSKIPED, pos);
			// z varies slowest, so a z plane is one run of x*y floats, x fastest, after pos earlier
			// planes.
			randomFile.skipBytes(4*no*pos);
			// The x*y loop reads exactly no values, contiguous and in file order.
			for (int j=0;j<x;j++) {
			    for (int k=0;k<y;k++) {
				info.setValue(pointer, randomFile.readFloat());
				pointer++;
			    }
			}
		    }
		    // rc, gc and bc are the colour tables used to colour the slice.
		    data.makeSliceObject(info, direction, rc, gc, bc);
		    // Stops at the first matching block, so later blocks with the same time are never
		    // read.
		    break;
		}
	    }
	    randomFile.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }


    public void
    init()
    {
	setLayout(new BorderLayout());
	// positions must exist before createSceneGraph runs, because it inserts positions.getChild()
	// into the scene.
	positions = new Positions(dataSet.getDataSet(), TimeData.THREED);
	display = new DisplayPanel(this);
	add("Center", display);

	// add wheel
	final Image img = new ImageIcon(getClass().getResource("wheel.gif")).getImage();
	// Both wheels share one image and report to this frame as their WheelClient, so their motion
	// reaches onWheelMotion.
	add("East", new Wheel(Wheel.VERTICAL, 140, this, img));

	final Container southPanel = new Panel();
	southPanel.setLayout(new BorderLayout());
	Container controlPanel = new JPanel();
	controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));

	controlPanel.add(Box.createRigidArea(new Dimension(20, 1)));
	controlPanel.add( new Wheel(Wheel.HORIZONTAL, 140, this, img) );
	controlPanel.add(Box.createRigidArea(new Dimension(20, 1)));

	// make zoom/grid panel
	Container zoomPanel = new Panel();
	zoomPanel.setLayout(new BorderLayout());
	zoomPanel.add("West", zoomLabel = new Label("Zoom:"));
	// Range 0..100 with start 50 matches the "0.0" label under the zoom mapping.
	zoomPanel.add("Center", zoomer = new JSlider(JSlider.HORIZONTAL, 0, 100, 50));
	zoomPanel.add("East", zoomValue = new Label("0.0"));

	controlPanel.add(zoomPanel);
	controlPanel.add(Box.createRigidArea(new Dimension(20, 1)));
	// The listener is added only after zoomer and the labels it updates exist.
	createSlideListener();

	southPanel.add("North", controlPanel);
	// status must be set before displayInfo or any progress message runs.
	southPanel.add("Center", status = new StatusBar());
	add("South", southPanel);
	// Menus are built last. They create the check items that displayInfo reads.
	makeMenu();
    }


    private Appearance
    makeAppearance()
    {
	// Builds a new Appearance on each call from the current config: cull face, a lit Material with
	// four colours and shininess. Each time step gets its own instance.
	Appearance app = new Appearance();
	PolygonAttributes poly =
	    new PolygonAttributes();
	poly.setCullFace( ((Config3D)config).getCull() );
	app.setPolygonAttributes(poly);

	float[] ambient = ((Config3D)config).getAmbientColor();
	float[] emissive = ((Config3D)config).getEmissiveColor();
	float[] diffuse = ((Config3D)config).getDiffuseColor();
	float[] specular = ((Config3D)config).getSpecularColor();
	System.out.println(ambient[0]+" "+ambient[1]+" "+ambient[2]);
	Material material = new Material(new Color3f(ambient[0], ambient[1], ambient[2]),
					new Color3f(emissive[0], emissive[1], emissive[2]),
					new Color3f(diffuse[0], diffuse[1], diffuse[2]),
					new Color3f(specular[0], specular[1], specular[2]),
					((Config3D)config).getShininess());
	material.setLightingEnable(true);
	app.setMaterial(material);
	return app;
    }


    private void
    makeMenu()
    {
	// Most items don't act directly: they send a command through catchActionEvent in the format
	// doActionEventWork parses.
	final MenuBar mbar = new MenuBar();

	// make file menu
	Menu fileMenu = new Menu("File");
	fileMenu.add(new MenuItem("Save as...")).addActionListener(saveasListener);
	fileMenu.addSeparator();
	splitMI = fileMenu.add(new MenuItem("Split Data Set"));
	splitMI.setEnabled(false);
	splitMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Split Data Set");
		}
	    });
	fileMenu.addSeparator();
	fileMenu.add(new MenuItem("Close")).addActionListener(closeListener);
	mbar.add(fileMenu);

	// make edit menu
	Menu editMenu = new Menu("Edit");
	editMenu.add(new MenuItem("View in Editor")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("View in Editor");
		}
	    });
	mbar.add(editMenu);

	// Make view menu
	Menu viewMenu = new Menu("View");
	wireMI = viewMenu.add(new MenuItem("Wire Frame"));
	wireMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // For example "PLOTMODE_CHANGE;id;WIREFRAME", with each name standing for its numeric
		    // constant.
		    String command = (String.valueOf(SV2Action.PLOTMODE_CHANGE)+";")+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(Configs.WIREFRAME);
		    catchActionEvent(command);
		}
	    });
	shadingMI = viewMenu.add(new MenuItem("Shading"));
	shadingMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    String command = (String.valueOf(SV2Action.PLOTMODE_CHANGE)+";")+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(Configs.SHADING);
		    catchActionEvent(command);
		}
	    });
	// The starting menu state matches PLOTMODE_CHANGE: the item for the mode already in use is
	// disabled.
	int value = ((Config3D)config).getPlotMode();
	if (value == Configs.WIREFRAME) {
	    wireMI.setEnabled(false);
	} else if (value == Configs.SHADING) {
	    shadingMI.setEnabled(false);
	}

	viewMenu.add(new MenuItem("Material Edit...")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    materialChange();
		}});

	// The chooser always opens at the background colour read when the menu was built.
	final Color bc = config.getBGColor();
	viewMenu.add(new MenuItem("Background Color...")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    Color color = JColorChooser.showDialog(GFrame3D.this, "Background Color", bc);
		    // The chooser returns null on cancel, and then no command is sent.
		    if (color==null) return;
		    String command = (String.valueOf(SV2Action.BACKGROUND_COLOR)+";")+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(color.getRed())+";"+
			String.valueOf(color.getGreen())+";"+
			String.valueOf(color.getBlue());
		    catchActionEvent(command);
		}
	    });

	viewMenu.addSeparator();

	boundMI = new CheckboxMenuItem("Bounding box");
	boundMI.setState( ((Config3D)config).isBoundingBox() );
	// Sends the checkbox's new state. The handler sets the same state again, which fires no event.
	boundMI.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    String command = (String.valueOf(SV2Action.BOUNDINGBOX)+";")+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(boundMI.getState());
		    catchActionEvent(command);
		}
	    });
	viewMenu.add(boundMI);
	displayTimeMI = viewMenu.add(new MenuItem("Display Time"));
	displayTimeMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Display Time");
		}
	    });
        globalMinMaxMI = new CheckboxMenuItem("Use global Min & Max");
        globalMinMaxMI.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    System.out.println("Use global Min & Max");
		}
            });
        viewMenu.add(globalMinMaxMI);
        viewMenu.addSeparator();
        viewMenu.add(new MenuItem("Reset")).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    System.out.println("Reset");
                }
            });
	mbar.add(viewMenu);


	// Create Control menu
	Menu controlMenu = new Menu("Control");
	controlMenu.add(new MenuItem("Change Threshold")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // The dialog offers the global min and max across all sets and steps, starting at the
		    // current threshold.
		    String des = "Threshold range "+ String.valueOf(globalvalmin) + " to " + String.valueOf(globalvalmax);
		    UserInputDialog dialog = new UserInputDialog(GFrame3D.this, "Change Threshold", "Choose new threshold:", des, UserInputDialog.FLOAT_CHOOSER,
								 new Float(globalvalmin), new Float(globalvalmax), new Float(threshold));
		    dialog.show();
		    // The threshold is changed and sent only when the dialog wasn't cancelled.
		    if (dialog.clickedCancel()==false) {
			threshold = dialog.getChoosedValue().floatValue();
			sendUpdateThreshold();
		    }

		}
	    });
	controlMenu.addSeparator();
	Menu gridMenu = new Menu("Grids");
	// Grids always start off, whatever the config holds. The slider items stay enabled until a
	// grid is toggled.
	xgridMI = new CheckboxMenuItem("X Grid");
	xgridMI.setState(false);
	xgridMI.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
		    String command = (String.valueOf(SV2Action.XGRID_VIEW)+";")+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(xgridMI.getState());
		    catchActionEvent(command);
		}
	    });
	gridMenu.add(xgridMI);
	ygridMI = new CheckboxMenuItem("Y Grid");
	ygridMI.setState(false);
	ygridMI.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
		    String command = (String.valueOf(SV2Action.YGRID_VIEW)+";")+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(ygridMI.getState());
		    catchActionEvent(command);
		}
	    });
	gridMenu.add(ygridMI);
	zgridMI = new CheckboxMenuItem("Z Grid");
	zgridMI.setState(false);
	zgridMI.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
		    String command = (String.valueOf(SV2Action.ZGRID_VIEW)+";")+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(zgridMI.getState());
		    catchActionEvent(command);
		}
	    });
	gridMenu.add(zgridMI);
	gridMenu.add(new MenuItem("Update grids")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // GRIDUPDATE carries no arguments. The handler uses sliderMode and sliderCacheVal as
		    // they are when it runs.
		    String command = (String.valueOf(SV2Action.GRIDUPDATE)+";")+
			String.valueOf(getDataSet().getID());
		    catchActionEvent(command);
		}
	    });
	controlMenu.add(gridMenu);
	Menu slideMenu = new Menu("Slides");
	xsliderMI = slideMenu.add(new MenuItem("X Grid Control"));
	xsliderMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Choosing a Slides item switches the slider's mode and reloads its stored position.
		    sliderMode = XSLIDERCONTROL;
		    changeSliderMode();
		}
	    });
	ysliderMI = slideMenu.add(new MenuItem("Y Grid Control"));
	ysliderMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    sliderMode = YSLIDERCONTROL;
		    changeSliderMode();
		}
	    });
	zsliderMI = slideMenu.add(new MenuItem("Z Grid Control"));
	zsliderMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    sliderMode = ZSLIDERCONTROL;
		    changeSliderMode();
		}
	    });
	zoomMI = slideMenu.add(new MenuItem("Zoom Control"));
	zoomMI.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    sliderMode = ZOOMCONTROL;
		    changeSliderMode();
		}
	    });
	controlMenu.add(slideMenu);
	mbar.add(controlMenu);

	// Create Filter Menu
	mbar.add(new Menu("Filter"));

	// Create Time menu
	Menu timeMenu = new Menu("Time");
	// The Time menu items are stored in fields so that doAnimate and doStop can enable and disable
	// them.
	animateMI = timeMenu.add(new MenuItem("Animate"));
	animateMI.addActionListener(animateListener);
	nextMI = timeMenu.add(new MenuItem("Next"));
	nextMI.addActionListener(nextListener);
	prevMI = timeMenu.add(new MenuItem("Previous"));
	prevMI.addActionListener(previousListener);
	stopMI = timeMenu.add(new MenuItem("Stop"));
	stopMI.addActionListener(stopListener);

	timeMenu.addSeparator();

	timeMenu.add(new MenuItem("Goto...")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Goto...");
		}
	    });
	timeMenu.addSeparator();
	timeMenu.add(new MenuItem("Animation Speed...")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Animation Speed");
		}
	    });
	timeMenu.add(new MenuItem("Buffer Size...")).addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    System.out.println("Buffer Size");
		}
	    });
	mbar.add(timeMenu);
	// set menu bar
	setMenuBar(mbar);
    }


    private void
    materialChange()
    {
	// The editor starts from the material and cull values currently in config.
	float[] ambient = ((Config3D)config).getAmbientColor();
	float[] emissive = ((Config3D)config).getEmissiveColor();
	float[] diffuse = ((Config3D)config).getDiffuseColor();
	float[] specular = ((Config3D)config).getSpecularColor();
	MaterialEditor editor = new MaterialEditor(this,
				    new Color3f(ambient[0], ambient[1], ambient[2]),
				    new Color3f(emissive[0], emissive[1], emissive[2]),
				    new Color3f(diffuse[0], diffuse[1], diffuse[2]),
				    new Color3f(specular[0], specular[1], specular[2]),
				    ((Config3D)config).getShininess(),
				    ((Config3D)config).getCull());
	editor.setVisible(true);
	// The results are read once setVisible returns; null means the editor was cancelled.
	String[] values = editor.getResults();
	String command = String.valueOf(SV2Action.MATERIAL_CHANGE)+";"+
	    String.valueOf(getDataSet().getID());
	if (values == null) {
	    System.out.println("Material editor canceled.");
	    return;
	}
	// The 14 values must follow the order MATERIAL_CHANGE reads: four RGB triples, then shininess,
	// then cull.
	for (int i=0; i<14; i++) {
	    command += ";"+values[i];
	}
	catchActionEvent(command);
    }


    public void
    notifyRepaint()
    {
	// Rebuilds every time step's 3D object and the scene, the same as updateDataSet.
	updateDataSet();
    }


    public void
    onWheelMotion(Wheel wheel, int wheelIndex)
    {
	// The wheel index goes straight to the wheel behaviour attached to the scene's transform
	// group.
	wbehavior.wakeup(wheel, wheelIndex);
    }


    public void
    onWheelReset(Wheel wheel)
    {
	System.out.println("onWheelReset"); 
    }


    private void
    sendUpdateThreshold()
    {
	// Only sets that are not private are sent, as "ISOVALUE_CHANGE;dataSetId;threshold;frameId"
	// bytes to the server. The view's threshold changes only when the data itself is updated.
	if (dataSet.isPrivate()==false) {
	    byte[] message = (((((String.valueOf(SV2Action.ISOVALUE_CHANGE)+";")+String.valueOf(dataSet.getID()) + ";")+String.valueOf(threshold))+";")+
		String.valueOf(getID())).getBytes();
	    try {
		config.getEngine().sender.serverCommand(message);
	    } catch (Exception e) {
		System.err.println("Error: connection to server");
	    }
	    // After sending, a client that isn't master is told that its shared-data actions are
	    // disabled.
	    if (!config.getEngine().sender.getIsMaster())
		config.getEngine().getGUI().message("(Slave)Event action to shared data was disabled.", true);
	} else {
	    System.out.println("Not support yet ...");
	}
    }


    public void
    updateDataSet()
    {
	// timeValues is rebuilt first, since doNext and doPrevious wrap on its length. Objects are
	// rebuilt with the current plot mode, then Positions, the display and the status follow.
	makeTimeValues();
	DataSet[] datas = dataSet.getDataSet();
	int noPHead1 = 100/datas.length, now = 0;
	for (int i=0;i<datas.length;i++) {
	    int noPHead = noPHead1;
	    for (int j=0;j<datas[i].getNoOfTimes();j++) {
		((TimeData3D)datas[i].getTimeData(j)).makeJ3DObject( ((Config3D)config).getPlotMode() );
		int progress = noPHead*now + (noPHead/datas[i].getNoOfTimes())*j;
		status.display("Updating: " + progress + " %", false);
	    }
	    now++;
	}
	positions.changeDisplayOption(datas, TimeData.THREED);
	display.changeDisplayOption(positions.getChild());
	displayInfo();
    }


    private void
    updateSliderValue()
    {
	// In zoom mode the slider listener already keeps the label up to date.
	if (sliderMode==ZOOMCONTROL) return;
	float value = 0.0f;
	DataSet[] data = dataSet.getDataSet();
	if (sliderMode == XSLIDERCONTROL) {
	    // Float version of the GRIDUPDATE index. With dimX 21 and a value of 33 it shows 6.6,
	    // while GRIDUPDATE's integer division picks plane 6.
	    value = (((TimeData3D)data[0].getTimeData(0)).getDimX()-1)*sliderCacheVal/100.0f;
	} else if (sliderMode == YSLIDERCONTROL) {
	    value = (((TimeData3D)data[0].getTimeData(0)).getDimY()-1)*sliderCacheVal/100.0f;
	} else if (sliderMode == ZSLIDERCONTROL) {
	    value = (((TimeData3D)data[0].getTimeData(0)).getDimZ()-1)*sliderCacheVal/100.0f;
	}

	String text = String.valueOf(value);
	if (text.length()>4) {
	    text = text.substring(0, 4);
	}
	zoomValue.setText(text);
    }


    public void
    writeAux(DataOutputStream out)
	throws IOException
    {
	// The extra data for this frame is a single zero byte.
	out.writeByte(0);
    }


}
