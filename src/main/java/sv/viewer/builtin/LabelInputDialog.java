/*
 * Shows a modal dialog for editing the x and y axis label texts and a rotate-90-degree flag for
 * each axis. The constructor fills two text fields from labels[0] and labels[1] and builds the
 * checkboxes from isRotate. actionPerformed handles the three buttons. Once the dialog closes,
 * getArgs turns the result into four strings, or gives null after Cancel or when either label is
 * empty.
 */
package sv.viewer.builtin;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LabelInputDialog extends Dialog implements ActionListener {

	/**
	 * Holds the very array passed to the constructor, so Apply writes the trimmed texts into the
	 * caller's array. Cancel sets only this field to null, which makes getArgs return null.
	 */
	String [] labels;
	/**
	 * Index 0 is the x axis and 1 the y axis; a new array starts both false, so both checkboxes
	 * open unchecked.
	 */
	boolean [] isRotate=new boolean[2];
	TextField [] tfs;
	Checkbox xcb, ycb;

	/**
	 * constructor
	 *
	 * @param f, Frame
	 * @param labels, String []
	 */
	public LabelInputDialog(Frame f, String [] labels) {
	  // The true flag makes the dialog modal, so showing it blocks the caller until Apply or
	  // Cancel disposes it, after which getArgs can be read.
	  super(f,"Label Change",true);
	  this.labels = labels;
	  // Must exist before makeGUI, which stores the two text fields into it.
	  tfs = new TextField[2];
	  makeGUI();
	  pack();
	}

	/**
	 * action listener
	 *
	 * @param e, ActionEvent
	 * @return void
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals("Apply")) {
			for (int i=0; i<tfs.length; i++) {
				// Trimming turns an all-blank field into an empty string, which getArgs then
				// rejects.
				labels[i] = tfs[i].getText().trim();
			}
			// x axis rotate
			if (xcb.getState()) isRotate[0] = true;
			else isRotate[0] = false;
			// y axis rotate
			if (ycb.getState()) isRotate[1] = true;
			else isRotate[1] = false;
			this.dispose();
		} else if (command.equals("Clear")) {
			for (int i=0; i<tfs.length; i++) {
				// Clear only empties the fields; the dialog stays open and labels is untouched
				// until Apply.
				tfs[i].setText("");
			}
		} else if (command.equals("Cancel")) {
  		labels = null;
			this.dispose();
		}
	}

	/**
	 * get the arguments to do the label change
	 *
	 * @return String []
	 */
	public String [] getArgs() {
		// Example: Apply with texts "Time" and " " leaves {"Time",""}, so this returns null; with
		// "Time" and "Speed" and only x rotated it returns {"Time","Speed","true","false"}.
		if (labels != null &&
			  (labels[0].length()>=1 && labels[1].length()>=1)) {
	  	String [] outs = new String[4];
	  	outs[0] = labels[0];
	  	outs[1] = labels[1];
	  	outs[2] = String.valueOf(isRotate[0]);
	  	outs[3] = String.valueOf(isRotate[1]);
	  	return outs;
		}
		return null;
	}

	/**
	 * make GUI
	 *
	 * @return void
	 */
	private void makeGUI() {
	  this.setLayout(new BorderLayout());

		// all the components
		Container top=new JPanel();
		top.setLayout(new GridLayout(2,1));

			// x label
			JPanel xP = new JPanel();
			xP.setLayout(new GridLayout(2,1));
			xP.setBorder(new TitledBorder("X Axis Label"));

				Container xlab=new JPanel();
				xlab.setLayout(new BoxLayout(xlab, BoxLayout.X_AXIS));
				xlab.add(new Label("X Axis Label: "));
				xlab.add(tfs[0] = new TextField(15));
				// Requires labels to have at least two entries, since both indexes are read here.
				tfs[0].setText(labels[0]);
				xP.add(xlab);
				xP.add(xcb=new Checkbox("Rotate 90 degree", isRotate[0]));

			// y label
			JPanel yP = new JPanel();
			yP.setLayout(new GridLayout(2,1));
			yP.setBorder(new TitledBorder("Y Axis Label"));

				Container ylab=new JPanel();
				ylab.setLayout(new BoxLayout(ylab, BoxLayout.X_AXIS));
				ylab.add(new Label("Y Axis Label: "));
				ylab.add(tfs[1] = new TextField(15));
				tfs[1].setText(labels[1]);
				yP.add(ylab);
				yP.add(ycb=new Checkbox("Rotate 90 degree", isRotate[1]));

			top.add(xP);
			top.add(yP);

		Container bottom=new Panel();
		bottom.setLayout(new FlowLayout(FlowLayout.RIGHT, 5,5));
		Button apply=new Button("Apply");
		apply.addActionListener(this);
		bottom.add(apply);
		Button clear=new Button("Clear");
		clear.addActionListener(this);
		bottom.add(clear);
		Button cancel=new Button("Cancel");
		cancel.addActionListener(this);
		bottom.add(cancel);

	  this.add("Center",top);
	  this.add("South",bottom);

	}
}
