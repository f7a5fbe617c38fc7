/*
 * Shows the operations list as a table with one WSDLMethod per row: include flag, name,
 * SOAPAction, return values and parameters. TableData reads and writes those WSDLMethod objects in
 * place, so edits in the table change the list that outside code supplies through the public
 * operations field. Type names are turned into text and parsed back into classes through Util
 * using sc. The button commits any edit in progress and then copies the selected row's SOAPAction
 * to every row. Types that cannot be resolved are reported through the wizard and replaced by
 * String.
 */
package de.syberix.spheon.jsoap.tools;

import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * panel to select the methods to be added and set their SOAPAction
 */
class WSDLMethodsPanel extends JPanel implements ActionListener {

/**
 * Raw list of WSDLMethod; row i of the table is element i, and the model reads it on every call,
 * so the row count is always its current size.
 */
public ArrayList operations;
public SoapConfig sc;
private WSDLWizard wiz;
private JTable methodsTable;
private JButton btSoapAction;


class TableData extends AbstractTableModel {

	public int getRowCount() { return operations.size(); }
	public int getColumnCount() { return 5; }
	public String getColumnName(final int columnIndex) { 
		if (columnIndex == 0)	return "include";	
		if (columnIndex == 1)	return "Method";
		if (columnIndex == 2)	return "SOAPAction";	
		if (columnIndex == 3)	return "Return";	
		if (columnIndex == 4)	return "Parameter";	
		return ""; 
		}

	public Class getColumnClass(final int columnIndex) {
		if (columnIndex == 0)
			return Boolean.class;
		return String.class;
		}

	/**
	 * Only the method name column is read-only; include, SOAPAction, return and parameter cells
	 * are editable, and edits are parsed in setValueAt.
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {	
		if (columnIndex != 1) return true;
		return false;		
		}
	
	public Object getValueAt(final int rowIndex, final int columnIndex) { 
		final WSDLMethod op = (WSDLMethod)operations.get(rowIndex);
		// Shows the inverse of skip, so a checked box means the method is included.
		if (columnIndex == 0) return new Boolean(!op.skip);
		if (columnIndex == 1) return op.name;
		if (columnIndex == 2) return op.soapAction;
		// Formats the parameters as name:type pairs joined by commas, e.g. inputs a and b give
		// "a:T1,b:T2", where each T is Util's text for the class; in and innames must be set and
		// of equal length.
		if (columnIndex == 4) {
			// parameter
			String sig = "";
			for (int i=0 ; i<op.in.length ; i++)
				sig += ","+op.innames[i]+":"+Util.getTypeForConfig(sc,op.in[i]);
			// Drops the comma left in front of the first pair; with no parameters the result stays
			// "".
			if (sig.length() > 0) sig = sig.substring(1);
			return sig;
			}
		if (columnIndex == 3) {
			// return types
			String ret = "";
			for (int i=0 ; i<op.out.length ; i++)
				ret += ","+op.outnames[i]+":"+
					Util.getTypeForConfig(sc,op.out[i]);
			if (ret.length() > 0) ret = ret.substring(1);
			return ret;
			}
		return null;
		}

	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		final WSDLMethod op = (WSDLMethod)operations.get(rowIndex);
		// Unchecking the box sets skip to true, which excludes the method.
		if (columnIndex == 0) op.skip = !((Boolean)aValue).booleanValue();
		if (columnIndex == 2) op.soapAction = (String)aValue;
		if (columnIndex == 3) {
			// parse return types
			final StringTokenizer st = new StringTokenizer((String)aValue,",");
			final int anz = st.countTokens();
			op.out=new Class[anz];
			op.outnames=new String[anz];
			for (int i=0 ; i<anz ; i++) {
				final String param = st.nextToken().trim();
				final int x = param.indexOf(":");
				try {
					if (x < 0) {
						op.outnames[i] = "out"+(i+1);
						op.out[i] = Util.getTypeFromConfig(sc, param);
					} else {
						op.outnames[i] = param.substring(0,x).trim();
						op.out[i] = Util.getTypeFromConfig(sc, param.substring(x+1).trim());
					}
				} catch (final Exception e) {
					wiz.warningDialog(wiz.getWizardName(),"Cannot resolve "+param+" !");
					op.out[i] = String.class;
				}
			}
			}
		// Same parsing rules as the return column, with unnamed entries getting in1, in2 and so
		// on.
		if (columnIndex == 4) {
			// parse parameters
			final StringTokenizer st = new StringTokenizer((String)aValue,",");
			final int anz = st.countTokens();
			op.in=new Class[anz];
			op.innames=new String[anz];
			for (int i=0 ; i<anz ; i++) {
				final String param = st.nextToken().trim();
				final int x = param.indexOf(":");
				try {
					if (x < 0) {
						op.innames[i] = "in"+(i+1);
						op.in[i] = Util.getTypeFromConfig(sc, param);
					} else {
						op.innames[i] = param.substring(0,x).trim();
						op.in[i] = Util.getTypeFromConfig(sc, param.substring(x+1).trim());
					}
				} catch (final Exception e) {
					wiz.warningDialog(wiz.getWizardName(),"Cannot resolve "+param+" !");
					op.in[i] = String.class;
				}
			}
			}
		}
	}


public WSDLMethodsPanel(final WSDLWizard wiz) {
	// panel settings
	this.wiz = wiz;
	operations = new ArrayList();
	setBackground(Color.white);
	setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	setLayout(new BorderLayout());
	
	// header
	final JLabel header = new JLabel("Select methods");
	header.setFont(new Font("Helvetica",Font.BOLD,14));
	add("North",header);

	// table to show methods
	methodsTable = new JTable(new TableData());
	methodsTable.getColumnModel().getColumn(0).setPreferredWidth(25);
	methodsTable.getColumnModel().getColumn(1).setPreferredWidth(200);
	methodsTable.getColumnModel().getColumn(2).setPreferredWidth(225);
	methodsTable.getColumnModel().getColumn(3).setPreferredWidth(225);
	methodsTable.getColumnModel().getColumn(4).setPreferredWidth(225);
	final JScrollPane tableScrollPane = new JScrollPane(methodsTable);
	tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	add("Center",tableScrollPane);

	// button to set SOAPAction for all methods
	btSoapAction = new JButton("Set SOAPAction for all methods");
	btSoapAction.addActionListener(this);
	add("South",btSoapAction);
	}

public void actionPerformed(final ActionEvent e) {
	// Commits a cell still being edited through setValueAt, so a SOAPAction typed but not yet
	// confirmed is what gets copied.
	methodsTable.editingStopped(null);
	if (e.getSource() == btSoapAction) {
		// Set SOAPAction for all methods to the value of the selected row
		final int row = methodsTable.getSelectedRow();
		// -1 means no row is selected, and then nothing changes.
		if (row > -1) {
			WSDLMethod op = (WSDLMethod)operations.get(row);
			final String soapAction = op.soapAction;
			for (int i=0 ; i<operations.size() ; i++) {
				op = (WSDLMethod)operations.get(i);
				op.soapAction = soapAction; 
				}
				// setValueAt is bypassed here and no change event is fired, so repaint is what
				// makes the table show the copied values.
				methodsTable.repaint();
			}			
		}
	}

}
