package de.syberix.spheon.jsoap.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Step four of the wizard: a table of String[2] rows, {method, parameters}, where parameters is
 * "t1,t2" or, with names significant, "in0:t1,in1:t2". ConfigWizard replaces the typesNames list
 * from the service class; the parameters column can be edited.
 */
class TypesNamesPanel extends JPanel {
	public List typesNames = new ArrayList();
	
	class TableData extends AbstractTableModel {
		public int getRowCount() {
			return typesNames.size();
		}
		public int getColumnCount() {
			return 2;
		}
		public String getColumnName(int columnIndex) {
			return columnIndex == 0 ? "Method" : "Parameters";
		}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 1;
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			return ((String[])typesNames.get(rowIndex))[columnIndex];
		}
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			((String[])typesNames.get(rowIndex))[columnIndex] = (String)aValue;
		}
	}
	
	public TypesNamesPanel() {
		super();
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		setLayout(new BorderLayout());
		
		JLabel header = new JLabel("Types and names");
		header.setFont(new Font("Helvetica", Font.BOLD, 14));
		add("North", header);
		
		JTable table = new JTable(new TableData());
		// A cell still being edited is committed when Next or Back takes the focus.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		add("Center", new JScrollPane(table));
	}
}
