/*
 * Edits a color map held as six splines, one each for the r, g, b, h, s and l channels, which the
 * dialog takes from the parent GFrame along with that frame's sampled color arrays. The
 * constructor copies each spline's starting control points so that Reset can rebuild them later,
 * then builds the window: a result canvas, a button row and two stacked chooser cards. Buttons,
 * the model Choice and the channel checkboxes all report to this one object, which tells them
 * apart by label. Point edits and the arrow-style actions go to the RGB chooser when colorModel is
 * 1 and to the HSB chooser otherwise. The dialog and the choosers each hold their own spline
 * references, so whenever the dialog swaps in new splines (on Reset or Open) it must also set the
 * choosers' fields.
 */
package sv.gui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import sv.util.NewtonMethod;
import sv.viewer.GFrame;

/**
 * Non-modal dialog; it acts as the action and item listener for every control it creates.
 */
public class ColorMapDialog extends Dialog 
	implements ActionListener, ItemListener {
	ColorMapCanvas colormap;
	RGBChooser rgbchooser;
	HSBChooser hsbchooser;
	Choice model;
	Checkbox rb, gb, bb, hb, sb, lb;
	/**
	 * Index of the checked channel within the visible chooser: 1, 2 or 3, and 0 until a box is
	 * checked. h, s and l reuse 1, 2 and 3.
	 */
	int selected = 0;
	Panel cards;
	/**
	 * 1 means the RGB model and 2 the HSB model; it starts from the frame's value and is changed
	 * by the model Choice.
	 */
	int colorModel = 1;	
	NewtonMethod rspline, gspline, bspline, hspline, sspline, lspline;
	/**
	 * These are the frame's own array objects, not copies, so getColorInfo sends whatever values
	 * they hold when Apply is pressed.
	 */
	float[] rcolors, gcolors, bcolors, hcolors, scolors, lcolors;

	// copies of the initial control points, used by "Reset "
	private float rxctls[], ryctls[];
	private float gxctls[], gyctls[];
	private float bxctls[], byctls[];
	private float hxctls[], hyctls[];
	private float sxctls[], syctls[];
	private float lxctls[], lyctls[];

	private GFrame gframe;

/**
 * The parent must be a GFrame, or the cast throws ClassCastException.
 */
public ColorMapDialog(Frame parent) {
	super(parent, "Color Map Chooser", false); 
	gframe = (GFrame)parent;
	colorModel = ((GFrame)parent).colorModel;

	rspline = ((GFrame)parent).rspline;
	gspline = ((GFrame)parent).gspline;
	bspline = ((GFrame)parent).bspline;
	hspline = ((GFrame)parent).hspline;
	sspline = ((GFrame)parent).sspline;
	lspline = ((GFrame)parent).lspline;
	rcolors = ((GFrame)parent).rcolors;
	gcolors = ((GFrame)parent).gcolors;
	bcolors = ((GFrame)parent).bcolors;
	hcolors = ((GFrame)parent).hcolors;
	scolors = ((GFrame)parent).scolors;
	lcolors = ((GFrame)parent).lcolors;

	// The control arrays are copied rather than referenced, so later writes into a spline's arrays
	// do not alter what Reset restores.
	rxctls = new float[rspline.xcontrols.length];
	System.arraycopy(rspline.xcontrols, 0, 
			rxctls, 0, rspline.xcontrols.length);
	ryctls = new float[rspline.ycontrols.length];
	System.arraycopy(rspline.ycontrols, 0,
			ryctls, 0, rspline.ycontrols.length);
	
	gxctls = new float[gspline.xcontrols.length];
	System.arraycopy(gspline.xcontrols, 0, 
			gxctls, 0, gspline.xcontrols.length);
	gyctls = new float[gspline.ycontrols.length];
	System.arraycopy(gspline.ycontrols, 0,
			gyctls, 0, gspline.ycontrols.length);

	bxctls = new float[bspline.xcontrols.length];
	System.arraycopy(bspline.xcontrols, 0, 
			bxctls, 0, bspline.xcontrols.length);
	byctls = new float[bspline.ycontrols.length];
	System.arraycopy(bspline.ycontrols, 0,
			byctls, 0, bspline.ycontrols.length);

	hxctls = new float[hspline.xcontrols.length];
	System.arraycopy(hspline.xcontrols, 0, 
			hxctls, 0, hspline.xcontrols.length);
	hyctls = new float[hspline.ycontrols.length];
	System.arraycopy(hspline.ycontrols, 0,
			hyctls, 0, hspline.ycontrols.length);

	sxctls = new float[sspline.xcontrols.length];
	System.arraycopy(sspline.xcontrols, 0, 
			sxctls, 0, sspline.xcontrols.length);
	syctls = new float[sspline.ycontrols.length];
	System.arraycopy(sspline.ycontrols, 0,
			syctls, 0, sspline.ycontrols.length);

	lxctls = new float[lspline.xcontrols.length];
	System.arraycopy(lspline.xcontrols, 0, 
			lxctls, 0, lspline.xcontrols.length);
	lyctls = new float[lspline.ycontrols.length];
	System.arraycopy(lspline.ycontrols, 0,
			lyctls, 0, lspline.ycontrols.length);
	// makeGUI must run after the splines are set, because it creates the choosers and the canvas,
	// which receive this dialog.
	makeGUI("Color Map");
	pack();
}
public void actionPerformed(ActionEvent evt) {
	String arg = evt.getActionCommand();
	// Labels compare exactly, with their trailing spaces, so they must match the button labels set
	// in makeGUI.
	if (arg.equals("Apply ")) {
		gframe.changeColorMap(getColorInfo());
	}
	else if (arg.equals("Reset ")) {
		// Each press builds fresh splines from the stored copies, so Reset works again and again.
		// The choosers keep their own references, so they are updated too; without that they would
		// go on drawing the edited curves.
		rspline = new NewtonMethod(rxctls, ryctls);
		gspline = new NewtonMethod(gxctls, gyctls);
		bspline = new NewtonMethod(bxctls, byctls);
		hspline = new NewtonMethod(hxctls, hyctls);
		sspline = new NewtonMethod(sxctls, syctls);
		lspline = new NewtonMethod(lxctls, lyctls);
				
		rgbchooser.rspline = rspline; 
		rgbchooser.gspline = gspline;
		rgbchooser.bspline = bspline;
		hsbchooser.hspline = hspline; 
		hsbchooser.sspline = sspline;
		hsbchooser.lspline = lspline;
		rgbchooser.repaint();
		hsbchooser.repaint();
		colormap.repaint();
	}
	else if (arg.equals("Quit ")) {
		dispose();
	}
	else if (arg.equals("Add Point")) {
		// The point is added in whichever chooser is on show.
		if (colorModel == 1) rgbchooser.addPoint();
		else hsbchooser.addPoint();
	}
	else if (arg.equals("Remove Point")) {
		if (colorModel == 1) rgbchooser.removePoint();
		else hsbchooser.removePoint();
	} 
	else if (arg.equals("Save as...")) {
		FileDialog fdialog = new FileDialog(gframe, 
				"Save color map to file", FileDialog.SAVE);
		// show blocks until the user closes the dialog; getFile returns null on cancel, and then
		// nothing is written.
		fdialog.show();
		String file = fdialog.getFile();
		if (file == null) return;
		file = fdialog.getDirectory()+file;
		// Format per channel is a header line "<letter> <count>", then count lines "x y". The
		// order is r, g, b, h, s, l, and doRead expects this layout. A failure is shown in the
		// frame's status line, and the file may be left partly written.
		try {
		  PrintWriter cmfile = new PrintWriter(
					new FileWriter(file.trim()));
		  // Only the first nControls entries of each control array are written, so the count in
		  // each header always matches the number of point lines after it.
		  cmfile.println("r "+rspline.nControls);
		  for (int i=0; i<rspline.nControls; i++) 
		    cmfile.println(rspline.xcontrols[i]+" "+rspline.ycontrols[i]);
		  cmfile.println("g "+gspline.nControls);
		  for (int i=0; i<gspline.nControls; i++) 
		    cmfile.println(gspline.xcontrols[i]+" "+gspline.ycontrols[i]);
		  cmfile.println("b "+bspline.nControls);
		  for (int i=0; i<bspline.nControls; i++) 
		    cmfile.println(bspline.xcontrols[i]+" "+bspline.ycontrols[i]);
		  cmfile.println("h "+hspline.nControls);
		  for (int i=0; i<hspline.nControls; i++) 
		    cmfile.println(hspline.xcontrols[i]+" "+hspline.ycontrols[i]);
		  cmfile.println("s "+sspline.nControls);
		  for (int i=0; i<sspline.nControls; i++) 
		    cmfile.println(sspline.xcontrols[i]+" "+sspline.ycontrols[i]);
		  cmfile.println("l "+lspline.nControls);
		  for (int i=0; i<lspline.nControls; i++) 
		    cmfile.println(lspline.xcontrols[i]+" "+lspline.ycontrols[i]);
		  cmfile.close();
		  // PrintWriter keeps write errors to itself until asked.
		  if (cmfile.checkError()) throw new java.io.IOException("write failed");
		} 
		catch (Exception ex) {
			System.out.println("Color map writing error ...");
			gframe.message("Color map writing error: "+file, true);
		}
	}
	else if (arg.equals("Open ")) { // we load a saved color map
		FileDialog fDialog = new FileDialog(gframe, 
				"Load color map file", FileDialog.LOAD);
		fDialog.show();
		String file = fDialog.getFile();
		if (file == null) return;
		file = fDialog.getDirectory()+file;
		// Open repaints even when the read fails, because doRead handles its own errors.
		doRead(file);
		rgbchooser.repaint();
		hsbchooser.repaint();
		colormap.repaint();
	}
}

/**
 * Reads exactly six sections. Each is a header "<letter> <count>" followed by count lines of "x
 * y"; for example "g 2", "0.0 0.0", "1.0 1.0" gives a two-point green spline. A malformed number,
 * a missing token or a missing line raises an exception and goes to the catch block.
 */
private void doRead(String file) {
	BufferedReader cmfile = null;
	try {
	   cmfile = new BufferedReader(
					new FileReader(file));
	   // six spline sections, each introduced by its channel letter
	   for (int n=0; n<6; n++) {
	   String line = cmfile.readLine();
	   StringTokenizer st = new StringTokenizer(line);
	   // A section is matched when its first token contains the letter, tested in the order r, g,
	   // b, h, s, l. Sections may therefore come in any order, and a channel that appears twice
	   // keeps the later one.
	   String token = st.nextToken().toLowerCase();
	   if (token.indexOf("r")>=0) {
		// Parsed points go into new arrays, so a failure halfway through a section leaves that
		// channel's current spline untouched.
		int nCont = Integer.valueOf(st.nextToken()).intValue();
		float xcontrols[] = new float[nCont];
		float ycontrols[] = new float[nCont];
		for (int i=0; i<nCont; i++) {
			line = cmfile.readLine();
			st = new StringTokenizer(line);
			xcontrols[i] = Float.valueOf(st.nextToken()).floatValue();
			ycontrols[i] = Float.valueOf(st.nextToken()).floatValue();
		}
		rspline = new NewtonMethod(xcontrols, ycontrols);
	   }
	   else if (token.indexOf("g")>=0) {
		int nCont = Integer.valueOf(st.nextToken()).intValue();
		float xcontrols[] = new float[nCont]; 
		float ycontrols[] = new float[nCont];
		for (int i=0; i<nCont; i++) {
			line = cmfile.readLine();
			st = new StringTokenizer(line);
			xcontrols[i] = Float.valueOf(st.nextToken()).floatValue();
			ycontrols[i] = Float.valueOf(st.nextToken()).floatValue();
		}
		gspline = new NewtonMethod(xcontrols, ycontrols);
	   }
	   else if (token.indexOf("b")>=0) {
		int nCont = Integer.valueOf(st.nextToken()).intValue();
		float xcontrols[] = new float[nCont]; 
		float ycontrols[] = new float[nCont];
		for (int i=0; i<nCont; i++) {
			line = cmfile.readLine();
			st = new StringTokenizer(line);
			xcontrols[i] = Float.valueOf(st.nextToken()).floatValue();
			ycontrols[i] = Float.valueOf(st.nextToken()).floatValue();
		}
		bspline = new NewtonMethod(xcontrols, ycontrols);
	   }
	   else if (token.indexOf("h")>=0) {
		int nCont = Integer.valueOf(st.nextToken()).intValue();
		float xcontrols[] = new float[nCont];
		float ycontrols[] = new float[nCont];
		for (int i=0; i<nCont; i++) {
			line = cmfile.readLine();
			st = new StringTokenizer(line);
			xcontrols[i] = Float.valueOf(st.nextToken()).floatValue();
			ycontrols[i] = Float.valueOf(st.nextToken()).floatValue();
		}
		hspline = new NewtonMethod(xcontrols, ycontrols);
	   }
	   else if (token.indexOf("s")>=0) {
		int nCont = Integer.valueOf(st.nextToken()).intValue();
		float xcontrols[] = new float[nCont]; 
		float ycontrols[] = new float[nCont]; 
		for (int i=0; i<nCont; i++) {
			line = cmfile.readLine();
			st = new StringTokenizer(line);
			xcontrols[i] = Float.valueOf(st.nextToken()).floatValue();
			ycontrols[i] = Float.valueOf(st.nextToken()).floatValue();
		}
		sspline = new NewtonMethod(xcontrols, ycontrols);
	   }
	   else if (token.indexOf("l")>=0) {
		int nCont = Integer.valueOf(st.nextToken()).intValue();
		float xcontrols[] = new float[nCont]; 
		float ycontrols[] = new float[nCont];
		for (int i=0; i<nCont; i++) {
			line = cmfile.readLine();
			st = new StringTokenizer(line);
			xcontrols[i] = Float.valueOf(st.nextToken()).floatValue();
			ycontrols[i] = Float.valueOf(st.nextToken()).floatValue();
		}
		lspline = new NewtonMethod(xcontrols, ycontrols);
	   }
	   else {
		System.out.println("Can't read colormap file...");
		cmfile.close();
		throw new java.io.IOException("unknown section: "+token);
	   }
	   }
	   cmfile.close();
	}
	catch (Exception ex) {
		ex.printStackTrace();
		System.out.println("Error while reading the colormap file ...");
		System.out.println("The color map is left as it was ...");
		try { if (cmfile != null) cmfile.close(); } catch (Exception e) {}
		// Sections read before the error are dropped: the dialog takes back the choosers' splines.
		rspline = rgbchooser.rspline;
		gspline = rgbchooser.gspline;
		bspline = rgbchooser.bspline;
		hspline = hsbchooser.hspline;
		sspline = hsbchooser.sspline;
		lspline = hsbchooser.lspline;
		return;
	} 

	// The choosers switch to the new splines only after all six sections have parsed.
	rgbchooser.rspline = rspline; 
	rgbchooser.gspline = gspline;
	rgbchooser.bspline = bspline;
	hsbchooser.hspline = hspline; 
	hsbchooser.sspline = sspline;
	hsbchooser.lspline = lspline;
}

/**
 * Same dispatch as leftAction, rightAction and upAction: the move goes to the chooser of the
 * active model.
 */
public void downAction() {
	if (colorModel == 1) rgbchooser.downAction();
	else hsbchooser.downAction();
}

/**
 * Element 0 is the model number as text ("1" or "2"). Element 1 joins samples 0 to 100, each as
 * six values in the order r, g, b, h, s, l, every value followed by ';', for 606 values in all.
 * Sample 0 gives, for example, "r0;g0;b0;h0;s0;l0;". All six arrays need at least 101 entries.
 */
private String[] getColorInfo() {
	String colorinfo[] = new String[2];
	colorinfo[0] = String.valueOf(colorModel);
	colorinfo[1] = ""; // this String contains all the color information

	for (int i=0; i<101; i++) {
		colorinfo[1] = colorinfo[1]+Float.toString(rcolors[i])+";";
		colorinfo[1] = colorinfo[1]+Float.toString(gcolors[i])+";";
		colorinfo[1] = colorinfo[1]+Float.toString(bcolors[i])+";";
		colorinfo[1] = colorinfo[1]+Float.toString(hcolors[i])+";";
		colorinfo[1] = colorinfo[1]+Float.toString(scolors[i])+";";
		colorinfo[1] = colorinfo[1]+Float.toString(lcolors[i])+";";
	}
	return colorinfo;
}

public void itemStateChanged(ItemEvent evt) {
	// For both a Choice and a Checkbox, the item is its label, so the model names and channel
	// letters here must match the labels set in makeGUI.
	String arg = evt.getItem().toString();
	if (arg.equals("RGB model")) {
		colorModel = 1;
		CardLayout cl = (CardLayout)cards.getLayout();
		// The Choice item names are also the card keys, so one string picks both the model and the
		// card.
		cl.show(cards, "RGB model");
		colormap.repaint();
	}
	else if (arg.equals("HSB model")) {
		colorModel = 2;
		CardLayout cl = (CardLayout)cards.getLayout();
		cl.show(cards, "HSB model");	
		colormap.repaint();
	}
	else if (evt.getStateChange() == ItemEvent.SELECTED) {
		if (arg.equals("r")) selected = 1;
		else if (arg.equals("g")) selected = 2;
		else if (arg.equals("b")) selected = 3;
		else if (arg.equals("h")) selected = 1;
		else if (arg.equals("s")) selected = 2;
		else if (arg.equals("l")) selected = 3;
	}
}

public void leftAction() {
	if (colorModel == 1) rgbchooser.leftAction();
	else hsbchooser.leftAction();
}

/**
 * Top half: the result canvas with Add Point, Remove Point and the model Choice beneath it. Bottom
 * half: a CardLayout holding the RGB and HSB choosers, each with three grouped channel checkboxes.
 * The file and apply buttons run along the south edge.
 */
private void makeGUI(String label) {
	setLayout(new BorderLayout());
	Panel dialogCanvas = new Panel();
	dialogCanvas.setLayout(new GridLayout(2,1));
	JPanel resultPan = new JPanel(); // upper region
	resultPan.setLayout(new BorderLayout());
	Panel spanel = new Panel(); 
	spanel.setLayout(new GridLayout(1,3));
	
	Button b;
	spanel.add(b = new Button("Add Point"));
	b.addActionListener(this); 
	spanel.add(b = new Button("Remove Point"));
	b.addActionListener(this);
	spanel.add(model = new Choice());
	model.addItem("RGB model");
	model.addItem("HSB model");
	model.addItemListener(this);
	// The Choice starts on the frame's model, to match the card chosen below.
	if (colorModel == 1) model.select("RGB model");
	else model.select("HSB model");
	JPanel resultPan1 = new JPanel();
	resultPan1.setBorder(new TitledBorder("Result: "));
	resultPan1.setLayout(new BorderLayout());
	// The canvas is built before the choosers. It receives this dialog, so it must not be drawn
	// before the choosers exist.
	resultPan1.add("Center", colormap = new ColorMapCanvas(this)); 
	resultPan.add("Center", resultPan1);
	resultPan.add("South", spanel);
	dialogCanvas.add(resultPan);
	cards = new Panel();
	cards.setLayout(new CardLayout());
	JPanel rgbPanel = new JPanel();
	rgbPanel.setBorder(new TitledBorder("RGB Chooser: "));
	rgbPanel.setLayout(new BorderLayout());
	rgbPanel.add("Center", rgbchooser = new RGBChooser(this));
	Panel cpanel = new Panel();
	cpanel.setLayout(new GridLayout(3,1));
	// Each chooser has its own CheckboxGroup, so one box may be checked in each card at the same
	// time.
	CheckboxGroup cbg = new CheckboxGroup();
	cpanel.add(rb = new Checkbox("r", cbg, false));
	rb.addItemListener(this);
	rb.setBackground(Color.red);
	cpanel.add(gb = new Checkbox("g", cbg, false));
	gb.addItemListener(this);
	gb.setBackground(Color.green);
	cpanel.add(bb = new Checkbox("b", cbg, false));
	bb.addItemListener(this);
	bb.setBackground(Color.blue);
	rgbPanel.add("East", cpanel);
	// This only sets a starting size; the BorderLayout center resizes the chooser along with the
	// dialog.
	rgbchooser.setSize(280, 120);
	cards.add("RGB model", rgbPanel); 
	JPanel hsbPanel = new JPanel();
	hsbPanel.setBorder(new TitledBorder("HSB Chooser: "));
	hsbPanel.setLayout(new BorderLayout());
	hsbPanel.add("Center", hsbchooser = new HSBChooser(this));
	cpanel = new Panel();
	cpanel.setLayout(new GridLayout(3,1));
	CheckboxGroup cbg1 = new CheckboxGroup();
	cpanel.add(hb = new Checkbox("h", cbg1, false));
	hb.addItemListener(this);
	hb.setBackground(Color.magenta);
	cpanel.add(sb = new Checkbox("s", cbg1, false));
	sb.addItemListener(this);
	sb.setBackground(Color.pink);
	cpanel.add(lb = new Checkbox("l", cbg1, false));
	lb.addItemListener(this);
	lb.setBackground(Color.cyan);
	hsbPanel.add("East", cpanel);
	hsbchooser.setSize(280, 120);
	cards.add("HSB model", hsbPanel);
	// The first card added is the one shown, so an HSB frame shows its chooser here.
	if (colorModel != 1) ((CardLayout)cards.getLayout()).show(cards, "HSB model");
	dialogCanvas.add(cards);
	Panel rpanel1 = new Panel();
	rpanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
	
	Button button;
	// The trailing spaces in these labels are part of the action command that actionPerformed
	// compares against.
	rpanel1.add(button = new Button("Open "));
	button.addActionListener(this);
	rpanel1.add(button = new Button("Save as..."));
	button.addActionListener(this);
	rpanel1.add(button = new Button("Apply "));
	button.addActionListener(this);
	rpanel1.add(button = new Button("Reset "));
	button.addActionListener(this);
	rpanel1.add(button = new Button("Quit "));
	button.addActionListener(this);
	add("Center", dialogCanvas);
	add("South", rpanel1);
}

/**
 * Sends the move to the chooser of the active model.
 */
public void rightAction() {
	if (colorModel == 1) rgbchooser.rightAction();
	else hsbchooser.rightAction();
}

/**
 * Sends the move to the chooser of the active model.
 */
public void upAction() {
	if (colorModel == 1) rgbchooser.upAction();
	else hsbchooser.upAction();
}
}
