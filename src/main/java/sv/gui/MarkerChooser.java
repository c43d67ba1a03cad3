package sv.gui;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

//	The "Markers options" dialog.
//
//  This class does not perform any operations, it just holds the chosen
//  type value for the caller.
//
public class MarkerChooser extends Dialog implements ActionListener {

	/**
	 * Holds the nine marker panels in constant order, so the panel for type t is at index t - 1.
	 * notifySelection relies on this.
	 */
	Markers[] markerArr;
	int type;
	/**
	 * Marker type codes run from 1 to 9 without gaps. Each one matches a position in the 3 by 3
	 * grid, filled row by row.
	 */
	public static final int CIRCLEMARKER = 1;
	public static final int SQUAREMARKER = 2;
	public static final int DIAMONDMARKER = 3;
	public static final int CIRCLEFILLMARKER = 4;
	public static final int SQUAREFILLMARKER = 5;
	public static final int DIAMONDFILLMARKER = 6;	
	public static final int CROSSMARKER = 7;
	public static final int XMARKER = 8;
	public static final int NOMARKER = 9;	

        //
        //      Constructor
        //
	public MarkerChooser(Frame f, int type) {
		//  pass Dialog the frame that created it - f
		//  pass Dialog the title "Marker Chooser"
		//  pass Dialog a boolean. If the boolean is TRUE, it
                //  means that this dialog will be modal, which will prevent
		//  the user from activating any other part of the application
		//  until this dialog is dismissed.
		super(f,"Marker Chooser",true);
		// The starting type is kept as given. getMarkerType returns it unchanged if the user never
		// clicks a checkbox.
		this.type = type;
		// Must exist before makeGUI, which fills it.
		markerArr = new Markers[9];
		makeGUI();
		pack();  //  determine the minimum size needed to fit the GUI
	}


        //
        //      Button "Done" pressed.
        //
	  public void actionPerformed(ActionEvent e) {
	      // Dispose only closes the dialog. The chosen type stays readable through getMarkerType.
	      if (e.getActionCommand().equals("Done")) this.dispose();
	  }


        //
        //      Returns the preferred size.
        //
	public Dimension getPreferredSize() {
		return new Dimension(300,200);
	}


        //
        //      Returns the currently selected marker type.
        //
	public int getMarkerType() {
		return type;
	}	

     
	//
	//	Creates the GUI
	//
	//  Here is where all of the visual elements are created and laid out.
	//
	private void makeGUI() {
		this.setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(3,3,5,2));
		mainPanel.setBorder(new TitledBorder("Markers"));
		
		mainPanel.add(markerArr[0] = new Markers(this, CIRCLEMARKER));
		mainPanel.add(markerArr[1] = new Markers(this, SQUAREMARKER));
		mainPanel.add(markerArr[2] = new Markers(this, DIAMONDMARKER));
		mainPanel.add(markerArr[3] = new Markers(this, CIRCLEFILLMARKER));
		mainPanel.add(markerArr[4] = new Markers(this, SQUAREFILLMARKER));	
		mainPanel.add(markerArr[5] = new Markers(this, DIAMONDFILLMARKER));	
		mainPanel.add(markerArr[6] = new Markers(this, CROSSMARKER));
		mainPanel.add(markerArr[7] = new Markers(this, XMARKER));
		mainPanel.add(markerArr[8] = new Markers(this, NOMARKER));
				
               // A type outside 1..9 leaves every checkbox clear.
               switch(type) {
                  case CIRCLEMARKER:
				markerArr[0].setSelected(true);
                      break;

                  case SQUAREMARKER:
    	                markerArr[1].setSelected(true);  
			break;
		
                  case DIAMONDMARKER:
    	                markerArr[2].setSelected(true);  		
		    	break;
		
                  case CIRCLEFILLMARKER:
    	                markerArr[3].setSelected(true);    
			break;
		   
                  case SQUAREFILLMARKER:
    	                markerArr[4].setSelected(true);  
			break;
		
                  case DIAMONDFILLMARKER:
    	                markerArr[5].setSelected(true);  	
			break;

                  case CROSSMARKER:
    	                markerArr[6].setSelected(true);    
			break;
		   
                  case XMARKER:
    	                markerArr[7].setSelected(true);  
			break;
		
                  case NOMARKER:
    	                markerArr[8].setSelected(true);  		
			break;
			
		   default:
			break;
		}
		
		Container controlPanel = new Panel();

		//  Set a right-aligned flow layout manager on this container
		controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		Button doneButton = new Button("Done");
        	doneButton.addActionListener(this);
        	controlPanel.add(doneButton); 

		//  Now add the mainPanel and the controlPanel to the Dialog's
		//  default border layout.
		this.add("Center", mainPanel);
		this.add("South", controlPanel);
	}


        //
        //      A panel for a single Marker type.
        //
	static class Markers extends Canvas {
		MarkerChooser 	parent;
		private Rectangle choosed; 	//  Bounding rectangle for the checkbox
		private Rectangle marker; 	//  Bounding Renctangle for the marker
		private boolean selected; 	//  Whether this marker is selected
		Image checkImg;
		int type;

        //
        //      Constructor
        //
		Markers(MarkerChooser parent,int type) {
			selected = false;
			this.parent = parent;
			this.type = type;
			// The checkmark image is looked up next to this class on the class path.
			checkImg = getToolkit().getImage(getClass().getResource("checkmark.gif"));
			marker = new Rectangle(); //  Bounding rectangle for swatch
			choosed = new Rectangle(); //  Bounding rectangle for checkbox
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		}

        //
        //      This marker is selected?
        //
		public boolean isSelected() {
		    return selected;
		}


        //
        //      Paints the marker panel.
        //
		public void paint(Graphics g) {
			// Positions are recomputed on each paint from the current size, with both boxes
			// anchored to the bottom-right corner. The checkbox sits 30 pixels in from the right
			// and bottom, and the swatch 60 from the right.
			Dimension size = getSize();
		
			choosed.x = size.width - 30;  //  position of checkbox
			choosed.y = size.height - 30; //  position of checkbox
			choosed.width = 24;
			choosed.height = 20;

			marker.x=size.width - 60;
			marker.y=size.height - 30;
			marker.width = 24;
			marker.height = 20;	//  size of the swatch rectangle

			//  Draw Checkbox
			g.setColor(Color.white);
			g.fillRect(choosed.x, choosed.y, choosed.width, choosed.height);
			g.setColor(Color.black);
			g.drawRect(choosed.x+1, choosed.y+1, choosed.width-2, choosed.height-2);

			//  Draw Marker
			g.setColor(Color.white);
			g.fillRect(marker.x,marker.y,marker.width,marker.height);
			g.setColor(Color.black);
			g.drawRect(marker.x+1,marker.y+1,marker.width-2,marker.height-2);

			if (selected) {
				g.drawImage (checkImg, choosed.x+2, choosed.y+2,this); 
			}
			// The diamond's corners lie 3 pixels around the swatch point (12, 10). This is the
			// same centre as the 6 by 6 circle and square drawn at offset (9, 7).
			int x[] = { marker.x+12,marker.x+9,marker.x+12,marker.x+15 };
			int y[] = { marker.y+7, marker.y+10, marker.y+13, marker.y+10 };
			
			g.setColor(Color.red);
			// NOMARKER falls to default and leaves the swatch empty.
			switch(type) {
				case CIRCLEMARKER:
					g.drawOval(marker.x+9,marker.y+7,6,6);
				break;

				case SQUAREMARKER:
					g.drawRect(marker.x+9,marker.y+7,6,6);
				break;
			
				case DIAMONDMARKER:
	    				g.drawPolygon(x, y, 4);
				break;
			
				case CIRCLEFILLMARKER:
					g.fillOval(marker.x+9,marker.y+7,6,6);
				break;
			     
				case SQUAREFILLMARKER:
					g.fillRect(marker.x+9,marker.y+7,6,6);
				break;
			
				case DIAMONDFILLMARKER:
	    				g.drawPolygon(x, y, 4);
	    				g.fillPolygon(x, y, 4);
				 break;

                  		case CROSSMARKER:
				     g.drawLine(marker.x+9,marker.y+10,marker.x+15,marker.y+10);
				     g.drawLine(marker.x+12,marker.y+7,marker.x+12,marker.y+13);
				break;
							
				case XMARKER:
					g.drawLine(marker.x+9,marker.y+7,marker.x+15,marker.y+13);
					g.drawLine(marker.x+9,marker.y+13,marker.x+15,marker.y+7);
				break;
				
				default:
				break;
			
			}
		}


        //
        //      Handles the mouse event.
        //
		public void processMouseEvent(MouseEvent e) {
			int x=e.getX();
			int y=e.getY();

			// choosed is only sized in paint, so before the first paint it is empty and no press
			// can select. Presses on the swatch are ignored.
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				if (choosed.contains(x,y)) { 
					parent.notifySelection(type);
				}  
			}
                     super.processMouseEvent(e);
		}

	
        //
        //      Use as a shortcut. Usually only called out of the parent
        //      class's "notifySelection()" method.
        //
		public void setSelected(boolean selected) {
			// Only stores the flag; the caller repaints.
			this.selected = selected;
		}
	}
 
      //
      // called normally by the Markers component when a selection
      // has been made to update all the other markers 
      //
      public void notifySelection(int type) {

	
          // Exactly one panel ends up checked when type is 1 to 9, and any other value clears all
          // of them. Each panel is repainted because setSelected does not repaint.
          this.type = type;
       	  for(int ii = 0; ii < 9; ii++) {
	      if(type == ii+1) {
	          markerArr[ii].setSelected(true);
	      }
	      else {
	          markerArr[ii].setSelected(false);
	      }
	      // repaint all the markers
	      markerArr[ii].repaint();
          }
      }
}
