/*
 * Shows one line of text in a sunken panel, red for errors and black otherwise; each display call
 * replaces the previous message.
 */
package sv.gui;

import javax.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;

public class StatusBar extends JPanel {

   public StatusBar()                  { super();        init(); }

   private void init() {
      setLayout(new BorderLayout());
      setBorder(Borders.lightLoweredBorder);
      add("Center", label);
   }

   private Label label = new Label();

   public void display(String message, boolean isError) {
      if(isError)
	label.setForeground(Color.red);
      else
	label.setForeground(Color.black);
      label.setText(message);
   }
}
