/*
 * Draws the frame, tick marks and numeric labels around a rectangular plot area with Java2D, using
 * a data range and display settings held in fields. The caller sets the pixel rectangle with
 * setAxisBounds and the data range with setAxisMinMax before calling paint, because paint reads
 * boundRect and the four limits directly. In tick mode paint spreads evenly spaced major and minor
 * ticks along the bottom and left edges and labels each major tick; otherwise it prints only the
 * min and max corner coordinates. getIntVars, getBoolVars and setSetting exchange the settings as
 * arrays that share one fixed index layout.
 */
package sv.viewer.builtin;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import sv.util.NumberFormat;

/******************************************************************************
 description: This draw the axis for the display canvas.
 ******************************************************************************/

public class Axis{
  private Rectangle boundRect;
  private float xmin;
  private float xmax;
  private float ymin;
  private float ymax;
  private boolean isTickMode = false;

  private boolean isGridX = false;
  private boolean isGridY = false;

  private int gridLength = 5;

  /**
   * Counts of interior major ticks, and of minor ticks in each gap between them; paint divides by
   * count + 1, so a count must never be -1.
   */
  private int xticks_no = 4;
  private int yticks_no = 4;
  private int xsmallticks_no = 1;
  private int ysmallticks_no = 1;

  private int xformat_mode = NumberFormat.ALGEBRAIC_FORMAT;
  private int yformat_mode = NumberFormat.ALGEBRAIC_FORMAT;

  /**
   * Significant digits, precision and format mode for each axis are passed straight to
   * NumberFormat.formatFloat when labels are built.
   */
  private int xsig = 3;
  private int ysig = 3;
  private int xprec = 2;
  private int yprec = 2;

  public Axis(){

  }

  public boolean[] getBoolVars(){
    boolean tf[] = {isGridX, isGridY};
    return tf;
  }

  /**
   * Index layout: 0-3 are the tick counts (x, y, small x, small y), 4-6 are the x digits,
   * precision and format, and 7-9 are the same for y; setSetting reads the same indices, so the
   * two round-trip.
   */
  public int[] getIntVars(){
    int n[] = new int[10];
    n[0] = xticks_no;
    n[1] = yticks_no;
    n[2] = xsmallticks_no;
    n[3] = ysmallticks_no;
    n[4] = xsig;
    n[5] = xprec;
    n[6] = xformat_mode;
    n[7] = ysig;
    n[8] = yprec;
    n[9] = yformat_mode;
    return n;
  }

  public void paint(Graphics2D g2){
    g2.drawRect(boundRect.x, boundRect.y, boundRect.width, boundRect.height);
    FontMetrics fm = g2.getFontMetrics(g2.getFont());
    int x = 0;
    int y = 0;
    // index of the last major tick drawn, shared by both axes
    int lastTick = 0;

    //check if Tick Mode is set
    if(isTickMode){

      // Draw X axis
      int xspan = boundRect.width / (xticks_no + 1);
      // Integer division truncates: a 400 px width with 4 ticks gives xspan 80, and one small tick
      // gives xspansmall 40, so major ticks fall at +80, +160, +240 and +320 with a minor tick
      // halfway before each.
      int xspansmall = xspan / (xsmallticks_no + 1);
      y = boundRect.y + boundRect.height;
      // Label step in data units: xmin 0, xmax 10 and 4 ticks give 2.0, so the interior labels
      // read 2, 4, 6 and 8.
      float xinterval = (xmax - xmin) / (xticks_no + 1);
      // draw min
      int fm_h = fm.getHeight();
      String str = NumberFormat.formatFloat(xmin, xsig, xprec, xformat_mode);
      int fm_w = fm.stringWidth(str);
      // Each x label is centred horizontally on its position and placed one font height below the
      // bottom edge.
      g2.drawString(str, boundRect.x - (fm_w / 2), y + fm_h);

      for(int i = 0; i < xticks_no; i ++){
        x = boundRect.x + xspan * (i + 1);
        g2.drawLine(x, y, x, y - 5);
        str = NumberFormat.formatFloat(xmin + xinterval * (i + 1), xsig, xprec, xformat_mode);
        fm_w = fm.stringWidth(str);
        g2.drawString(str, x - (fm_w / 2), y + fm_h);
        for(int j = 0; j < xsmallticks_no; j ++){
          int x2 = boundRect.x + xspan * i + xspansmall * (j + 1);
          g2.drawLine(x2, y, x2, y - 3);

        }
        lastTick = i;
      }
      // The minor ticks inside the loop cover only the gaps before each major tick; this loop
      // fills the last gap, between the final major tick (lastTick + 1) and the right edge.
      for(int j = 0; j < xsmallticks_no; j ++){
        int x2 = boundRect.x + xspan * (lastTick + 1) + xspansmall * (j + 1);
        g2.drawLine(x2, y, x2, y - 3);
      }

      // draw max
      str = NumberFormat.formatFloat(xmax, xsig, xprec, xformat_mode);
      fm_w = fm.stringWidth(str);
      // The max label is anchored at the right edge itself rather than at a computed span, so
      // truncated spacing cannot shift it.
      g2.drawString(str, boundRect.x + boundRect.width - (fm_w / 2), y + fm_h);

      // Draw Y axis
      int yspan = boundRect.height / (yticks_no + 1);
      int yspansmall = yspan / (ysmallticks_no + 1);
      x = boundRect.x;
      float yinterval = (ymax - ymin) / (yticks_no + 1);
      // draw min
      str = NumberFormat.formatFloat(ymin, ysig, yprec, yformat_mode);
      fm_w = fm.stringWidth(str);
      // Y labels are right-aligned 5 px left of the frame; later, adding fm_h / 2 roughly centres
      // each label on its tick.
      g2.drawString(str, boundRect.x - fm_w - 5, boundRect.y + boundRect.height);

      for(int i = 0; i < yticks_no; i ++){
        // Screen y grows downward, so y ticks are counted up from the bottom edge.
        y = boundRect.y + boundRect.height - yspan * (i + 1);
        g2.drawLine(x, y, x + 5, y);
        str = NumberFormat.formatFloat(ymin + yinterval * (i + 1), ysig, yprec, yformat_mode);
        fm_w = fm.stringWidth(str);
        g2.drawString(str, boundRect.x - fm_w - 5, y + fm_h / 2);
        for(int j = 0; j < ysmallticks_no; j ++){
          // Counted up from the bottom edge too, in the gap below this major tick.
          int y2 = boundRect.y + boundRect.height - yspan * i - yspansmall * (j + 1);
          g2.drawLine(x, y2, x + 3, y2);
        }
        lastTick = i;
      }
      // Fills the top gap above the last major tick, mirroring the x axis.
      for(int j = 0; j < ysmallticks_no; j ++){
        int y2 = boundRect.y + boundRect.height - yspan * (lastTick + 1) - yspansmall * (j + 1);
        g2.drawLine(x, y2, x + 3, y2);
      }
      // draw max
      str = NumberFormat.formatFloat(ymax, ysig, yprec, yformat_mode);
      fm_w = fm.stringWidth(str);
      g2.drawString(str, boundRect.x - fm_w - 5, boundRect.y + fm_h / 2);

    } else{
      // Outside tick mode only two points are printed: the max pair right-aligned above the
      // top-right corner and the min pair below the bottom-left corner.
      String maxXY =
          NumberFormat.formatFloat(xmax, xsig, xprec, xformat_mode) + ", " +
          NumberFormat.formatFloat(ymax, ysig, yprec, yformat_mode);
      String minXY =
          NumberFormat.formatFloat(xmin, xsig, xprec, xformat_mode) + ", " +
          NumberFormat.formatFloat(ymin, ysig, yprec, yformat_mode);
      int fm_w = fm.stringWidth(maxXY);
      g2.drawString(maxXY, boundRect.x + boundRect.width - fm_w,
                boundRect.y - fm.getMaxDescent() - 5);
      g2.drawString(minXY, boundRect.x - 5,
                boundRect.y + boundRect.height + fm.getMaxAscent() + 5);
    }
  }


  public void setAxisBounds(Rectangle r){
    boundRect = r;
  }

  public void setAxisMinMax(float xmin, float xmax, float ymin, float ymax){
    this.xmin = xmin;
    this.xmax = xmax;
    this.ymin = ymin;
    this.ymax = ymax;
  }

  /**
   * Both arrays follow the layout of getIntVars and getBoolVars; d needs at least 10 entries and b
   * at least 2.
   */
  public void setSetting(int[] d, boolean[] b){
    xticks_no = d[0];
    yticks_no = d[1];
    xsmallticks_no = d[2];
    ysmallticks_no = d[3];
    xsig = d[4];
    xprec = d[5];
    xformat_mode = d[6];
    ysig = d[7];
    yprec = d[8];
    yformat_mode = d[9];
    isGridX = b[0];
    isGridY = b[1];
  }

  public void setTickMode(boolean b){
    isTickMode = b;
  }

}
