/*
 * Modal dialog that asks for a rendering mode with two radio buttons and reports the choice as a
 * TimeData3D constant. makeGUI builds the buttons and registers this dialog as the listener of
 * Render and Cancel. actionPerformed stores the choice and closes the dialog. Because the dialog
 * is modal, the caller reads getSelected once showing it returns.
 */
package sv.gui;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sv.data.TimeData3D;

public class RenderingChooser extends Dialog implements ActionListener {
    
    JRadioButton isoBtn;
    JRadioButton volBtn;
    /**
     * -1 means no rendering chosen; it stays -1 unless Render is pressed.
     */
    int selected = -1;

    public RenderingChooser(Frame aFrame){
	// The true argument makes the dialog modal, blocking input to the owning frame until it is
	// disposed.
	super(aFrame,"Rendering Choose",true);
	makeGUI();
	pack();
    }

    public void actionPerformed(ActionEvent e){
	String command = e.getActionCommand();
	// Buttons are told apart by label text, so renaming a button also changes the command string
	// compared here.
	if ( command.equals("Render")){
	  if (isoBtn.isSelected())
	      selected = TimeData3D.ISOSURFACE_RENDERING;
	  else
	      selected = TimeData3D.VOLUME_RENDERING;
	}
	else if ( command.equals("Cancel"))
      selected = -1;
	
	// Both buttons close the dialog, which lets a blocked caller go on and read the result.
	dispose();

    }


    public int getSelected() {
	return selected;
    }

    private void makeGUI(){

	setLayout(new BorderLayout(10 ,10));
	JPanel CenterPanel = new JPanel();
	CenterPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
	CenterPanel.setLayout(new BoxLayout(CenterPanel, BoxLayout.Y_AXIS));
	ButtonGroup group = new ButtonGroup();
	JLabel label = new JLabel("Rendering Option: ");
	label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	CenterPanel.add(label);
	CenterPanel.add(isoBtn = new JRadioButton("Isosurface Rendering         "));
	CenterPanel.add(volBtn = new JRadioButton("Volume Rendering             "));
	
	group.add(isoBtn);
	group.add(volBtn);
	// Isosurface is preselected, and the group keeps exactly one button on, so Render always
	// yields one of the two constants.
	isoBtn.setSelected(true);
	
	Panel SouthPanel = new Panel();
	SouthPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
	
	Button OKButton = new Button("Render");
	OKButton.addActionListener(this);
	SouthPanel.add(OKButton);

	Button CancelButton = new Button("Cancel");
	CancelButton.addActionListener(this);
	SouthPanel.add(CancelButton);
	add("Center", CenterPanel);
	add("South", SouthPanel);

      
    }

}
