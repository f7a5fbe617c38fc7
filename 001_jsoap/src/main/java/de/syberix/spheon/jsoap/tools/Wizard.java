package de.syberix.spheon.jsoap.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Frame of a step-by-step wizard: the wizard image on the left, the panel of the current step in
 * the middle and Back / Next / Cancel below. Subclasses keep the step count and move between steps
 * in back() and next(), showing each step with step(). Cancel and closing the window end the JVM.
 */
public abstract class Wizard extends JFrame implements ActionListener {
	private JPanel stepPanel;
	private JPanel currentPanel;
	private JButton btBack;
	private JButton btNext;
	private JButton btCancel;
	
	public Wizard() {
		super();
		setTitle(getWizardName());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(Color.white);
		
		// Image on the left. A missing or unreadable resource leaves the label empty.
		JLabel image = new JLabel();
		URL url = getClass().getResource(getWizardImage());
		if (url != null) {
			ImageIcon icon = new ImageIcon(url);
			if (icon.getImageLoadStatus() == MediaTracker.COMPLETE)
				image.setIcon(icon);
		}
		image.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		getContentPane().add("West", image);
		
		// The panel of the current step is put in the center of stepPanel by step().
		stepPanel = new JPanel();
		stepPanel.setBackground(Color.white);
		stepPanel.setLayout(new BorderLayout());
		getContentPane().add("Center", stepPanel);
		
		JPanel butPanel = new JPanel();
		butPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btBack = new JButton("< Back");
		btBack.addActionListener(this);
		butPanel.add(btBack);
		btNext = new JButton("Next >");
		btNext.addActionListener(this);
		butPanel.add(btNext);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);
		butPanel.add(btCancel);
		getContentPane().add("South", butPanel);
		
		setSize(800, 500);
		setLocationRelativeTo(null);
	}
	
	public abstract String getWizardName();
	
	/**
	 * Classpath resource of the image shown on the left, e.g. "/wizard.jpg".
	 */
	public abstract String getWizardImage();
	
	public abstract void back();
	
	public abstract void next();
	
	/**
	 * Shows panel as step "step of steps". Back is disabled on the first step, and Next reads
	 * Finish on the last one.
	 */
	public void step(JPanel panel, int step, int steps) {
		if (currentPanel != null)
			stepPanel.remove(currentPanel);
		currentPanel = panel;
		stepPanel.add("Center", panel);
		setTitle(getWizardName()+" - step "+step+" of "+steps);
		btBack.setEnabled(step > 1);
		if (step == steps)
			btNext.setText("Finish");
		else
			btNext.setText("Next >");
		stepPanel.revalidate();
		stepPanel.repaint();
	}
	
	public ClassLoader getClassLoader(String classpath) {
		if ((classpath != null) && !classpath.equals("")) {
			// Entries are split on the platform path separator, and each becomes a file URL. An
			// empty classpath uses the system class loader.
			java.util.StringTokenizer st = new java.util.StringTokenizer(classpath, System.getProperties().getProperty("path.separator"));
			int anz = st.countTokens();
			java.net.URL urls[] = new java.net.URL[anz];
			for (int i=0; i<anz; i++) {
				try {
					urls[i] = new java.io.File(st.nextToken()).toURL();
				} catch (Exception e) {
				}
			}
			return new java.net.URLClassLoader(urls);
		} else
			return ClassLoader.getSystemClassLoader();
	}
	
	public void warningDialog(String title, String msg) {
		JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btBack)
			back();
		if (e.getSource() == btNext)
			next();
		if (e.getSource() == btCancel)
			System.exit(0);
	}
}
