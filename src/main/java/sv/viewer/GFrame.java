/*
 * Base window for viewers: it keeps the data set brief, a sorted list of distinct times with an
 * index into it, and six colour tables of 101 entries sampled from default splines. Menu listeners
 * build "code;dataSetID;args" strings and pass them to mayAct, which lets private data act at once
 * and, for shared data, sends the string out and lets only the master go on to the view manager.
 * doFilterAction loads a filter class by name, asks for its arguments, then starts a merge, sends
 * the class bytes to the server, or runs the filter locally on every data set. Subclasses supply
 * drawing, time stepping and colour-map work through the abstract methods.
 */
package sv.viewer;

import javax.swing.JOptionPane;

import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.engine.SV2Action;
import sv.engine.SV2Engine;
import sv.gui.StatusBar;
import sv.util.Filter;
import sv.util.FilterMenuInfo;
import sv.util.NewtonMethod;

/** Base of every viewer window.
 *  Viewer actions are strings "code;dataSetID;args...". Private data is acted on
 *  locally; for shared data the action is broadcast and only the master acts on it,
 *  the other clients get it from the server through ViewManager.doDataWork.
 */
public abstract class GFrame extends Frame {
	/** colour model: 1 RGB, else HSB */
	public int colorModel = 1;
	/** colour map splines, control x from 0 to 1 */
	public NewtonMethod rspline, gspline, bspline, hspline, sspline, lspline;
	/** colour tables of 101 entries in 0..1 */
	public float[] rcolors = new float[101], gcolors = new float[101], bcolors = new float[101],
		hcolors = new float[101], scolors = new float[101], lcolors = new float[101];

	/** data shown */
	protected DataSetBrief dataSet;
	/** configuration */
	protected Configs config;
	/** viewer id */
	protected long identification = -1;
	/** sorted distinct times of all data sets */
	protected float[] timeValues;
	/** index into timeValues */
	protected int currentTime = 0;
	/** milliseconds between animation steps */
	protected int animationSpeed = 500;
	/** animation thread */
	protected Animator animator = null;
	/** status line */
	protected StatusBar status;
	/** filter menu */
	protected Menu filterMenu;
	/** time menu items */
	protected MenuItem animateMI, nextMI, prevMI, stopMI;

	/**
	 * Closing passes toServer true, so for shared data the string goes to the server as well as
	 * being broadcast. The time listeners below only broadcast. The data set is deleted only when
	 * mayAct allows it.
	 */
	protected ActionListener closeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String ev = SV2Action.CLOSE + ";" + dataSet.getID();
			if (mayAct(ev, true)) SV2Engine.vmanager.deleteDataSet(dataSet);
		}
	};

	/**
	 * A name without a dot gets ".sv2" added, so "run1" is saved as "run1.sv2" while "run1.dat" is
	 * kept. writeAux runs after writeToFile, so the subclass's extra data follows the data set in
	 * the same stream. Any failure only prints a line.
	 */
	protected ActionListener saveasListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			FileDialog fd = new FileDialog(GFrame.this, "Save DataSet", FileDialog.SAVE);
			// FileDialog is modal, so show blocks until the user picks or cancels. getFile is null
			// on cancel.
			fd.show();
			String filename = fd.getFile();
			if (filename == null) return;
			if (filename.indexOf(".") < 0) filename = filename + ".sv2";
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(fd.getDirectory() + filename)));
				dataSet.writeToFile(out);
				writeAux(out);
				out.close();
			} catch (Exception excpt) {
				System.out.println("File writing error...");
			}
		}
	};

	/**
	 * The view manager is addressed by this viewer's identification, not by the data set id that
	 * goes into the action string.
	 */
	protected ActionListener animateListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (mayAct(SV2Action.ANIMATE + ";" + dataSet.getID(), false))
				SV2Engine.vmanager.animateAction(identification);
		}
	};

	/**
	 * The trailing 0 is the stop mode. It is written into the string and passed to stopAction, so
	 * the local and remote sides use the same mode.
	 */
	protected ActionListener stopListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (mayAct(SV2Action.STOP + ";" + dataSet.getID() + ";" + 0, false))
				SV2Engine.vmanager.stopAction(identification, 0);
		}
	};

	protected ActionListener nextListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (mayAct(SV2Action.NEXT + ";" + dataSet.getID(), false))
				SV2Engine.vmanager.nextAction(identification);
		}
	};

	protected ActionListener previousListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (mayAct(SV2Action.PREVIOUS + ";" + dataSet.getID(), false))
				SV2Engine.vmanager.previousAction(identification);
		}
	};

	/** Constructor for the viewers of a data set 
	@param ds data set brief
	@param config configuration */
	public GFrame(DataSetBrief ds, Configs config) {
		// this() fills the colour tables first. makeTimeValues reads dataSet, so it has to run
		// after dataSet is assigned.
		this();
		setTitle(ds.getDataName());
		dataSet = ds;
		this.config = config;
		makeTimeValues();
	}

	/** Constructor: colour tables only */
	protected GFrame() {
		// Control points sit at x 0, 0.5 and 1 for red, green and blue, and at 0 and 1 for hue,
		// saturation and brightness. For example, red has controls 0, 0, 1 and blue has 1, 0, 0.
		float[] x2 = {0f, 1f}, x3 = {0f, .5f, 1f};
		rspline = new NewtonMethod(x3, new float[] {0f, 0f, 1f});
		gspline = new NewtonMethod(x3, new float[] {0f, 1f, 0f});
		bspline = new NewtonMethod(x3, new float[] {1f, 0f, 0f});
		hspline = new NewtonMethod(x2, new float[] {.67f, 0f});
		sspline = new NewtonMethod(x2, new float[] {1f, 1f});
		lspline = new NewtonMethod(x2, new float[] {1f, 1f});
		NewtonMethod[] s = {rspline, gspline, bspline, hspline, sspline, lspline};
		float[][] c = {rcolors, gcolors, bcolors, hcolors, scolors, lcolors};
		for (int k = 0; k < 6; k++) {
			for (int i = 0; i <= 100; i++) {
				// Entry i samples its spline at i/100, so index 50 holds the value at x = 0.5. The
				// result is clamped so every entry stays in 0..1 whatever the spline returns.
				c[k][i] = Math.min(1f, Math.max(0f, s[k].computePoint(i / 100f)));
			}
		}
	}

	/** rebuild timeValues from every slice of every data set */
	protected void makeTimeValues() {
		// Duplicates are dropped with Vector.contains, which relies on Float.equals, and the list
		// is then sorted. Two sets with times {0, 1} and {1, 2} give [0, 1, 2]. A null data set
		// array gives an empty list.
		Vector v = new Vector();
		DataSet[] dss = dataSet.getDataSet();
		for (int i = 0; dss != null && i < dss.length; i++) {
			for (int j = 0; j < dss[i].getNoOfTimes(); j++) {
				Float t = Float.valueOf(dss[i].getTimeValue(j).getAbsTime());
				if (!v.contains(t)) v.addElement(t);
			}
		}
		timeValues = new float[v.size()];
		for (int i = 0; i < timeValues.length; i++) {
			timeValues[i] = ((Float) v.elementAt(i)).floatValue();
		}
		java.util.Arrays.sort(timeValues);
		// Resetting the index keeps getCurrent inside the array when the list has shrunk below the
		// old index.
		if (currentTime >= timeValues.length) currentTime = 0;
	}

	/** private data: act; shared data: send to the server, master acts, slave is refused */
	private boolean mayAct(String ev, boolean toServer) {
		// Private data skips all networking. For shared data, a send error is only printed and
		// does not change the result, which depends only on whether this client is master. A slave
		// gets a GUI message and false.
		if (dataSet.isPrivate()) return true;
		byte[] b = ev.getBytes();
		try {
			if (toServer) SV2Engine.sender.serverCommand(b);
			SV2Engine.sender.broadcastCommand(b);
		} catch (Exception e) {
			System.err.println("Error: connection to server");
		}
		if (SV2Engine.sender.getIsMaster()) return true;
		config.getEngine().getGUI().message("(Slave)Event action to shared data was disabled.", true);
		return false;
	}

	/** handles a viewer action under the private / master / slave rule 
	@param ev "code;dataSetID;args..." */
	public void catchActionEvent(String ev) {
		// The same string, as bytes, is what the subclass parses in doActionEventWork.
		if (mayAct(ev, false)) doActionEventWork(ev.getBytes());
	}

	public abstract void doActionEventWork(byte[] b);
	public abstract void doAnimate();
	public abstract void doStop(int mode);
	/**
	 * Animator calls doNext(true) on each step, so a subclass can tell animation steps from menu
	 * steps.
	 */
	public abstract void doNext(boolean animating);
	public abstract void doPrevious();
	public abstract void closeFrame();
	public abstract void notifyRepaint();
	public abstract void updateDataSet();
	public abstract void changeColorMap(String[] b);
	public abstract void writeAux(DataOutputStream dos) throws IOException;

	public long getID() { return identification; }

	public void setID(long id) { identification = id; }

	public DataSetBrief getDataSet() { return dataSet; }

	/** @return current time value */
	public float getCurrent() { return timeValues[currentTime]; }

	public int getCurrentIndex() { return currentTime; }

	/**
	 * status is never assigned in this class. A subclass has to set it before any message is
	 * shown, as the test frame does.
	 */
	public void message(String message, boolean isError) {
		status.display(message, isError);
	}

	/** reads event 111 after its id: colour model, then 101 x r;g;b;h;s;l 
	@param st tokens of the event */
	public void setColorMap(StringTokenizer st) {
		// Tokens come interleaved by index: r, g, b, h, s, l for index 0, then the same for index
		// 1, and so on to 100. That makes 606 values after the model. Only the tables change, not
		// the splines. Too few tokens make StringTokenizer throw NoSuchElementException.
		colorModel = Integer.parseInt(st.nextToken());
		float[][] c = {rcolors, gcolors, bcolors, hcolors, scolors, lcolors};
		for (int i = 0; i < 101; i++) {
			for (int k = 0; k < 6; k++) {
				c[k][i] = Float.valueOf(st.nextToken()).floatValue();
			}
		}
	}

	/** adds the overlay and discard items to the filter menu */
	protected void subFilterMenu() {
		// The check items write straight into config. doFilterAction reads the modes from config,
		// so the items and config stay in step only through these listeners. filterMenu must
		// already exist.
		final CheckboxMenuItem overlayMI = new CheckboxMenuItem("Overlay", config.isOverlayMode());
		overlayMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				config.setOverlayMode(overlayMI.getState());
			}
		});
		filterMenu.add(overlayMI);
		final CheckboxMenuItem discardMI = new CheckboxMenuItem("Discard Source", config.isDiscardMode());
		discardMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				config.setDiscardMode(discardMI.getState());
			}
		});
		filterMenu.add(discardMI);
	}

	/** runs a filter chosen in the filter menu 
	@param info menu entry of the filter */
	public void doFilterAction(FilterMenuInfo info) {
		// Both modes are read once here, so toggling them while the argument dialog is open does
		// not affect this run.
		boolean overlay = config.isOverlayMode();
		boolean discard = config.isDiscardMode();
		Filter filter;
		try {
			// The class is loaded as info.directory followed by a dot and info.className. Any
			// failure, including a class that is not a Filter, ends with a status message.
			filter = (Filter) Class.forName(info.directory + "." + info.className).newInstance();
		} catch (Exception e) {
			message("Can't load the filter " + info.className + ".", true);
			return;
		}
		// A MULTIPLE filter needs a second data set. This method only starts the merge and asks
		// the user to click another icon, and nothing below runs.
		if (filter.getStyle() == Filter.MULTIPLE) {
			SV2Engine.vmanager.startMerge(filter, dataSet, overlay, discard);
			config.getEngine().getGUI().iconDisplay.setMergeOption(true);
			config.getEngine().getGUI().message("Click the data set to merge with " + dataSet.getDataName() + ".", false);
			return;
		}
		// Filters that take no arguments keep args as "" and never show a dialog. A cancelled
		// dialog returns null and ends the method.
		String args = "";
		if (filter.getNoOfArgs() == 1) {
			args = JOptionPane.showInputDialog(this, info.name + ": enter a number");
		} else if (filter.getNoOfArgs() == 2) {
			args = JOptionPane.showInputDialog(this, info.name + ": enter a range a-b");
		}
		if (args == null) return;
		// In a collaborative session with shared data, only the master goes on. It sends the
		// filter's class file bytes, the argument text and both modes to the server instead of
		// filtering here.
		if (!dataSet.isPrivate() && SV2Engine.sender.isCollabarable()) {
			if (!SV2Engine.sender.getIsMaster()) {
				config.getEngine().getGUI().message("(Slave)Event action to shared data was disabled.", true);
				return;
			}
			try {
				// getResourceAsStream resolves the name against the filter class's own package, so
				// className + ".class" finds its class file.
				DataInputStream in = new DataInputStream(
					filter.getClass().getResourceAsStream(info.className + ".class"));
				byte[] code = in.readAllBytes();
				in.close();
				SV2Engine.sender.serverFilterAction(dataSet.getID(), info.className, code, args, -1,
					String.valueOf(overlay), String.valueOf(discard));
			} catch (Exception e) {
				message("Filter broadcasting error.", true);
			}
			return;
		}
		DataSet[] ds = dataSet.getDataSet();
		DataSetBrief newBrief = null;
		// Each data set in the brief is filtered in turn, with the filter cleared and given the
		// next set. The argument text is parsed again on each pass.
		for (int i = 0; i < ds.length; i++) {
			filter.clear();
			filter.assignDataSet(ds[i]);
			try {
				if (filter.getNoOfArgs() == 1) {
					filter.assignArgs(Float.valueOf(args.trim()).floatValue());
				} else if (filter.getNoOfArgs() == 2) {
					// The range is split at the first "-": "2-5" gives lo 2 and hi 5, and "5-2" is
					// refused. "-1-3" splits at index 0, so the empty lower part fails to parse.
					// Text with no "-" makes substring throw. Both cases end in the invalid-input
					// message.
					int mark = args.indexOf("-");
					float lo = Float.valueOf(args.substring(0, mark).trim()).floatValue();
					float hi = Float.valueOf(args.substring(mark + 1).trim()).floatValue();
					if (hi < lo) {
						message("Filter error: the range must be a-b with a <= b.", true);
						return;
					}
					filter.assignArgs(lo, hi);
				}
			} catch (Exception e) {
				message("Filter error: " + args + " is not a valid input.", true);
				return;
			}
			// An exception from performFilter counts as a null result and ends the method. In
			// overlay mode, results from earlier sets have already been added by then.
			DataSet newDS = null;
			try {
				newDS = (DataSet) filter.performFilter();
			} catch (Exception e) {
				newDS = null;
			}
			if (newDS == null) {
				message("Filter can't perform. Check filter codes.", true);
				return;
			}
			// In overlay mode each result joins this viewer's brief. Otherwise all results go into
			// one new brief, created from the first result's name, time count and size and from
			// the filter's output dimension.
			if (overlay) {
				dataSet.addDataSet(newDS);
			} else {
				if (newBrief == null) {
					newBrief = new DataSetBrief(newDS.getDataName(), newDS.getNoOfTimes(),
						filter.getOutDimension(), newDS.getDataSize());
				}
				newBrief.addDataSet(newDS);
			}
		}
		if (overlay) {
			dataSet.updateInfo();
			notifyRepaint();
		}
		// The new brief takes the current time in milliseconds as its id and is marked private, so
		// its own viewer acts locally. The engine is told about it before a viewer is registered,
		// and the viewer id is stored back in the brief.
		if (newBrief != null) {
			newBrief.setID(System.currentTimeMillis());
			newBrief.updateInfo();
			newBrief.setPrivate(true);
			config.getEngine().receivedBriefInfo(newBrief);
			newBrief.setViewerID(SV2Engine.vmanager.register(newBrief, -1, null));
		}
		// Every early return above skips this step, so the source is deleted only after the
		// filtering has finished.
		if (discard) SV2Engine.vmanager.deleteDataSet(dataSet);
	}
}
