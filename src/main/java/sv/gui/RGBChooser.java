/*
 * Draws three editable curves, one per colour channel, on a double-buffered canvas and writes
 * their sampled values back into the owning ColorMapDialog. The canvas shares the dialog's
 * rspline, gspline and bspline objects and its rcolors, gcolors and bcolors arrays. Each paint
 * samples every curve at 101 points, clamps each sample to 0..1, stores it at indices 0..100 and
 * draws it. Mouse presses add, remove or pick a control point on the channel named by
 * parent.selected (1, 2 or 3), and the release moves the picked point vertically. The four
 * direction actions rebuild all three curves from the current samples.
 */
package sv.gui;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import sv.util.NewtonMethod;

class RGBChooser extends Canvas {
    /**
     * Off-screen buffer that paint draws into before copying to the screen; it is rebuilt whenever
     * the canvas size differs from wid and hgt.
     */
    Graphics offScrGc;
    Image offScrImage;
    int wid=100, hgt=100;
    ColorMapDialog parent;
    /**
     * Same objects as the dialog's fields; every action that replaces a curve assigns both so that
     * they stay in step.
     */
    NewtonMethod rspline, gspline,bspline;
    /**
     * selected is an index into the active curve's control arrays, unlike parent.selected, which
     * is the channel number; prevx and prevy hold the mouse-press position.
     */
    int selected, prevx, prevy;
    /**
     * One-shot flags, set by addPoint and removePoint and cleared on the next mouse release.
     */
    boolean addMode = false, removeMode = false;

    public RGBChooser(ColorMapDialog parent) {
	this.parent = parent;
	rspline = parent.rspline;
	gspline = parent.gspline;
	bspline = parent.bspline;
	// Needed so that processMouseEvent gets mouse events even though no listener is registered.
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void addPoint() {
	// A channel must be chosen first, otherwise the call does nothing; the repaint shows the
	// "Click on the canvas." prompt.
	if (parent.selected<1) return;	
	addMode = true;
	repaint();
    }

    /**
     * Rebuilds each channel's curve from five current samples placed at new x positions: samples
     * at indices 35 and 65 move to 0.375 and 0.625, and the ends and the middle stay fixed.
     */
    public void downAction() {
	float controlx1[] = {0f, 3f/8f, 1f/2f, 5f/8f, 1f};
	float controly1[] = new float[10];
	controly1[0] = parent.rcolors[0];
	controly1[1] = parent.rcolors[35];
	controly1[2] = parent.rcolors[50];
	controly1[3] = parent.rcolors[65];
	controly1[4] = parent.rcolors[100];
	parent.rspline = new NewtonMethod(controlx1, controly1);
	rspline = parent.rspline;

	controly1[0] = parent.gcolors[0];
	controly1[1] = parent.gcolors[35];
	controly1[2] = parent.gcolors[50];
	controly1[3] = parent.gcolors[65];
	controly1[4] = parent.gcolors[100];
	parent.gspline = new NewtonMethod(controlx1, controly1);
	gspline = parent.gspline;
	
	controly1[0] = parent.bcolors[0];
	controly1[1] = parent.bcolors[35];
	controly1[2] = parent.bcolors[50];
	controly1[3] = parent.bcolors[65];
	controly1[4] = parent.bcolors[100];
	
	parent.bspline = new NewtonMethod(controlx1, controly1);
	bspline = parent.bspline;
	
	repaint();
	parent.colormap.repaint();
    }

    public void leftAction() {
	// The five samples at indices 0, 25, 50, 75 and 100 are used twice, once squeezed into 0..0.48
	// and again into 0.52..1, so the curve repeats across the range.
	float controlx2[] = {0f, 1f/8f, 1f/4f, 3f/8f, 12f/25f, 13f/25f, 5f/8f, 3f/4f, 7f/8f, 1f};
	float controly2[] = new float[10];
	controly2[0] = parent.rcolors[0];
	controly2[1] = parent.rcolors[25];
	controly2[2] = parent.rcolors[50];
	controly2[3] = parent.rcolors[75];
	controly2[4] = parent.rcolors[100];
	controly2[5] = parent.rcolors[0];
	controly2[6] = parent.rcolors[25];
	controly2[7] = parent.rcolors[50];
	controly2[8] = parent.rcolors[75];
	controly2[9] = parent.rcolors[100];
	parent.rspline = new NewtonMethod(controlx2, controly2);
	rspline = parent.rspline;

	controly2[0] = parent.gcolors[0];
	controly2[1] = parent.gcolors[25];
	controly2[2] = parent.gcolors[50];
	controly2[3] = parent.gcolors[75];
	controly2[4] = parent.gcolors[100];
	controly2[5] = parent.gcolors[0];
	controly2[6] = parent.gcolors[25];
	controly2[7] = parent.gcolors[50];
	controly2[8] = parent.gcolors[75];
	controly2[9] = parent.gcolors[100];
	parent.gspline = new NewtonMethod(controlx2, controly2);
	gspline = parent.gspline;
	
	controly2[0] = parent.bcolors[0];
	controly2[1] = parent.bcolors[25];
	controly2[2] = parent.bcolors[50];
	controly2[3] = parent.bcolors[75];
	controly2[4] = parent.bcolors[100];
	controly2[5] = parent.bcolors[0];
	controly2[6] = parent.bcolors[25];
	controly2[7] = parent.bcolors[50];
	controly2[8] = parent.bcolors[75];
	controly2[9] = parent.bcolors[100];
	
	parent.bspline = new NewtonMethod(controlx2, controly2);
	bspline = parent.bspline;
	
	repaint();
	parent.colormap.repaint();
    }

    public void rightAction() {
	// Takes samples from the first half only (indices 0..50) and spreads them over 0..1, so the
	// value at index 25 lands at x = 0.5.
	float controlx3[] = {0f, 1f/4f, 1f/2f, 3f/4f, 1f};
	float controly3[] = new float[10];
	controly3[0] = parent.rcolors[0];
	controly3[1] = parent.rcolors[13];
	controly3[2] = parent.rcolors[25];
	controly3[3] = parent.rcolors[37];
	controly3[4] = parent.rcolors[50];
	parent.rspline = new NewtonMethod(controlx3, controly3);
	rspline = parent.rspline;

	controly3[0] = parent.gcolors[0];
	controly3[1] = parent.gcolors[13];
	controly3[2] = parent.gcolors[25];
	controly3[3] = parent.gcolors[37];
	controly3[4] = parent.gcolors[50];
	parent.gspline = new NewtonMethod(controlx3, controly3);
	gspline = parent.gspline;
	
	controly3[0] = parent.bcolors[0];
	controly3[1] = parent.bcolors[13];
	controly3[2] = parent.bcolors[25];
	controly3[3] = parent.bcolors[37];
	controly3[4] = parent.bcolors[50];
	parent.bspline = new NewtonMethod(controlx3, controly3);
	bspline = parent.bspline;
	
	repaint();
	parent.colormap.repaint();
    }

    public void upAction() {
	// Moves the samples at indices 15 and 85 to 0.125 and 0.875, leaving the ends and the middle
	// in place.
	float controlx4[] = {0f, 1f/8f, 1f/2f, 7f/8f, 1f};
	float controly4[] = new float[10];
	controly4[0] = parent.rcolors[0];
	controly4[1] = parent.rcolors[15];
	controly4[2] = parent.rcolors[50];
	controly4[3] = parent.rcolors[85];
	controly4[4] = parent.rcolors[100];
	parent.rspline = new NewtonMethod(controlx4, controly4);
	rspline = parent.rspline;

	controly4[0] = parent.gcolors[0];
	controly4[1] = parent.gcolors[15];
	controly4[2] = parent.gcolors[50];
	controly4[3] = parent.gcolors[85];
	controly4[4] = parent.gcolors[100];
	parent.gspline = new NewtonMethod(controlx4, controly4);
	gspline = parent.gspline;
	
	controly4[0] = parent.bcolors[0];
	controly4[1] = parent.bcolors[15];
	controly4[2] = parent.bcolors[50];
	controly4[3] = parent.bcolors[85];
	controly4[4] = parent.bcolors[100];
	parent.bspline = new NewtonMethod(controlx4, controly4);
	bspline = parent.bspline;
	
	repaint();
	parent.colormap.repaint();
    }

    public void removePoint() {
	if (parent.selected<1)  return;
	removeMode = true;
	repaint();
    }

    /**
     * AWT's default update clears the background before painting; calling paint directly avoids
     * that extra clear, because paint fills the whole buffer itself.
     */
    public void update(Graphics g) {		
	paint(g);
    }
    
    public void paint(Graphics g) {
	int lastx, lasty, x, y;
	int i, j = 0;
	float yval;

	Dimension size = this.getSize();

        // Double buffer
        if (offScrImage == null || size.width != wid || size.height != hgt) {
            offScrImage = createImage(size.width, size.height);
            offScrGc = offScrImage.getGraphics();

            wid = size.width;
            hgt = size.height;
        }
           // Clears the whole buffer to white, since the old curves are never erased one by one.
           offScrGc.setColor(Color.white);
           offScrGc.fillRect(0,0, size.width, size.height);

           offScrGc.setColor(Color.black);
	   // Shown while an add or remove click is pending; the else belongs to the inner if.
	   if (addMode || removeMode)
	       if (parent.selected < 1)
		   offScrGc.drawString("Select color first.",15,25);
	       else
		   offScrGc.drawString("Click on the canvas.",15,25);

	// Plot area inset by 10 px on every side; curve values 0..1 map bottom to top inside it.
	Rectangle screen = new Rectangle();
	screen.x = 10;
	screen.y = 10;
	screen.width = size.width - 20;
	screen.height = size.height - 20;

	offScrGc.setColor(Color.black);
	offScrGc.drawRect(screen.x, screen.y, 
			  screen.width, screen.height);

	/***********
	 *   Red
	 ************/
	offScrGc.setColor(Color.red);

	// lastx and lasty start at the origin, so the segment for i = 0 begins at 0,0 unless a control
	// point sits at 0.
	lastx = 0;
	lasty = 0; 
	x = 0;
	y = 0;
	j = 0; 
	for (i=0; i<=100; i++) {
	    yval = rspline.computePoint((float)i/(float)(100));
	    // Clamping keeps the written colour values within 0..1 even when the interpolated curve
	    // overshoots.
	    if (yval > 1f)
		yval = 1f;
	    else if (yval < 0f)
		yval = 0f;
	    // Painting is what refreshes the dialog's colour array, so the colours follow a curve
	    // change only after a repaint.
	    parent.rcolors[i] = yval; 

	    // Matches a sample to the next control point by truncating its x times 100: a control at
	    // 3/8 gives 37, so the marker is drawn at i = 37.
	    if (i == (int)(rspline.xcontrols[j]*100)) {
		x = (int)((((float)(i)/(float)(100))*(float)screen.width)) - 3 + screen.x;
		// With a 200 px tall canvas, screen.height is 180, so a value of 0.5 gives y = 180 - 90 -
		// 3 + 10 = 97, the top of the 6 px square.
		y = (int)(screen.height - parent.rcolors[i]*screen.height) - 3 + screen.y;    
		offScrGc.fillRect(x, y, 6, 6);
		lastx = x;
		lasty = y;
		j++;
	    }
	    else {
		// Other samples extend the polyline from the previous point, offset by 1 px instead of the
		// marker's 3 px.
		x = (int)((((float)(i)/(float)(100))*(float)screen.width)) - 1 + screen.x;
		y = (int)(screen.height - parent.rcolors[i]*screen.height) - 1 + screen.y;    
		offScrGc.drawLine(lastx, lasty, x, y);
		lastx = x;
		lasty = y;
	    }
	}
	/*************
	 *  Green
	 *************/
	offScrGc.setColor(Color.green);

	// Only j is reset here; lastx and lasty carry over from the red pass, so the first green
	// segment starts from the last red point.
	j = 0; 
	for (i=0; i<=100; i++) {
	    yval = gspline.computePoint((float)i/(float)(100));
	    if (yval > 1f)
		yval = 1f;
	    else if (yval < 0f)
		yval = 0f;
	    parent.gcolors[i] = yval;
	    if (i == (int)(gspline.xcontrols[j]*100)) {
		x = (int)((((float)(i)/(float)(100))*(float)screen.width)) - 3 + screen.x;
		y = (int)(screen.height - parent.gcolors[i]*screen.height) - 3 + screen.y;       
		offScrGc.fillRect(x, y, 6, 6);
		lastx = x;
		lasty = y;
		j++;
	    }
	    else {
		x = (int)((((float)(i)/(float)(100))*(float)screen.width)) - 1 + screen.x;
		y = (int)(screen.height - parent.gcolors[i]*screen.height) - 1 + screen.y;
		offScrGc.drawLine(lastx, lasty, x, y);
		lastx = x;
		lasty = y;
	    }
	}    
	/*************
	 *  Blue
	 *************/
	offScrGc.setColor(Color.blue);

	j = 0; 
	for (i=0; i<=100; i++) {
	    yval = bspline.computePoint((float)i/(float)(100));
	    if (yval > 1f)
		yval = 1f;
	    else if (yval < 0f)
		yval = 0f;
	    parent.bcolors[i] = yval;
	    if (i == (int)(bspline.xcontrols[j]*100)) {
		x = (int)((((float)(i)/(float)(100))*(float)screen.width)) - 3 + screen.x;
		y = (int)(screen.height - parent.bcolors[i]*screen.height) - 3 + screen.y;       
		offScrGc.fillRect(x, y, 6, 6);
		lastx = x;
		lasty = y;
		j++;
	    }
	    else {
		x = (int)((((float)(i)/(float)(100))*(float)screen.width)) - 1 + screen.x;
		y = (int)(screen.height - parent.bcolors[i]*screen.height) - 1 + screen.y;
		offScrGc.drawLine(lastx, lasty, x, y);
		lastx = x;
		lasty = y;
	    }
	}    

   // Copies the finished buffer to the screen in a single step.
   g.drawImage(offScrImage, 0, 0, this);

    }

    public void processMouseEvent(MouseEvent e) {
	Dimension d = this.getSize();
	int x = e.getX();
	int y = e.getY();
	// On press, the channel chosen in the dialog decides which curve is edited; with no channel
	// chosen the event is dropped before it reaches super.
	if (e.getID() == MouseEvent.MOUSE_PRESSED) {
	    if (parent.selected == 1) {
		if (addMode) 
		    rspline.addPoint((float)(x)/(float)(d.width), 1f - (float)(y)/(float)(d.height));
		else if (!removeMode) {
		    for (int i=0; i<rspline.nControls; i++) {
			// Picks the first control whose x is at or right of (x - 20) / width: with width 220
			// and x = 130 this is 0.5.
			if ((float)(x-20)/(float)(d.width) - rspline.xcontrols[i] <= 0f) {
			    selected = i;
			    break;
			}
		    }
		}
		else
		    rspline.removePoint((float)(x-20)/(float)(d.width));
	    }
	    else if (parent.selected == 2) {
		if (addMode) 
		    gspline.addPoint((float)(x)/(float)(d.width), 1f - (float)(y)/(float)(d.height));
		else if (!removeMode) {
		    for (int i=0; i<gspline.nControls; i++) {
			if ((float)(x-20)/(float)(d.width) - gspline.xcontrols[i] <= 0f) {
			    selected = i;
			    break;
			}
		    }
		}
		else 
		    gspline.removePoint((float)(x-20)/(float)(d.width));
	    }
	    else if (parent.selected == 3) {
		if (addMode) 
		    bspline.addPoint((float)(x)/(float)(d.width), 1f - (float)(y)/(float)(d.height));
		else if (!removeMode) {
		    for (int i=0; i<bspline.nControls; i++) {
			if ((float)(x-20)/(float)(d.width) - bspline.xcontrols[i] <= 0f) {
			    selected = i;
			    break;
			}
		    }
		}
		else
		    bspline.removePoint((float)(x-20)/(float)(d.width));
	    }
	    else return;
	    // Stored so that the release can measure the vertical drag.
	    prevx = x;
	    prevy = y;
	}
	else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
	    // A release that ends an add or remove click only clears the modes and repaints; it does
	    // not move any point.
	    if (addMode || removeMode) {
		addMode = false;
		removeMode = false;
		repaint();
		return;
	    }
	    // An upward drag gives a positive delta: moving 22 px up on a 220 px tall canvas adds 0.1
	    // to the picked control's y.
	    float delta = (float)(prevy - y)/(float)(d.height);
	    if (parent.selected == 1) {
		rspline.ycontrols[selected] = rspline.ycontrols[selected] + delta;
		// Coefficients must be recomputed after changing ycontrols directly, or computePoint would
		// keep drawing the old curve.
		rspline.computeCoef();
	    }
	    else if (parent.selected == 2) {
		gspline.ycontrols[selected] = gspline.ycontrols[selected] + delta;
		gspline.computeCoef();
	    }
	    else if (parent.selected == 3) {
		bspline.ycontrols[selected] = bspline.ycontrols[selected] + delta;
		bspline.computeCoef();
	    }
	    else return;
	    repaint();
	    parent.colormap.repaint();
	}
	
	// Reached only when no early return was taken, so it hands the event on to the standard
	// processing and listeners.
	super.processMouseEvent(e);
    }
}
