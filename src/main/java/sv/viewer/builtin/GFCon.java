/*
 * Shows a one-dimensional plot window for a group of data sets, with an AWT menu bar, a GCCon
 * drawing canvas and a status bar. Most menu handlers do not change settings directly: they build
 * a "type;dataID;arguments" string and pass it to catchActionEvent. doActionEventWork parses that
 * same format, lets the superclass handle it first, and then handles the color mode and colormap
 * changes itself by recomputing colors in updateDataSet. doNext and doPrevious step currentTime
 * through timeValues with wrap-around, then drop the canvas's cached image in color-by-info mode.
 */
package sv.viewer.builtin;

import javax.swing.JColorChooser;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.StringTokenizer;

import sv.config.Config1D;
import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TDCon;
import sv.engine.SV2Action;
import sv.gui.ColorMapDialog;
import sv.gui.StatusBar;

/**
 * Plot frame specialised for TDCon time data drawn on a GCCon canvas.
 */
public class GFCon extends GFrame1D {

	public GFCon(DataSetBrief dsb, Configs configs){
		super(dsb, configs);
		// makeMenu runs before canvas exists, which works because its listeners only read canvas
		// when they fire. It does read config immediately, for the initial colors, labels and
		// checkbox states.
		makeMenu();
		setLayout(new BorderLayout());
		add("Center", canvas = new GCCon(this, (Config1D)configs));
		add("South",  status = new StatusBar());
		status.display(dsb.getDataName()+" created.", false);
	}

	// message format: type;dataID;arguments...
	public void doActionEventWork(byte[] data){
		// The superclass sees every message first; this method then acts only on the two color
		// types below and ignores the rest.
		super.doActionEventWork(data);

		StringTokenizer strToken = new StringTokenizer(new String(data), ";");
		// The first token is the message type and the second, the data ID, is skipped, so the
		// tokenizer is left at the arguments.
		int infoType = Integer.parseInt(strToken.nextToken());
		strToken.nextToken();

		switch (infoType){
		case SV2Action.COLORMODE_CHANGE:
			// COLORMODE_CHANGE carries a single integer argument, the mode constant sent by the
			// Color menu items, such as Config1D.COLOR_BY_INFO.
			int color_mode = Integer.parseInt(strToken.nextToken());
			((Config1D)config).setColorMode(color_mode);
			// A new color mode only takes effect after every time step's colors are recomputed and
			// the cached image is rebuilt.
			updateDataSet();
			break;
		case SV2Action.COLORMAP_CHANGE:
			// setColorMap receives the tokenizer still positioned after the data ID, so it reads
			// the colormap arguments itself.
			setColorMap(strToken);
			updateDataSet();
			break;
		}
	}

	public void doNext(boolean paint){
		// Wraps forward: with 5 time values, currentTime 4 becomes 5, which equals the length, so
		// it resets to 0.
		currentTime++;
		if (currentTime == timeValues.length) currentTime=0;
		// The cached canvas image is discarded only in color-by-info mode, so the next paint
		// rebuilds it for the new time step.
		if ((((Config1D)config).getColorMode()==Config1D.COLOR_BY_INFO)){
			((GCCon)canvas).destroyImage();
		}
		// Passing false lets a caller advance the time without triggering a repaint.
		if (paint==true){
			canvas.repaint();
		}
	}

	public void doPrevious(){
		currentTime--;
		// Wraps backward: with 5 time values, 0 becomes -1 and resets to 4. Unlike doNext, this
		// always repaints.
		if (currentTime == -1) currentTime=timeValues.length-1;
		if ((((Config1D)config).getColorMode()==Config1D.COLOR_BY_INFO)){
			((GCCon)canvas).destroyImage();
		}
		canvas.repaint();
	}


	private void makeMenu(){
		MenuBar bar = new MenuBar();
		Menu menu = null;

		// File Menu
		menu = new Menu("File");
		// saveasListener is inherited and shared with other frames rather than defined here.
		menu.add(new MenuItem("Save as...")).addActionListener(saveasListener);
		menu.add(new MenuItem("Print...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				// AWT returns null from getPrintJob when the print dialog is cancelled, and then
				// nothing is printed.
				PrintJob pj = getToolkit().getPrintJob(GFCon.this, "sv2 1D Plot", new Properties());
				if (pj!=null){
					Graphics g = pj.getGraphics();
					if (g!=null){
						// The whole canvas is rendered into the printer graphics, which is then
						// disposed, and end() releases the job.
						canvas.printAll(g);
						g.dispose();
					}
					pj.end();
				}
			}
		});
		menu.add(new MenuItem("GIF Images...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("GIF Images...");
			}
		});
		menu.addSeparator();
		menu.add(splitMI = new MenuItem("Split Data Set"));
		// Split Data Set is added but starts disabled.
		splitMI.setEnabled(false);
		splitMI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("Split Data Set");
			}
		});
		menu.addSeparator();
		menu.add(new MenuItem("Close")).addActionListener(closeListener);
		bar.add(menu);

		// Edit Menu
		menu = new Menu("Edit");
		menu.add(new MenuItem("Edit Mode")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("Edit Mode");
			}
		});
		menu.add(new MenuItem("View in Editor")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("View in Editor");
			}
		});
		bar.add(menu);
	

		// View Menu
		menu = new Menu("View");
		menu.add(new MenuItem("Pan Mode")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				// Switches the canvas's mouse handling; the status message tells the user how to
				// drag.
				canvas.setMouseMode(GCanvas1D.PANNING_MODE);
				message("Drag the mouse to pan.", false);
			}
		}); 
	        menu.add(new MenuItem("Zoom Mode")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){ 
				canvas.setMouseMode(GCanvas1D.ZOOMING_MODE);
				message("Click a mouse to zoom, click with control-key to unzoom.", false);
			}
		}); 
	
		// Reset
		menu.add(new MenuItem("Reset")).addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ev){ 
			message("Reset.", false);
		}
		});
		menu.addSeparator();



		// Increase Font
		menu.add(new MenuItem("Increase Font")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				// true increases the font size and false decreases it; line thickness uses the
				// same convention below.
				canvas.changeFont(true);
			}
		});
		menu.add(new MenuItem("Decrease Font")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				canvas.changeFont(false);
			}
		});
		menu.add(new MenuItem("Increase Line Thickness")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				canvas.changeLineThick(true);
			}
		});
		menu.add(new MenuItem("Decrease Line Thickness")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				canvas.changeLineThick(false);
			}
    		});
		menu.addSeparator();


		// Color
		final Menu colorMenu = new Menu("Color");
		colorMenu.add(new MenuItem("By Color Info")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){ 
				// Sent as "COLORMODE_CHANGE;id;COLOR_BY_INFO" through catchActionEvent, so it
				// reaches the switch in doActionEventWork.
				String str = String.valueOf(SV2Action.COLORMODE_CHANGE)+";"+String.valueOf(getDataSet().getID())+
				";"+String.valueOf(Config1D.COLOR_BY_INFO);
				catchActionEvent(str);
			}
		});
		colorMenu.add(byDataSetMI = new MenuItem("By Data Set"));
		byDataSetMI.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent ev){ 
				String str = String.valueOf(SV2Action.COLORMODE_CHANGE)+";"+String.valueOf(getDataSet().getID())+
				";"+String.valueOf(Config1D.COLOR_BY_DATA);
				catchActionEvent(str);
			}
		});
		// The By Data Set item is wired up but disabled, so only color-by-info can be chosen from
		// the menu.
		byDataSetMI.setEnabled(false);
		// The colors are read once, when the menu is built, so each chooser opens on these initial
		// values rather than on later changes.
		final Color bgColor = config.getBGColor();
		final Color fgColor = config.getFGColor();
		colorMenu.add(new MenuItem("Background Color...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				Color c = JColorChooser.showDialog(GFCon.this, "Background Color", bgColor);
				// JColorChooser returns null when the user cancels, and then no message is sent.
				if (c==null) return;
				// Each RGB component goes as its own token, 0 to 255; pure red gives
				// "BACKGROUND_COLOR;id;255;0;0".
				String str = String.valueOf(SV2Action.BACKGROUND_COLOR)+";"+String.valueOf(getDataSet().getID())+
				";"+String.valueOf(c.getRed())+";"+String.valueOf(c.getGreen())+";"+
				String.valueOf(c.getBlue());
				catchActionEvent(str);
			}
		});
		colorMenu.add(new MenuItem("Foreground Color...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				Color c = JColorChooser.showDialog(GFCon.this, "Foreground Color", fgColor);
				if (c==null) return;
				String str = String.valueOf(SV2Action.FOREGROUND_COLOR)+";"+String.valueOf(getDataSet().getID())+
				";"+String.valueOf(c.getRed())+";"+
				String.valueOf(c.getGreen())+";"+String.valueOf(c.getBlue());
				catchActionEvent(str);
			}
		});
		colorMenu.add(new MenuItem("Colormap Edit...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				// The colormap dialog is owned by this frame.
				new ColorMapDialog(GFCon.this).show();
			}
		});
		menu.add(colorMenu);	

		// Labels
		final Menu labelMenu = new Menu("Labels");
		displayLabelMI = new CheckboxMenuItem("Display Labels");
		// The checkbox starts in sync with the configuration's current label setting.
		displayLabelMI.setState(config.isLabelDraw());
		displayLabelMI.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ev){
				// getState already returns the new state after the toggle, so the message carries
				// "true" or "false".
				String str = String.valueOf(SV2Action.DISPLAY_LABEL)+";"+String.valueOf(getDataSet().getID())+
				";"+String.valueOf(displayLabelMI.getState());
				catchActionEvent(str);
			} //itemStateChanged
		});
		labelMenu.add(displayLabelMI);

		// The axis labels are captured once and prefill every Change Labels dialog with these
		// values.
		final String xlabel = ((Config1D)(config)).getXLabel();
		final String ylabel = ((Config1D)(config)).getYLabel();
		labelMenu.add(changeLabelMI = new MenuItem("Change Labels..."));
		changeLabelMI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				String[] labels = new String[2];
				labels[0] = xlabel;
				labels[1] = ylabel;
				LabelInputDialog lid = new LabelInputDialog(GFCon.this, labels);
				lid.show();

				String[] args = lid.getArgs();
				// A null result from the dialog sends nothing.
				if (args==null)return;

				// The count comes before the labels: entering "Time" and "Value" produces
				// "LABEL_CHANGE;id;2;Time;Value".
				String str = String.valueOf(SV2Action.LABEL_CHANGE)+";"+String.valueOf(getDataSet().getID())+";"+String.valueOf(args.length);
				for (int i=0; i<args.length; i++){
					str += ";"+args[i];
				}
				catchActionEvent(str);
			}
		});

		labelMenu.add(moveLabelMI = new MenuItem("Move Labels"));
		moveLabelMI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){ 
				// Label dragging is a canvas mouse mode, and the repaint shows the new mode at
				// once.
				canvas.setMouseMode(GCanvas1D.LABEL_MOVE_MODE);
				canvas.repaint();
			}
		}); 

		menu.add(labelMenu);


		// Legend
		final Menu legendMenu = new Menu("Legend");
		displayLegendMI = new CheckboxMenuItem("Display Legends");
		displayLegendMI.setState(config.isLegendDraw());
		displayLegendMI.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ev){
			String str = String.valueOf(SV2Action.DISPLAY_LEGEND)+";"+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(displayLegendMI.getState());
			catchActionEvent(str);
			} //itemStateChanged
		});
		legendMenu.add(displayLegendMI);


		legendMenu.add(changeLegendMI = new MenuItem("Change Legend..."));
		changeLegendMI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				// Builds parallel arrays in which index i holds the name, line color and marker
				// type of data set i, for the legend dialog.
				DataSet[] dsArr = getDataSet().getDataSet();
				String[] legends = new String    [dsArr.length];
				Color[]  colors  = new Color     [dsArr.length];
				int[]    markerTypes = new int       [dsArr.length];

				for (int i=0; i<dsArr.length; i++){
					legends[i] = dsArr[i].getDataName();
					colors[i]  = dsArr[i].getLineColor();
					markerTypes[i] = dsArr[i].getMarkerType();
				}

				LegendChange lc = new LegendChange(GFCon.this, legends, colors, markerTypes);
				lc.show();
			}
		});

		legendMenu.add(moveLegendMI = new MenuItem("Move Legend"));
		moveLegendMI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){ 
				// Puts the canvas into legend-dragging mode, the same way labels are moved.
				canvas.setMouseMode(GCanvas1D.LEGEND_MOVE_MODE);
				canvas.repaint();
			}
		}); 

		menu.add(legendMenu);	


		// Tick Marks
		final Menu tickMenu = new Menu("Tick Marks");
		drawTickMI = new CheckboxMenuItem("Draw Ticks");
		drawTickMI.setState(config.isTickMarkDraw());
		drawTickMI.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ev){
				String str = String.valueOf(SV2Action.TICKMARKS)+";"+
				String.valueOf(getDataSet().getID())+";"+
				String.valueOf(drawTickMI.getState());
				// Tick drawing is toggled by message, like the other checkboxes, rather than by
				// changing config directly.
				catchActionEvent(str);
			}
		});
		tickMenu.add(drawTickMI);


		tickMenu.add(changeTickMI = new MenuItem("Change Ticks..."));
		changeTickMI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("Change Ticks...");
			}
		});
		menu.add(tickMenu);


		menu.add(new MenuItem("Resize Plot Area")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				// Plot-area resizing is also done by mouse, through its own canvas mode.
				canvas.setMouseMode(GCanvas1D.DATA_AREA_RESIZE_MODE);
				canvas.repaint();
			}
		});


		menu.addSeparator();

		connectMI = new CheckboxMenuItem("Connect point");
		// The initial checkbox state comes from the Config1D point-connection setting.
		connectMI.setState(((Config1D)config).isConnectPoints());
		connectMI.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ev){
			String str = String.valueOf(SV2Action.CONNECT_POINT)+";"+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(connectMI.getState());
			catchActionEvent(str);
		}
		});
		menu.add(connectMI);


		displayTimeMI = new CheckboxMenuItem("Display Time");
		displayTimeMI.setState(((Config1D)config).isDisplayTimeMode());
		displayTimeMI.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ev){
			String str = String.valueOf(SV2Action.DISPLAY_TIME)+";"+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(displayTimeMI.getState());
			catchActionEvent(str);
		}
		});
		menu.add(displayTimeMI);


		globalMinMaxMI = new CheckboxMenuItem("Use Global Minmax");
		// Unlike the other checkboxes, no initial state is set from config, so this one starts
		// unchecked.
		globalMinMaxMI.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ev){
			String str = String.valueOf(SV2Action.GLOBALMINMAX)+";"+
			String.valueOf(getDataSet().getID())+";"+
			String.valueOf(globalMinMaxMI.getState());
			catchActionEvent(str);
		}
		});
		menu.add(globalMinMaxMI);
		bar.add(menu);

		// Time Menu
		menu = new Menu("Time");
		menu.add(animateMI = new MenuItem("Animate"));
		// The animate, next, previous and stop listeners are inherited, which keeps time control
		// the same across frames.
		animateMI.addActionListener(animateListener);
		menu.add(nextMI = new MenuItem("Next"));
		nextMI.addActionListener(nextListener);
		menu.add(prevMI = new MenuItem("Previous"));
		prevMI.addActionListener(previousListener);
		menu.add(stopMI = new MenuItem("Stop"));
		stopMI.addActionListener(stopListener);
		menu.addSeparator();
		menu.add(new MenuItem("Goto...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("Goto...");
			}
		});
		menu.addSeparator();
		menu.add(new MenuItem("Animation Speed...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("Animation Speed");
			}
		});
		menu.add(new MenuItem("Buffer Size...")).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				System.out.println("Buffer Size");
			}
		});
		bar.add(menu);
	

		// Finally
		this.setMenuBar(bar);
	}


	public void updateDataSet(){
		// Calls calcColors on every time step of every data set, so the cost grows with the number
		// of sets times the number of steps. Each time step must be a TDCon, or the cast fails.
		DataSet[] dsArr = this.dataSet.getDataSet();
		for (int i=0; i<dsArr.length; i++)
			for (int j=0; j<dsArr[i].getNoOfTimes(); j++)
				((TDCon)dsArr[i].getTimeData(j)).calcColors();

		((GCCon)this.canvas).destroyImage();
		// The stale image is discarded before the repaint, so the new colors are drawn instead of
		// the cached picture.
		this.canvas.repaint();
	}
}
