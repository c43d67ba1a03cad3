package sv.gui;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

import sv.data.DataSetBrief;
import sv.engine.SV2Action;
import sv.engine.SV2Engine;

/*
 *  This class implements a display of datasets in various "forms" depending on user choice:
 *  multiple large icons, multiple small icons, and "detail" view (detailed information of a
 *  single icon). 
 *
 *  The general idea behind this class is an off_screen image backed up by an image buffer in which
 *  datasets are displayed according to the user's choices. The default is multiple large icons, 
 *  each of which maps onto a data set brief. The "detail" view shows the most detailed data
 *  information of the selected dataset. It also gives users the ability to switch back and forth
 *  between datasets in this view by clicking the prev and next buttons. 
 *
 *  A "left" is defined as the area that shows the data information of the selected data set,
 *  whose icon gets clicked upon once. Multiple selection of datafiles is not supported. 
 *
 *  NOTE: All string drawing is done to the off_screen image first, then copied to the on screen image display
 *        buffer. 
 */
public class DataIconDisplay extends JComponent implements AdjustmentListener {

  SV2Engine engine;                      // engine handle
  JScrollBar scroller;                   // scrollBar in case multiple icons exist
  int scrollValue = 0;                   // scroller's current value
  final static int LARGE_ICON_VIEW = 0;  // top level view, in which data icons shown in large size in grid layout
  final static int SMALL_ICON_VIEW = 1;  // low level view, in which data icons are shown in small size in a list
  final static int DETAIL_VIEW = 2;      // the most detailed view, in which the selected data's info is shown
  int ICON_WIDTH = 80;                   // the width of one icon cell       (x-axis)
  int ICON_HEIGHT = 80;                  // the height of one icon cell      (y-axis)
  int STRING_OFFSET = 60;                // string off-set from a data icon
  int SMALL_ICON_GAP = 25;               // gap between two small icons in case the second display is used
  Point START_ICON = new Point(150,60);  // starting location to display a group of data icons
  int displayOption = LARGE_ICON_VIEW;   // the first display to show, i.e. large icons view

  /*  visual fields */
  Graphics offScrGc;                     // off screen Graphics context
  Image offScrImage;                     // off screen image buffer
  Dimension offScrSize;                  // off screen image size
  Dimension oldScrSize;                  // old screen size
  Dimension scrSize;                     // screen size

  /* image fields for the drawing */
  Image r1_img[], r2_img[], r3_img[];    // rank1, rank2 and rank3 images (0-small, 1-large, 2-large selected)
  Image nextImg[], prevImg[];            // next and previous image
  Image lineImg;                         // line image
  Image titleImg;                        // title image
  Image logoImg;                         // the corner logo image

  /* data information related fields */
  Vector iconVec;                        // vector of data icons
  int currentIconPos = -1;               // current selected data icon's pos
  
  int large_icon_col,large_icon_row;     // how many slots on each row/col

  boolean mergeOption = false;           // merge option flag

  /*
   *  Main constructor
   *  
   *  @param engine SV2Engine handle
   *  @param scroller scroller bar
   */
  public DataIconDisplay(SV2Engine engine, JScrollBar scroller) {
    this.engine = engine;
    this.scroller = scroller;
    scroller.addAdjustmentListener(this);
    offScrSize = new Dimension();
    oldScrSize = new Dimension();
    scrSize = new Dimension();
    iconVec = new Vector();
    loadImages();
    addMouseHandle();
  }

  /*
   *  Adds a brief info of a data set to be displayed
   *
   *  @param brief brief info of a data set
   */
  public synchronized void addBriefInfo(DataSetBrief brief) {
    // The size before adding becomes the new icon's index. Menu item 1 is enabled only when the
    // first data set arrives.
    int size = iconVec.size();
    if (size == 0)
      engine.getGUI().updateMIs(1,true);
    iconVec.addElement(new DataIcon(brief,size));
    engine.getGUI().validate(); // revalidate container
    adjustScrollBar();
    engine.getGUI().message("Added data information: "+brief.getDataName(),false);
    repaint();
  }

  /*
   *  Adds mouse handling methods to this application; set mouse cursor to hand shape
   *  when mouse moved within icon area
   */
  private void addMouseHandle() {
    addMouseListener(new MouseAdapter() {
	public void mousePressed(MouseEvent me) {
	  // The off-screen image is drawn shifted up by scrollValue, so adding it back converts the
	  // mouse y into off-screen coordinates, where the icon x,y values live.
	  int x = me.getX(), y = me.getY() + scrollValue;
          if (displayOption != DETAIL_VIEW) {
            // The selection is cleared first, so a click on empty space leaves nothing selected
            // and the format item disabled.
            currentIconPos = -1;                                               // reset current selected
            engine.getGUI().updateMIs(2,false);                                // disable format data menu option
            for (int i=0; i<iconVec.size(); i++) {                             // traverse data icon vec
              DataIcon icon = (DataIcon)iconVec.elementAt(i);                  // get DataIcon
              if (icon.contains(x,y) == true) {                                // is selected
                currentIconPos = i;                                            // current selected data
                engine.getGUI().updateMIs(2,true);                             // enable format data menu option
                // This returns before the repaint below, so the new selection shows on the next
                // paint.
                if (me.isPopupTrigger()) {                                     // popup menu is triggered
                  engine.getGUI().popupTriggered(me.getComponent(),me.getX(),
						 me.getY(),icon.brief);
		  return;
                }
		else if (mergeOption) {                                        // merge with the selected data
		  SV2Engine.vmanager.mergeAction(icon.brief);                  // merge
		  mergeOption = false;                                         // reset merge flag
		}
		// Only the first icon that contains the point is taken.
		break;
              }
	    } // end for i
	  }
	  else {                                                               // the detail view
            int dw = scrSize.width;                                            // display or window width
	    // Hit area of the prev button drawn at dw-230, START_ICON.y, 33 pixels tall. It only moves
	    // when a previous data set exists, matching the grey image drawn at index 0.
	    if (currentIconPos > 0 && x > dw-230 && x < dw-110 &&              // previous image
		y > START_ICON.y && y < START_ICON.y+33) 
	      currentIconPos--;
	    // Hit area of the next button drawn at dw-100. It only moves when a later data set exists,
	    // matching the grey image drawn for the last index.
	    if (currentIconPos < iconVec.size()-1 && x> dw-100 && x < dw-10 && // next image
		y > START_ICON.y && y < START_ICON.y+33)
	      currentIconPos++;
	  } 

	  // update the view
	  repaint();                                                           // repaint the view
	}
        public void mouseReleased(MouseEvent me) {
	  int x = me.getX(), y = me.getY() + scrollValue;
	  // This box surrounds the "sv2 Home Page" text drawn by drawLefts with its baseline at y=200.
	  if (x > 5 && x < 100 && y > 190 && y < 205) 
	    System.out.println("Go to home page, skip it right now.");
	}
        
      } // end mouse  
    ); // end addMouseListener

    addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent me) {
          int x = me.getX(), y = me.getY() + scrollValue;
	  // The link area is tested first, so it takes the hand cursor in every view.
	  if (x > 5 && x < 100 && y > 190 && y < 205 ) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));                         // web link is live
            return;
          }
          if (displayOption != DETAIL_VIEW) {                                  // not detail view
            for (int i=0; i<iconVec.size(); i++) {                             // traverse data icon vec
              DataIcon icon = (DataIcon)iconVec.elementAt(i);                  //   get the DataIcon
              if (icon.contains(x,y) == true) {                                //   contains x,y?
                setCursor(new Cursor(Cursor.HAND_CURSOR));                     //   set cursor shape
                return;                
              }
            }
          }
          else {                                                               // detail view
            int dw = scrSize.width;
	    if (currentIconPos > 0 && x > dw-230 && x < dw-110 && y > START_ICON.y &&
		y < START_ICON.y + 33) {
              setCursor(new Cursor(Cursor.HAND_CURSOR));                       // on the previous image
	      return;
            }
            if (currentIconPos < iconVec.size()-1 && x> dw-100 && x < dw-10 && y > START_ICON.y &&
		y < START_ICON.y + 33) {
              setCursor(new Cursor(Cursor.HAND_CURSOR));                       // on the next image
              return;
            }
          }
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));                        // set cursor to default shape
        }
      }
    );
  }

  /*
   *  Adjusts scroll bar so that it can be used to scroll through all of the data icons. All data
   *  icons are re-validated.
   */
  private void adjustScrollBar() {
    if (displayOption == LARGE_ICON_VIEW) {                                 // large icons view
      // 180 pixels are kept for the left area and margin, since START_ICON.x is 150. For example,
      // width 660 gives (660-180)/80 = 6 columns. A window narrower than 260 still gets one
      // column, because the count is used as a divisor here and in DataIcon.paint.
      large_icon_col = (scrSize.width-180)/ICON_WIDTH;                      // columns
      if (large_icon_col < 1) large_icon_col = 1;
      // One row is always added, even on an exact multiple. For example, 13 icons in 6 columns
      // gives 3 rows, and 12 icons also gives 3 rows, so the height is 60+3*80 = 300.
      large_icon_row = iconVec.size()/large_icon_col + 1;                   // rows depends on #icon and column
      int width = scrSize.width;                                            // off-screen width
      int height = START_ICON.y + large_icon_row*ICON_HEIGHT;               // off-screen height
      // The off-screen image is never shorter than the window, so clearing it covers the whole
      // visible area.
      if (height < scrSize.height) height = scrSize.height;           
      offScrSize = new Dimension(width,height);                             // off-screen image size record
      offScrImage = createImage(width,height);                                  // create off-screen image
      offScrGc = offScrImage.getGraphics();                                 // create off-screen image Gc
      if (offScrSize.height > scrSize.height) {
        scroller.setMaximum(offScrSize.height);                             // max of scroller
        scroller.setVisibleAmount(scrSize.height);                          // visible amount of scroller
        scroller.setUnitIncrement(10);                                      // minimum unit of scroller increments
        scroller.setBlockIncrement(ICON_HEIGHT);                            // block increments as a unit; 1 icon
        scroller.setVisible(true);                                          // show scroller bar
      }  
      else { 
        // Without scrolling, a leftover scrollValue would still shift the drawn image and the hit
        // tests.
        scrollValue = 0;                                                    // reset scrollValue
        scroller.setValue(scrollValue);                                     // set scrollValue in scroller when no scrolling bar
        scroller.setVisible(false);                                         // hide scroller bar
      }
      Enumeration e = iconVec.elements();                                   // elements in the icon vec
      while (e.hasMoreElements()) {
	DataIcon icon = (DataIcon)e.nextElement();                          // nextElement
        // The column count may have changed, so each large icon must recompute its grid x,y on its
        // next paint.
        icon.invalidate = true;                                             // set invalidate flag
      }
    } // end LARGE_ICON_VIEW
    else if (displayOption == SMALL_ICON_VIEW) {
      int width = scrSize.width;
      // One 25-pixel row per icon. For example, 10 icons gives 60+250 = 310.
      int height = START_ICON.y + iconVec.size()*SMALL_ICON_GAP;
      if (height < scrSize.height) height = scrSize.height;
      offScrSize = new Dimension(width,height);
      offScrImage = createImage(width,height);
      offScrGc = offScrImage.getGraphics();
      if (offScrSize.height > scrSize.height) {
        scroller.setMaximum(offScrSize.height);                             // max of scroller
        scroller.setVisibleAmount(scrSize.height);                          // visible amount of scroller
        scroller.setUnitIncrement(10);                                      // minimum unit of scroller increments
        // The block increment is one large icon height in this view too.
        scroller.setBlockIncrement(ICON_HEIGHT);                            // block increments as a unit; 1 icon
        scroller.setVisible(true);
      }  
      else { 
        scrollValue = 0;                                                    // reset scrollValue
        scroller.setValue(scrollValue);
        scroller.setVisible(false);
      }
    } // end SMALL_ICON_VIEW
    else if (displayOption == DETAIL_VIEW) {                                // set off-screen image size to be window size
      offScrSize = new Dimension(scrSize.width,scrSize.height);
      offScrImage = createImage(scrSize.width,scrSize.height);
      offScrGc = offScrImage.getGraphics();
      scrollValue = 0;                                                      // nothing to scroll in this view
      scroller.setValue(scrollValue);
      if (scroller.isVisible()) scroller.setVisible(false);
    }                               
  }  


  /*
   *  Implements adjustement listener interface
   *
   *  @param ae AdjustmentEvent object
   */
  public void adjustmentValueChanged(AdjustmentEvent ae) {
    if (ae.getAdjustable() == scroller) {
      scrollValue = scroller.getValue();
      repaint();                                                   // repaint display
    }
  }  

  /*
   *  Switches the view: large icons, small icons, anything else the detail view
   */
  public void changeView(int option) {
    if (option == SV2Action.LARGE_ICON_VIEW)
      displayOption = LARGE_ICON_VIEW;
    else if (option == SV2Action.SMALL_ICON_VIEW)
      displayOption = SMALL_ICON_VIEW;
    else {
      // The detail view always shows one data set, since drawIcons selects the first one when none
      // is selected, so the format item can be enabled.
      engine.getGUI().updateMIs(2,true);                                 // enable format option menu item
      displayOption = DETAIL_VIEW;
    }
    engine.getGUI().validate();                                          // revalidate container
    adjustScrollBar();                                                   // adjust scrollBar, off-screen image size etc
    repaint();
  }

  public void deleteDataIcon(DataSetBrief brief) {
    boolean found = false;
    String dataName = brief.getDataName();
    Enumeration e = iconVec.elements();
    while (e.hasMoreElements()) {
      DataIcon icon = (DataIcon)e.nextElement();
      // Data sets are matched by ID rather than by object identity.
      if (icon.brief.getID() == brief.getID()) {                    // searched found
        iconVec.removeElement(icon);
        icon.brief.setClear();                                      // set brief to clear
        found = true;
        break;
      }
    }
    
    if (!found) engine.getGUI().message("Data set deletion error.",true);

    // Each icon is rebuilt so that its index equals its new position in the vector. The new
    // DataIcon objects start with invalidate set, so grid positions are recomputed. The index
    // drives placement and the grey state of prev/next.
    if (iconVec.size() > 0) {    
      DataIcon vec[] = new DataIcon[iconVec.size()];
      iconVec.copyInto(vec);
      iconVec.removeAllElements();
      for (int i=0; i<vec.length; i++)
	iconVec.addElement(new DataIcon(vec[i].brief,i));      
    }
    
    // Indices have shifted after removal, so any old selection position is no longer valid.
    currentIconPos = -1;                                           // reset current selected data to default (-1)
    engine.getGUI().updateMIs(1,iconVec.size() > 0);                 // views stay while data sets remain
    engine.getGUI().updateMIs(2,false);
    engine.getGUI().validate();                                     // revalidate container
    adjustScrollBar();                                              // adjust scrollBar, off-screen image size etc
    engine.getGUI().message("Deleted data set: "+dataName,false);
    repaint();
  }

  /*
   *  Draws all of the data icons on the off-screen image, calling their information paint methods
   */
  private void drawIcons() {
    offScrGc.setColor(Color.black);

    // With no icons, only the icons are skipped; paint still draws the header and left area.
    if (iconVec.size() < 1) return;                                      // no need to draw, return
    
    /* LARGE_ICON_VIEW and SMALL_ICON_VIEW */ 
    if (displayOption != DETAIL_VIEW) {    
      for (int i=0; i<iconVec.size(); i++) {
        DataIcon icon = (DataIcon)iconVec.elementAt(i);
        if (currentIconPos == i)
	  icon.paint(true,this);            // selected
        else icon.paint(false,this);
      }
    }
    else {                                  /* DETAIL_VIEW */
      // With no selection, the detail view shows the first data set and makes it the selection.
      // drawLefts runs after this in paint, so the left area shows the same data set.
      if (currentIconPos < 0) currentIconPos = 0;
      DataIcon icon = (DataIcon)iconVec.elementAt(currentIconPos);
      icon.paint(true,this);
    }
  }

  /*
   *  Draws the left image, which include the selected data's information (title and information)
   *  and the a web hyperlink
   */
  private void drawLefts() {
    offScrGc.setColor(Color.black);
    if (currentIconPos < 0) {                                   // no selected
      offScrGc.setFont(new Font("TimesRoman", Font.BOLD, 12));
      offScrGc.drawString("No selected icon",5,140);
      offScrGc.setFont(new Font("TimesRoman", Font.PLAIN, 12));
      offScrGc.drawString("No data information",5,155);
    }
    else {                                                      // data is selected
      DataIcon icon = (DataIcon)iconVec.elementAt(currentIconPos);
      String sName = icon.brief.getDataName();                  // icon's data title
      // Names longer than 20 characters become the first 18 plus "...", which is 21 characters.
      if (sName.length() > 20)
        sName = sName.substring(0,18) + "...";
      String sInf1 = icon.brief.getNoOfTime()+" time steps";    // icon's first data information
      String sInf2 = icon.brief.getDataSize()+" bytes";         // icon's 2nd data information
      offScrGc.setFont(new Font("TimesRoman", Font.BOLD, 12));
      offScrGc.drawString(sName,5,140);
      offScrGc.setFont(new Font("TimesRoman", Font.PLAIN, 12));
      offScrGc.drawString(sInf1,5,155); 
      offScrGc.drawString(sInf2,5,170); 
    }
    offScrGc.setColor(Color.red);
    // Metrics are taken for the plain font set last, which is the font of the link text, so the
    // underline width matches it.
    FontMetrics fm = offScrGc.getFontMetrics();
    String s = "sv2 Home Page";
    offScrGc.drawString(s,5,200);
    int offset = fm.stringWidth(s);
    // The underline is drawn on the text baseline at y=200 and is exactly as wide as the link
    // text.
    offScrGc.drawLine(5,200,5+offset,200);
  }

  /*
   *  Gets dataset brief by ID
   */
  public DataSetBrief getDataSetBrief(long id) {
    Enumeration e = iconVec.elements();
    while (e.hasMoreElements()) {
      DataIcon icon = (DataIcon)e.nextElement();
      // Linear search by ID; returns null when no icon holds that ID.
      if (icon.brief.getID() == id) return icon.brief;
    }
    return null;
  }

  public DataSetBrief getSelectedData() {
    // Returns null when nothing is selected.
    if (currentIconPos < 0) return null;
    else 
      return ((DataIcon)iconVec.elementAt(currentIconPos)).brief;
  }

  /*
   *  Obtains pointers to the run time images we need
   */
  private void loadImages() {
    // Relative resource names resolve against this class's package, so the images sit in an images
    // folder beside it. Rank arrays hold small, large and large selected at 0..2; prev/next arrays
    // hold grey at 0 and active at 1.
    Class cls = getClass();
    // fetch the images in order: Line, Title, Logo, ranks etc
    lineImg = (new ImageIcon(cls.getResource("images/line.gif"))).getImage();
    titleImg = (new ImageIcon(cls.getResource("images/title.gif"))).getImage();
    logoImg = (new ImageIcon(cls.getResource("images/logo.gif"))).getImage();

    // rank 1 images: small, large, large selected
    r1_img = new Image[3];
    r1_img[0] = (new ImageIcon(cls.getResource("images/rank1_small.gif"))).getImage();                      // small
    r1_img[1] = (new ImageIcon(cls.getResource("images/rank1.gif"))).getImage();                      // large
    r1_img[2] = (new ImageIcon(cls.getResource("images/rank1_on.gif"))).getImage();                         // large selected

    // rank 2 images: small, large, large selected
    r2_img= new Image[3];
    r2_img[0] = (new ImageIcon(cls.getResource("images/rank2_small.gif"))).getImage();                      // small
    r2_img[1] = (new ImageIcon(cls.getResource("images/rank2.gif"))).getImage();                      // large
    r2_img[2] = (new ImageIcon(cls.getResource("images/rank2_on.gif"))).getImage();                         // large selected

    // rank 3 images: small, large, large selected
    r3_img = new Image[3];
    r3_img[0] = (new ImageIcon(cls.getResource("images/rank3_small.gif"))).getImage();                      // small
    r3_img[1] = (new ImageIcon(cls.getResource("images/rank3.gif"))).getImage();                      // large
    r3_img[2] = (new ImageIcon(cls.getResource("images/rank3_on.gif"))).getImage();                      // large selected

    // previous: grey and active
    prevImg = new Image[2];
    prevImg[0] = (new ImageIcon(cls.getResource("images/prev_grey.gif"))).getImage();
    prevImg[1] = (new ImageIcon(cls.getResource("images/prev.gif"))).getImage();
    
    // next: grey and active
    nextImg = new Image[2];
    nextImg[0] = (new ImageIcon(cls.getResource("images/next_grey.gif"))).getImage();
    nextImg[1] = (new ImageIcon(cls.getResource("images/next.gif"))).getImage();
  }

  /*
   *  paints the window
   *
   *  @param g Graphics context
   */
  public void paint(Graphics g) {
    scrSize = getSize();                                    // get screen size
    if (offScrImage == null
	|| scrSize.width != oldScrSize.width
	|| scrSize.height != oldScrSize.height)               // need a new offscreen image
      adjustScrollBar();                                    // resize and reset fields accordingly
    // createImage returns null while the component is not yet displayable, so nothing can be drawn
    // yet.
    if (offScrImage == null) return;                        // offScrImage still is not created, return

    // clears the off-screen image and draws the header images
    offScrGc.setColor(Color.white);
    // The whole off-screen image is cleared, including the part scrolled out of view.
    offScrGc.fillRect(0,0,offScrSize.width,offScrSize.height);
    offScrGc.drawImage(logoImg,2,2,this);                        // draws the corner logo image
    offScrGc.drawImage(titleImg,120,10,this);                    // draws the title image
    offScrGc.drawImage(lineImg,96,45,this);                      // draws the line image

    // draws icons and left area strings to off_screen image
    drawIcons();                                                   // draws all of the icons
    drawLefts();                                                   // draws all of the Left strings
    // Drawing at -scrollValue shows the scrolled part of the tall off-screen image; the mouse
    // handlers undo this shift by adding scrollValue to y.
    g.drawImage(offScrImage,0,-scrollValue,this);  
  }

  /*
   *  Sets merge option flag
   *  
   *  @param mergeOption true for merging
   */
  public void setMergeOption(boolean mergeOption) {
    this.mergeOption = mergeOption;
  }
 
  /*
   *  Prevents Java's default update method from clearRectangles on window events such as expose etc.
   */
  public void update(Graphics g) {
    // paint fills the whole off-screen image and copies it over, so clearing first is not needed
    // and would only cause flicker.
    paint(g);
  }

  /*
   *  The DataIcon class, which implements an icon for the loaded-in data set. Data icons have three
   *  categories by rank: rank1, rank2 and rank3. All of the data icons' rendering information is kept here.
   *  Whenever a data icon is requested to be drawn again after some change made, its paint() method is
   *  called and the drawing is done in the offscreen image buffer first, then on the display. 
   */
  class DataIcon {
    DataSetBrief brief;                                            // brief information of a data set
    int index;                                                            // index of the data icon 
    int x,y;                                                                 // (x,y) of the icon
    boolean invalidate = true;                                   // region invalid flag

    /*
     *  Constructer
     *
     *  @param brief brief info of a data set from which this icon is derived
     *  @param index current index of this icon in the vector
     */
    DataIcon(DataSetBrief brief, int index) {
      this.brief = brief;
      this.index = index;
    }
    
    /*
     *  Hit testing method, test if current icon contains the passed x,y values
     *
     *  @param  px,py  the "point" to test
     */
    boolean contains(int px, int py) {
      if (displayOption == LARGE_ICON_VIEW) {
        if (px > x && px < x+ICON_WIDTH && py > y && py < y+ICON_HEIGHT) 
          return true;
      }
      else if (displayOption == SMALL_ICON_VIEW) {
        // The small view hit strip is 250 pixels wide and one 25-pixel gap tall. Borders are
        // excluded by the strict comparisons.
        if (py > y && py < y+SMALL_ICON_GAP && px > x && px < x+250)
          return true;
      }
      // In the detail view no icon reports a hit; clicks there are handled by the prev/next areas
      // instead.
      return false; 
    }

    /*
     *  Paints information of this icon to the off-screen image
     *
     *  @param  selected    true if this icon is currently selected
     *  @param  observer    image update notification
     */
    void paint(boolean selected, ImageObserver observer) {
      if (displayOption == LARGE_ICON_VIEW) {
        if (invalidate) {
          // For example, with 6 columns, index 8 gives row 1 and col 2, so x = 150+2*80 = 310 and
          // y = 60+80 = 140.
          int row = index/large_icon_col;
          int col = index%large_icon_col;
          x = START_ICON.x + col*ICON_WIDTH; y =  START_ICON.y + row*ICON_HEIGHT; // index and x,y offset relationship 
          invalidate = false;                                       // clear invalidate flag
        }
        Image img;                                                  // local image variable
        int rank = brief.getRank();                                 // get the rank
        // Any rank other than 1 or 2 falls through to the rank 3 images.
        if (rank == 1 && selected == false) img = r1_img[1];        //   draw rank 1 data icon
        else if (rank == 1 && selected == true) img = r1_img[2];
        else if (rank == 2 && selected == false) img = r2_img[1];   //   draw rank 2 data icon
        else if (rank == 2 && selected == true) img = r2_img[2];
        else if (rank == 3 && selected == false) img = r3_img[1];   //   draw rank 3 data icon
        else img = r3_img[2];
        offScrGc.drawImage(img,x,y,observer);                   
        String s = brief.getDataName();                                               //   data icon's name
        // Names longer than 12 characters become the first 10 plus "...", which is 13 characters.
        if (s.length() > 12) s = s.substring(0,10) + "...";         //  truncation if too long
        int offset = offScrGc.getFontMetrics().stringWidth(s);      //  offset due to string length
        int off = 0;                                                //  offset due to icon size
        // Labels narrower than 58 pixels are centered under the icon; a 40-pixel label gets off =
        // 9. Wider labels start at x.
        if (offset < 58) off = (58 - offset)/2;                     
        int sx = x + off;                                           //  centered title position
        if (selected) {                                             //    selected: highlight the title
          offScrGc.setColor(Color.blue);                            //    fill a blue rectangle
	  // The highlight spans y+48 to y+65 around the baseline at y+STRING_OFFSET (y+60), and is 5
	  // pixels wider on each side.
	  offScrGc.fillRect(sx-5,y+48,offset+10,17);
          offScrGc.setColor(Color.white);                           //    title in white
        }
        else 
          offScrGc.setColor(Color.black);                           //    otherwise, set string color to black
        offScrGc.drawString(s,sx,y+STRING_OFFSET);                  //  draw icon's title      
      }

      else if (displayOption == SMALL_ICON_VIEW) {
        Image img;
        int rank = brief.getRank();
        if (rank == 1) img = r1_img[0];
        else if (rank == 2) img = r2_img[0];
        else img = r3_img[0];
        // Small view positions depend only on index, so they are recomputed on every paint without
        // the invalidate flag.
        x = START_ICON.x; y = START_ICON.y + index*SMALL_ICON_GAP;  //  index and x,y offset relationship
        offScrGc.drawImage(img,x,y,observer);
        String s = brief.getDataName();
        int offset = offScrGc.getFontMetrics().stringWidth(s);
        if (selected) {                                             //    selected: highlight the title
          offScrGc.setColor(Color.blue);                            //    fill a blue rectangle
	  offScrGc.fillRect(x+20,y-3,offset+25,17);
          offScrGc.setColor(Color.white);                           //    title in white
        }
        else 
          offScrGc.setColor(Color.black);                           //    otherwise, set string color to black
        offScrGc.drawString(s,x+22,y+10);
      }
      
      else if (displayOption == DETAIL_VIEW) {
        Image img;
        int rank = brief.getRank();
        if (rank == 1) img = r1_img[0];
        else if (rank == 2) img = r2_img[0];
        else img = r3_img[0];

	// icon image and previous and next images
        offScrGc.drawImage(img,START_ICON.x,START_ICON.y+50,observer);
	Image imgPrev;
	// The first data set gets the grey prev image and the last gets the grey next image, matching
	// the mouse guards.
	if (index == 0) imgPrev= prevImg[0];
	else imgPrev= prevImg[1];
	offScrGc.drawImage(imgPrev,scrSize.width-230,START_ICON.y,observer);
	Image imgNext;
	if (index == iconVec.size()-1) imgNext= nextImg[0];
	else imgNext= nextImg[1];
	offScrGc.drawImage(imgNext,scrSize.width-100,START_ICON.y,observer);

	// information strings
	String s0 = brief.getDataName();
	offScrGc.drawString(s0,START_ICON.x+22,START_ICON.y+60);
	String s1 = "Rank            : "+brief.getRank();
	offScrGc.drawString(s1,START_ICON.x+30,START_ICON.y+90);
	String s2 = "Total time steps: "+brief.getNoOfTime();
	offScrGc.drawString(s2,START_ICON.x+30,START_ICON.y+110);
	String s3 = "Total data Size : "+brief.getDataSize()+" bytes";
	offScrGc.drawString(s3,START_ICON.x+30,START_ICON.y+130);
      }
    } // end paint
  }  // end DataIcon  
}
