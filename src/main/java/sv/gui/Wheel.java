/*
 * A canvas drawing a thumbwheel, a ridged strip that appears to roll, with a reset button at its
 * far end, as a bar 20 pixels thick in either orientation. Every piece is cut from one shared
 * image. Dragging in the wheel area sends each pixel delta to the WheelClient and steps a
 * four-phase state that shifts the drawn ridges and end caps. Pressing and then releasing on the
 * last 20 pixels shows the button pressed and calls onWheelReset. Painting goes through an
 * offscreen image, and update skips background clearing.
 */
package sv.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class Wheel extends Canvas implements MouseListener, MouseMotionListener
{
    private Image wheelimage;
    private int size;
    /**
     * Length of the ridged middle part: size minus a 30-pixel leading cap, a 29-pixel trailing cap
     * and the 20-pixel button. For example, size 200 gives 121.
     */
    private int motionsize;
    /**
     * Two entries per phase: index state*2 is the leading cap and state*2+1 the trailing cap.
     */
    private IconMap[] wheelmap;
    private int orientation;
    /**
     * Animation phase 0–3, used to index wheelmap, startoffset and endoffset.
     */
    private int state;
    /**
     * False from a press on the reset button until the next release.
     */
    private boolean buttonup;
    private Image offScrImg;
    private Graphics ofScrGc;
    private WheelClient client;

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    /**
     * Per-phase distances of the first ridge from each end of the middle part; cycling the phase
     * shifts the ridges so the wheel looks like it turns.
     */
    private static int []startoffset = {0, 2, 2, 5};
    private static int []endoffset = {6, 4, 2, 1};

    private static final IconMap[] verticalmap = {
	new IconMap(0, 0, 20, 30),
	new IconMap(0, 30, 20, 29),
	new IconMap(20, 0, 20, 30),
	new IconMap(20, 30, 20, 29),
	new IconMap(40, 0, 20, 30),
	new IconMap(40, 30, 20, 29),
	new IconMap(60, 0, 20, 30),
	new IconMap(60, 30, 20, 29)
    };
    private final static IconMap[] horizontalmap = {
	new IconMap(0, 139, 30,20),
	new IconMap(30, 139, 29, 20),
	new IconMap(0, 119, 30, 20),
	new IconMap(30, 119, 29, 20),
	new IconMap(0, 99, 30, 20),
	new IconMap(30, 99, 29, 20),
	new IconMap(0, 79, 30, 20),
	new IconMap(30, 79, 29, 20)
    };
    private final static IconMap upmap = new IconMap(0, 59, 20, 20);
    private final static IconMap downmap = new IconMap(20, 59, 20, 20);

    public Wheel(int orientation, int size, WheelClient client, Image wheelimage)
    {
	this.client = client;
	this.orientation = orientation;
	this.size = size;
	motionsize = this.size - 79;
	state = 0;
	buttonup = true;
	offScrImg = null;
	this.wheelimage = wheelimage;
	if (this.orientation == VERTICAL) {
	    wheelmap = verticalmap;
	    setSize(20, this.size);
	} else {
	    wheelmap = horizontalmap;
	    setSize(this.size, 20);
	}
	addMouseMotionListener(this);
	addMouseListener(this);
    }
    
    public int getOrientation()
    {
	return orientation;
    }

    public void mouseClicked(MouseEvent e) {}

    /**
     * True only while a drag that began in the wheel area is in progress, so drags starting on the
     * button are ignored.
     */
    boolean mousedown = false;

    int prevx, prevy;
    /**
     * A positive delta advances state by one. Any other delta, zero included, steps it back by
     * adding 3 mod 4; for example, state 0 becomes 3.
     */
    public void mouseDragged(MouseEvent e)
    {
	int x = e.getX();
	int y = e.getY();
	int value;

	if (mousedown == false) {
	    return;
	}
	if (orientation == VERTICAL) {
	    value = y - prevy;
            if (y > prevy) {
                state = (state + 1)%4;
	    } else {
                state = (state + 3)%4;
	    }
        } else {
	    value = x - prevx;
	    if (x > prevx) {
                state = (state + 1)%4;
            } else {
                state = (state + 3)%4;
	    }
	}
	// prevx and prevy are updated only after the client call, so each reported value is relative
	// to the previous drag event.
	client.onWheelMotion(this, value);
	prevx = x;
	prevy = y;
	repaint();
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mouseMoved(MouseEvent e) {}

    public void mousePressed(MouseEvent e)
    {
	int x = e.getX();
	int y = e.getY();
	int flag_in_reset;

	if (orientation == VERTICAL) {
	    // Coordinate size-20 still counts as wheel: with size 200, positions 181–199 are the
	    // button.
	    flag_in_reset = y <= size - 20 ? 0 : 1;
	}
	else {
	    flag_in_reset = x <= size - 20 ? 0 : 1;
	}
	if (flag_in_reset != 0) {
	    buttonup = false;
	    repaint();
	}
	else {
	    prevx = x;
	    prevy = y;
	    mousedown = true;
	}
    }


    /**
     * The reset fires only when both the press and the release fall on the button; releasing
     * elsewhere just redraws the button up.
     */
    public void mouseReleased(MouseEvent e)
    {
	int x = e.getX();
	int y = e.getY();
	int flag_in_reset;

	mousedown = false;

	if (buttonup == false) {
	    buttonup = true;
	    repaint();
	    if (orientation == VERTICAL) {
		flag_in_reset = y <= size - 20 ? 0 : 1;
	    }
	    else {
		flag_in_reset = x <= size - 20 ? 0 : 1;
	    }

	    if (flag_in_reset != 0) {
		client.onWheelReset(this);
	    }
	}
    }

    public void paint(Graphics g)
    {
	int iStart, iMotionSize, iMotionLead, iCovered;
	int i, j;

	// Created on first paint, because createImage returns null before the component is
	// displayable.
	if (offScrImg == null) {
	    offScrImg = createImage(getSize().width, getSize().height);
	    ofScrGc = offScrImg.getGraphics();		
	}




	if (orientation == VERTICAL) {
	    wheelmap[state*2].draw(ofScrGc, wheelimage, 0, 0, this);
	    wheelmap[state*2 + 1].draw(ofScrGc, wheelimage, 0, 30 + motionsize, this);
	} else {
	    wheelmap[state*2].draw(ofScrGc, wheelimage, 0, 0, this);
	    wheelmap[state*2+1].draw(ofScrGc, wheelimage, 30 + motionsize, 0, this);
	}

	if (buttonup) {
	    if (orientation == VERTICAL) {
		upmap.draw(ofScrGc, wheelimage, 0, size - 20, this);
	    } else {
		upmap.draw(ofScrGc, wheelimage, size - 20, 0, this);
	    }
	} else {
	    if (orientation == VERTICAL) {
		downmap.draw(ofScrGc, wheelimage, 0, size - 20, this);
	    } else {
		downmap.draw(ofScrGc, wheelimage, size - 20, 0, this);
	    }
	}

	// Background and shading of the middle part, drawn over the previous frame's ridges.
	if (orientation == VERTICAL) {
	    ofScrGc.setColor(Color.lightGray);
	    ofScrGc.fillRect(2, 30, 17, motionsize);

	    ofScrGc.setColor(Color.darkGray);
	    ofScrGc.drawLine(19, 30, 19, 29 + motionsize);
	    ofScrGc.drawLine(4, 30, 4, 29 + motionsize);
	    ofScrGc.setColor(Color.gray);
	    ofScrGc.drawLine(18, 30, 18, 29 + motionsize);
	    ofScrGc.drawLine(0, 30, 0, 29 + motionsize);
	    ofScrGc.setColor(Color.white);
	    ofScrGc.drawLine(1, 30, 1, 29 + motionsize);

	    ofScrGc.drawLine(5, 29 + motionsize/6, 5, 29 + 5 * motionsize/6);

	    ofScrGc.drawLine(14, 29 + motionsize/5, 14, 29 + 5 * motionsize/6);

	    ofScrGc.setColor(Color.black);
	    ofScrGc.drawLine(15, 30, 15, 29 + motionsize);
	} else {
	    ofScrGc.setColor(Color.lightGray);
	    ofScrGc.fillRect(30, 2, motionsize, 17);

	    ofScrGc.setColor(Color.darkGray);
	    ofScrGc.drawLine(30, 19, 29 + motionsize, 19);
	    ofScrGc.drawLine(30, 4, 29 + motionsize, 4);
	    ofScrGc.setColor(Color.gray);
	    ofScrGc.drawLine(30, 18, 29 + motionsize, 18);
	    ofScrGc.drawLine(30, 0, 29 + motionsize, 0);
	    ofScrGc.setColor(Color.white);
	    ofScrGc.drawLine(30, 1, 29 + motionsize, 1);

	    ofScrGc.drawLine( 29 + motionsize/6, 5, 29 + 5 * motionsize/6, 5);

	    ofScrGc.drawLine(29 + motionsize/5, 14, 29 + 5 * motionsize/6, 14);

	    ofScrGc.setColor(Color.black);
	    ofScrGc.drawLine(30, 15, 29 + motionsize, 15);
	}


	// draw ridges from both ends toward the middle, spacing them wider as they go
	iStart = startoffset[state];
	// iMotionSize is a shrinking threshold. Once the ridges drawn since the last widening cover
	// more than half of it, the spacing i grows by one and the threshold halves. With motionsize
	// 121 in phase 0, the first five pairs are 7 apart, then the spacing becomes 8 and the
	// threshold 60.
	iMotionSize = motionsize;
	iMotionLead = motionsize - endoffset[state];
	iCovered = 0;
	// Drawing stops when the two fronts meet or their gap is smaller than the current spacing.
	for (i = 7; iMotionLead > iStart && iMotionLead - iStart >= i;
		    iStart+= i, iMotionLead-=i) {
	    if (orientation == VERTICAL) {
		ofScrGc.setColor(Color.black);
		ofScrGc.drawLine(6, iStart + 30, 13, iStart + 30);
		ofScrGc.drawLine(6, iMotionLead + 30, 13, iMotionLead + 30);
		ofScrGc.setColor(Color.white);
		// Each ridge gets i-6 white lines before its black line, so the highlight widens with the
		// spacing: one line at spacing 7.
		for (j = 0; j < i - 6; j++) {
		    ofScrGc.drawLine(6, iStart + 29 - j, 13, iStart + 29 - j);
		    ofScrGc.drawLine(6, iMotionLead + 29 - j, 13, iMotionLead + 29 - j);
		}
	    } else {
		ofScrGc.setColor(Color.black);
		ofScrGc.drawLine(iStart + 30, 6, iStart + 30, 13);
		ofScrGc.drawLine(iMotionLead + 30, 6, iMotionLead + 30, 13);
		ofScrGc.setColor(Color.white);
		for (j = 0; j < i - 6; j++) {
		    ofScrGc.drawLine(iStart + 29 - j, 6, iStart + 29 - j, 13);
		    ofScrGc.drawLine(iMotionLead + 29 - j, 6, iMotionLead + 29 - j, 13);
		}
	    }

	    iCovered += i * 2;
	    if (iCovered > iMotionSize / 2) {
		iCovered = 0;
		iMotionSize /= 2;
		i++;
	    }
	}
	g.drawImage(offScrImg, 0, 0, this);
    }

    /**
     * Calls paint directly so the canvas is not cleared first; the offscreen image is drawn over
     * it.
     */
    public void update(Graphics g)
    {
	paint(g);
    }
}
