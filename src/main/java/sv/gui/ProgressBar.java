/*
 * Shows a percentage as a filled bar with centred text, drawn through an offscreen image that is
 * inset 4 pixels on each side. setPercent drops the image and asks for a repaint, so each paint
 * rebuilds it at the current size.
 */
package sv.gui;

import javax.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class ProgressBar extends JPanel {
    Image offscreen;
    int percent = 0;

    public ProgressBar() {
        this.setLayout(new BorderLayout());
	this.setBorder(Borders.lightLoweredBorder);
    }

    public Dimension getPreferredSize() {
        return new Dimension(100,20);
    } 
        
    public void invalidate() {
	super.invalidate();
	// Dropping the image makes the next paint create one at the current size.
	offscreen = null;
    }
   
    public void paint(Graphics g) {
        super.paint(g);
	int width = this.getSize().width;
	int height = this.getSize().height;
	
	String text = String.valueOf(percent)+"%";

	if(offscreen == null)
	    offscreen = this.createImage(width, height);
	Graphics og = offscreen.getGraphics();
	// Only values from 1 to 100 draw a bar and label. Zero, negatives and anything over 100 show a
	// plain background with no text.
	if (percent <= 100 && percent > 0) {
	    // For example, width 200 and percent 30 give stop = 60 pixels filled.
	    int stop = (int)(width /100.*percent);
	
	    og.setColor(getBackground().darker());	
            og.fillRect(0, 0, stop, height);
 
            if (getFont() != null) { /* this prevents NullPointerExceptions */
                FontMetrics fm = getFontMetrics(getFont());
                og.setColor(Color.blue);
                og.drawString(text, (width/2) - (fm.stringWidth(text)/2),
                                    (height/2)+fm.getMaxDescent());
            }
	} 
	else {
	    og.setColor(getBackground());
            og.fillRect(0, 0, width, height);
	}

        // The image is scaled into the inner area so the border stays visible.
        g.drawImage(offscreen, 4, 4, width-8, height-8, null);    

	og.dispose();
    }

    /**
     * Sets the amount completed.
     */
    public void setPercent(int percent) {
        this.percent = percent;
	// Calling invalidate here makes the next paint start from a new image.
	invalidate();
	repaint();
    }

    /**
     * Override the default update behavior - to prevent the
     * 'clearing' of the JPanel by AWT
     */
    public void update(Graphics g) {
        paint(g);
    } 
}
