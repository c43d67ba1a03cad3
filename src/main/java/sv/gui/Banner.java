/*
 * A Swing component that fills the area inside its border with one color and draws a bold 24-point
 * text centered on it. Each setter stores its value and calls repaint, so the change shows on the
 * next paint.
 */
package sv.gui;

import javax.swing.JComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

class Banner extends JComponent {
  private Color currentColor = Color.blue;
  private Color textColor = Color.yellow;
  private String text = "Ambient";

  public Color getColor() { return currentColor; }  
  public String getText() { return text; }
  public Color getTextColor() { return textColor; }

  public void paintComponent(Graphics g) {
    g.setColor(currentColor);
    Dimension d = getSize();
    Insets borderInsets = getBorder().getBorderInsets(this);
    g.fillRect(borderInsets.left, borderInsets.top,
    	       d.width - borderInsets.right - borderInsets.left,
	       d.height - borderInsets.top - borderInsets.bottom);

    g.setColor(textColor);
    g.setFont(new Font("SansSerif", Font.BOLD, 24));
    FontMetrics fm = g.getFontMetrics();
    int fmWidth = fm.stringWidth(text);
    int fmHeight = fm.getHeight();
    // The text starts at half the width minus half the text width: for a 200-wide component and
    // 80-wide text, x is 60. The baseline sits half a font height below the middle.
    g.drawString(text, d.width/2 - fmWidth/2, d.height/2 + fmHeight/2);
  }

  public void setColor(Color color) { 
    currentColor = color;
    repaint();
  }
  public void setText(String text) { 
    this.text = text;
    repaint();
  }
  public void setTextColor(Color textColor) { 
    this.textColor = textColor;
    repaint();
  }
}
