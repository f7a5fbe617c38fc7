/*
 * Lets the user pick one of three ways method parameters are described, shown as grouped radio
 * buttons with explanatory labels, and stores the choice as a number in significant. The wizard
 * reads significant when moving between steps and when writing the configuration. A GridBagLayout
 * puts every component in column 0 on its own row, with spacing coming from insets.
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
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ParameterPanel extends JPanel implements ActionListener {
	private GridBagLayout gridBag;
	/**
	 * One constraints object is reused for every component; GridBagLayout.setConstraints copies
	 * it, so each component gets all fields set again before it is added.
	 */
	private GridBagConstraints gbc;
	public JRadioButton rbOrder;
	public JRadioButton rbName;
	public JRadioButton rbNone;
	public ButtonGroup group;
	
	// 0 = order significant, 1 = names significant, 2 = detected at runtime
	public int significant = 0;
	
	public ParameterPanel() {
		super();
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		gridBag = new GridBagLayout();
		setLayout(gridBag);
		gbc = new GridBagConstraints();
		
		JLabel header = new JLabel("Parameter");
		header.setFont(new Font("Helvetica", Font.BOLD, 14));
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10,0,10,0);
		gridBag.setConstraints(header, gbc);
		add(header);
		
		// The group keeps exactly one of the three buttons selected.
		group = new ButtonGroup();
		
		rbOrder = new JRadioButton("The order of the parameters is significant.");
		rbOrder.addActionListener(this);
		rbOrder.setSelected(true);
		rbName = new JRadioButton("The names of the parameters are significant.");
		rbName.addActionListener(this);
		rbNone = new JRadioButton("The parameters are detected at runtime.");
		rbNone.addActionListener(this);
		group.add(rbOrder);
		group.add(rbName);
		group.add(rbNone);
		
		rbOrder.setBackground(Color.white);
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		// Rows 1, 4 and 7 stay empty; the gaps between options come from the insets, 20 pixels
		// above each button and 20 below its last label.
		gbc.gridy = 2;
		gbc.insets = new Insets(20,0,0,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(rbOrder, gbc);
		add(rbOrder);
		JLabel orderDesc = new JLabel("Parameter types are fixed in the configuration file.");
		gbc.weightx = 0.1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(0,0,20,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(orderDesc, gbc);
		add(orderDesc);
		
		rbName.setBackground(Color.white);
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.insets = new Insets(20,0,0,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(rbName, gbc);
		add(rbName);
		JLabel nameDesc = new JLabel("Parameter types and names are fixed in the configuration file.");
		gbc.weightx = 0.1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.insets = new Insets(0,0,20,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(nameDesc, gbc);
		add(nameDesc);
		
		rbNone.setBackground(Color.white);
		gbc.weightx = 1.0;
		// rbNone spans two columns while every other component takes one.
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.insets = new Insets(20,0,0,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(rbNone, gbc);
		add(rbNone);
		JLabel noneDesc1 = new JLabel("Parameter types detected at runtime.");
		gbc.weightx = 0.1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.insets = new Insets(0,0,0,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(noneDesc1, gbc);
		add(noneDesc1);
		JLabel noneDesc2 = new JLabel("(More flexible, but less compatible.)");
		gbc.weightx = 0.1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.insets = new Insets(0,0,20,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(noneDesc2, gbc);
		add(noneDesc2);
	}
	
	/**
	 * Only the clicked button ends up selected in the group, so significant follows the visible
	 * selection.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == rbOrder)
			significant = 0;
		if (e.getSource() == rbName)
			significant = 1;
		if (e.getSource() == rbNone)
			significant = 2;
	}
}
