/*
 * Shows generated configuration text in a scrolling text area and lets the user write it to a
 * file. setText stores the text both in a field and in the area. The Save button goes through
 * actionPerformed, which asks for a target via getFile and then calls saveToFile. saveToFile
 * writes the stored field, not the area's current contents, so edits typed into the area are not
 * written.
 */
package de.syberix.spheon.jsoap.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * panel to show the result
 */
class ResultPanel extends JPanel implements ActionListener {

/**
 * Text last passed to setText and the only source saveToFile writes; it starts empty, so saving
 * before any setText produces an empty file.
 */
private String resultText = "";

private JTextArea resultArea;
private JButton btSave;


public ResultPanel() {
	// panel settings
	setBackground(Color.white);
	setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	setLayout(new BorderLayout());

	// header
	final JLabel header = new JLabel("Configuration");
	header.setFont(new Font("Helvetica",Font.BOLD,14));
	add("North",header);
	
	// area to show the result
	resultArea = new JTextArea();
	final JScrollPane areaScrollPane = new JScrollPane(resultArea);
	areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	add("Center",areaScrollPane);

	// save button
	btSave = new JButton("Save");
	btSave.addActionListener(this);
	add("South",btSave);
	}

public void setText(final String resultText) {
	this.resultText = resultText;
	resultArea.setText(resultText); 
	}

public void actionPerformed(final ActionEvent e) {
	if (e.getSource() == btSave) {
		// get filename to save as
		final File file = getFile();
		// A null file means the save dialog was cancelled or closed, so nothing is written.
		if (file != null)
			try {
				// save to file
				saveToFile(file);
				}
			catch (final Exception ex) {
				// Any exception from opening or writing the file, for example a read-only
				// location, is reported in an error dialog instead of propagating into the event
				// thread.
				JOptionPane.showMessageDialog(this, ex.toString(), "Save", JOptionPane.ERROR_MESSAGE);
				}
		}	
	}

/**
 * Returns the file approved in a save dialog filtered to .xml, or null for any other outcome; the
 * chosen name is used as typed, with no extension added.
 */
public File getFile() {
	final JFileChooser chooser = new JFileChooser();
	final ExtensionFileFilter filter = new ExtensionFileFilter();
	filter.addExtension("xml");
	filter.setDescription("XML");
	chooser.setFileFilter(filter);	
	final int returnVal = chooser.showSaveDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) 
		return chooser.getSelectedFile();
	else
		return null;
	}

public void saveToFile(final File file) throws Exception {
	// try-with-resources closes the writer even if write fails; FileWriter overwrites an existing
	// file and uses the platform default charset.
	try (final FileWriter fw = new FileWriter(file)) {
		fw.write(resultText); 
		}
	}

}
