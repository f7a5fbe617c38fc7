/*
 * Builds a form for a service URN, a Java class, a target namespace, a checkbox for taking complex
 * types from the Java class, and a classpath field whose button appends chosen JAR files. The
 * fields are public, so code holding the panel reads their values directly. Every component is
 * placed by mutating one shared GridBagConstraints object and then calling setConstraints, which
 * stores a copy. Each placement must therefore set every constraint it relies on, because values
 * left by the previous placement carry over. analyseValue tracks the checkbox by flipping on each
 * item event from it.
 */
package de.syberix.spheon.jsoap.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * panel to enter basic service details
 */
class ServicePanel extends JPanel implements ItemListener, ActionListener {

private GridBagLayout gridBag;
/**
 * Shared and reused for every component; GridBagLayout copies it on setConstraints, so later
 * changes do not move components already added.
 */
private GridBagConstraints gbc;

public JTextField serviceURN;
public JTextField javaClass;
public JTextField targetNS;
public JCheckBox analyse;
/**
 * Starts true like the checkbox and is inverted on each item event, so it matches
 * analyse.isSelected() as long as every selection change produces exactly one event.
 */
public boolean analyseValue;
public JTextField classpath;
public JButton btPF;


public ServicePanel() {
	// panel settings
	setBackground(Color.white);
	setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	gridBag = new GridBagLayout();
	setLayout(gridBag);
	gbc = new GridBagConstraints();

	// header
	final JLabel header = new JLabel("Service details");
	header.setFont(new Font("Helvetica",Font.BOLD,14));
	gbc.weightx = 1.0;
	gbc.gridwidth = 2;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.insets = new Insets(10,0,10,0);
	gridBag.setConstraints(header,gbc);
	add(header);

	// These insets and the horizontal fill stay in gbc for every later placement until the button
	// placement resets fill to NONE.
	gbc.insets = new Insets(2,2,2,2);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	
	// Service URN
	serviceURN = addInput("Service URN:",1);

	// Java class
	javaClass = addInput("Java class:",3);

	// Target namespace
	targetNS = addInput("Target namespace:",5);
	
	// analyse?
	analyse = new JCheckBox("get complex types from java class",true);
	analyse.addItemListener(this);
	analyse.setBackground(Color.white);
	analyseValue = true;
	gbc.weightx = 0.1;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	// Row 9 leaves rows 7 and 8 empty; GridBagLayout gives empty rows no height, so the checkbox
	// sits directly below the target namespace field.
	gbc.gridy = 9;
	gbc.anchor = GridBagConstraints.WEST;
	gridBag.setConstraints(analyse,gbc);
	add(analyse);	
	
	// Classpath
	classpath = addInput("Classpath:",10);

	// button to select a jar file
	btPF = new JButton("...");
	btPF.addActionListener(this);
	gbc.weightx = 0.001;
	gbc.gridwidth = 1;
	gbc.gridx = 1;
	// Column 1 of row 11 puts the button to the right of the classpath text field, which addInput
	// placed at row 11.
	gbc.gridy = 11;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.EAST;
	gridBag.setConstraints(btPF,gbc);
	add(btPF);	
	}

/**
 * Places the label in column 0 at row and the text field in column 0 at row+1, so each input takes
 * two rows and callers pass rows two apart (1, 3, 5); returns the field so the caller can keep it.
 */
private JTextField addInput(final String label, final int row) {
	// adds a textfield 
	final JLabel lbl = new JLabel(label);
	gbc.weightx = 0.1;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.anchor = GridBagConstraints.EAST;
	gridBag.setConstraints(lbl,gbc);
	add(lbl);

	final JTextField tf = new JTextField();
	gbc.weightx = 0.9;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = row+1;
	gbc.anchor = GridBagConstraints.WEST;
	gridBag.setConstraints(tf,gbc);
	add(tf);

	return tf;
	}

public void itemStateChanged(final ItemEvent e) {
	// toggle the analyse flag
	if (e.getSource() == analyse) 
		analyseValue = !analyseValue;	
	}

public void actionPerformed(final ActionEvent e) {
	if (e.getSource() == btPF) {
		// get jar file to add to the classpath
		final JFileChooser chooser = new JFileChooser();
		final ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("jar");
		filter.setDescription("JAR");
		chooser.setFileFilter(filter);	
		final int returnVal = chooser.showOpenDialog(this);
		// The first JAR replaces empty text; later ones are appended after the platform path
		// separator, e.g. choosing /x/a.jar and then /x/b.jar on Unix gives "/x/a.jar:/x/b.jar".
		if (returnVal == JFileChooser.APPROVE_OPTION) 
			if (classpath.getText().equals(""))
				classpath.setText(chooser.getSelectedFile().getAbsolutePath());	
			else
				classpath.setText(classpath.getText() +
					System.getProperties().getProperty("path.separator") +
					chooser.getSelectedFile().getAbsolutePath());
		}
	}
}
