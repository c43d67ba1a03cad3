/*
 * An AWT canvas that shows a strip of 101 color samples read from the owning dialog's arrays, plus
 * four triangular buttons near the right edge. It draws into an offscreen image and copies that to
 * the screen in one step. The image and the triangles are rebuilt together whenever the size
 * changes. A press inside a triangle marks it pressed, repaints it sunken and calls the matching
 * dialog action; the next release clears the mark.
 */
package sv.gui;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseEvent;

class ColorMapCanvas extends Canvas {
  /**
   * Built in changePoly, which paint calls, so these are null until the first paint.
   */
  Polygon leftPoly, rightPoly, upPoly, downPoly;
  int[] leftpolyX, leftpolyY, rightpolyX, rightpolyY, uppolyX, uppolyY,
        downpolyX, downpolyY;
  /**
   * A press sets at most one of these flags.
   */
  boolean leftBtnPressed = false,
          rightBtnPressed = false,
          upBtnPressed = false,
          downBtnPressed = false;
  Image offScrImage;
  Graphics offScrGc;

  ColorMapDialog parent;

  /**
   * Size the offscreen image was built for; paint compares it with the current size.
   */
  int wid=100, hgt=100;

  public ColorMapCanvas(ColorMapDialog parent) {
    this.parent = parent;
    leftpolyX = new int[3];
    leftpolyY = new int[3];
    rightpolyX = new int[3];
    rightpolyY = new int[3];
    uppolyX = new int[3];
    uppolyY = new int[3];
    downpolyX = new int[3];
    downpolyY = new int[3];

    // Enabled so processMouseEvent receives mouse events without any listener being added.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  /**
   * X coordinates are offsets from the right edge, so the buttons stay anchored there on resize.
   * All four triangles share y 55 to 85, with the tip at 70.
   */
  void changePoly() {
    Dimension d = getSize();


    leftpolyX[0] = d.width-100;
    leftpolyX[1] = d.width-65;
    leftpolyX[2] = d.width-65;
    leftpolyY[0] = 70;
    leftpolyY[1] = 55;
    leftpolyY[2] = 85;
    leftPoly = new Polygon(leftpolyX, leftpolyY, 3);

    rightpolyX[0] = d.width-10;
    rightpolyX[1] = d.width-45;
    rightpolyX[2] = d.width-45;
    rightpolyY[0] = 70;
    rightpolyY[1] = 55;
    rightpolyY[2] = 85;
    rightPoly = new Polygon(rightpolyX, rightpolyY, 3);
    
    uppolyX[0] = d.width-220;
    uppolyX[1] = d.width-185;
    uppolyX[2] = d.width-185;
    uppolyY[0] = 70;
    uppolyY[1] = 55;
    uppolyY[2] = 85;
    upPoly = new Polygon(uppolyX, uppolyY, 3);

    downpolyX[0] = d.width-130;
    downpolyX[1] = d.width-165;
    downpolyX[2] = d.width-165;
    downpolyY[0] = 70;
    downpolyY[1] = 55;
    downpolyY[2] = 85;
    downPoly = new Polygon(downpolyX, downpolyY, 3);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    if (offScrImage==null || 
        d.width!=wid || d.height!=hgt) {
      offScrImage = createImage(d.width, d.height);
      offScrGc = offScrImage.getGraphics();
      wid = d.width;
      hgt = d.height;
      changePoly();
    }

    offScrGc.setColor(Color.lightGray);
    offScrGc.fillRect(0,0,d.width,d.height);

    offScrGc.setColor( Color.blue);
    offScrGc.fillPolygon( leftPoly);
    offScrGc.fillPolygon( rightPoly);

    offScrGc.setColor( Color.red);
    offScrGc.fillPolygon( upPoly);
    offScrGc.fillPolygon( downPoly);

    // The tip-to-first-point edge is white when raised and dark gray when pressed, and the other
    // edges get the opposite color, giving a raised or sunken bevel.
    if (leftBtnPressed) { offScrGc.setColor(Color.darkGray); }
    else offScrGc.setColor(Color.white);
    offScrGc.drawLine(leftpolyX[0], leftpolyY[0], leftpolyX[1], leftpolyY[1]);
    if (leftBtnPressed) { offScrGc.setColor(Color.white); }
    else offScrGc.setColor(Color.darkGray);
    offScrGc.drawLine(leftpolyX[0], leftpolyY[0], leftpolyX[2], leftpolyY[2]);
    offScrGc.drawLine(leftpolyX[1], leftpolyY[1], leftpolyX[2], leftpolyY[2]);

    if (rightBtnPressed) { offScrGc.setColor(Color.darkGray); }
    else offScrGc.setColor(Color.white);
    offScrGc.drawLine(rightpolyX[0], rightpolyY[0], rightpolyX[1], rightpolyY[1]);
    offScrGc.drawLine(rightpolyX[1], rightpolyY[1], rightpolyX[2], rightpolyY[2]);
    if (rightBtnPressed) { offScrGc.setColor(Color.white); }
    else offScrGc.setColor(Color.darkGray);
    offScrGc.drawLine(rightpolyX[0], rightpolyY[0], rightpolyX[2], rightpolyY[2]);

    if (upBtnPressed) { offScrGc.setColor(Color.darkGray); }
    else offScrGc.setColor(Color.white);
    offScrGc.drawLine(uppolyX[0], uppolyY[0], uppolyX[1], uppolyY[1]);
    if (upBtnPressed) { offScrGc.setColor(Color.white); }
    else offScrGc.setColor(Color.darkGray);
    offScrGc.drawLine(uppolyX[0], uppolyY[0], uppolyX[2], uppolyY[2]);
    offScrGc.drawLine(uppolyX[1], uppolyY[1], uppolyX[2], uppolyY[2]);

    if (downBtnPressed) { offScrGc.setColor(Color.darkGray); }
    else offScrGc.setColor(Color.white);
    offScrGc.drawLine(downpolyX[0], downpolyY[0], downpolyX[1], downpolyY[1]);
    offScrGc.drawLine(downpolyX[1], downpolyY[1], downpolyX[2], downpolyY[2]);
    if (downBtnPressed) { offScrGc.setColor(Color.white); }
    else offScrGc.setColor(Color.darkGray);
    offScrGc.drawLine(downpolyX[0], downpolyY[0], downpolyX[2], downpolyY[2]);

    offScrGc.setColor( Color.black);

    offScrGc.drawString( "min", 10, 15);
    offScrGc.drawString( "max", d.width-35, 15);

    // Strips span the width minus a 10-pixel margin on each side. With width 220, dx is 2, so
    // strip 0 runs from x 10 to 12 and strip 1 from 12 to 14. Each strip starts where the last one
    // ended, so rounding leaves no gaps.
    float dx = (d.width-20.0f)/100;
    int xstart, xend;
    xstart = 10;
    for ( int i=0;i<=100;++i) {
      // Model 1 reads the red, green and blue arrays as fractions and scales them by 255. Any
      // other value uses the h, s and l arrays as HSB components.
      if ( parent.colorModel == 1) {
        offScrGc.setColor(
          new Color((int)(parent.rcolors[i]*255),
          (int)(parent.gcolors[i]*255), 
          (int)(parent.bcolors[i]*255)));
      } else {
        offScrGc.setColor(
          Color.getHSBColor(parent.hcolors[i], parent.scolors[i],
                  parent.lcolors[i]));
      }
      xend = (int)((i+1)*dx+10);
      offScrGc.fillRect(xstart, 20, xend-xstart, 25);
      xstart = xend;
    }
    g.drawImage(offScrImage, 0, 0, this);
  }

  public void processMouseEvent( MouseEvent e) {
    int xpos = e.getX();
    int ypos = e.getY();
    if ( e.getID() == MouseEvent.MOUSE_PRESSED) {
      // The first triangle hit in this order wins. A press outside all four goes to the
      // superclass.
      if (leftPoly.contains(xpos, ypos)) {
        leftBtnPressed = true;
        repaint();
        parent.leftAction();
      } else
      if (rightPoly.contains(xpos, ypos)) {
        rightBtnPressed = true;
        repaint();
        parent.rightAction();
      } else
      if (upPoly.contains(xpos, ypos)) {
        upBtnPressed = true;
        repaint();
        parent.upAction();
      } else
      if (downPoly.contains(xpos, ypos)) {
        downBtnPressed = true;
        repaint();
        parent.downAction();
      }
    } else
    if ( e.getID() == MouseEvent.MOUSE_RELEASED) {
      // Clears only the first pressed flag found and returns, so this release never reaches the
      // superclass.
      if ( leftBtnPressed) {
        leftBtnPressed = false;
        repaint();
        return;
      }
      if ( rightBtnPressed) {
        rightBtnPressed = false;
        repaint();
        return;
      }
      if ( upBtnPressed) {
        upBtnPressed = false;
        repaint();
        return;
      }
      if ( downBtnPressed) {
        downBtnPressed = false;
        repaint();
        return;
      }
    }
    super.processMouseEvent( e);
  }

  /**
   * Skips the default background clear, since paint already covers the whole canvas from the
   * offscreen image.
   */
  public void update(Graphics g) {
    paint(g);
  }
}
