/*
 * Form for the first WSDL step: service name, endpoint and configuration file path. A button opens
 * a file chooser filtered to .xml and puts the absolute path of the approved file into the
 * configuration field. The fields are public so the wizard can read the entered values. Components
 * are placed by mutating one shared GridBagConstraints object, so each placement must set every
 * constraint it depends on.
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * panel to enter WSDL details 1
 */
class WSDLPanel extends JPanel implements ActionListener {

private GridBagLayout gridBag;
/**
 * Shared by all placements; setConstraints stores a copy, so resetting fields afterwards does not
 * affect components already added.
 */
private GridBagConstraints gbc;
public JTextField serviceName;
public JTextField endpoint;
public JTextField propFile;
public JButton btPF;


public WSDLPanel(final WSDLWizard wiz) {
	// panel settings
	setBackground(Color.white);
	setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	gridBag = new GridBagLayout();
	setLayout(gridBag);
	gbc = new GridBagConstraints();

	// header
	final JLabel header = new JLabel("WSDL details 1/2");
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

	// These insets and the horizontal fill carry over to all inputs until the button placement
	// resets fill.
	gbc.insets = new Insets(2,2,2,2);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	
	// Service name
	serviceName = addInput("Service name:",1);
	
	// Endpoint
	endpoint = addInput("Endpoint:",3);

	// Property file
	propFile = addInput("Configuration file:",5);

	// button to select a xml file
	btPF = new JButton("...");
	btPF.addActionListener(this);
	gbc.weightx = 0.001;
	gbc.gridwidth = 1;
	gbc.gridx = 1;
	// Row 6 is where addInput put the configuration file field (label at 5, field at 6), so the
	// button sits to its right in column 1.
	gbc.gridy = 6;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.EAST;
	gridBag.setConstraints(btPF,gbc);
	add(btPF);	
	}

/**
 * Label goes in column 0 at row and the field in column 0 at row+1, so rows passed in must be two
 * apart.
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

public void actionPerformed(final ActionEvent e) {
	// select the configuration file
	if (e.getSource() == btPF) {
		final JFileChooser chooser = new JFileChooser();
		final ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("xml");
		filter.setDescription("XML");
		chooser.setFileFilter(filter);	
		final int returnVal = chooser.showOpenDialog(this);
		// Replaces any earlier path instead of appending, unlike the classpath fields; a cancelled
		// dialog leaves the field unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) 
			propFile.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

}
