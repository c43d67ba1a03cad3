/*
 * Draws the current time step of each data set as a contour plot into pdaG2, the off-screen
 * graphics of its GCanvas1D base. drawData maps data coordinates to pixels, then either paints a
 * cached 320 by 320 colour image or outlines the polygons given by each step's connection list.
 * When colour mode needs an image that is not cached yet, drawData shows a wait message, has the
 * TDCon compute its colours and calls recalcImage. recalcImage builds the image, stores it and
 * requests a repaint, and destroyImage clears the cache so the next draw rebuilds it.
 */
package sv.viewer.builtin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import sv.config.Config1D;
import sv.data.DataSet;
import sv.data.TDCon;
import sv.data.TimeData1D;

/******************************************************************************
 description: contour graph
 ******************************************************************************/

public class GCCon extends GCanvas1D implements MouseListener,
    MouseMotionListener{

  /**
   * Colour image that drawData reuses until destroyImage sets it to null.
   */
  private Image renderedImg;

  public GCCon(GFCon gparent, Config1D config){
    super(gparent, config);

  }

  public void destroyImage(){
    this.renderedImg = null;
  }

  protected void drawData(){

    int stroke_n = 2 * (int) (linewidth * 2);
    pdaG2.setStroke(new BasicStroke(linewidth));

    int maxNoPoints = 0;

    pdaG2.setColor(config.getBGColor());
    pdaG2.fillRect(0, 0, imgSize.width, imgSize.height);

    float xrange = xmax - xmin;
    float yrange = ymax - ymin;
    // A zero range is replaced by 1 so the scale factors below never divide by zero.
    if(xrange == 0.0) {
      xrange = 1.0f;
    }
    if(yrange == 0.0) {
      yrange = 1.0f;
    }
    float xscale = imgSize.width / xrange;
    float yscale = imgSize.height / yrange;
    // Pixel x is (int)(x * xscale) - xoffset: xmin 2, xmax 6 and a 400 px width give xscale 100
    // and xoffset 200, so x = 3 maps to 100; y is measured up from the image bottom because screen
    // y grows downward.
    int xoffset = (int) (xmin * xscale);
    int yoffset = (int) (ymin * yscale);

    Vector polyVector = new Vector();

    int connectionList[];
    TimeData1D timeData1D;
    float[] rwvals;
    float[] rwvals2;

    int[] pvalx;
    int[] pvaly;

    int i, j, k;

    int nodeCount = 0;
    int polyCount = 0;

    //GLOBAL LOOP
    DataSet[] dataSet = brief.getDataSet();
    for(i = 0; i < dataSet.length; i ++) {

      // set the color
      pdaG2.setColor(dataSet[i].getLineColor());
      // local loop
      int ntime = dataSet[i].getNoOfTimes();
      for(j = 0; j < ntime; j ++) {

        // Only steps whose absolute time equals the frame's current time are drawn.
        if(dataSet[i].getTimeValue(j).getAbsTime()
           != gframe.getCurrent()
           )continue;

        // get the time data
        timeData1D = (TimeData1D) dataSet[i].getTimeData(j);

        int nNoPoints = timeData1D.getNoOfPoints();
        // get max no points to refresh called data
        if(maxNoPoints < nNoPoints) {
          maxNoPoints = nNoPoints;
        }

        rwvals = timeData1D.getxArr();
        rwvals2 = timeData1D.getyArr();

        //color contour
        if(config.getColorMode() == Config1D.COLOR_BY_INFO) {
          // Once an image is cached it is stretched over the data area instead of the colours
          // being recomputed.
          if(this.renderedImg != null) {
            pdaG2.drawImage(renderedImg, 0, 0, dataArea.width, dataArea.height,
                            this);
          }
          else {

            pdaG2.setColor(Color.red);
            FontMetrics fm = pdaG2.getFontMetrics();
            String message = "Calculating colors ...";
            int xp = (dataArea.width - fm.stringWidth(message)) / 2;
            int yp = (dataArea.height - fm.getHeight() + 1) / 2 + fm.getAscent();
            pdaG2.drawString(message, xp, yp);

            ( (TDCon) timeData1D).calcColors();
            recalcImage(dataSet[i], j);

          }

        }
        else {
          pvalx = new int[rwvals.length];
          pvaly = new int[rwvals2.length];

          connectionList = ( (TDCon) timeData1D).getConnectionList();

          for(k = 0; k < rwvals.length; k ++) {
            pvalx[k] = (int) (rwvals[k] * xscale) - xoffset;
            pvaly[k] = imgSize.height - (int) (rwvals2[k] * yscale)
                       + yoffset;
          }

          int[] in_x_list = new int[connectionList.length];
          int[] in_y_list = new int[connectionList.length];
          int point_p = 0;

          // Non-negative entries are 1-based point indices and a negative entry closes the current
          // polygon, so [1, 2, 3, -1, 3, 4, 5, -1] yields two triangles; points after the last
          // negative entry form no polygon.
          for(k = 0; k < connectionList.length; k ++) {
            if(connectionList[k] >= 0){
            in_x_list[point_p] = pvalx[connectionList[k] - 1];
            in_y_list[point_p] = pvaly[connectionList[k] - 1];
            point_p ++;
          }
            else {
              polyVector.addElement(new Polygon(in_x_list, in_y_list,
                      point_p));

                point_p = 0;
            }

          }
          Polygon[] in_plist = new Polygon[polyVector.size()];
          polyVector.copyInto(in_plist);
          // Emptying the vector lets the next time step start with no polygons.
          polyVector.removeAllElements();
          // Outlines are drawn in blue rather than in the data set colour chosen above.
          pdaG2.setColor(Color.blue);

          for(k = 0; k < in_plist.length; k ++){
            pdaG2.drawPolygon(in_plist[k]);
          }
          in_plist = null;
          in_x_list = null;
          in_y_list = null;

        }
      }
    }

    // Reports the 1-based position of the current time and the largest point count among the drawn
    // steps.
    gframe.message( (gframe.getCurrentIndex() + 1) + " / "
                   + gframe.getDataSet().getNoOfTime()
                   + "   ( "
                   + maxNoPoints
                   + "  points)",
                   false);
  }


  public void recalcImage(DataSet ds, int t){

    // Sets the colors directly into a pixel buffer and builds the image from it.

    // for buffered image.
    int[] in_colorBuff = new int[320 * 320];
    // getColors must supply at least 320 by 320 values, read as values[column][row].
    float values[][] = ( (TDCon) ds.getTimeData(t)).getColors();
    float cmin = ( (TDCon) ds.getTimeData(t)).getcmin();
    float cmax = ( (TDCon) ds.getTimeData(t)).getcmax();
    Color color;

    int indexcolor;
    float t_cmin = cmin;
    int bg_color = config.getBGColor().getRGB();

    int index = 0;
    for(int i = 0; i < 320; i ++) {
      for(int j = 0; j < 320; j ++) {
        // Values below cmin are painted in the background colour, and so is NaN, because any
        // comparison with NaN is false.
        if(!(values[j][i] >= t_cmin)) {
          in_colorBuff[index] = bg_color;
        }
        else {
          // Maps cmin..cmax onto 0..100; a value a quarter of the way up gives 25, which indexes
          // the frame's colour tables.
          indexcolor = (int)
              ( (values[j][i] - t_cmin) / (cmax - t_cmin) * 100);

          // colorModel 1 uses RGB tables in the range 0..1, scaled here to 0..255; any other value
          // uses the HSB tables.
          if(gframe.colorModel == 1) {
            color = new Color( (int) (gframe.rcolors[indexcolor] * 255),
                               (int) (gframe.gcolors[indexcolor] * 255),
                               (int) (gframe.bcolors[indexcolor] * 255));

          }
          else {
            color = Color.getHSBColor(gframe.hcolors[indexcolor],
                                      gframe.scolors[indexcolor],
                                      gframe.lcolors[indexcolor]);
          }
          in_colorBuff[index] = color.getRGB();
        }
        index ++;
      }
    }

    // Pixels are stored row by row with scan width 320 in the default ARGB model, and getRGB
    // supplies an opaque alpha.
    renderedImg = this.createImage(new MemoryImageSource(320, 320,
                                   ColorModel.getRGBdefault(), in_colorBuff, 0, 320));
    this.repaint();

  }

}
