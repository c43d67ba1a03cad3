package sv.viewer.builtin;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.MenuItem;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import sv.config.Config1D;
import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData1D;
import sv.engine.SV2Action;
import sv.viewer.Animator;
import sv.viewer.GFrame;

/** Generic frame for 1D plotting.
 *  These windows consist of 1D data plotted on linear axes.
 *  <p>It contains all the standard 1D plotting functionality.  Note that this is an
 *  abstract class, and cannot be run without creating derived classes.
 */
public abstract class GFrame1D extends GFrame {

  /** Canvas where all plotting is performed */
  protected GCanvas1D canvas;

  /** Minimum x value for global min/max scaling */
  protected float globalxmin = Float.MAX_VALUE;
  /** Maximum x value for global min/max scaling */
  protected float globalxmax = -Float.MAX_VALUE;
  /** Minimum y value for global min/max scaling */
  protected float globalymin = Float.MAX_VALUE;
  /** Maximum y value for global min/max scaling */
  protected float globalymax = -Float.MAX_VALUE;

  // Menu items and checkbox menu items

  /** menu item "Split..." */
  protected MenuItem splitMI;

  /** menu item "By Data Set ..." */
  protected MenuItem byDataSetMI;

  /** menu item "Change Label..." */
  protected MenuItem changeLabelMI;

  /** menu item "Move Label..." */
  protected MenuItem moveLabelMI;

  /** menu item "Change Legend..." */
  protected MenuItem changeLegendMI;

  /** menu item "Move Legend..." */
  protected MenuItem moveLegendMI;

  /** menu item "Change Tick Marks..." */
  protected MenuItem changeTickMI;

  /** menu item "Display Label..." */
  protected CheckboxMenuItem displayLabelMI;

  /** menu item "Display Legend..." */
  protected CheckboxMenuItem displayLegendMI;

  /** menu item "Draw Tick Marks..." */
  protected CheckboxMenuItem drawTickMI;

  /** menu item "Connect Points" */
  protected CheckboxMenuItem connectMI;

  /** menu item "Display Time" */
  protected CheckboxMenuItem displayTimeMI;

  /** menu item "Display Global Min/Max" */
  protected CheckboxMenuItem globalMinMaxMI;

  /** Constructor for GFrame1D instances.
   * @param ds The DataSetBrief for the data sets associated with this element
   * @param config The corresponding config object */
  public GFrame1D(DataSetBrief ds, Configs config) {

    super(ds, config);
    
    // calculate global min and max values
    calcGlobalMinMax();
    
    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
        }
      }
    );

  }

  /** Calculates the global min/max values over all time slices
    of all data sets on the canvas. */
  protected void calcGlobalMinMax() {
    // calculate the min and max values of the data, from opposite extremes on each call so a
    // narrower data set does not keep an old wider range
    globalxmin = globalymin = Float.MAX_VALUE;
    globalxmax = globalymax = -Float.MAX_VALUE;
    DataSet[] dss = dataSet.getDataSet();
    for( int i=0; i<dss.length; i++) {
      int nt = dss[i].getNoOfTimes();
      for(int j=0; j<nt; j++) {
        // Every time slice of every data set must be a TimeData1D, or the cast throws.
        TimeData1D td = (TimeData1D) dss[i].getTimeData(j);
        if(td.getxmin() < globalxmin)
          globalxmin = td.getxmin();
        if(td.getxmax() > globalxmax)
          globalxmax = td.getxmax();
        if(td.getymin() < globalymin)
          globalymin = td.getymin();
        if(td.getymax() > globalymax)
          globalymax = td.getymax();
      }
    }
  }

  /** Dispatches an event when the color map editor chooses new colors.
   * @param b Strings defining the colors, appended to the event in order. */
  public void changeColorMap( String[] b) {

    // Builds "111;<frame id>;b0;b1;...", following the id, frame id, arguments layout of events.
    String evName = String.valueOf(SV2Action.COLORMAP_CHANGE);
    evName = evName.concat(";").concat(String.valueOf(getDataSet().getID()));
    for(int i=0; i<b.length; i++)
      evName = evName.concat(";").concat(b[i]);
    catchActionEvent(evName);

  }

  /** closes the current frame. */
  public void closeFrame() {
    // Once this runs, nothing may repaint through canvas.
    canvas = null;
    dispose();
  }

  /** Performs the necessary work when an ActionEvent is caught.
   * The event is a ';'-separated string: event id, frame id, then
   * the event-specific arguments.
   * @param b byte[]
   * @see GFrame
   */
  public void doActionEventWork(byte[] b) {
    // StringTokenizer merges consecutive ';' delimiters, so an empty field is skipped and every
    // later token shifts one place.
    StringTokenizer eventStr = new StringTokenizer(new String(b),";");
    // A missing or non-numeric event id throws, and the exception reaches the caller.
    int eventID = Integer.parseInt(eventStr.nextToken());
    // frame id, not used here
    eventStr.nextToken();
    switch(eventID) {
      case SV2Action.DISPLAY_TIME:
        // Boolean.valueOf gives true only for "true" in any letter case; every other token gives
        // false.
        boolean ts = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        ((Config1D) config).setDisplayTimeMode(ts);
        displayTimeMI.setState(ts);
        canvas.repaint();
        break;

      case SV2Action.BACKGROUND_COLOR:
        int red = Integer.parseInt(eventStr.nextToken());
        int grn = Integer.parseInt(eventStr.nextToken());
        int blu = Integer.parseInt(eventStr.nextToken());
        // Each component must lie in 0..255, or the Color constructor throws
        // IllegalArgumentException.
        config.setBGColor(new Color(red, grn, blu));
        canvas.repaint();
        break;

      case SV2Action.FOREGROUND_COLOR:
        red = Integer.parseInt(eventStr.nextToken());
        grn = Integer.parseInt(eventStr.nextToken());
        blu = Integer.parseInt(eventStr.nextToken());
        config.setFGColor(new Color(red, grn, blu));
        canvas.repaint();
        break;

      case SV2Action.GLOBALMINMAX:
        ts = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        // Only the checkbox changes here. getMinMax reads its state to choose between global and
        // current-time ranges.
        globalMinMaxMI.setState(ts);
        notifyRepaint();
        break;

      case SV2Action.CONNECT_POINT:
        ts = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        ((Config1D) config).setConnectPoints( ts);
        connectMI.setState(ts);
        canvas.repaint();
        break;

      case SV2Action.TICKMARKS:
        ts = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        config.setTickMarkDraw(ts);
        drawTickMI.setState(ts);
        // Ticks, labels and the legend take up space, so the plot area is recomputed before
        // repainting.
        canvas.changeArea();
        canvas.repaint();
        break;

      case SV2Action.DISPLAY_LABEL:
        ts = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        config.setLabelDraw(ts);
        displayLabelMI.setState(ts);
        canvas.changeArea();
        canvas.repaint();
        break;

      case SV2Action.DISPLAY_LEGEND:
        ts = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        config.setLegendDraw(ts);
        displayLegendMI.setState(ts);
        canvas.changeArea();
        canvas.repaint();
        break;

      case SV2Action.LEGEND_CHANGE:
        // error check token number first
        int count = Integer.parseInt(eventStr.nextToken());
        DataSet[] set = dataSet.getDataSet();
        // The count written by legendChange is the number of strings that follow it. Each data set
        // reads three tokens (name, packed color, marker type), so a list that is too short drops
        // the whole event. Two data sets, for example, need a count of at least 6.
        if(count < 3*set.length) {
          return;
        }
        for( int i=0; i<set.length; i++) {
          set[i].setDataName(eventStr.nextToken());
          int tint = Integer.parseInt(eventStr.nextToken());
          // Color(int) reads a packed 0xRRGGBB value and ignores the top byte; 16711680 gives pure
          // red.
          set[i].setLineColor(new Color(tint));
          set[i].setMarkerType(Integer.parseInt(eventStr.nextToken()));
        }
        canvas.repaint();
        break;

      case SV2Action.LABEL_CHANGE:
        count = Integer.parseInt(eventStr.nextToken());
        ((Config1D)config).setXLabel(eventStr.nextToken());
        ((Config1D)config).setYLabel(eventStr.nextToken());
        canvas.isXLabelRotate = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        canvas.isYLabelRotate = (Boolean.valueOf(eventStr.nextToken())).booleanValue();
        canvas.repaint();
        break;

      default:
        break;
    }

  }

  /** Does the work to initiate the Animation thread.
      Must set animator to a nonnull value.  The animator is the
      Thread that changes the timesteps,
      thereby changing the image. */
  public void doAnimate() {
    // Only one animator runs at a time. An existing one is kept, yet the menu still switches to
    // the animating state.
    if (animator == null) {
      animator =
        new Animator(this, animationSpeed);
      animator.start();
    } else {
      System.out.println("Animation thread was corrupted ...");
    }
    animateMI.setEnabled(false);
    nextMI.setEnabled(false);
    prevMI.setEnabled(false);
    stopMI.setEnabled(true);
  }

  /** Does the work to move to the next image during
   * an animation sequence or step.
   * @param animating boolean whether to repaint the canvas
   */
  public void doNext(boolean animating) {
    currentTime++;
    // Wraps to the first slice after the last one; with 5 time values, 4 goes to 0.
    if (currentTime == timeValues.length) currentTime = 0;
    if(animating)
      canvas.repaint();
  }

  /** Does the work to move to the previous image.
   */
  public void doPrevious() {
    currentTime--;
    // Wraps to the last slice before the first one; with 5 time values, 0 goes to 4.
    if (currentTime == -1) currentTime = (timeValues.length - 1);
    canvas.repaint();
  }

  /** Does the work to stop the
      Animation thread.
      The animator is the
      Thread that changes the timesteps,
      thereby changing the image. */
  public void doStop(int code) {
    if (animator != null) {
      animator.stop();
      // Clearing the field lets doAnimate start a new animator later.
      animator = null;
    }
    animateMI.setEnabled(true);
    stopMI.setEnabled(false);
    nextMI.setEnabled(true);
    prevMI.setEnabled(true);
  }

  /** Returns the data type associated with this window.
   */
  public int getDataType() {
    // Requires at least one data set holding at least one time slice.
    return ((TimeData1D) dataSet.getDataSet()[0].getTimeData(0)).getDataType();
  }

  /** Function to return the min/max values for linear plotting.
   * @return float[] the min values are
      assigned to indicies 0 and 2 and the max values are
      assigned to indicies 1 and 3 of this array, in xmin, xmax, ymin, ymax order.
   */
  public float[] getMinMax() {

    // Layout is xmin, xmax, ymin, ymax.
    float[] minmax = new float[4];

    minmax[0] = Float.MAX_VALUE; minmax[1] = -Float.MAX_VALUE;
    minmax[2] = Float.MAX_VALUE; minmax[3] = -Float.MAX_VALUE;

    if(!globalMinMaxMI.getState()) {
      // calculate the min and max values of the data at the current time
      DataSet[] dss = dataSet.getDataSet();
      float time = timeValues[currentTime];
      for( int i=0; i<dss.length; i++) {
        int nt = dss[i].getNoOfTimes();
        for(int j=0; j<nt; j++) {
          // Only the slice whose absolute time exactly equals the current time value counts. A
          // data set with no such slice adds nothing.
          if( dss[i].getTimeValue(j).getAbsTime() != time)
            continue;
          TimeData1D td = (TimeData1D) dss[i].getTimeData(j);
          if(td.getxmin() < minmax[0])
            minmax[0] = td.getxmin();
          if(td.getxmax() > minmax[1])
            minmax[1] = td.getxmax();
          if(td.getymin() < minmax[2])
            minmax[2] = td.getymin();
          if(td.getymax() > minmax[3])
            minmax[3] = td.getymax();
          // Each data set contributes at most one slice, the first one that matches.
          break;
        }
      }
      // If no data set matches, the sentinels remain: both minima stay at Float.MAX_VALUE and both
      // maxima at -Float.MAX_VALUE.
      return minmax;
    } else {
      minmax[0] = globalxmin; minmax[1] = globalxmax;
      minmax[2] = globalymin; minmax[3] = globalymax;
      return minmax;
    }

  }

 /** Dispatches an event when the legend editor chooses new legends.
  * @param str Array of Strings defining the new legend colors and labels. */
  public void legendChange( String[] str) {

    // Builds "126;<frame id>;<n>;s1;...;sn", the layout that case 126 parses and checks against
    // the data set count.
    String evName = String.valueOf(SV2Action.LEGEND_CHANGE);
    evName = evName.concat(";").concat(String.valueOf(getDataSet().getID()));
    evName = evName.concat(";").concat(String.valueOf(str.length));
    for(int i=0; i<str.length; i++)
      evName = evName.concat(";").concat(str[i]);
    catchActionEvent(evName);

  }

  /** Dispatches any message to the status display.
   * @param message String containing the message to be sent
   * @param isline boolean passed on to the status display */
  public void message(String message, boolean isline) {
    status.display(message, isline);
  }
 
  /** Recalculates the global min/max values and repaints the canvas.
    */
  public void notifyRepaint() {

    // recalculate time values and min/max values
    makeTimeValues();
    calcGlobalMinMax();
    canvas.repaint();

  }

  /** This function updates the display if the data set has changed.
   */
  public abstract void updateDataSet();

  /** Writes the auxiliary data of this frame, a single zero byte.
    * @param dos DataOutputStream */
  public void writeAux(DataOutputStream dos) throws IOException{
    // The auxiliary data is always exactly one zero byte.
    dos.writeByte(0);
  }

}
