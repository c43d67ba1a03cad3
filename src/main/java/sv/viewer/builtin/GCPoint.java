/*
 * Draws the current time step of each data set as a scatter plot of markers into pdaG2, the
 * off-screen graphics of its GCanvas1D base. drawData fills the background and maps each point
 * from data to pixel coordinates with a zero-guarded scale and offset. It then draws the data
 * set's marker type at each point, can highlight the point that matches closest, and can join
 * consecutive points with lines. It ends by reporting the time position and the point count
 * through the frame's message.
 */
package sv.viewer.builtin;

import java.awt.BasicStroke;
import java.awt.Color;

import sv.config.Config1D;
import sv.data.DataSet;
import sv.data.TimeData1D;
import sv.gui.MarkerChooser;

/******************************************************************************
 description: draws points type of graph
 ******************************************************************************/

public class GCPoint extends GCanvas1D{

  public GCPoint(GFPoint gparent, Config1D config){
    super(gparent, config);

  }

  protected void drawData(){

    int maxNoPoints = 0;

    // Marker half-size follows the line width: linewidth 1.5 gives a radius of 3 and a 6 px box
    // around each point.
    int circleRadius = (int) (linewidth * 2);
    int circlediam = 2 * circleRadius;
    pdaG2.setStroke(new BasicStroke(linewidth));

    pdaG2.setColor(config.getBGColor());
    pdaG2.fillRect(0, 0, imgSize.width, imgSize.height);

    int[] pvalx;
    int[] pvaly;

    TimeData1D timeData1D;
    float[] rwvals;
    float[] rwvals2;

    int i, j, k;

    float xrange = xmax - xmin;
    float yrange = ymax - ymin;
    // A zero range becomes 1 so the scale factors stay finite.
    if(xrange == 0.0) {
      xrange = 1.0f;
    }
    if(yrange == 0.0) {
      yrange = 1.0f;
    }
    float xscale = imgSize.width / xrange;
    float yscale = imgSize.height / yrange;
    int xoffset = (int) (xmin * xscale);
    int yoffset = (int) (ymin * yscale);

    //GLOBAL LOOP
    DataSet[] dataSet = brief.getDataSet();
    for(i = 0; i < dataSet.length; i ++) {

      // set the color
      pdaG2.setColor(dataSet[i].getLineColor());
      // local loop
      int ntime = dataSet[i].getNoOfTimes();
      for(j = 0; j < ntime; j ++) {
        if(dataSet[i].getTimeValue(j).getAbsTime()
           == gframe.getCurrent()
           ) {
          // get the time data
          timeData1D = (TimeData1D) dataSet[i].getTimeData(j);

          int nNoPoints = timeData1D.getNoOfPoints();
          // get max no points to refresh called data
          if(maxNoPoints < nNoPoints) {
            maxNoPoints = nNoPoints;
          }

          rwvals = timeData1D.getxArr();
          rwvals2 = timeData1D.getyArr();
          pvalx = new int[rwvals.length];
          pvaly = new int[rwvals2.length];

          for(k = 0; k < rwvals.length; k ++) {
            // With ymin 0, ymax 10 and a 200 px height, yscale is 20, so y = 5 lands at 200 - 100
            // = 100, halfway down the image.
            pvalx[k] =
                (int) (rwvals[k] * xscale) - xoffset;
            pvaly[k] =
                imgSize.height - (int) (rwvals2[k] * yscale) + yoffset;
          }

          // draw
          for(k = 0; k < rwvals.length; k ++) {

            // A marker type that is not listed draws nothing, but highlighting and connecting
            // lines still happen for that point.
            switch(dataSet[i].getMarkerType()) {
              case MarkerChooser.CIRCLEMARKER:
                pdaG2.drawOval(pvalx[k] - circleRadius, pvaly[k] - circleRadius,
                               circlediam, circlediam);
                break;

              case MarkerChooser.SQUAREMARKER:
                pdaG2.drawRect(pvalx[k] - circleRadius, pvaly[k] - circleRadius,
                               circlediam, circlediam);
                break;

              case MarkerChooser.DIAMONDMARKER:
                // The diamond outline is four lines joining the top, left, bottom and right
                // points, each circleRadius from the centre.
                pdaG2.drawLine(pvalx[k], pvaly[k] - circleRadius,
                               pvalx[k] - circleRadius, pvaly[k]);
                pdaG2.drawLine(pvalx[k] - circleRadius, pvaly[k], pvalx[k],
                               pvaly[k] + circleRadius);
                pdaG2.drawLine(pvalx[k], pvaly[k] + circleRadius,
                               pvalx[k] + circleRadius, pvaly[k]);
                pdaG2.drawLine(pvalx[k] + circleRadius, pvaly[k], pvalx[k],
                               pvaly[k] - circleRadius);
                break;

              case MarkerChooser.CIRCLEFILLMARKER:
                pdaG2.fillOval(pvalx[k] - circleRadius, pvaly[k] - circleRadius,
                               circlediam, circlediam);
                break;

              case MarkerChooser.SQUAREFILLMARKER:
                pdaG2.fillRect(pvalx[k] - circleRadius, pvaly[k] - circleRadius,
                               circlediam, circlediam);
                break;

              case MarkerChooser.DIAMONDFILLMARKER:
                // The filled diamond uses the same four corners, in top, left, bottom, right
                // order.
                int xx[] =
                    {
                    pvalx[k], pvalx[k] - circleRadius, pvalx[k],
                    pvalx[k] + circleRadius};
                int yy[] =
                    {
                    pvaly[k] - circleRadius, pvaly[k], pvaly[k] + circleRadius,
                    pvaly[k]};
                pdaG2.fillPolygon(xx, yy, 4);
                break;

              case MarkerChooser.CROSSMARKER:
                pdaG2.drawLine(pvalx[k], pvaly[k] - circleRadius, pvalx[k],
                               pvaly[k] + circleRadius);
                pdaG2.drawLine(pvalx[k] - circleRadius, pvaly[k],
                               pvalx[k] + circleRadius, pvaly[k]);
                break;

              case MarkerChooser.XMARKER:
                pdaG2.drawLine(pvalx[k] - circleRadius, pvaly[k] - circleRadius,
                               pvalx[k] + circleRadius, pvaly[k] + circleRadius);
                pdaG2.drawLine(pvalx[k] + circleRadius, pvaly[k] - circleRadius,
                               pvalx[k] - circleRadius, pvaly[k] + circleRadius);
                break;
            }

            // Highlighting needs exact float equality with closest, so only a point equal to the
            // stored coordinates is marked; its 1-based index is appended to displayStr, and the
            // previous colour is restored afterwards.
            if(drawClosest) {
              if(rwvals[k] == closest[0]
                 && rwvals2[k] == closest[1]) {
                Color prec = pdaG2.getColor();
                pdaG2.setColor(Color.black);
                pdaG2.fillOval(pvalx[k] - circleRadius, pvaly[k] - circleRadius,
                               circlediam, circlediam);

                displayStr =
                    displayStr + ")" + ", " + (k + 1) + "th: ("
                    + closest[0] + ", " + closest[1] + ")";

                gframe.message(displayStr, false);
                pdaG2.setColor(prec);
              }
            }

            // Each point joins the next one, so n points give n - 1 segments, drawn in the current
            // colour after the marker.
            if(config.isConnectPoints()) {
              if(k == rwvals.length - 1)continue;

              pdaG2.drawLine(pvalx[k], pvaly[k], pvalx[k + 1],
                             pvaly[k + 1]);
            }
          }

        }

      }

    }

    // Reports the 1-based time position and the largest point count among the drawn steps.
    gframe.message( (gframe.getCurrentIndex() + 1) + " / "
                   + gframe.getDataSet().getNoOfTime()
                   + "   ( "
                   + maxNoPoints
                   + "  points)",
                   false);
  }
}
