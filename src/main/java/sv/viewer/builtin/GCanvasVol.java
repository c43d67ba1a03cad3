package sv.viewer.builtin;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.PrintGraphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * GCanvasVol.
 * @see GFrameVol
 */
public class GCanvasVol extends Canvas
                            implements MouseListener, MouseMotionListener {
      /** Parent frame */
    private GFrameVol gframe;

      /** Image to display */
    private Image image;
    private MediaTracker tracker;

      /** Printing flag */
    private boolean printing=false;

      /** Canvas size */
    private Dimension canvasSize;

      /** Modes */
    public static final int ROTATE_MODE=0;
    public static final int PANNING_MODE=1;
    public static final int ZOOMING_MODE=2;
    private int mouseMode=ROTATE_MODE;

    private boolean dragging=false;

      /** Previous clicked point */
    private int clickX=-1,clickY=-1;

      /** Image for double buffering */
    private Image offImg;

      /** Graphics contexts */
    private Graphics offgc;

    /**
     * Constructor.
     * @param gframe Parent frame
     * @param image Image to display
     */
    public GCanvasVol(GFrameVol gframe,Image image) {
        this.gframe=gframe;
        this.image=image;

        // initialize for navigation
        canvasSize=new Dimension(-1,-1);
        // Matches the minimum and preferred size.
        setSize(256,256); // default size

        tracker=new MediaTracker(this);
        tracker.addImage(this.image,0);

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Changes image.
     */
    public void changeImage(Image image) {
        this.image=image;
        // Every image is registered under ID 0; earlier ones stay in the tracker.
        tracker.addImage(this.image,0);
        repaint();
    }

    public Dimension getMinimumSize() {
        return new Dimension(256,256);
    }

    /**
     * Gets preferred size.
     */
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    /**
     * Event handler.
     */
    public void mouseClicked(MouseEvent me) { }
    public void mouseDragged(MouseEvent me) {
        dragging=true;
    }
    public void mouseEntered(MouseEvent me) { }
    public void mouseExited(MouseEvent me) { }
    public void mouseMoved(MouseEvent me) { }
    public void mousePressed(MouseEvent me) {
        clickX=me.getX();
        clickY=me.getY();
    }

    /**
     * Mouse event handler.
     */
    public void mouseReleased(MouseEvent me) {
        // A click without a drag rotates nothing.
        if(!dragging) return;
        int x=me.getX();
        int y=me.getY();
 
        int changex=clickX-x;
        int changey=clickY-y;
        // The dominant direction picks the axis: horizontal drags rotate about Y, others about X.
        if(Math.abs(changex)>Math.abs(changey)) {
            if(changex>0) gframe.RotateY(true);
            else gframe.RotateY(false);
        } else {
            if(changey>0) gframe.RotateX(true);
            else gframe.RotateX(false);
        }
        dragging=false;
    }
    /**
     * Draws tile from offscreen image.
     */
    public void paint(Graphics pg) {
        Dimension appsize=getSize();

         // offscreen drawing
         if(offImg==null||appsize.width!=canvasSize.width||
                        appsize.height!=canvasSize.height) {
             offImg=createImage(appsize.width,appsize.height);
             if(offgc!=null) offgc.dispose();
             offgc=offImg.getGraphics();
             // Recorded so later paints at the same size reuse the image.
             canvasSize=appsize;
         }

         printing=pg instanceof PrintGraphics;
         // Printer graphics get the image straight, not through the offscreen copy.
         if(printing) {
             pg.drawImage(image,0,0,appsize.width,appsize.height,this);
             return;
         }

         // The image is stretched to the canvas; passing this repaints as loading progresses.
         offgc.drawImage(image,0,0,appsize.width,appsize.height,this);

         // copy offscreen to main graphics context
         if(offImg!=null) pg.drawImage(offImg,0,0,this);
    }

    /**
     * Updates offscreen image.
     */
    public void update(Graphics pg) {
        // Skips the default background clear, since the offscreen copy covers the canvas.
        paint(pg);
    }
}
