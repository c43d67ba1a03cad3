/*
 * Draws three editable curves for hue, saturation and brightness and keeps the dialog's sampled
 * colour arrays in step with them. Each paint samples the three splines at 101 evenly spaced
 * positions, clamps each value to 0..1 and writes it into the parent's hcolors, scolors and
 * lcolors arrays before drawing. The action methods read those arrays back and build new splines,
 * so they see the values from the last paint. Mouse presses and releases on the canvas pick, add,
 * remove or move a control point of whichever curve the parent's selected value (1, 2 or 3) names.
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

//	Implementation of the hue, saturation, brightness bar graph.
//
class HSBChooser extends Canvas {

	//
	//	Initializes the graph
	//
	//	@param	parent	Reference to the container dialog
	//
	public HSBChooser (ColorMapDialog parent) {
		// The spline references are copied from the parent, and every later rebuild writes both
		// the parent field and this one, so both sides always draw and edit the same objects.
		this.parent = parent;
		this.hspline = parent.hspline;
		this.sspline = parent.sspline;
		this.lspline = parent.lspline;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}			       
			       
			       
	/**
	 * Size of the current offscreen buffer. paint compares it to the canvas size to decide whether
	 * to rebuild the buffer.
	 */
	int				wid = 100;
	int				hgt = 100;
	Image 			offScrImage; 	//  offscreen image buffer
	Graphics		offScrGc;		//  offscreen Graphics
	ColorMapDialog	parent;
	NewtonMethod	hspline;
	NewtonMethod	sspline;
	NewtonMethod	lspline;
	/**
	 * Index of the control point picked by the last press. It is separate from parent.selected,
	 * which chooses the curve, and the release handler moves this point.
	 */
	int				selected;
	/**
	 * Mouse position at the last accepted press. The release handler uses it to work out how far
	 * the point was dragged.
	 */
	int				prevx;
	int				prevy;
	/**
	 * These stay set for a single click only, because the next release clears both of them.
	 */
	boolean			addMode = false;
	boolean			removeMode = false;

	//
	//	Ubersetzt "Add" Aufruf aus dem Container in Anweisung an den
	//	HSBChooser
	//
	//
	public void addPoint() {
		// No curve is chosen, so the mode is left unset and a click does nothing extra.
		if (parent.selected < 1) return;
		addMode = true;
		// The repaint makes paint show the prompt to click on the canvas.
		repaint();
	}
	//
	//	Rebuilds all splines from the current colour values, sampled
	//	at new control positions.
	//
	public void downAction() {
		// The colour arrays hold 101 samples, index i standing for position i/100, as written by
		// paint. The samples at 35 and 65 are placed at 0.375 and 0.625, for all three curves.
		float			xValues[] = new float[]{0.0f,0.375f,0.5f,0.625f,1.0f};
		float			yValues[] = new float[10];
		yValues[0] = parent.hcolors[0];
		yValues[1] = parent.hcolors[35];
		yValues[2] = parent.hcolors[50];
		yValues[3] = parent.hcolors[65];
		yValues[4] = parent.hcolors[100];
		parent.hspline = new NewtonMethod(xValues, yValues);
		hspline = parent.hspline;		
		yValues[0] = parent.scolors[0];
		yValues[1] = parent.scolors[35];
		yValues[2] = parent.scolors[50];
		yValues[3] = parent.scolors[65];
		yValues[4] = parent.scolors[100];
		parent.sspline = new NewtonMethod(xValues, yValues);
		sspline = parent.sspline;
		yValues[0] = parent.lcolors[0];
		yValues[1] = parent.lcolors[35];
		yValues[2] = parent.lcolors[50];
		yValues[3] = parent.lcolors[65];
		yValues[4] = parent.lcolors[100];
		parent.lspline = new NewtonMethod(xValues, yValues);
		lspline = parent.lspline;		
		repaint();
		parent.colormap.repaint();
	}		


	//
	//	Rebuilds all splines from the current colour values, repeated
	//	twice across the range.
	//
	public void leftAction() {
		// The samples at 0, 25, 50, 75 and 100 are placed twice. The first copy squeezes the whole
		// curve into 0..0.48 and the second into 0.52..1, so each curve repeats across the range
		// with a small gap in the middle.
		float			xValues[] = new float[]{0.0f,0.125f,0.25f,0.375f,0.48f,0.52f,0.625f,0.75f,0.875f,1.0f};
		float			yValues[] = new float[10];
		yValues[0] = parent.hcolors[0];
		yValues[1] = parent.hcolors[25];
		yValues[2] = parent.hcolors[50];
		yValues[3] = parent.hcolors[75];
		yValues[4] = parent.hcolors[100];
		yValues[5] = parent.hcolors[0];
		yValues[6] = parent.hcolors[25];
		yValues[7] = parent.hcolors[50];
		yValues[8] = parent.hcolors[75];
		yValues[9] = parent.hcolors[100];
		parent.hspline = new NewtonMethod(xValues, yValues);
		hspline = parent.hspline;		
		yValues[0] = parent.scolors[0];
		yValues[1] = parent.scolors[25];
		yValues[2] = parent.scolors[50];
		yValues[3] = parent.scolors[75];
		yValues[4] = parent.scolors[100];
		yValues[5] = parent.scolors[0];
		yValues[6] = parent.scolors[25];
		yValues[7] = parent.scolors[50];
		yValues[8] = parent.scolors[75];
		yValues[9] = parent.scolors[100];
		parent.sspline = new NewtonMethod(xValues, yValues);
		sspline = parent.sspline;
		yValues[0] = parent.lcolors[0];
		yValues[1] = parent.lcolors[25];
		yValues[2] = parent.lcolors[50];
		yValues[3] = parent.lcolors[75];
		yValues[4] = parent.lcolors[100];
		yValues[5] = parent.lcolors[0];
		yValues[6] = parent.lcolors[25];
		yValues[7] = parent.lcolors[50];
		yValues[8] = parent.lcolors[75];
		yValues[9] = parent.lcolors[100];
		parent.lspline = new NewtonMethod(xValues, yValues);
		lspline = parent.lspline;		
		repaint();
		parent.colormap.repaint();
	}	
	//
	//	Draws the graph.	
	//
	public void paint(Graphics g) {
	    int		hctrl = 0;
	    int		sctrl = 0;
	    int		lctrl = 0;
	    int		prevy = 0, prevx = 0, x = 0, y = 0;
	    float	value;
	    
		Dimension	size = getSize();
				
		// When the canvas is under 10 pixels wide, the inner rectangle below (width minus 20)
		// would be negative, so nothing is drawn.
		if (size.width < 10) return;
		
		//
		//	Part 1. OffScreen image buffer and background
		//
		if (offScrImage == null || 
			size.width != wid || 
			size.height != hgt) {
				
			// The buffer is rebuilt only when it is missing or the size has changed. The null test
			// matters on the first paint, because wid and hgt start at 100 and could already
			// match.
			offScrImage = createImage(size.width,size.height);
			offScrGc = offScrImage.getGraphics();
			wid = size.width;
			hgt = size.height;
		}

		offScrGc.setColor(Color.white);
		offScrGc.fillRect(0,0,size.width,size.height);
		
		offScrGc.setColor(Color.black);
		if(addMode || removeMode) {
			if (parent.selected < 1) offScrGc.drawString("Select color first.", 
							15, 25);
			else offScrGc.drawString("Click on the canvas.", 15, 25);
		}
		
		//
		//	Part 2. Draw inline rectangle
		//
		Rectangle	rect = new Rectangle();
			
	    rect.x = 10;
	    rect.y = 10;
	    // The curve area is inset by 10 pixels on each side.
	    rect.width = size.width - 20;
	    rect.height = size.height - 20;


		offScrGc.setColor(Color.black);
		offScrGc.drawRect(rect.x, rect.y, rect.width, rect.height);
		
		//
		//	Part 3. Draw hue segment
		//	
		offScrGc.setColor(Color.magenta);
		for (int i = 0; i < 101; ++i) {
			//  Calculate the hue values by interpolation
			value = hspline.computePoint(i/100.0f);
			// Spline values can overshoot between control points. They are clamped so the stored
			// colours and the plotted points stay within 0..1 and inside the rectangle.
			if (value > 1.0f) 	value = 1.0f;
			else if (value < 0.0f) 	value = 0.0f;
			
			// Storing the value here is what keeps the parent's colour array in step with the
			// curve, so drawing and data updates cannot be separated.
			parent.hcolors[i] = value;
			
			//  Draw control points
			if (i == (int)(hspline.xcontrols[hctrl]*100.0f)) {
				// The sample lands on a control point when its position times 100, truncated,
				// equals i. For example 0.375 becomes 37.5, then 37. The offset of -3 centres the
				// 6×6 square on the point. For a value of 0.25 with rect.height 80, y = 80 - 20 -
				// 3 + 10 = 67.
				x = (int)((i/100.0f)*rect.width)-3+rect.x;  
				y = (int)(rect.height-(parent.hcolors[i]*rect.height))-3+rect.y;
				offScrGc.fillRect(x,y,6,6);
				prevx = x;
				prevy = y;
				hctrl++;
			} 
			else {
				// Other samples are joined to the previous point by a line. The offset here is -1
				// instead of -3.
				x = (int)((i/100.0f)*rect.width)-1+rect.x;  
				y = (int)(rect.height-(parent.hcolors[i]*rect.height))-1+rect.y;
				offScrGc.drawLine(prevx,prevy,x,y);
				prevx = x;
				prevy = y;
			}
		}	
		
		//
		//	Part 4. Draw saturation segment
		//
		offScrGc.setColor(Color.pink);
		for (int i = 0; i < 101; ++i) {
			//  Calculate the saturation values by interpolation
			value = sspline.computePoint(i/100.0f);
			if (value > 1.0f)  	value = 1.0f;
			else if (value < 0.0f) value = 0.0f;
	
			parent.scolors[i] = value;
			
			//  Draw control points
			if (i == (int)(sspline.xcontrols[sctrl]*100.0f)) {
				x = (int)((i/100.0f)*rect.width)-3+rect.x;  
				y = (int)(rect.height-(parent.scolors[i]*rect.height))-3+rect.y;
				offScrGc.fillRect(x,y,6,6);
				prevx = x;
				prevy = y;
				sctrl++;
			} 
			else {
				x = (int)((i/100.0f)*rect.width)-1+rect.x;  
				y = (int)(rect.height-(parent.scolors[i]*rect.height))-1+rect.y;
				offScrGc.drawLine(prevx,prevy,x,y);
				prevx = x;
				prevy = y;
			}
		}
		
		//
		//	Part 5. Draw brightness segment
		//
		offScrGc.setColor(Color.cyan);
		for (int i = 0; i < 101; ++i) {
			//  Calculate the brightness values by interpolation
			value = lspline.computePoint(i/100.0f);
			if (value > 1.0f)  	value = 1.0f;
			else if (value < 0.0f) value = 0.0f;
	
			parent.lcolors[i] = value;
			
			//  Draw control points
			if (i == (int)(lspline.xcontrols[lctrl]*100.0f)) {
				x = (int)((i/100.0f)*rect.width)-3+rect.x;  
				y = (int)(rect.height-(parent.lcolors[i]*rect.height))-3+rect.y;
				offScrGc.fillRect(x,y,6,6);
				prevx = x;
				prevy = y;
				lctrl++;
			} 
			else {
				x = (int)((i/100.0f)*rect.width)-1+rect.x;  
				y = (int)(rect.height-(parent.lcolors[i]*rect.height))-1+rect.y;
				offScrGc.drawLine(prevx,prevy,x,y);
				prevx = x;
				prevy = y;
			}
		}				

		// The buffer is copied to the screen in one step, after all three curves are drawn.
		g.drawImage(offScrImage,0,0,this);		
	}
	

	


	//
	//	Receives all mouse events
	//
	public void processMouseEvent(MouseEvent e) {
	    int			x, y;
	    Dimension	size = getSize();
		x = e.getX();
		y = e.getY();
		if (e.getID() == MouseEvent.MOUSE_PRESSED) { 	//  Pressed
			// Only curve numbers 1 to 3 are handled. Any other value returns early, so the press
			// is not passed on to super.
			if (parent.selected == 1) {
				if (addMode) 
					hspline.addPoint(x/(float)size.width, 
						1 - y/(float)size.height);
				else if (!removeMode) {
					// Finds the first control whose x is at or beyond (x-20)/width. For example,
					// width 200 and x 95 give 0.375, so the first control at or after 0.375 is
					// picked. If no control qualifies, the previous selected index is kept.
					for (int i = 0; 
						i < hspline.nControls; ++i)
						if ((float)(x-20)/size.width - 
							hspline.xcontrols[i]
							<= 0) {
								selected = i;
								break;
						}
				}
				else hspline.removePoint((x-20)/(float)size.width);
			} 
			else if (parent.selected == 2) {
				if (addMode) 
					sspline.addPoint(x/(float)size.width, 
						1 - y/(float)size.height);
				else if (!removeMode) {
					for (int i = 0; 
						i < sspline.nControls; ++i)
					if ((float)(x-20)/size.width - 
							sspline.xcontrols[i]
							<= 0) {
						selected = i;
						 break;
					}
				}
				else sspline.removePoint((x-20)/(float)size.width);
			} 
			else if (parent.selected == 3) {
				if (addMode) 
					lspline.addPoint(x/(float)size.width, 
						1 - y/(float)size.height);
				else if (!removeMode) {
					for (int i = 0; 
						i < lspline.nControls; ++i)
					if ((float)(x-20)/size.width - 
							lspline.xcontrols[i] 
							<= 0) {
						selected = i;
						break;
					}
				}
				else lspline.removePoint((x-20)/(float)size.width);			
			}
			else return;
			// The press position is saved so the release can measure the vertical drag.
			prevx = x;
			prevy = y;
		} 
		else if (e.getID() == MouseEvent.MOUSE_RELEASED) {	//  Released
			// A click in add or remove mode ends that mode. The edit itself already happened on
			// the press.
			if (addMode || removeMode) {
				addMode = false;
				removeMode = false;
				repaint();
				return;
			}
			// The drag is measured upwards as a fraction of the canvas height. For example,
			// pressing at y 150 and releasing at y 110 on a 200-pixel canvas adds 40/200 = 0.2 to
			// the picked point.
			float yc = ((float)(prevy-y)/size.height);
			if (parent.selected == 1) {
				hspline.ycontrols[selected] += yc;
				// The coefficients are recomputed after changing a control value, before the
				// repaint samples the spline again.
				hspline.computeCoef();
			} 
			else if (parent.selected == 2) {
				sspline.ycontrols[selected] += yc;				
				sspline.computeCoef();
			} 
			else if (parent.selected == 3) {
				lspline.ycontrols[selected] += yc;				
				lspline.computeCoef();
			}
			else return;
			// The chooser repaint writes the new samples into the colour arrays, and the colour
			// map is repainted as well.
			repaint();
			parent.colormap.repaint();
		}
		super.processMouseEvent(e);
	}

	
	//  Ubersetzt "remove" Aufruf aus dem Container in Anweisung an den
	//	HSBChooser
	//
	public void removePoint() {
		if (parent.selected < 1) return;
		removeMode = true;
		repaint();
	}
	//
	//	Rebuilds all splines from the first half of the current
	//	colour values.
	//
	public void rightAction() {
		// Only the first half of each array (indexes 0 to 50) is sampled, then spread over the
		// full 0..1 range, which stretches that half to twice its width. Indexes 13 and 37 are the
		// nearest whole indexes to 12.5 and 37.5.
		float			xValues[] = new float[]{0.0f,0.25f,0.5f,0.75f,1.0f};
		float			yValues[] = new float[10];
		yValues[0] = parent.hcolors[0];
		yValues[1] = parent.hcolors[13];
		yValues[2] = parent.hcolors[25];
		yValues[3] = parent.hcolors[37];
		yValues[4] = parent.hcolors[50];
		parent.hspline = new NewtonMethod(xValues, yValues);
		hspline = parent.hspline;		
		yValues[0] = parent.scolors[0];
		yValues[1] = parent.scolors[13];
		yValues[2] = parent.scolors[25];
		yValues[3] = parent.scolors[37];
		yValues[4] = parent.scolors[50];
		parent.sspline = new NewtonMethod(xValues, yValues);
		sspline = parent.sspline;
		yValues[0] = parent.lcolors[0];
		yValues[1] = parent.lcolors[13];
		yValues[2] = parent.lcolors[25];
		yValues[3] = parent.lcolors[37];
		yValues[4] = parent.lcolors[50];
		parent.lspline = new NewtonMethod(xValues, yValues);
		lspline = parent.lspline;		
		repaint();
		parent.colormap.repaint();
	}				
		
	//
	//	Repaints the graph.
	//
	public void update(Graphics g) {
		// paint covers the whole buffer with white each time, so skipping the usual background
		// clear loses nothing and avoids flicker.
		paint(g);
	}						
		
	//
	//	Rebuilds all splines from the current colour values, sampled
	//	at new control positions.
	//
	public void upAction() {
		// Samples at indexes 15 and 85 are moved to 0.125 and 0.875, pulling them towards the
		// ends, while the ends and the middle stay where they are.
		float			xValues[] = new float[]{0.0f,0.125f,0.5f,0.875f,1.0f};
		float			yValues[] = new float[10];
		yValues[0] = parent.hcolors[0];
		yValues[1] = parent.hcolors[15];
		yValues[2] = parent.hcolors[50];
		yValues[3] = parent.hcolors[85];
		yValues[4] = parent.hcolors[100];
		parent.hspline = new NewtonMethod(xValues, yValues);
		hspline = parent.hspline;		
		yValues[0] = parent.scolors[0];
		yValues[1] = parent.scolors[15];
		yValues[2] = parent.scolors[50];
		yValues[3] = parent.scolors[85];
		yValues[4] = parent.scolors[100];
		parent.sspline = new NewtonMethod(xValues, yValues);
		sspline = parent.sspline;
		yValues[0] = parent.lcolors[0];
		yValues[1] = parent.lcolors[15];
		yValues[2] = parent.lcolors[50];
		yValues[3] = parent.lcolors[85];
		yValues[4] = parent.lcolors[100];
		parent.lspline = new NewtonMethod(xValues, yValues);
		lspline = parent.lspline;		
		repaint();
		parent.colormap.repaint();
	}

}
