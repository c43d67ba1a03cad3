/*
 * A modal AWT dialog for choosing one number between min and max, using a slider with a 0–100
 * scale paired with a text field. The slider's start position comes from the initial value. Moving
 * the slider rewrites the text with the position mapped back into the range, and Ok reads the text
 * field, not the slider. Either button disposes the dialog. Once the modal dialog closes, the
 * caller checks clickedCancel and reads getChoosedValue. The option value selects integer or float
 * arithmetic throughout.
 */
package sv.gui;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UserInputDialog extends Dialog implements ActionListener
{

/**
 * These are the values for option; any option other than INT_CHOOSER takes the float branches.
 */
public static int INT_CHOOSER = 0;
public static int FLOAT_CHOOSER = 1;

private JSlider slider;
private JTextField slideValue;

/**
 * Holds the initial value until Ok is pressed, then the parsed entry; Cancel leaves it unchanged.
 */
Number choosed;
/**
 * Set by Cancel, by text that fails to parse, or by an entry outside min..max.
 */
boolean cancel_flag = false;
int option;
Number min, max;


public UserInputDialog(Frame frame, String title, String l1, String l2, int option, Number min, Number max, Number initialValue)
{
	super(frame, title, true);
	choosed=initialValue;
	this.min = min;
	this.max = max;
	this.option = option;
	makeGUI(l1,l2);
	pack();
}

/**
 * Buttons are told apart by action command, which defaults to the button label, so anything other
 * than "Cancel" is handled as Ok.
 */
public void actionPerformed(ActionEvent e)
{
	try {
	if (e.getActionCommand().equals("Cancel")) cancel_flag = true;
	else if (option == INT_CHOOSER)
	{
		// Text that is not a number is treated like a value out of range.
		int getval = Integer.parseInt(slideValue.getText());
		// Both bounds are inclusive: with min 1 and max 10, both 1 and 10 pass.
		if (getval < min.intValue() || getval > max.intValue())
		{
			cancel_flag = true;
			System.out.println("Invalid range.");
		}
		choosed = new Integer(getval);
	}
	else
	{
		float getval = Float.valueOf(slideValue.getText()).floatValue();
		if (getval < min.floatValue() || getval > max.floatValue())
		{
			cancel_flag = true;
			System.out.println("Invalid range.");
		}
		choosed = new Float(getval);
	}
	} catch (NumberFormatException ex) {
		cancel_flag = true;
		System.out.println("Invalid number.");
	}
	// Every path closes the dialog, so a bad entry ends it with cancel_flag set rather than
	// letting the user retry.
	dispose();

}

public boolean clickedCancel()
{
	return cancel_flag;
}

/**
 * Only the slider drives the text; typing in the field does not move the slider.
 */
void createSlideListener()
{
	ChangeListener cl = new ChangeListener()
	{
		public void stateChanged(ChangeEvent e)
		{
			slideValue.setText(getTextValue());
		}
	};

	slider.addChangeListener(cl);
}


public Number getChoosedValue()
{
	return choosed;
}

public Dimension getPreferredSize()
{
	return new Dimension(320, 160);
}

/**
 * Maps the chosen value onto the 0–100 slider scale and truncates. With min 0, max 200 and value
 * 50 the result is 25; with a float range of 0 to 1 and value 0.337 it is 33.
 */
int getSliderValue()
{
	if (option == INT_CHOOSER)
	{
		// The division is done in double, because integer division would give 0 for every value
		// below max.
		return (int)((((double)choosed.intValue() - (double)min.intValue()) / ((double)max.intValue() - (double)min.intValue())) * 100);
	}
	else
	{
		return (int)(((choosed.floatValue() - min.floatValue()) / (max.floatValue() - min.floatValue())) * 100);
	}

}

/**
 * Inverse of getSliderValue. In the integer branch the multiplication comes before the division,
 * so with min 0, max 200 and slider 33 the result is 6600/100 = 66. With a float range of 0 to 1
 * the result is 0.33.
 */
String getTextValue()
{
	if (option == INT_CHOOSER)
	{
		return String.valueOf(min.intValue() + (slider.getValue() * (max.intValue() - min.intValue())) / 100 );
	}
	else
	{
		return String.valueOf(min.floatValue() + ((slider.getValue() * (max.floatValue() - min.floatValue())) / 100 ));
	}

}

private void makeGUI(String l1, String l2)
{
	setLayout(new BorderLayout());

	JPanel userPanel = new JPanel();
	userPanel.setBorder(new CompoundBorder(
		new EmptyBorder(5,5,5,5),
		new SoftBevelBorder(SoftBevelBorder.RAISED)));
	userPanel.setLayout(new BoxLayout(userPanel,BoxLayout.Y_AXIS));
	Label label = new Label(l1);
	userPanel.add(label);
	label = new Label(l2);
	userPanel.add(label);

	JPanel sliderPanel = new JPanel();
	sliderPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));
	// getSliderValue reads choosed, min and max, which the constructor sets before calling
	// makeGUI.
	sliderPanel.add(slider = new JSlider(JSlider.HORIZONTAL, 0, 100, getSliderValue()));
	sliderPanel.add(slideValue = new JTextField(5));
	// This is set before the listener is attached, so the text starts at the initial value itself,
	// not at the slider's rounded one.
	slideValue.setText(String.valueOf(choosed));


	// A look-and-feel hint asking for the track to be filled up to the thumb; look and feels that
	// do not read it ignore it.
	slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
	userPanel.add(sliderPanel);

	createSlideListener();

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	Button ok = new Button("  Ok  ");
	ok.addActionListener(this);
	buttonPanel.add(ok);
	Button cancel = new Button("Cancel");
	cancel.addActionListener(this);
	buttonPanel.add(cancel);

	add("Center", userPanel);
	add("South", buttonPanel);
}

}
