/*
 * Builds the main window for working with data sets: a menu bar, a floatable toolbar, a popup
 * menu, the icon display with its scroll bar, and a progress and status line. Cut, copy, paste,
 * delete, visualize and save-as are each one listener object, attached to menu items, toolbar
 * buttons and popup items alike, so every entry point behaves the same. Each data action takes its
 * target from the display's current selection. For shared data, the edit actions encode a command
 * as semicolon-separated text and send it to the server and to peers before changing local state
 * through the engine's manager. The constructor runs initialize, which creates every control the
 * public methods later touch, so those methods depend on it having finished.
 */
package sv.gui;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import sv.config.Config3D;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.data.TimeData3D;
import sv.engine.SV2Action;
import sv.engine.SV2Engine;

/**
 * <code>SV2GUI</code> class 
 * is the main user interface class for SV2.
 * It mainly consists of <code>DataIconDisplay</code> 
 * which shows graphical representations of data sets,
 * together with the menus, toolbar, popup menu and status line.
 */
public class SV2GUI extends JFrame {
  /**
   * Created in initialize; every data action reads its target from this display's selection, so it
   * must exist before any listener fires.
   */
  public DataIconDisplay iconDisplay;
  private ProgressBar     progressBar;
  private StatusBar     statusBar;

  /**
   * Holds the same listeners as the menus and toolbar; popupTriggered shows it at a given
   * position.
   */
  private JPopupMenu popup;  
  /**
   * Built on the first About click and reused afterwards, so only one dialog is made per window.
   */
  Dialog     aboutBox=null;

  /**
   * The reference to the engine.
   */
  SV2Engine engine;

  /**
   * Kept as fields so updateMIs can switch them; all start disabled until a stage 1 or stage 2
   * update enables them, and pastePopMI is the popup's Paste entry.
   */
  private JMenuItem viewitMI, visualMI, saveasMI, deleteMI,
    cutMI, copyMI, pasteMI, pastePopMI,
    lviewMI, sviewMI, dviewMI;

  /**
   * Its checked state is what isGlobalActionMode reports.
   */
  private JCheckBoxMenuItem globalMI;

  /**
   * Toolbar twins of the edit and visualize menu items, enabled and disabled together with them in
   * updateMIs.
   */
  private JButton cutBtn, copyBtn, pasteBtn, deleteBtn, viewBtn;

  /**
   * Cut puts the selected data set on the clipboard and then removes it locally; for shared data,
   * only the master sends the CUT command to the server and peers first, while a slave cuts
   * locally without sending.
   */
  ActionListener cutListener  = new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      DataSetBrief data = iconDisplay.getSelectedData();
      if(data==null)
	return;
      
      // A failed send is only printed, and the local cut still goes ahead.
      if(data.isPrivate()==false) { // Only shared data and got event should be shared!!
	if(SV2Engine.sender.getIsMaster()) {
	  int command = SV2Action.CUT;
	  // The message is the command code and the data ID joined by a semicolon, for example
	  // code;42, encoded with the platform default charset.
	  byte[] buffer = (String.valueOf(command)+";"+String.valueOf(data.getID())).getBytes();
	  try {
	    SV2Engine.sender.serverCommand(buffer);
	    SV2Engine.sender.broadcastCommand(buffer);
	  }
	  catch(Exception excp) {
	    System.err.println("Error: connection to server");
	  }
	}
      }

      // The clipboard is set before deletion so the data stays reachable for a later paste.
      SV2Engine.vmanager.setClipboard(data);
      SV2Engine.vmanager.deleteDataSet(data);
    }
  };

  /**
   * Works like cut, including the master-only send, but leaves the data set in place.
   */
  ActionListener copyListener  = new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      DataSetBrief data = iconDisplay.getSelectedData();
      if(data==null)
	return;
      
      if(data.isPrivate()==false) { // Only shared data and got event should be shared!!
	if(SV2Engine.sender.getIsMaster()) {
	  int command = SV2Action.COPY;
	  byte[] buffer = (String.valueOf(command)+";"+String.valueOf(data.getID())).getBytes();
	  try {
	    SV2Engine.sender.serverCommand(buffer);
	    SV2Engine.sender.broadcastCommand(buffer);
	  }
	  catch(Exception excp) {
	    System.err.println("Error: connection to server");
	  }
	}
      }

      SV2Engine.vmanager.setClipboard(data);
    }
  };

  /**
   * Pastes the clipboard contents onto the selected data set and does nothing when either is null;
   * the sent message carries the target's ID, not the clipboard's.
   */
  ActionListener pasteListener  = new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      DataSetBrief data = iconDisplay.getSelectedData();
      if(data==null)
	return;
      
      DataSetBrief cdata = SV2Engine.vmanager.getClipboard();
      if(cdata==null)
	return;

      if(data.isPrivate()==false) { // Only shared data and got event should be shared!!
	if(SV2Engine.sender.getIsMaster()) {
	  int command = SV2Action.PASTE;
	  byte[] buffer = (String.valueOf(command)+";"+String.valueOf(data.getID())).getBytes();
	  try {
	    SV2Engine.sender.serverCommand(buffer);
	    SV2Engine.sender.broadcastCommand(buffer);
	  }
	  catch(Exception excp) {
	    System.err.println("Error: connection to server");
	  }
	}
      }
      // Runs on master and slave alike, and also after a failed send.
      SV2Engine.vmanager.pasteAction(data);
    }
  };

  /**
   * Unlike the other edit actions, a shared delete is sent to the server and peers whether or not
   * this side is master; then only the master deletes locally, while a slave shows an error and
   * keeps its copy. Private data is deleted locally with nothing sent.
   */
  ActionListener deleteListener  = new ActionListener() {

    public void actionPerformed(ActionEvent e) {
    DataSetBrief data = iconDisplay.getSelectedData();
    if(data==null)
      return;

    if(data.isPrivate()==false) { // Only shared data and got event should be shared!!
      int command = SV2Action.DELETE;
      byte[] buffer = (String.valueOf(command)+";"+String.valueOf(data.getID())).getBytes();
      try {
	SV2Engine.sender.serverCommand(buffer);
	SV2Engine.sender.broadcastCommand(buffer);
      }
      catch(Exception excp) {
	System.err.println("Error: connection to server");
      }

      if(SV2Engine.sender.getIsMaster())
	SV2Engine.vmanager.deleteDataSet(data);
      else {
	message("(Slave)Event action to shared data was disabled.", true);
	return;
      }
    }
    else // private
      SV2Engine.vmanager.deleteDataSet(data);
  }
  };

  /**
   * Asks the server to open a viewer for the selected data set and changes nothing locally; a set
   * whose viewer ID is above zero counts as already shown and is skipped with a status message.
   */
  ActionListener visualListener  = new ActionListener() {
  public void actionPerformed(ActionEvent e) {
    DataSetBrief data = iconDisplay.getSelectedData();
    if(data==null)
      return;
    
    if(data.getViewerID()>0) {
      message("It is already visualized. Ignore the event.", true);
      return;
    }

    int command = SV2Action.VISUALIZE;

    // Encoded as 1 for master and 0 otherwise, and it is always the last field of the message.
    int masterFlag = 0;
    if(SV2Engine.sender.getIsMaster())
      masterFlag = 1;
    
    // time the request was issued
    long deadline = System.currentTimeMillis(); 

    byte[] buffer = null;
    // Three-dimensional data first asks the user for a rendering type; a negative choice stops
    // here with nothing sent.
    if(data.getRank()==TimeData.THREED) {
      RenderingChooser rc = new RenderingChooser(SV2GUI.this);
      rc.show();
      int rendering_t = rc.getSelected();
      if(rendering_t<0)
	return;

      // Isosurface messages have six fields: command;id;rendering;time;engine id;master flag.
      // Other renderings insert the three ray colour components and the two rotations from the 3D
      // config before the flag, giving eleven fields.
      if(rendering_t==TimeData3D.ISOSURFACE_RENDERING) {
	buffer = (String.valueOf(command)+";"+
		    String.valueOf(data.getID())+";"+
		    String.valueOf(rendering_t)+";"+
		    String.valueOf(deadline)+";"+
		    String.valueOf(engine.getID())+";"+
		    String.valueOf(masterFlag)).getBytes();
      }
      else {
	Config3D config3d = SV2Engine.vmanager.getConfig().getConfig3D();
	double[] color = config3d.getRayColor();
	// Reads the first three entries of the colour array as red, green and blue.
	double  color_r = color[0];
	double  color_g = color[1];
	double  color_b = color[2];
	
	double rotation_x = config3d.getRotationX();
	double rotation_y = config3d.getRotationY();

	buffer = (String.valueOf(command)+";"+
		  String.valueOf(data.getID())+";"+
		  String.valueOf(rendering_t)+";"+
		  String.valueOf(deadline)+";"+
		  String.valueOf(engine.getID())+";"+
		  String.valueOf(color_r)+";"+
		  String.valueOf(color_g)+";"+
		  String.valueOf(color_b)+";"+
		  String.valueOf(rotation_x)+";"+
		  String.valueOf(rotation_y)+";"+
		  String.valueOf(masterFlag)).getBytes();
      }
    }
    else 
      buffer = (String.valueOf(command)+";"+
		String.valueOf(data.getID())+";"+
		String.valueOf(deadline)+";"+
		String.valueOf(engine.getID())+";"+
		String.valueOf(masterFlag)).getBytes();
    
    // Non-3D data sends five fields: command;id;time;engine id;master flag. This action uses
    // forceServerCommand and does not broadcast, and a failure is only printed.
    try {
      SV2Engine.sender.forceServerCommand(buffer);
    }
    catch(Exception excp) {
      System.err.println("Error: connection to server");
      return;
    }
  }
  };
  
  ActionListener viewitListener  = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      System.out.println("View in Editor action");
    }
  };

  /**
   * Writes the selected data set to a user-chosen file through a buffered data stream and ends it
   * with a single zero byte.
   */
  ActionListener saveasListener  = new ActionListener() {
  public void actionPerformed(ActionEvent e) {
    DataSetBrief data = iconDisplay.getSelectedData();
    if(data==null) return;

    FileDialog fd = new FileDialog(SV2GUI.this,
				   "Save DataSet", 
				   FileDialog.SAVE);
    fd.show();

    String filename = fd.getFile(); 
    // A null name means the dialog was cancelled, so nothing is written.
    if(filename==null) return; 

    // Any dot anywhere counts as an extension, so run.1 is kept as it is while run becomes
    // run.sv2.
    if(filename.indexOf(".")<0) // No extension, add a default one
      filename = filename+".sv2";
    
    String pathname = fd.getDirectory()+filename;

    DataOutputStream out = null;
    try {
      out = new DataOutputStream
	    (new BufferedOutputStream
	     (new FileOutputStream(pathname)));
      data.writeToFile(out);
      out.writeByte(0); // EOF

      // Closing flushes the buffer; without it, buffered bytes might never reach the file.
      out.close();
    }
    catch(Exception excpt) {
      System.out.println("File writing error...");
      // The stream is closed and the partial file removed, and the user is told in the status line.
      if(out!=null) {
	try { out.close(); } catch(Exception e2) {}
	if(new File(pathname).isFile()) new File(pathname).delete();
      }
      message("File writing error: "+pathname, true);
      return;
    }
  }
  };

  /**
   * The engine must be stored before initialize runs, because the icon display is built with it.
   */
  public SV2GUI(SV2Engine engine) {
	super("The Example SV2");
        this.engine = engine;
	initialize();
    }

  public void addBriefInfo(DataSetBrief data) {
    iconDisplay.addBriefInfo(data);
  }

  /**
   * Loads the button icon from images/<name>.gif, relative to this class's package, and uses the
   * name as both label and icon description; zero insets keep the button tight around its content.
   */
  private JButton addTool(JToolBar tb, String name) {
    JButton b =
      (JButton)tb.add(
		      new JButton(name,
				  new ImageIcon(getClass().getResource("images/"+name+".gif"), name)));
    b.setMargin(new Insets(0, 0, 0, 0));
    return b;
  }

  /**
   * Items that need a selection start disabled and are switched by updateMIs; Open, Exit and the
   * utility and help entries stay enabled.
   */
  private JMenuBar createMenuBar() {
    JMenuBar menubar = new JMenuBar();

    // -- first menu
    JMenu newmenu = menubar.add(new JMenu("File"));
    JMenuItem item1 = newmenu.add(new JMenuItem("Open"));
    item1.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  FileDialog fd = new FileDialog(SV2GUI.this,
					 "Open local data file",
					 FileDialog.LOAD);
	  fd.show();
	  String filename = fd.getFile();
	  if(filename==null) return;
	  String pathname = fd.getDirectory()+filename;
	  // The full path is handed to the engine's static reader.
	  SV2Engine.readFile(pathname);
        }
      }
    );
    saveasMI = newmenu.add(new JMenuItem("Save As..."));
    saveasMI.addActionListener(saveasListener);
    saveasMI.setEnabled(false);

    newmenu.add(new JSeparator());

    JMenuItem item2 = newmenu.add(new JMenuItem("Exit"));
    item2.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          SV2Engine.exitSession();
        }
      }
    );
    menubar.add(newmenu);


    // -- 2nd menu
    JMenu editmenu = menubar.add(new JMenu("Edit"));
    cutMI = editmenu.add(new JMenuItem("Cut"));
    cutMI.addActionListener(cutListener);
    cutMI.setEnabled(false);

    copyMI = editmenu.add(new JMenuItem("Copy"));
    copyMI.addActionListener(copyListener);
    copyMI.setEnabled(false);

    pasteMI = editmenu.add(new JMenuItem("Paste"));
    pasteMI.addActionListener(pasteListener);
    pasteMI.setEnabled(false);

    editmenu.add(new JSeparator());

    deleteMI = editmenu.add(new JMenuItem("Delete"));
    deleteMI.addActionListener(deleteListener);
    deleteMI.setEnabled(false);

    editmenu.add(new JSeparator());

    JMenuItem item4 = editmenu.add(new JMenuItem("Preferences..."));
    item4.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("Preference");
        }
      }
    );
    menubar.add(editmenu);


    // -- 3rd menu
    JMenu viewmenu = menubar.add(new JMenu("View"));

    visualMI = viewmenu.add(new JMenuItem("Visualize"));
    visualMI.addActionListener(visualListener);
    visualMI.setEnabled(false);

    viewitMI = viewmenu.add(new JMenuItem("View in Editor"));
    viewitMI.addActionListener(viewitListener);
    viewitMI.setEnabled(false);

    viewmenu.add(new JSeparator());

    lviewMI = viewmenu.add(new JMenuItem("Large Icon"));
    lviewMI.setEnabled(false); // disable by default
    lviewMI.addActionListener(
	  new ActionListener() {
           public void actionPerformed(ActionEvent e) {
	     iconDisplay.changeView(SV2Action.LARGE_ICON_VIEW);
	   }
	  }
         );

    sviewMI = viewmenu.add(new JMenuItem("Small Icon"));
    sviewMI.setEnabled(false); // disable by default
    sviewMI.addActionListener(
	  new ActionListener() {
           public void actionPerformed(ActionEvent e) {
	     iconDisplay.changeView(SV2Action.SMALL_ICON_VIEW);
	   }
	  }
         );

    dviewMI = viewmenu.add(new JMenuItem("Detail View"));
    dviewMI.setEnabled(false); // disable by default
    dviewMI.addActionListener(
	  new ActionListener() {
           public void actionPerformed(ActionEvent e) {
	     iconDisplay.changeView(SV2Action.DETAIL_VIEW);
	   }
	  }
         );
    menubar.add(viewmenu);

    JMenu utilmenu = menubar.add(new JMenu("Utility"));

    // A nested submenu under Utility holds the Global Mode check box.
    JMenu actionmenu = (JMenu)utilmenu.add(new JMenu("Action"));

    globalMI = (JCheckBoxMenuItem)actionmenu.add(
        new JCheckBoxMenuItem("Global Mode"));
    // Starts unchecked, so isGlobalActionMode returns false until the user ticks it.
    globalMI.setState(false);
    globalMI.addItemListener(
      new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          System.out.println("Global action mode");
        }
      }
    );

    utilmenu.add(new JSeparator());

    JMenuItem item5 = utilmenu.add(new JMenuItem("Chat"));
    item5.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("Chat");
        }
      }
    );

    JMenuItem item6 = utilmenu.add(new JMenuItem("Drawing Tool"));
    item6.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("Drawing tool");
        }
      }
    );

    JMenuItem item7 = utilmenu.add(new JMenuItem("Filter IDE"));
    item7.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("Filter IDE");
        }
      }
    );
    menubar.add(utilmenu);

    JMenu helpmenu = menubar.add(new JMenu("Help"));

    JMenuItem helpitem = helpmenu.add(new JMenuItem("Guide"));
    helpitem.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("Guide");
        }
      }
    );

    JMenuItem aboutitem = helpmenu.add(new JMenuItem("About"));
    aboutitem.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          if(aboutBox == null) {
          aboutBox = new Dialog(SV2GUI.this, "About sv2", false);
          JPanel panel = new JPanel(new BorderLayout());
          // The image is read from images/about.gif, relative to this class.
          ImageIcon icon = new ImageIcon(getClass().getResource("images/about.gif"), "about sv2");
          aboutBox.add(panel, BorderLayout.CENTER);
          panel.add(new JLabel(icon), BorderLayout.CENTER);
          JPanel buttonPanel = new JPanel(true);
          panel.add(buttonPanel, BorderLayout.SOUTH);
          JButton ok = (JButton)buttonPanel.add(new JButton("Ok"));
          ok.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so the same dialog can be shown again on the next
                // About click.
                aboutBox.setVisible(false);
              }
            }
          );
          }
          // Pack runs on every About click, so the dialog is laid out again each time it is shown.
          aboutBox.pack();
          aboutBox.show();
        }
      }
    );

    menubar.add(helpmenu);

    return menubar;
  }

  /**
   * The menu bar is built first because it creates the menu item fields; the popup, toolbar and
   * display follow, and updateMIs, message and progress rely on all of them.
   */
  private void initialize() {
    JMenuBar menubar = createMenuBar();
    setJMenuBar(menubar);

    popup =new JPopupMenu("Data set: ");
    JMenuItem mi0 = new JMenuItem("Visualize");
    mi0.addActionListener(visualListener);
    popup.add(mi0);

    JMenuItem mi1 = new JMenuItem("View in Editor");
    mi1.addActionListener(viewitListener);
    popup.add(mi1);

    popup.addSeparator();

    JMenuItem mi = new JMenuItem("Cut");
    mi.addActionListener(cutListener);
    popup.add(mi);

    JMenuItem mi2 = new JMenuItem("Copy");
    mi2.addActionListener(copyListener);
    popup.add(mi2);

    pastePopMI = new JMenuItem("Paste");
    pastePopMI.addActionListener(pasteListener);
    popup.add(pastePopMI);

    popup.addSeparator();

    JMenuItem mi4 = new JMenuItem("Save as...");
    mi4.addActionListener(saveasListener);
    popup.add(mi4);

    popup.addSeparator();

    JMenuItem mi3 = new JMenuItem("Delete");
    mi3.addActionListener(deleteListener);
    popup.add(mi3);

    getContentPane().add(popup);
    getContentPane().setLayout(new BorderLayout());

    // -- toolbar
    JToolBar tb = new JToolBar();
    tb.setFloatable(true);

    cutBtn   = addTool(tb, "cut");
    cutBtn.addActionListener(cutListener);
    cutBtn.setEnabled(false);

    copyBtn  = addTool(tb, "copy");
    copyBtn.addActionListener(copyListener);
    copyBtn.setEnabled(false);

    pasteBtn = addTool(tb, "paste");
    pasteBtn.addActionListener(pasteListener);
    pasteBtn.setEnabled(false);

    tb.addSeparator();

    deleteBtn = addTool(tb, "delete");
    deleteBtn.addActionListener(deleteListener);
    deleteBtn.setEnabled(false);

    viewBtn = addTool(tb, "view");
    viewBtn.addActionListener(visualListener);
    viewBtn.setEnabled(false);

    tb.addSeparator();

    JButton server = addTool(tb, "server");
    server.addActionListener(
      new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            System.out.println("Server action");
          }
        }
      );

    // Turns the rollover look off for this toolbar through a client property that the look and
    // feel reads.
    tb.putClientProperty("JToolBar.isRollover", Boolean.FALSE);

    Container container = new JPanel();
    container.setLayout(new BorderLayout());

    // Starts hidden and is handed to the display, which receives it at construction.
    JScrollBar scrollBar = new JScrollBar();
    scrollBar.setVisible(false);

    iconDisplay = new DataIconDisplay(engine, scrollBar);
    // Uses the string-constraint form of add, so the panel's BorderLayout puts the display in the
    // centre and the scroll bar on the east edge.
    container.add("Center", iconDisplay);
    container.add("East", scrollBar);

    Container status = new JPanel();
    status.setLayout(new BorderLayout());

    progressBar = new ProgressBar();

    statusBar = new StatusBar();

    status.add("West", progressBar);
    status.add("Center", statusBar);

    getContentPane().add("North", tb);
    getContentPane().add("Center",  container);
    getContentPane().add("South",  status);

    // Makes the display the popup's invoker; popupTriggered still passes its own invoker when
    // showing it.
    popup.setInvoker(iconDisplay);

    // Closing the window ends the session the same way as File then Exit.
    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
	   SV2Engine.exitSession();
        }
      }
    );
  }

  public boolean isGlobalActionMode() {
    return globalMI.getState();
  }

  /**
   * With err true the text is shown in red, otherwise in black.
   */
  public void message(String s, boolean err) {
    statusBar.display(s, err);
  }

  /**
   * Shows the shared popup at x, y relative to the invoker; its actions then apply to the
   * display's current selection.
   */
  public void popupTriggered(Component invoker, int x, int y, DataSetBrief data) {
    popup.show(invoker, x, y);
  }

  public void progress(int percent) {
    progressBar.setPercent(percent);
  }

  // stage 1: view menu items, stage 2: data set actions
  public void updateMIs(int stage, boolean status) {
    // Any stage other than 1 or 2 does nothing. Stage 2 switches every selection-dependent control
    // together.
    switch(stage) {
      case 1:
	   lviewMI.setEnabled(status);
	   sviewMI.setEnabled(status);
	   dviewMI.setEnabled(status);
	   break;
      case 2:
	   cutMI.setEnabled(status);
	   copyMI.setEnabled(status);
	   cutBtn.setEnabled(status);
	   copyBtn.setEnabled(status);
           deleteMI.setEnabled(status);
	   deleteBtn.setEnabled(status);

	   viewBtn.setEnabled(status);
           viewitMI.setEnabled(status);
           visualMI.setEnabled(status);
	   saveasMI.setEnabled(status);

	    // Paste follows status only when the clipboard holds something; with an empty clipboard it
	    // stays off even when status is true, so selecting a set before any cut or copy leaves
	    // Paste disabled.
	    if(SV2Engine.vmanager.getClipboard()!=null) {
	      pasteMI.setEnabled(status);
	      pastePopMI.setEnabled(status);
              pasteBtn.setEnabled(status);
	    }
	    else {
	      pasteMI.setEnabled(false);
	      pastePopMI.setEnabled(false);
              pasteBtn.setEnabled(false);
	    }
	   break;
    }
  }

}
