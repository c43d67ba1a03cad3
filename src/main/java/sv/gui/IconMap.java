package sv.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A rectangle of a larger image, drawn unscaled.
 */
public class IconMap
{
    private int x, y, width, height;

    public IconMap(int x, int y, int width, int height)
    {
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
    }

    /**
     * Copies the rectangle of img to (dx, dy) on g.
     */
    public void draw(Graphics g, Image img, int dx, int dy, ImageObserver observer)
    {
	g.drawImage(img, dx, dy, dx + width, dy + height,
		    x, y, x + width, y + height, observer);
    }
}
