/*
 * A modal Swing dialog for editing a Java 3D material: ambient, emissive, diffuse and specular
 * colors, shininess, and a face cull mode. The constructor keeps the caller's Color3f objects,
 * builds one tab of three 0–255 sliders per color plus an "Others" tab, and wires each slider to a
 * ChangeListener inner class. Each listener writes its slider's value into the shared color or
 * shininess field and repaints that tab's Banner. Pressing Set copies the current state into a
 * 14-entry String array and hides the dialog; the caller then reads it with getResults, which
 * gives the last array built or null if Set was never pressed.
 */
package sv.gui;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.PolygonAttributes;
import javax.vecmath.Color3f;

/**
 * Inner listener classes read and write these fields, so the dialog's live state sits here rather
 * than in the sliders.
 */
public class MaterialEditor extends JDialog {
    /**
     * This field and the three below hold the caller's own Color3f objects, not copies, so slider
     * edits change the caller's colors in place even when the dialog is cancelled.
     */
    Color3f ambientColor;
	Color3f emissiveColor;
	Color3f diffuseColor;
	Color3f specularColor;
	/**
	 * Kept in the shininess slider's 0–100 range; the listener stores only whole numbers.
	 */
	float shininess;
	/**
	 * Stored but never read again; the initial radio selection comes from the constructor
	 * parameter, and the result comes from the radio buttons.
	 */
	int cullMode;
	/**
	 * Stays null until Set is pressed; Cancel leaves any earlier array in place.
	 */
	String results[];
	/**
	 * One Banner per color tab, final so the listener inner classes can reach them and repaint
	 * each one with its tab's current color.
	 */
	final Banner abanner = new Banner(); 
	final Banner sbanner = new Banner();
	final Banner ebanner = new Banner();
	final Banner dbanner = new Banner();
	/**
	 * Read by the Set handler to choose the cull constant, so they must be assigned before that
	 * button can be clicked.
	 */
	JRadioButton mode1, mode2, mode3;
	/**
	 * Each color component must lie in 0..1, and shininess in 0..100, or the JSlider or Color
	 * constructors below throw IllegalArgumentException.
	 */
	public MaterialEditor(Frame frame, Color3f ambientColor,
			Color3f emissiveColor, Color3f diffuseColor, Color3f specularColor,
			float shininess, int cullMode) {
		// Modal, so a caller that shows the dialog gets control back only after closeDialog hides
		// it.
		super(frame, "Material Editor", true);

		this.ambientColor = ambientColor;
		this.emissiveColor = emissiveColor;
		this.diffuseColor = diffuseColor;
		this.specularColor = specularColor;
		this.shininess = shininess;
		this.cullMode = cullMode;

		JButton cancelButton = new JButton("Cancel");
		JButton setButton = new JButton("Set");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		// The handler reads the colors through the captured constructor parameters, which are the
		// same objects as the fields, so slider edits appear here.
		setButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Layout: 0–2 ambient, 3–5 emissive, 6–8 diffuse, 9–11 specular as x, y, z (red,
				// green, blue) floats, 12 shininess, 13 the PolygonAttributes cull constant, all
				// as strings.
				results = new String[14];
				results[0] = String.valueOf(ambientColor.x);
				results[1] = String.valueOf(ambientColor.y);
				results[2] = String.valueOf(ambientColor.z);
				results[3] = String.valueOf(emissiveColor.x);
				results[4] = String.valueOf(emissiveColor.y);
				results[5] = String.valueOf(emissiveColor.z);
				
				results[6] = String.valueOf(diffuseColor.x);
				results[7] = String.valueOf(diffuseColor.y);
				results[8] = String.valueOf(diffuseColor.z);
				results[9] = String.valueOf(specularColor.x);
				
				results[10] = String.valueOf(specularColor.y);
				results[11] = String.valueOf(specularColor.z);
				// Qualified on purpose: a bare shininess here would capture the constructor
				// parameter and report the starting value instead of the slider's.
				results[12] = String.valueOf(MaterialEditor.this.shininess);
				// The ButtonGroup keeps just one button selected, so this chain picks a single
				// constant, with CULL_NONE as the fallback.
				if(mode2.isSelected()) 
					results[13] = String.valueOf(PolygonAttributes.CULL_BACK);
				else if(mode3.isSelected()) 
					results[13] = String.valueOf(PolygonAttributes.CULL_FRONT);
				else 
					results[13] = String.valueOf(PolygonAttributes.CULL_NONE);
				
				// Hiding rather than disposing keeps the dialog and its results available after it
				// closes.
				closeDialog();
			}
		});

		// Pressing Enter in the dialog triggers Set, not Cancel.
		getRootPane().setDefaultButton(setButton);
		
		JTabbedPane tabbedPane = new JTabbedPane();

		// Ambient
		JPanel componentPanel = new JPanel(true);
		componentPanel.setLayout(new BoxLayout(componentPanel,BoxLayout.Y_AXIS));
		JLabel redLabel = new JLabel("Red",SwingConstants.LEFT);
		redLabel.setForeground(Color.red);
		redLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The float is scaled and truncated to a slider position; for example 0.5f becomes 127.5
		// and then 127.
		JSlider slider = getSlider(convertToInt(ambientColor.x));
		slider.addChangeListener(new ambientRedListener());
				
		componentPanel.add(redLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		JLabel greenLabel = new JLabel("Green",SwingConstants.LEFT);
		greenLabel.setForeground(Color.green);
		greenLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(ambientColor.y));
		slider.addChangeListener(new ambientGreenListener());
		
		componentPanel.add(greenLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		JLabel blueLabel = new JLabel("Blue",SwingConstants.LEFT);
		blueLabel.setForeground(Color.blue);
		blueLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(ambientColor.z));
		slider.addChangeListener(new ambientBlueListener());
		
		componentPanel.add(blueLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		componentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// Each color tab ends with its Banner, started with the caller's color so the preview
		// matches the sliders before any change.
		abanner.setPreferredSize(new Dimension(100, 90));
		abanner.setBorder(BorderFactory.createTitledBorder("Result"));
		abanner.setColor(new Color(ambientColor.x, ambientColor.y,ambientColor.z));
		abanner.setText("Ambient");		
		componentPanel.add(abanner);
		
		tabbedPane.addTab("Ambient", componentPanel);
		// Opens on the Ambient tab, the first one added.
		tabbedPane.setSelectedIndex(0);

		// Emissive
		componentPanel = new JPanel(true);
		componentPanel.setLayout(new BoxLayout(componentPanel,BoxLayout.Y_AXIS));
		redLabel = new JLabel("Red",SwingConstants.LEFT);
		redLabel.setForeground(Color.red);
		redLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(emissiveColor.x));
		slider.addChangeListener(new emissiveRedListener());
				
		componentPanel.add(redLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		greenLabel = new JLabel("Green",SwingConstants.LEFT);
		greenLabel.setForeground(Color.green);
		greenLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(emissiveColor.y));
		slider.addChangeListener(new emissiveGreenListener());
		
		componentPanel.add(greenLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		blueLabel = new JLabel("Blue",SwingConstants.LEFT);
		blueLabel.setForeground(Color.blue);
		blueLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(emissiveColor.z));
		slider.addChangeListener(new emissiveBlueListener());
		
		componentPanel.add(blueLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		componentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		ebanner.setPreferredSize(new Dimension(100, 90));
		ebanner.setBorder(BorderFactory.createTitledBorder("Result"));
		ebanner.setColor(new Color(emissiveColor.x, emissiveColor.y,emissiveColor.z));
		ebanner.setText("Emissive");		
		componentPanel.add(ebanner);
		tabbedPane.addTab("Emissive", componentPanel);
		
		// Diffuse
		componentPanel = new JPanel(true);
		componentPanel.setLayout(new BoxLayout(componentPanel,BoxLayout.Y_AXIS));
		redLabel = new JLabel("Red",SwingConstants.LEFT);
		redLabel.setForeground(Color.red);
		redLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(diffuseColor.x));
		slider.addChangeListener(new diffuseRedListener());
				
		componentPanel.add(redLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		greenLabel = new JLabel("Green",SwingConstants.LEFT);
		greenLabel.setForeground(Color.green);
		greenLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(diffuseColor.y));
		slider.addChangeListener(new diffuseGreenListener());
		
		componentPanel.add(greenLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		blueLabel = new JLabel("Blue",SwingConstants.LEFT);
		blueLabel.setForeground(Color.blue);
		blueLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(diffuseColor.z));
		slider.addChangeListener(new diffuseBlueListener());
		
		componentPanel.add(blueLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		componentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		dbanner.setPreferredSize(new Dimension(100, 90));
		dbanner.setBorder(BorderFactory.createTitledBorder("Result"));
		dbanner.setColor(new Color(diffuseColor.x, diffuseColor.y,diffuseColor.z));
		dbanner.setText("Diffuse");		
		componentPanel.add(dbanner);
		tabbedPane.addTab("Diffuse", componentPanel);

		// Specular
		componentPanel = new JPanel(true);
		componentPanel.setLayout(new BoxLayout(componentPanel,BoxLayout.Y_AXIS));
		redLabel = new JLabel("Red",SwingConstants.LEFT);
		redLabel.setForeground(Color.red);
		redLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(specularColor.x));
		slider.addChangeListener(new specularRedListener());
				
		componentPanel.add(redLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		greenLabel = new JLabel("Green",SwingConstants.LEFT);
		greenLabel.setForeground(Color.green);
		greenLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(specularColor.y));
		slider.addChangeListener(new specularGreenListener());
		
		componentPanel.add(greenLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		blueLabel = new JLabel("Blue",SwingConstants.LEFT);
		blueLabel.setForeground(Color.blue);
		blueLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider = getSlider(convertToInt(specularColor.z));
		slider.addChangeListener(new specularBlueListener());
		
		componentPanel.add(blueLabel);
		componentPanel.add(slider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		componentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		sbanner.setPreferredSize(new Dimension(100, 90));
		sbanner.setBorder(BorderFactory.createTitledBorder("Result"));
		sbanner.setColor(new Color(specularColor.x, specularColor.y,specularColor.z));
		sbanner.setText("Specular");		
		componentPanel.add(sbanner);
		tabbedPane.addTab("Specular", componentPanel);
		
		// Others
		componentPanel = new JPanel(true);
		componentPanel.setLayout(new BoxLayout(componentPanel,BoxLayout.Y_AXIS));
		JComponent shininessLabel = new JLabel("Shininess",SwingConstants.LEFT);
		shininessLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The cast truncates the float, so a shininess of 64.9 opens at 64 and stays 64 unless
		// this slider is moved.
		JSlider shininessSlider = new JSlider(JSlider.HORIZONTAL,0, 100, (int)shininess);
		shininessSlider.setMajorTickSpacing(20);
		shininessSlider.setMinorTickSpacing(5);
		shininessSlider.setPaintTicks(true);
		shininessSlider.setPaintLabels(true);
		shininessSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		shininessSlider.addChangeListener(new shininessListener());
		
		componentPanel.add(shininessLabel);
		componentPanel.add(shininessSlider);
		componentPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		
		JComponent cullModeLabel = new JLabel("Face Cull Mode",SwingConstants.LEFT);
		cullModeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		componentPanel.add(cullModeLabel);
			
		componentPanel.add(mode1 = new JRadioButton("CULL_NONE"));
		componentPanel.add(mode2 = new JRadioButton("CULL_BACK"));
		componentPanel.add(mode3 = new JRadioButton("CULL_FRONT"));
		
		// The caller's cull mode is preselected, and any other value selects none. The group
		// keeps the three buttons mutually exclusive, so exactly one is selected when Set builds
		// the results.
		if (cullMode == PolygonAttributes.CULL_BACK) mode2.setSelected(true);
		else if (cullMode == PolygonAttributes.CULL_FRONT) mode3.setSelected(true);
		else mode1.setSelected(true);
		// ButtonGroup allows one selected member; since exactly one was selected above, adding
		// them here keeps that choice.
		ButtonGroup group = new ButtonGroup();
	    group.add(mode1);
	    group.add(mode2);
	    group.add(mode3);

		componentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	
		tabbedPane.addTab("Others", componentPanel);
		
		
		// Horizontal glue pushes Set and Cancel to the right edge, 10 pixels apart.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(setButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(cancelButton);

		Container c = getContentPane();
		c.add(tabbedPane, BorderLayout.CENTER);
		c.add(buttonPanel, BorderLayout.SOUTH);
		// Sizes the dialog to the preferred sizes of the tabs and button bar, including each
		// Banner's 100 by 90 pixel area.
		pack();
	}

	/**
	 * Shared by Set and Cancel; a caller that waits on the modal dialog resumes once this runs.
	 */
	private void closeDialog() {
		this.setVisible(false);
	}

	/**
	 * Maps a slider position from 0–255 back to 0..1; 127 gives about 0.498, so a round trip
	 * through convertToInt can shift a value by up to one step.
	 */
	float convertToFloat(int value) {
		return value / 255.0f;
	}

	/**
	 * Truncates rather than rounds; a value above 1 yields a position above 255, which getSlider's
	 * JSlider rejects.
	 */
	int convertToInt(float value) {
		return (int) (value * 255.0f);
	}
	/**
	 * Returns null if Set has not yet been pressed, and the previous array if the latest close
	 * came from Cancel or the window's close box.
	 */
	public String[] getResults(){
		return results;
	}

	/**
	 * Builds every color slider over 0–255 with labels every 50, so all twelve color sliders look
	 * alike.
	 */
	JSlider getSlider(int value) {
		JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 255, value);
		slider.setMajorTickSpacing(50);
		slider.setMinorTickSpacing(10);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		return slider;
	}
	
	/**
	 * Listeners differ only in which color component and Banner they touch; each follows the same
	 * steps.
	 */
	class specularRedListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Drag events are skipped while the thumb is held, so the color and preview change
			// once on release, or at once for keyboard moves.
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				// Writes straight into the shared Color3f, which is also the object the Set button
				// reads.
				specularColor.x = convertToFloat(value);
				// Rebuilt from all three components so the preview shows the whole color, not just
				// the one that changed.
				Color sc = new Color(specularColor.x,specularColor.y,specularColor.z);
				sbanner.setColor(sc);
			}
		}
	}
	class specularGreenListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				specularColor.y = convertToFloat(value);
				Color sc = new Color(specularColor.x,specularColor.y,specularColor.z);
				sbanner.setColor(sc);
			}
		}
	}
	
	class specularBlueListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				specularColor.z = convertToFloat(value);
				Color sc = new Color(specularColor.x,specularColor.y,specularColor.z);
				sbanner.setColor(sc);
			}
		}
	}	
	
	/**
	 * Same steps as the specular listeners, applied to the emissive color and its Banner.
	 */
	class emissiveRedListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				emissiveColor.x = convertToFloat(value);
				Color sc = new Color(emissiveColor.x,emissiveColor.y,emissiveColor.z);
				ebanner.setColor(sc);
			}
		}
	}
	class emissiveGreenListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				emissiveColor.y = convertToFloat(value);
				Color sc = new Color(emissiveColor.x,emissiveColor.y,emissiveColor.z);
				ebanner.setColor(sc);
			}
		}
	}
	
	class emissiveBlueListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				emissiveColor.z = convertToFloat(value);
				Color sc = new Color(emissiveColor.x,emissiveColor.y,emissiveColor.z);
				ebanner.setColor(sc);
			}
		}
	}
	
	/**
	 * Same steps again, applied to the diffuse color and its Banner.
	 */
	class diffuseRedListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				diffuseColor.x = convertToFloat(value);
				Color dc = new Color(diffuseColor.x,diffuseColor.y,diffuseColor.z);
				dbanner.setColor(dc);
			}
		}
	}
	class diffuseGreenListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				diffuseColor.y = convertToFloat(value);
				Color dc = new Color(diffuseColor.x,diffuseColor.y,diffuseColor.z);
				dbanner.setColor(dc);
			}
		}
	}
	
	class diffuseBlueListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				diffuseColor.z = convertToFloat(value);
				Color dc = new Color(diffuseColor.x,diffuseColor.y,diffuseColor.z);
				dbanner.setColor(dc);
			}
		}
	}
	
	/**
	 * Same steps again, applied to the ambient color and its Banner.
	 */
	class ambientRedListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				ambientColor.x = convertToFloat(value);
				Color ac = new Color(ambientColor.x,ambientColor.y,ambientColor.z);
				abanner.setColor(ac);
			}
		}
	}
	class ambientGreenListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				ambientColor.y = convertToFloat(value);
				Color ac = new Color(ambientColor.x,ambientColor.y,ambientColor.z);
				abanner.setColor(ac);
			}
		}
	}
	
	class ambientBlueListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				ambientColor.z = convertToFloat(value);
				Color ac = new Color(ambientColor.x,ambientColor.y,ambientColor.z);
				abanner.setColor(ac);
			}
		}
	}
	/**
	 * Updates only the shininess field; this tab has no preview to repaint.
	 */
	class shininessListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (!((JSlider)e.getSource()).getValueIsAdjusting()) {
				int value = ((JSlider)e.getSource()).getValue();
				// The slider holds whole numbers 0–100, so shininess becomes a whole-valued float
				// such as 40.0.
				shininess = (float)value;
			}
		}
	}
}
