/*
 * Draws a 1D time-series graph on an AWT canvas with double buffering; subclasses supply only
 * drawData. On each paint it refreshes the data set and value range from the parent frame. When
 * the canvas size changes it recreates the offscreen image and calls changeArea, which lays out
 * the data area, label points and legend. changeArea then calls createPDAGraphics, which allocates
 * a zoomed plot image (pdaImg). paint clips that image to the current pan window and copies it
 * into the data area, then drawMisc overlays labels, legend, axis, time and resize handles. Mouse
 * handlers act on mouseMode, and the pan offsets and zoom factor live in the shared Config1D.
 */
package sv.viewer.builtin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import sv.config.Config1D;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData1D;
import sv.gui.MarkerChooser;

/**
 * Class which handles drawing of 1D data time graph
 * @see GFrame1D
 */
public abstract class GCanvas1D extends Canvas
                            implements MouseListener, MouseMotionListener {
      /** Parent frame */
    protected GFrame1D gframe;

      /** Configuration */
    protected Config1D config;

      /** Data */
    protected DataSetBrief brief;

      /** Canvas size */
    protected Dimension canvasSize;

      /** Modes */
    public static final int CLOSEST_POINT_MODE=1;
    public static final int DATA_AREA_RESIZE_MODE=2;
    public static final int LABEL_MOVE_MODE=3;
    public static final int LEGEND_MOVE_MODE=4;
    public static final int PANNING_MODE=5;
    public static final int ZOOMING_MODE=6;
    public static final int DRAWING_MODE=7;
    /**
     * Changed through setMouseMode. mousePressed drops back to CLOSEST_POINT_MODE when a press
     * misses the handle of the current move or resize mode.
     */
    protected int mouseMode=CLOSEST_POINT_MODE; // initial mode
    
      /** Area to date graph is drawn */
    protected Rectangle dataArea;

      /** Previous clicked point */
    protected int clickX=-1,clickY=-1;

      /** Data range for display */
    protected float xmin,xmax,ymin,ymax;

      /** Closest point display */
    protected boolean drawClosest=false;
    /**
     * Set by mouseReleased: closest receives the [x,y] from getClosestPoint, displayStr the
     * clicked data coordinates, and drawClosest is raised once they are filled.
     */
    protected float closest[];
    protected String displayStr;

      /** Image for double buffering */
    protected BufferedImage offImg;

      /** Image holding image before PDA */
    protected BufferedImage pdaImg;

      /** Graphics contexts */
    protected Graphics2D g2;
    /**
     * g2 draws into offImg and is replaced in paint when the canvas is resized. pdaG2 draws into
     * pdaImg and is replaced by createPDAGraphics whenever the data area or the zoom factor
     * changes.
     */
    protected Graphics2D pdaG2;

      /** Flag indicating whether using user-specified min,max */
    protected boolean userMinMax=false;

      /** Size of PDA image */
    protected Dimension imgSize;

      /** For printing */
    protected boolean printing=false;
    /**
     * Page size in printer units, computed in paint so the offscreen image keeps the canvas aspect
     * ratio when scaled onto the page.
     */
    protected int printwidth,printheight;

      /** For changing font size */
    protected int fontsize=12;

      /** For changing line thickness */
    protected float linewidth=1.0f;

      /** Flag whether or not rotate string */
    boolean isXLabelRotate=false,isYLabelRotate=false;

      /** X,Y label area */
    Point xLabelPoint=new Point();
    /**
     * Baseline points where the axis labels are drawn; each also serves as the top-left corner of
     * a 20x20 drag handle in label-move mode.
     */
    Point yLabelPoint=new Point();

      /** selected label */
    int selectedLabel;

      /** Legend area */
    Rectangle legendRect=new Rectangle();
    /**
     * A 20x20 handle centred in the legend. While it is null, calcLegendArea anchors the legend at
     * the top right; otherwise the legend is re-centred on it.
     */
    Rectangle legendCenter;

      /** Corner selected for resize */
    int selectedCorner;

      /** Corners for resizing PDA */
    Rectangle pdaCorners[];

      /** Axis */
    Axis axis;

    /** Constructor. */
    public GCanvas1D(GFrame1D gframe,Config1D config) {
        this.gframe=gframe;
        this.config=config;
        // Negative size never matches a real canvas size, so the first paint rebuilds the
        // offscreen image.
        canvasSize=new Dimension(-1,-1);
        // Slot 0 is the top-left and slot 1 the bottom-right resize handle; both are filled by
        // createPDAGraphics before any press can test them.
        pdaCorners=new Rectangle[2];

        axis=new Axis();

        // Called from the constructor, so an override runs before any subclass field initializers
        // have run.
        createKeyAdapter(); // create keyListener

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Calculates legend area.
     */
    protected void calcLegendArea() {
        // Needs brief and g2 already set by paint; the font metrics of g2 decide the legend size.
        DataSet ds[]=brief.getDataSet();
        int len=ds.length;
        FontMetrics fm=g2.getFontMetrics();
        Dimension dim=getSize();

        // One row per data set, each one font height plus 10 px; for example, a 15 px font and 3
        // sets give a height of 75.
        int height=(fm.getHeight()+10)*len;
        int width=0,strwidth;
        for(int i=0;i<len;i++) {
            strwidth=fm.stringWidth(ds[i].getDataName());
            if(width<strwidth) width=strwidth;
        }
        // The extra 50 px leaves room for the line sample and marker, which sit left of the text
        // that starts at x+40.
        width+=50;

        // With no stored centre, the legend goes 10 px from the right and top edges, and the
        // centre handle is derived from it.
        if(legendCenter==null) {
            legendRect=new Rectangle(dim.width-width-10,10,width,height);

            int xc=Math.round(legendRect.x+legendRect.width/2.f);
            int yc=Math.round(legendRect.y+legendRect.height/2.f);
            legendCenter=new Rectangle(xc-10,yc-10,20,20);
        } else {
            // Keeps the user-placed centre and rebuilds the rectangle around it, so a change in
            // font or data names resizes the legend in place.
            legendRect=new Rectangle(legendCenter.x-width/2,
                                legendCenter.y-height/2,width,height);
        }
    }
         
    /**
     * Changes size of data area.
     * @return true if the area was changed, false if offscreen image is null.
     * @see #createPDAGraphics
     */
    public boolean changeArea() {
        // Recorded before the null check so that paint can tell later whether the size changed
        // since the last layout.
        canvasSize=getSize();
        Dimension appsize=canvasSize;

        // Font metrics come from g2, which only exists once offImg has been created.
        if(offImg==null) return false;

        // data area
        g2.setFont(new Font("TimesRoman",Font.PLAIN,fontsize));
        FontMetrics fm=g2.getFontMetrics();
        int fontheight=fm.getHeight();

        // h0 is the base margin in pixels.
        int h0=20;
        if(config.isTickMarkDraw()) {
            if(config.isLabelDraw()) {

                // Ticks plus labels take the widest left margin. For example, a 400x300 canvas
                // with a 15 px font gives x=80, y=35, width 300 and height 300-40-30-20=210.
                dataArea=new Rectangle(h0+60,h0+fontheight,
                                    appsize.width-h0-80,
                                    appsize.height-h0*2-2*fontheight-h0);

                // Half of the data area's right edge; with the example above, (80+300)/2=190. The
                // y label sits 10 px from the left, halfway down to the bottom edge.
                xLabelPoint.x=(dataArea.x+dataArea.width)/2;
                // 30 px above the bottom of the canvas, e.g. 270 for a height of 300.
                xLabelPoint.y=appsize.height-h0-10;
                yLabelPoint.x=10;
                yLabelPoint.y=(dataArea.y+dataArea.height)/2;
            } else {
                dataArea=new Rectangle(h0+40,h0+fontheight,
                                    appsize.width-h0*2-40,
                                    appsize.height-h0*2-2*fontheight);
            }
            axis.setTickMode(true);

        } else {

            if(config.isLabelDraw()) {
                dataArea=new Rectangle(h0+h0,h0+fontheight,
                                    appsize.width-h0*2-h0,
                                    appsize.height-h0*2-2*fontheight-h0);
                xLabelPoint.x=(dataArea.x+dataArea.width)/2;
                xLabelPoint.y=appsize.height-h0-10;
                yLabelPoint.x=10;
                yLabelPoint.y=(dataArea.y+dataArea.height)/2;
            } else {
                dataArea=new Rectangle(h0,h0+fontheight,
                                    appsize.width-h0*2,
                                    appsize.height-h0*2-2*fontheight);
            }
            axis.setTickMode(false);

        }

        // Moves the top of the plot down by four font heights to make room for the legend.
        // Clearing legendCenter makes the next calcLegendArea re-anchor it at the top right.
        if(config.isLegendDraw()) {
            dataArea=new Rectangle(dataArea.x,dataArea.y+fontheight*4,
                                   dataArea.width,dataArea.height-fontheight*4);
            legendCenter=null;
        }

        // Must follow the dataArea update, because the image size and corner handles are derived
        // from it.
        createPDAGraphics();

        return true;
    }

    /**
     * Changes font size. Based on {@link #changeArea}
     */
    public void changeFont(boolean b) {
        // Font size moves in steps of 2 points.
        if(b) fontsize+=2;
        else { 
            if(fontsize<2) return;
            fontsize-=2;
        }
        // Re-runs the layout because the margins are derived from the font height.
        changeArea();
        repaint();
    }

    /**
     * Changes line thickness.
     */
    public void changeLineThick(boolean b) {
        // Line width moves in steps of 0.4 and is not reduced once it is at or below 1. It also
        // scales the legend markers in drawMisc.
        if(b) linewidth+=.4f;
        else {
            if(linewidth<=1) return;
            linewidth-=.4f;
        }
        repaint();
    }

    /**
     * Prepares KeyAdapter.
     */
    protected void createKeyAdapter() {
        // Key listener
        addKeyListener(new KeyAdapter() {
            // Typed keys are ignored; a subclass can install its own handling by overriding
            // createKeyAdapter.
            public void keyTyped(KeyEvent e) {
            }
        });
    }

    /**
     * Creates image area for PDA.
     * @see #changeArea
     */
    protected void createPDAGraphics() {
        // create start
        imgSize=new Dimension(
                        (int)(dataArea.width*config.getZoomFactor()),
                        (int)(dataArea.height*config.getZoomFactor()));

        // corners
        pdaCorners[0]=new Rectangle(dataArea.x-10,dataArea.y-10,20,20);
        // Handles are 20x20 squares centred on the data area's top-left and bottom-right corners,
        // matching the hit test in mousePressed.
        pdaCorners[1]=new Rectangle(
                    dataArea.x+dataArea.width-10,
                    dataArea.y+dataArea.height-10,
                    20,20);

        // create image
        pdaImg=(BufferedImage)createImage(imgSize.width,imgSize.height);
        // The image is the data area scaled by the zoom factor, e.g. 300x210 at zoom 1.5 gives
        // 450x315. The pan offsets choose which dataArea-sized window of it appears.
        if(pdaImg!=null) pdaG2=pdaImg.createGraphics();
        // Asks for quality over speed when subclasses render the plot.
        pdaG2.setRenderingHint(RenderingHints.KEY_RENDERING,
                            RenderingHints.VALUE_RENDER_QUALITY);
    }

    /**
     * Draws data - should be overridden.
     */
    protected abstract void drawData();

    /**
     * Draws miscellaneous stuff.
     * @see #paint
     */
    protected void drawMisc() {
        // annotation
        g2.setColor(config.getFGColor());

        // Pan offsets are in image pixels and shift the axis range to match the visible window.
        int panx=config.getPanX();
        int pany=config.getPanY();

        // display x, y label
        if(config.isLabelDraw()) {
            int height=g2.getFontMetrics().getHeight();

            // Rotated labels are drawn at the origin after translating to the label point and
            // rotating by -90 degrees, so the text reads bottom to top.
            if(isXLabelRotate) {
                AffineTransform tx=new AffineTransform();
                tx.translate(xLabelPoint.x,xLabelPoint.y);
                tx.rotate(-Math.PI/2);
                g2.transform(tx);
                g2.drawString(config.getXLabel(),0,0);
                // Resetting to identity discards every transform on g2, not just this rotation.
                g2.setTransform(new AffineTransform()); // reset
            } else g2.drawString(config.getXLabel(),
                                xLabelPoint.x,xLabelPoint.y);

            if(isYLabelRotate) {
                AffineTransform tx=new AffineTransform();
                tx.translate(yLabelPoint.x,yLabelPoint.y);
                tx.rotate(-Math.PI/2);
                g2.transform(tx);
                g2.drawString(config.getYLabel(),0,0);
                g2.setTransform(new AffineTransform()); // reset
            } else g2.drawString(config.getYLabel(),yLabelPoint.x,yLabelPoint.y);

            // Handles are drawn at the label points' top-left, the same 20x20 squares mousePressed
            // tests.
            if(mouseMode==LABEL_MOVE_MODE) {
                g2.setColor(Color.lightGray);
                g2.fillRect(xLabelPoint.x,xLabelPoint.y,20,20);
                g2.fillRect(yLabelPoint.x,yLabelPoint.y,20,20);
                g2.setColor(config.getFGColor());
            }
        }

        if(config.isLegendDraw()) {
            // Recomputed on every draw so the legend follows a moved legendCenter and changes in
            // font size.
            calcLegendArea();
            int x=legendRect.x,y=legendRect.y;
            int width=legendRect.width,height=legendRect.height;

            g2.setColor(config.getBGColor());
            g2.fillRect(x,y,width,height);
            g2.setColor(config.getFGColor());
            g2.drawRect(x,y,width,height);
            DataSet ds[]=brief.getDataSet();
            // Each data set gets an equal row; integer division can leave a few pixels unused at
            // the bottom.
            int step=height/ds.length;

            // Markers are centred at x+20, the middle of the line sample that runs from x+5 to
            // x+35.
            int xx=x+20;
            FontMetrics fm=g2.getFontMetrics();
            // Marker size follows line width; linewidth 1.0 gives halfmark 2 and mark 4, and the
            // cast truncates fractions.
            int halfmark=(int)(linewidth*2);
            int mark=halfmark*2;
            for(int i=0;i<ds.length;i++) {
                // yi is the vertical middle of row i; the name is drawn 5 px below the row top
                // plus the font ascent.
                int yi=y+i*step+step/2;
                int ystr=y+i*step+5+fm.getMaxAscent();

                g2.setColor(ds[i].getLineColor());

                g2.drawLine(x+5,yi,x+35,yi);

                // marker display
                switch(ds[i].getMarkerType()) {
                case MarkerChooser.CIRCLEMARKER:
                    g2.drawOval(xx-halfmark,yi-halfmark,mark,mark);
                    break;
                case MarkerChooser.SQUAREMARKER:
                    g2.drawRect(xx-halfmark,yi-halfmark,mark,mark);
                    break;
                case MarkerChooser.DIAMONDMARKER:
                    g2.drawLine(xx,yi-halfmark,xx-halfmark,yi);
                    g2.drawLine(xx-halfmark,yi,xx,yi+halfmark);
                    g2.drawLine(xx,yi+halfmark,xx+halfmark,yi);
                    g2.drawLine(xx+halfmark,yi,xx,yi-halfmark);

break;
                case MarkerChooser.CIRCLEFILLMARKER:
                    g2.fillOval(xx-halfmark,yi-halfmark,mark,mark);
                    break;
                case MarkerChooser.SQUAREFILLMARKER:
                    g2.fillRect(xx-halfmark,yi-halfmark,mark,mark);
                    break;
                case MarkerChooser.DIAMONDFILLMARKER:
                    // Vertices go top, left, bottom, right, the same outline as the unfilled
                    // diamond.
                    int px[]={xx,xx-halfmark,xx,xx+halfmark};
                    int py[]={yi-halfmark,yi,yi+halfmark,yi};
                    g2.fillPolygon(px,py,4);
                    break;
                case MarkerChooser.CROSSMARKER:
                    g2.drawLine(xx,yi-halfmark,xx,yi+halfmark);
                    g2.drawLine(xx-halfmark,yi,xx+halfmark,yi);
                    break;
                case MarkerChooser.XMARKER:
                    g2.drawLine(xx-halfmark,yi-halfmark,
                                xx+halfmark,yi+halfmark);
                    g2.drawLine(xx+halfmark,yi-halfmark,
                                xx-halfmark,yi+halfmark);
                    break;
                }
                g2.setColor(config.getFGColor());
                g2.drawString(ds[i].getDataName(),x+40,ystr);
            }

            // The handle is drawn at legendCenter, where mousePressed looks for it.
            if(mouseMode==LEGEND_MOVE_MODE) {
                g2.setColor(Color.lightGray);
                g2.fillRect(legendCenter.x,legendCenter.y,
                            legendCenter.width,legendCenter.height);
                g2.setColor(config.getFGColor());
            }
        }

        // A zero image size would make the per-pixel range below meaningless, so the axis is
        // skipped.
        if(imgSize.width>0&&imgSize.height>0) {
            // axis
            float xrange=(xmax-xmin)/imgSize.width;
            float yrange=(ymax-ymin)/imgSize.height;
            axis.setAxisBounds(dataArea);
            axis.setAxisMinMax(panx*xrange+xmin,(panx+dataArea.width)*xrange+xmin,
                               (imgSize.height-pany-dataArea.height)*yrange+ymin,
                               (imgSize.height-pany)*yrange+ymin);
            axis.paint(g2);
        }

        // Shows the frame's current time at the top left, one line below the top edge.
        if(config.isDisplayTimeMode()) {
            Font f=g2.getFont();
            FontMetrics fm=g2.getFontMetrics(f);
            g2.drawString("Time: "+gframe.getCurrent(),5,fm.getMaxAscent()+10);
        }

        // Handles are filled last so they stay on top of the axis.
        if(mouseMode==DATA_AREA_RESIZE_MODE) {
            g2.setColor(Color.lightGray);
            g2.fillRect(pdaCorners[0].x,pdaCorners[0].y,
                        pdaCorners[0].width,pdaCorners[0].height);
            g2.fillRect(pdaCorners[1].x,pdaCorners[1].y,
                        pdaCorners[1].width,pdaCorners[1].height);
        }
    }

    /**
     * Gets closest point
     * @param x X-domain value of closest point to search
     * @param y Y-domain value of closest point to search
     * @return float[0] = X, float[1] = Y
     * @see #mouseReleased
     */
    protected float[] getClosestPoint(float x,float y) {
        float shortest[]=new float[3];
        // A negative distance means no candidate has been found yet.
        float distance=-1; // invalid distance..i.e. new point
        float point[]=new float[2];

        DataSet ds[]=brief.getDataSet();
        for(int i=0;i<ds.length;i++) {
            int tlen=ds[i].getNoOfTimes();
            for(int j=0;j<tlen;j++) {
                // Only the time step matching the frame's current absolute time is searched in
                // each data set.
                if(ds[i].getTimeValue(j).getAbsTime()!=gframe.getCurrent())
                    continue;

                TimeData1D td=(TimeData1D)ds[i].getTimeData(j);
                // The per-time-step lookup returns x, y and the distance in slots 0 to 2.
                float shp[]=td.getClosestPoint(x,y);
                if(distance<0||distance>shp[2]) {
                    point[0]=shp[0];
                    point[1]=shp[1];
                    distance=shp[2];
                }
            }
        }
        // With no matching time step, the result stays {0,0}.
        return point;
    }

    /**
     * Mouse event handler.
     */
    public void mouseClicked(MouseEvent me) {

        // quickly return for no action modes
        switch(mouseMode) {
        // Closest-point mode handles clicks in mouseReleased, so a click here returns before any
        // repaint.
        case CLOSEST_POINT_MODE:
            return;
            
        case ZOOMING_MODE:
            float zoomfactor=config.getZoomFactor();
            if(me.isControlDown()) {
                // Ctrl-click zooms out by the same factor of 1.5, but only from 1.5 or above; for
                // example 2.25 becomes 1.5, then 1.0, and 1.0 is refused.
                if(zoomfactor<1.5f) {
                    gframe.message("Already reached minimum unzoom level",true);
                    return;
                }
                zoomfactor/=1.5f;
            } else zoomfactor*=1.5f; // increase 50%
            config.setZoomFactor(zoomfactor);

            // re-create image
            createPDAGraphics();

            // set origin
            int panx=config.getPanX(),pany=config.getPanY();
            // After a zoom out the old pan could point past the smaller image, so it is clamped to
            // the last full window; e.g. image 300 wide, area 200 wide and pan 150 give pan 100.
            if(panx+dataArea.width>imgSize.width)
                config.setPanX(imgSize.width-dataArea.width);
            if(pany+dataArea.height>imgSize.height)
                config.setPanY(imgSize.height-dataArea.height);

            gframe.message("Zoom Factor: "+config.getZoomFactor(),false);
            break;
        }

        repaint();
    }

    /**
     * Mouse event handler.
     */
    public void mouseDragged(MouseEvent me) {
        int x=me.getX(),y=me.getY();

        if(mouseMode==DATA_AREA_RESIZE_MODE) {
            switch(selectedCorner) {
            case 0: 
                // Corner 0 moves the top-left while keeping the bottom-right fixed; a drag past
                // the opposite corner gives a non-positive size and is ignored.
                Rectangle r=new Rectangle(x,y,
                                  dataArea.x+dataArea.width-x,
                                  dataArea.y+dataArea.height-y);
                if(r.width>0&&r.height>0) dataArea=r;
                break;
            case 1: 
                // Corner 1 keeps the top-left fixed, and the new size is the absolute distance
                // from it to the mouse on each axis.
                int ychange=dataArea.y-y;
                int xchange=dataArea.x-x;
                if(ychange<0) ychange*=-1;
                if(xchange<0) xchange*=-1;
                r=new Rectangle(dataArea.x,dataArea.y,xchange,ychange);
                if(r.width>0&&r.height>0) dataArea=r;
                break;
            // With a corner index other than 0 or 1 the drag is ignored and nothing repaints.
            default:
                return;
            }

            // re-create image
            createPDAGraphics();

        } else if(mouseMode==LABEL_MOVE_MODE) {
            // selectedLabel is set by mousePressed: 1 for the x label, 2 for the y label.
            if(selectedLabel==1) {
                xLabelPoint.x=x;
                xLabelPoint.y=y;
            } else if(selectedLabel==2) {
                yLabelPoint.x=x;
                yLabelPoint.y=y;
            }

        } else if(mouseMode==LEGEND_MOVE_MODE) {
            // Only the centre handle is updated; legendRect is rebuilt around it by calcLegendArea
            // on the next paint.
            Rectangle legend=legendRect;
            Rectangle newrect=new Rectangle(x-legend.width/2,
                                            y-legend.height/2,
                                            legend.width,legend.height);
            int xc=Math.round(newrect.x+newrect.width/2.f);
            int yc=Math.round(newrect.y+newrect.height/2.f);
            legendCenter=new Rectangle(xc-10,yc-10,20,20);

        } else if(mouseMode==PANNING_MODE) {

            // panCheck updates the pan and click point itself; a refused pan skips the repaint.
            if(!panCheck(x,y)) {
                gframe.message("Can't pan further.",true);
                return;
            }
        }

        repaint();
    }

    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}
    public void mouseMoved(MouseEvent me) {}

    /**
     * Mouse event handler.
     */
    public void mousePressed(MouseEvent me) {
        // Stored for panCheck, which measures each drag step from this point.
        clickX=me.getX();
        clickY=me.getY();

        int x=clickX,y=clickY;

        if(mouseMode==DATA_AREA_RESIZE_MODE) {
            // A press on a corner handle selects it and keeps resize mode for the following drag.
            for(int i=0;i<2;i++) {
                if(pdaCorners[i].contains(x,y)) { 
                    selectedCorner=i;
                    return;
                }
            }
            // A press that misses every handle leaves the mode; the checks below then no longer
            // match.
            mouseMode=CLOSEST_POINT_MODE; // default
        }

        if(mouseMode==LEGEND_MOVE_MODE) {
            // A press inside the centre handle keeps legend-move mode; anywhere else drops back to
            // the default.
            if(legendCenter.contains(x,y)) return;
            mouseMode=CLOSEST_POINT_MODE;
        }

        if(mouseMode==LABEL_MOVE_MODE) {
            Rectangle xl=new Rectangle(xLabelPoint.x,xLabelPoint.y,20,20);
            Rectangle yl=new Rectangle(yLabelPoint.x,yLabelPoint.y,20,20);

            if(xl.contains(x,y)) {
                selectedLabel=1;
                return;
            } else if(yl.contains(x,y)) {
                selectedLabel=2;
                return;
            }
            mouseMode=CLOSEST_POINT_MODE;
        }
    }

    /**
     * Mouse event handler.
     */
    public void mouseReleased(MouseEvent me) {
        // Releasing ends any pan drag, so the next press starts a fresh delta.
        clickX=clickY=-1;
        // Coordinates are made relative to the data area's top-left.
        int x=me.getX()-dataArea.x;
        int y=me.getY()-dataArea.y;
        // The test rectangle sits at the origin with 5 px of slack on the right and bottom, so
        // clicks just past the edge still count.
        Rectangle area=new Rectangle(dataArea.width+5,dataArea.height+5);

        if(!area.contains(x,y)) return;

        // Maps the pixel to data units over the zoomed image, offset by the pan, as the axis does.
        // For example, image width 300 over x 0..10 gives 30 px per unit, so x=150 with no pan maps
        // to 5.0. Y is inverted so the image's bottom edge is ymin.
        float xref=imgSize.width/(xmax-xmin);
        float yref=imgSize.height/(ymax-ymin);
        float xval=(x+config.getPanX())/xref+xmin;
        float yval=(imgSize.height-config.getPanY()-y)/yref+ymin;
        closest=getClosestPoint(xval,yval);
        drawClosest=true;
        // Shows the clicked data coordinates, not the found point.
        displayStr="("+String.valueOf(xval)+", "+String.valueOf(yval);

        repaint();
    }

    /** 
     * Draws tile from offscreen image.
     */
    public void paint(Graphics pg) {
        Dimension appsize=getSize();

        // The data set and range are re-read on each paint unless the user fixed the range, so the
        // axis follows data changes.
        brief=gframe.getDataSet();
        if(!userMinMax) {
          // Get minimum and maximum for axis scaling
          float mm[]=gframe.getMinMax();
          xmin=mm[0];xmax=mm[1];ymin=mm[2];ymax=mm[3];
        }
   
        // offscreen drawing
         if(offImg==null||appsize.width!=canvasSize.width||
                         appsize.height!=canvasSize.height) {
             // A new image needs a new g2 and a new layout; if changeArea cannot run, nothing is
             // drawn.
             offImg=(BufferedImage)createImage(appsize.width,appsize.height);
             g2=offImg.createGraphics();
             if(!changeArea()) return;
         }

         // Printer graphics take a separate path that reuses the last screen image.
         printing=pg instanceof PrintGraphics;

         if(printing) {
            // Printer graphics are no Graphics2D, so the page is drawn through pg itself, with the
            // last screen image scaled to fit the page at the canvas's aspect ratio.
            PrintJob printJob = ((PrintGraphics)pg).getPrintJob();
            Dimension pagedim=printJob.getPageDimension();

            printwidth=pagedim.width;
            // The page width is used first and the height is derived from the canvas ratio; a
            // 400x300 canvas on a 612x792 page gives 612x459. A taller 300x600 canvas would need
            // 1224, so the height becomes 792 and the width 396.
            printheight=pagedim.width*canvasSize.height/canvasSize.width;

            if(printheight>pagedim.height) {
                printheight=pagedim.height;
                printwidth=pagedim.height*canvasSize.width/canvasSize.height;
            }

            pg.clearRect(0,0,printwidth,printheight);
            pg.setColor(config.getBGColor());
            pg.fillRect(0,0,printwidth,printheight);
            pg.drawImage(offImg,0,0,printwidth,printheight,this);
            return;
         }

         // Clears and fills the whole offscreen image so nothing from the previous frame remains.
         g2.clearRect(0,0,appsize.width,appsize.height);
         g2.setColor(config.getBGColor());
         g2.fillRect(0,0,appsize.width,appsize.height);

         // Below 50 px the margins would leave no room for a data area, so only a warning is
         // drawn.
         if(appsize.width<50||appsize.height<50) {
             g2.setColor(Color.red);
             g2.drawString("Too small canvas.",5,appsize.height/2);
             return;
         }

         // draw stuff in pdaImg
         int panx=config.getPanX(),pany=config.getPanY();
         // Clipping to the pan window lets drawData skip pixels that are not copied out.
         pdaG2.setClip(panx,pany,dataArea.width,dataArea.height);
         drawData();

         // Copies the window starting at (panx, pany) of the zoomed image, unscaled, into the data
         // area.
         g2.drawImage(pdaImg,dataArea.x,dataArea.y,
                             dataArea.x+dataArea.width,
                             dataArea.y+dataArea.height,
                             panx,pany,
                             panx+dataArea.width,
                             pany+dataArea.height,this);
         // Overlays are drawn after the plot so labels, legend and handles stay on top.
         drawMisc();

         // copy offscreen to main graphics context
         if(offImg != null) pg.drawImage(offImg,0,0,this);
    }

    /**
     * Pans PDA.
     * @param x X of mouse new location
     * @param y Y of mouse new location
     * @return true if panned, false if it can't pan further
     */
    protected boolean panCheck(int x,int y) {
        // The delta is click minus current position, so dragging right lowers the pan and the
        // content follows the mouse.
        int changex=clickX-x,changey=clickY-y;
        int tpx=config.getPanX()+changex, tpy=config.getPanY()+changey;

        // The whole move is refused if either moving axis would leave the image or the image is no
        // larger than the area. The strict bound means image 450 and area 300 allow pan 0 to 149.
        if( (changex!=0&&
                (imgSize.width<=dataArea.width||tpx<0||
                                        tpx+dataArea.width >=imgSize.width))
            ||(changey!=0&&
                (imgSize.height<=dataArea.height||tpy<0||
                                        tpy+dataArea.height>=imgSize.height)) )
            return false;

        // Moving the reference point makes each drag event apply only the increment since the
        // previous one.
        clickX=x;clickY=y;
        config.setPanX(tpx);
        config.setPanY(tpy);
        return true;
    }

    /**
     * Sets mode of mouse operation.
     * @param newmode New Mode, one of the *_MODE constants
     */
    public void setMouseMode(int newmode) {
        mouseMode=newmode;
        // The cursor shows the mode: a move cursor for panning, a hand for zooming, the default
        // otherwise.
        if(mouseMode==PANNING_MODE) {
            setCursor(new Cursor(Cursor.MOVE_CURSOR));
        } else if(mouseMode==ZOOMING_MODE) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Updates offscreen image.
     */
    public void update(Graphics pg) {
        // The default Component.update clears the background before painting; calling paint
        // directly skips that clear, since everything is drawn offscreen first.
        paint(pg);
    }
}
