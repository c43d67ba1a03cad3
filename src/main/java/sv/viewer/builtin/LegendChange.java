/*
 * Opens a window for editing the name, line color and marker of each data set picked in a combo
 * box. The three arrays are indexed in parallel by data set, and selected ties the name field and
 * the buttons to one index. Ok flattens the arrays into triples of strings and passes them to the
 * frame's legendChange before closing, while Cancel just closes.
 */
package sv.viewer.builtin;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import sv.gui.Borders;
import sv.gui.MarkerChooser;

public class LegendChange extends Frame
         implements ActionListener, ItemListener {

	/**
	 * These are the caller's arrays, edited in place, so a color or marker chosen before Cancel
	 * stays changed in them.
	 */
	String [] names;
	Color [] colors;
	int [] markers;

	TextField namefield=new TextField();
	/**
	 * Index of the data set shown in namefield; set by the combo box and starting at 0.
	 */
	int selected;
	JComboBox datasets;
  GFrame1D gframe;

	/**
	 * constructor
	 *
	 * @param gframe, GFrame1D
	 * @param names, String []
	 * @param colors, Color []
	 * @param markers, int []
	 */
	public LegendChange(GFrame1D gframe, String [] names,
		Color [] colors, int [] markers) {
	  super("Legend Content Change");
	  this.gframe = gframe;
	  this.names=names;
	  this.colors=colors;
	  this.markers = markers;

	  makeGUI();
	  pack();
	}

	/**
	 * actionPerformed
	 *
	 * @param e, ActionEvent
	 * @return void
	 */
	public void actionPerformed(ActionEvent e) {
		String s=e.getActionCommand();
		// Enter in namefield fires with the field as source and commits its text as the current
		// data set's name.
		if (e.getSource() instanceof TextField) {
			names[selected]=namefield.getText().trim();
		}
		if (s.equals("Ok")) {
	  	// Three strings per data set, in order name, packed RGB int and marker. Example: red with
	  	// marker 1 and blue with marker 2 give {"a","-65536","1","b","-16776961","2"}.
	  	String [] data = new String[names.length*3];
			int k=0;
			// Commits the field again so that a name typed without pressing Enter is not lost.
			names[selected]=namefield.getText().trim();
			for (int i=0; i<names.length; i++) {
  			data[k] = names[i];
  			k++;
  			data[k] = String.valueOf(colors[i].getRGB());
  			k++;
  			data[k] = String.valueOf(markers[i]);
  			k++;
			}
			gframe.legendChange(data);
			this.dispose();
		} else if (s.equals("Cancel")) {
			this.dispose();
		} else if (s.equals("Line Color")) {
			Color c=JColorChooser.showDialog(this,"Line Color",colors[selected]);
			// A cancelled chooser gives null, and the color stays.
			if (c!=null) colors[selected]=c;
		} else if (s.equals("Marker Type")) {
			MarkerChooser dialog = new MarkerChooser(this, markers[selected]);
			// The marker is read back as soon as show returns, and getMarkerType's result replaces
			// the current one.
			dialog.show();
			markers[selected] = dialog.getMarkerType();
		}
	}

	/**
	 * itemStateChanged
	 *
	 * @param e, ItemEvent
	 * @return void
	 */
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED counts; the DESELECTED event for the old item is ignored. A name typed but
		// not committed with Enter is overwritten here by the new data set's name.
		if (e.getSource() instanceof JComboBox &&
				e.getStateChange()==ItemEvent.SELECTED) {
	  	selected=datasets.getSelectedIndex();
			namefield.setText(names[selected]);
		}
	}

	/**
	 * make GUI
	 *
	 * @return void
	 */
	private void makeGUI() {
	  this.setLayout(new BorderLayout());
		JPanel top=new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.setBorder(Borders.systemBorder);

			top.add(new Label("Current available data set(s)"));
			top.add(datasets=new JComboBox());
	  	// The listener is added before the items, so selecting the first added item fills
	  	// namefield with names[0].
	  	datasets.addItemListener(this);

			for (int i=0;i<names.length;i++) {
				datasets.addItem(names[i]);
			}
			top.add(Box.createRigidArea(new Dimension(10,1)));
			top.add(new Label("Data set name:"));
			top.add(namefield);
	  	namefield.addActionListener(this);

			Container middle=new Panel();
			middle.setLayout(new GridLayout(1,2));
			Button color=new Button("Line Color");
			middle.add(color);
	  	color.addActionListener(this);
			Button marker=new Button("Marker Type");
			middle.add(marker);
	  	marker.addActionListener(this);

			top.add(middle);

		Container bottom=new Panel();
		bottom.setLayout(new FlowLayout(FlowLayout.RIGHT, 5,5));
		Button ok=new Button("Ok");
		ok.addActionListener(this);
		bottom.add(ok);
	  	Button cancel=new Button("Cancel");
	  	cancel.addActionListener(this);
	  	bottom.add(cancel);

	  this.add("Center",top);
	  this.add("South",bottom);
	}
}
