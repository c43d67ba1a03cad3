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
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import sv.config.Config1D;
import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.engine.SV2Action;
import sv.engine.SV2Engine;
import sv.gui.ColorMapDialog;
import sv.gui.StatusBar;
import sv.util.FilterListener;
import sv.util.FilterMenuInfo;

/**
 * A viewer for point-data.
 *
 */
public class GFPoint extends GFrame1D{

  /**
   * constructor of GFPoint.
   *
   * @param dataSet the data set you want to plot.
   * @param c the configuration.
   */
  public GFPoint(DataSetBrief dataSet, Configs c){
    // The parent constructor runs first; makeMenu below reads the inherited config field, both
    // directly and through createFilterMenu.
    super(dataSet,c);

    // The menus are built before the canvas exists. This works because the listeners that touch
    // canvas only run on later user events, once the assignment on the add line has taken place.
    makeMenu();
    setLayout(new BorderLayout());
    // The canvas is assigned inside the add call. Casting c to Config1D throws ClassCastException
    // if the frame is given any other Configs subtype.
    add("Center", canvas = new GCPoint(this,(Config1D)c));
    add("South", status = new StatusBar());
    status.display(dataSet.getDataName() + " created.",false);
  }

  /*
   * Creates filter dropdown menu.
   */
  private void createFilterMenu(){
    // subFilterMenu runs first, so its entries sit above the separator and the engine-supplied
    // filter tree below it.
    subFilterMenu();
    filterMenu.addSeparator();

    // Entries are bucketed by depth so that each nesting level can be scanned separately. An entry
    // whose level is outside 0 to 3 falls into no bucket and never appears in the menu.
    Vector v0 = new Vector(); // Filter, 1st level.
    Vector v1 = new Vector(); // Filter, 2nd level.
    Vector v2 = new Vector(); // Filter, 3rd level.
    Vector v3 = new Vector(); // Filter, 4th level.
    SV2Engine eng = config.getEngine();
    // The source is the engine's list of 1D filter menu entries. Their order within each level is
    // kept, so siblings appear in the menu in list order.
    Enumeration e = eng.vmanager.getFilterMenu().get1DMenus().elements();
    while(e.hasMoreElements()){
      FilterMenuInfo fmi = (FilterMenuInfo) e.nextElement();
      if(fmi.level == 0){
        v0.addElement(fmi);
      }else if(fmi.level == 1){
        v1.addElement(fmi);
      }else if(fmi.level == 2){
        v2.addElement(fmi);
      }else if(fmi.level == 3){
        v3.addElement(fmi);
      }
    }

    // v0.
    Enumeration e0 = v0.elements();
    // Each level-0 entry becomes a top-level leaf item when isItem is true. Otherwise it becomes a
    // submenu, which is filled by scanning the level-1 bucket for its children.
    while(e0.hasMoreElements()){
      FilterMenuInfo fmi0 = (FilterMenuInfo) e0.nextElement();
      if(!fmi0.isItem){
        Menu menu0 = new Menu(fmi0.name);
        // v1
        Enumeration e1 = v1.elements();
        while(e1.hasMoreElements()){
          FilterMenuInfo fmi1 = (FilterMenuInfo) e1.nextElement();
          // Children are attached by matching their parent value against the enclosing entry's id.
          // For example, a level-1 entry with parent 5 lands under the level-0 entry whose id is
          // 5. Each nested loop rescans its whole bucket, so every level-1 entry is checked once
          // per level-0 submenu.
          if(fmi1.parent != fmi0.id){
            continue;
          }
          // The same split is repeated one level down: non-items become nested submenus, and items
          // become clickable leaves.
          if(!fmi1.isItem){
            Menu menu1 = new Menu(fmi1.name);
            // v2
            Enumeration e2 = v2.elements();
            while(e2.hasMoreElements()){
              FilterMenuInfo fmi2 = (FilterMenuInfo) e2.nextElement();
              // Level-2 entries are matched to their level-1 parent in the same way, by comparing
              // parent to id.
              if(fmi2.parent != fmi1.id){
                continue;
              }
              if(!fmi2.isItem){
                Menu menu2 = new Menu(fmi2.name);
                // v3
                Enumeration e3 = v3.elements();
                // Level 3 is the deepest bucket. Only its item entries are added, so a level-3
                // entry with isItem false produces nothing.
                while(e3.hasMoreElements()){
                  FilterMenuInfo fmi3 = (FilterMenuInfo) e3.nextElement();
                  if(fmi3.parent != fmi2.id){
                    continue;
                  }
                  if(fmi3.isItem){
                    MenuItem menuItem = new MenuItem(fmi3.name);
                    // Each leaf gets its own FilterListener, built with this frame and the entry
                    // it stands for. The listener is given the specific FilterMenuInfo, so a click
                    // identifies which filter was chosen.
                    menuItem.addActionListener(new FilterListener(this,fmi3));
                    menu2.add(menuItem);
                  }
                }
                // The submenu is attached after its children are added. A non-item entry with no
                // matching children still shows up as an empty submenu.
                menu1.add(menu2);
              }else{
                MenuItem menuItem = new MenuItem(fmi2.name);
                menuItem.addActionListener(new FilterListener(this,fmi2));
                menu1.add(menuItem);
              }
            }
            menu0.add(menu1);
          }else{
            MenuItem menuItem = new MenuItem(fmi1.name);
            menuItem.addActionListener(new FilterListener(this,fmi1));
            menu0.add(menuItem);
          }
        }
        filterMenu.add(menu0);
      }else{
        MenuItem menuItem = new MenuItem(fmi0.name);
        menuItem.addActionListener(new FilterListener(this,fmi0));
        filterMenu.add(menuItem);
      }
    }
  }

  // Creates menus.
  // Actions are sent as "actionId;dataSetId;args..." strings.
  private void makeMenu(){
    // The menus are added to the bar left to right in the order File, Edit, View, Filter, Time.
    // The bar is installed on the frame only at the end, once it is complete.
    MenuBar menubar  = new MenuBar();

    // "File" Menu
    Menu fileMenu = new Menu("File");
    // The save, close and time-control listeners used in this method are inherited fields, not
    // created here.
    fileMenu.add(new MenuItem("Save as...")).addActionListener(saveasListener);
    fileMenu.add(new MenuItem("Print...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Toolkit.getPrintJob returns null when the user cancels the print dialog, hence the
          // null check before printing.
          PrintJob pJob = getToolkit().getPrintJob(
                            GFPoint.this, "sv2 1D Plot", new Properties());
          if (pJob != null) {
            Graphics pg = pJob.getGraphics();
            if (pg != null) {
              // printAll renders the canvas and its children into the printer graphics. Disposing
              // that graphics sends the page, and end() closes the job.
              canvas.printAll(pg);
              pg.dispose();
            }
            pJob.end();
          }
        }
      }
    );
    fileMenu.add(new MenuItem("GIF Images...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("GIF Images...");
        }
      }
    );
    fileMenu.addSeparator();
    // This item is kept in a field and starts disabled.
    splitMI = fileMenu.add(new MenuItem("Split Data Set"));
    splitMI.setEnabled(false);
    splitMI.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("Split Data Set");
        }
      }
    );
    fileMenu.addSeparator();
    fileMenu.add(new MenuItem("Close")).addActionListener(closeListener);
    menubar.add(fileMenu);
 
    // "Edit" Menu
    Menu editMenu = new Menu("Edit");
    editMenu.add(new MenuItem("Edit Mode")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("Edit Mode");
        }
      }
    );
    editMenu.add(new MenuItem("View in Editor")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("View in Editor");
        }
      }
    );
    menubar.add(editMenu);

    // "View" Menu
    Menu viewMenu = new Menu("View");
    viewMenu.add(new MenuItem("Pan Mode")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Switching the canvas mouse mode changes how later drags and clicks are handled. The
          // status bar then tells the user what the new mode expects.
          canvas.setMouseMode(GCanvas1D.PANNING_MODE);
          message("Drag the mouse to pan.",false);
        }
      }
    );
    viewMenu.add(new MenuItem("Zoom Mode")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          canvas.setMouseMode(GCanvas1D.ZOOMING_MODE);
          message("Click a mouse to zoom, click with control-key to unzoom.",false);
        }
      }
    );
    viewMenu.add(new MenuItem("Reset")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          message("Reset.",false);
        }
      }
    );
    viewMenu.addSeparator();
    viewMenu.add(new MenuItem("Increase Font")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // The boolean chooses the direction: true enlarges, false shrinks. The same convention
          // is used for line thickness below.
          canvas.changeFont(true);
        }
      }
    );
    viewMenu.add(new MenuItem("Decrease Font")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          canvas.changeFont(false);
        }
      }
    );
    viewMenu.add(new MenuItem("Increase Line Thickness")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          canvas.changeLineThick(true);
        }
      }
    );
    viewMenu.add(new MenuItem("Decrease Line Thickness")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          canvas.changeLineThick(false);
        }
      }
    );
    viewMenu.addSeparator();
    Menu colorMenu = new Menu("Color");
    colorMenu.add(new MenuItem("By AMR")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // View changes are not applied directly; they are encoded as an action string and handed
          // to catchActionEvent. The fields are action id, data set id and argument, for example
          // COLORMODE_CHANGE;<id>;COLOR_BY_AMR, each constant replaced by its value.
          String action = SV2Action.COLORMODE_CHANGE + ";" +
                          getDataSet().getID() + ";" +
                          Config1D.COLOR_BY_AMR;
          catchActionEvent(action);
        }
      }
    );
    colorMenu.add(new MenuItem("By Color Info")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          String action = SV2Action.COLORMODE_CHANGE + ";" +
                          getDataSet().getID() + ";" +
                          Config1D.COLOR_BY_INFO;
          catchActionEvent(action);
        }
      }
    );
    // The by-data-set colour choice is kept in a field and starts disabled.
    byDataSetMI = colorMenu.add(new MenuItem("By Data Set"));
    byDataSetMI.setEnabled(false);
    byDataSetMI.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          String action = SV2Action.COLORMODE_CHANGE + ";" +
                          getDataSet().getID() + ";" +
                          Config1D.COLOR_BY_DATA;
          catchActionEvent(action);
        }
      }
    );

    // Both colours are captured once, when the menu is built. The colour choosers therefore always
    // open on these initial colours, even after a colour change has been sent.
    final Color bgColor = config.getBGColor();
    final Color fgColor = config.getFGColor();
    colorMenu.add(new MenuItem("Background Color...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          Color color = JColorChooser.showDialog(GFPoint.this, "Background Color", bgColor);
          // JColorChooser.showDialog returns null on cancel, in which case no action is sent.
          if(color == null) { return; } // Cancel
          // The colour travels as three decimal components. An orange of red 255, green 128, blue
          // 0 gives BACKGROUND_COLOR;<id>;255;128;0.
          String action = SV2Action.BACKGROUND_COLOR + ";" +
                          getDataSet().getID() + ";" +
                          color.getRed() + ";" +
                          color.getGreen() + ";" +
                          color.getBlue();
          catchActionEvent(action);
        }
      }
    );
    colorMenu.add(new MenuItem("Foreground Color...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          Color color = JColorChooser.showDialog(GFPoint.this, "Foreground Color", fgColor);
          if(color == null) { return; } // Cancel
          String action = SV2Action.FOREGROUND_COLOR + ";" +
                          getDataSet().getID() + ";" +
                          color.getRed() + ";" +
                          color.getGreen() + ";" +
                          color.getBlue();
          catchActionEvent(action);
        }
      }
    );
    colorMenu.add(new MenuItem("Colormap Edit...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // The colour map dialog is given this frame as its owner, and no action string is built
          // here.
          new ColorMapDialog(GFPoint.this).show();
        }
      }
    );
    viewMenu.add(colorMenu);
    Menu labelsMenu = new Menu("Labels");
    displayLabelMI = new CheckboxMenuItem("Display Labels");
    // The checkbox starts in the state the configuration holds, so the menu matches what is drawn.
    displayLabelMI.setState(config.isLabelDraw());
    displayLabelMI.addItemListener(
      new ItemListener(){
        public void itemStateChanged(ItemEvent e){
          // The item event is delivered after the toggle, so getState gives the new value. It is
          // appended as the text true or false, for example DISPLAY_LABEL;<id>;true.
          String action = SV2Action.DISPLAY_LABEL + ";" +
                          getDataSet().getID() + ";" +
                          displayLabelMI.getState();
          catchActionEvent(action);
        }
      }
    );
    labelsMenu.add(displayLabelMI);
    // As with the colours, the axis labels are read once, so the dialog is always pre-filled with
    // the labels that were current at construction.
    final String xlabel = ((Config1D)config).getXLabel();
    final String ylabel = ((Config1D)config).getYLabel();
    changeLabelMI = labelsMenu.add(new MenuItem("Change Labels..."));
    changeLabelMI.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          String[] labels = new String[]{xlabel,ylabel};
          LabelInputDialog dlg = new LabelInputDialog(GFPoint.this,labels);
          dlg.show();
          // result comes in.
          labels = dlg.getArgs();
          // A null result from getArgs sends nothing. Otherwise the label count goes before the
          // labels: with x label "Time" and y label "Energy" the string is
          // LABEL_CHANGE;<id>;2;Time;Energy.
          if(labels != null){
            String action = SV2Action.LABEL_CHANGE + ";" +
                            getDataSet().getID() + ";" +
                            labels.length;
            for(int i=0;i<labels.length;i++){
              action += ";" + labels[i];
            }
            catchActionEvent(action);
          }
        }
      }
    );
    moveLabelMI = labelsMenu.add(new MenuItem("Move Labels"));
    moveLabelMI.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // After the mouse mode is set, a repaint makes the canvas redraw under the new mode.
          canvas.setMouseMode(GCanvas1D.LABEL_MOVE_MODE);
          canvas.repaint();
        }
      }
    );
    viewMenu.add(labelsMenu);
    Menu legendMenu = new Menu("Legend");
    displayLegendMI = new CheckboxMenuItem("Display Legends");
    displayLegendMI.setState(config.isLegendDraw());
    displayLegendMI.addItemListener(
      new ItemListener(){
        public void itemStateChanged(ItemEvent e){
          String action = SV2Action.DISPLAY_LEGEND + ";" +
                          getDataSet().getID() + ";" +
                          displayLegendMI.getState();
          catchActionEvent(action);
        }
      }
    );
    legendMenu.add(displayLegendMI);
    changeLegendMI = legendMenu.add(new MenuItem("Change Legend..."));
    changeLegendMI.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Three parallel arrays are filled by data set index, so name i, colour i and marker i
          // all describe the same data set. With no data sets, the arrays are empty and the dialog
          // still opens.
          DataSet[] dsets = getDataSet().getDataSet();
          String[]  dnames = new String[dsets.length];
          Color[]   dcolors = new Color[dsets.length];
          int[]     markerTypes = new int[dsets.length];
          for(int i=0;i<dsets.length;i++){
            dnames[i] = dsets[i].getDataName();
            dcolors[i] = dsets[i].getLineColor();
            markerTypes[i] = dsets[i].getMarkerType();
          }
          LegendChange lc = new LegendChange(GFPoint.this, dnames, dcolors, markerTypes);
          lc.show();
        }
      }
    );
    moveLegendMI = legendMenu.add(new MenuItem("Move Legend"));
    moveLegendMI.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // This mirrors label moving: the mode is switched to legend moving and the canvas is
          // repainted.
          canvas.setMouseMode(GCanvas1D.LEGEND_MOVE_MODE);
          canvas.repaint();
        }
      }
    );
    viewMenu.add(legendMenu);
    Menu tickMenu = new Menu("Tick Marks");
    drawTickMI = new CheckboxMenuItem("Draw Ticks");
    // The tick checkbox takes its initial state from the configuration. Toggling it sends
    // TICKMARKS with the new state, using the same three-field format.
    drawTickMI.setState(config.isTickMarkDraw());
    drawTickMI.addItemListener(
      new ItemListener(){
        public void itemStateChanged(ItemEvent e){
          String action =  SV2Action.TICKMARKS + ";" +
                           getDataSet().getID() + ";" +
                           drawTickMI.getState();
          catchActionEvent(action);
        }
      }
    );
    tickMenu.add(drawTickMI);
    changeTickMI = tickMenu.add(new MenuItem("Change Ticks..."));
    changeTickMI.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("Change Ticks...");
        }
      }
    );
    viewMenu.add(tickMenu);
    viewMenu.add(new MenuItem("Resize Plot Area")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Resizing the plot area is another canvas mouse mode, followed by a repaint.
          canvas.setMouseMode(GCanvas1D.DATA_AREA_RESIZE_MODE);
          canvas.repaint();
        }
      }
    );
    viewMenu.addSeparator();
    connectMI = new CheckboxMenuItem("Connect point");
    // The point-connection and time-display flags exist only on Config1D, hence the casts.
    connectMI.setState(((Config1D)config).isConnectPoints());
    connectMI.addItemListener(
      new ItemListener(){
        public void itemStateChanged(ItemEvent e){
          String action =  SV2Action.CONNECT_POINT + ";" +
                           getDataSet().getID() + ";" +
                           connectMI.getState();
          catchActionEvent(action);
        }
      }
    );
    viewMenu.add(connectMI);
    displayTimeMI = new CheckboxMenuItem("Display Time");
    displayTimeMI.setState(((Config1D)config).isDisplayTimeMode());
    displayTimeMI.addItemListener(
      new ItemListener(){
        public void itemStateChanged(ItemEvent e){
          String action = SV2Action.DISPLAY_TIME + ";" +
                          getDataSet().getID() + ";" +
                          displayTimeMI.getState();
          catchActionEvent(action);
        }
      }
    );
    viewMenu.add(displayTimeMI);
    // Unlike the other checkboxes here, this one is never set from the configuration, so it always
    // starts unchecked.
    globalMinMaxMI = new CheckboxMenuItem("Use Global Minmax");
    globalMinMaxMI.addItemListener(
      new ItemListener(){
        public void itemStateChanged(ItemEvent e){
          String action = SV2Action.GLOBALMINMAX + ";" +
                          getDataSet().getID() + ";" +
                          globalMinMaxMI.getState();
          catchActionEvent(action);
        }
      }
    );
    viewMenu.add(globalMinMaxMI);
    menubar.add(viewMenu);

    // "Filter" Menu
    filterMenu = new Menu("Filter");
    // filterMenu must be assigned before this call, because createFilterMenu adds its entries
    // straight into that field.
    createFilterMenu();
    menubar.add(filterMenu);

    // "Time" Menu
    Menu timeMenu = new Menu("Time");
    // The animation items are stored in fields and use listeners inherited from the parent frame.
    animateMI = timeMenu.add(new MenuItem("Animate"));
    animateMI.addActionListener(animateListener);
    nextMI = timeMenu.add(new MenuItem("Next"));
    nextMI.addActionListener(nextListener);
    prevMI = timeMenu.add(new MenuItem("Previous"));
    prevMI.addActionListener(previousListener);
    stopMI = timeMenu.add(new MenuItem("Stop"));
    stopMI.addActionListener(stopListener);
    timeMenu.addSeparator();
    timeMenu.add(new MenuItem("Goto...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("Goto...");
        }
      }
    );
    timeMenu.addSeparator();
    timeMenu.add(new MenuItem("Animation Speed...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("Animation Speed");
        }
      }
    );
    timeMenu.add(new MenuItem("Buffer Size...")).addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          System.out.println("Buffer Size");
        }
      }
    );
    menubar.add(timeMenu);
    // setMenuBar installs the finished bar on the frame.
    setMenuBar(menubar);
  }

  public void updateDataSet(){
    // A data set update is handled only by asking for a repaint through the inherited
    // notifyRepaint.
    notifyRepaint();
  }

}
