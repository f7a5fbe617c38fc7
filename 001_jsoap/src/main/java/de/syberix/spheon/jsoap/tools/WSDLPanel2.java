/*
 * Form for the second WSDL step: a method namespace combo box, an editable target namespace combo
 * box, and a classpath field whose button appends chosen JAR files. Both combo boxes start with no
 * items, and nothing in this panel adds any. Labels and inputs are placed inline with one shared
 * GridBagConstraints object: each label is in column 0 on an odd row and its input on the next
 * even row. The public fields are read directly by code holding the panel.
 */
package de.syberix.spheon.jsoap.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * panel to enter second part of the wsdl details
 */
class WSDLPanel2 extends JPanel implements ActionListener {

private GridBagLayout gridBag;
private GridBagConstraints gbc;
/**
 * Not editable, so only items put into the list can be selected.
 */
public JComboBox methNS;
public JComboBox targetNS;
public JTextField classpath;
public JButton btPF;


public WSDLPanel2(final WSDLWizard wiz) {
	// panel settings
	setBackground(Color.white);
	setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	gridBag = new GridBagLayout();
	setLayout(gridBag);
	gbc = new GridBagConstraints();

	// header
	final JLabel header = new JLabel("WSDL details 2/2");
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

	// Insets and horizontal fill set here apply to every later label and input until the button
	// placement sets fill to NONE.
	gbc.insets = new Insets(2,2,2,2);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	
	// Method namespace	
	final JLabel methNSLabel = new JLabel("Method namespace:");
	gbc.weightx = 0.1;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.EAST;
	gridBag.setConstraints(methNSLabel,gbc);
	add(methNSLabel);
	methNS = new JComboBox();
	gbc.weightx = 0.9;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.anchor = GridBagConstraints.WEST;
	gridBag.setConstraints(methNS,gbc);
	add(methNS);
	
	// Target namespace
	final JLabel targetNSLabel = new JLabel("Target namespace:");
	gbc.weightx = 0.1;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.anchor = GridBagConstraints.EAST;
	gridBag.setConstraints(targetNSLabel,gbc);
	add(targetNSLabel);
	targetNS = new JComboBox();
	// Editable so a namespace not in the list can be typed in; the typed text then becomes the
	// selected item.
	targetNS.setEditable(true);
	gbc.weightx = 0.9;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.anchor = GridBagConstraints.WEST;
	gridBag.setConstraints(targetNS,gbc);
	add(targetNS);
	
	// Classpath	
	final JLabel classpathLabel = new JLabel("Classpath:");
	gbc.weightx = 0.1;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 5;
	gbc.anchor = GridBagConstraints.EAST;
	gridBag.setConstraints(classpathLabel,gbc);
	add(classpathLabel);
	classpath = new JTextField();
	gbc.weightx = 0.9;
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 6;
	gbc.anchor = GridBagConstraints.WEST;
	gridBag.setConstraints(classpath,gbc);
	add(classpath);

	// button to select a jar file
	btPF = new JButton("...");
	btPF.addActionListener(this);
	gbc.weightx = 0.001;
	gbc.gridwidth = 1;
	gbc.gridx = 1;
	// Same row as the classpath field at column 1, so the button sits to the right of it.
	gbc.gridy = 6;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.EAST;
	gridBag.setConstraints(btPF,gbc);
	add(btPF);	
	}

public void actionPerformed(final ActionEvent e) {
	if (e.getSource() == btPF) {
		// select jar file to add to the classpath
		final JFileChooser chooser = new JFileChooser();
		final ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("jar");
		filter.setDescription("JAR");
		chooser.setFileFilter(filter);	
		final int returnVal = chooser.showOpenDialog(this);
		// The first JAR replaces empty text; later ones are appended after the platform path
		// separator, e.g. /x/a.jar then /x/b.jar gives "/x/a.jar;/x/b.jar" on Windows.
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
