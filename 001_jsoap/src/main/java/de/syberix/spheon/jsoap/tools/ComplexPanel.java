/*
 * Shows an editable two-column table of complex type mappings, one String[2] row per type holding
 * SOAP type and Java class, with buttons that append a blank row or delete the selected one. The
 * model reads complexTypes on every call, so the wizard may replace the whole list and the table
 * shows it once redrawn.
 */
package de.syberix.spheon.jsoap.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class ComplexPanel extends JPanel implements ActionListener {
	/**
	 * Public so the wizard can fill and read it; each element must be a String[] of length two, as
	 * the model casts every element and indexes it by column.
	 */
	public List complexTypes = new ArrayList();
	private JTable complexTable;
	private JButton btAdd;
	private JButton btRemove;
	
	class TableData extends AbstractTableModel {
		
		public int getRowCount() {
			return complexTypes.size();
		}
		public int getColumnCount() {
			return 2;
		}
		public String getColumnName(int columnIndex) {
			if (columnIndex == 0)
				return "SOAP type";
			else
				return "Java class";
		}
		/**
		 * Every column is reported as String.
		 */
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			String ct[] = (String[])complexTypes.get(rowIndex);
			return ct[columnIndex];
		}
		/**
		 * Writes the edit straight into the row array, so the list itself holds the edited text.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			String ct[] = (String[])complexTypes.get(rowIndex);
			ct[columnIndex] = (String)aValue;
		}
	}
	
	public ComplexPanel() {
		super();
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		setLayout(new BorderLayout());
		
		JLabel header = new JLabel("Complex types");
		header.setFont(new Font("Helvetica", Font.BOLD, 14));
		add("North", header);
		
		complexTable = new JTable(new TableData());
		JScrollPane tableScrollPane = new JScrollPane(complexTable);
		tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		add("Center", tableScrollPane);
		
		JPanel butPanel = new JPanel();
		butPanel.setBackground(Color.white);
		btAdd = new JButton("   Add   ");
		btAdd.addActionListener(this);
		butPanel.add(btAdd);
		btRemove = new JButton("Remove");
		btRemove.addActionListener(this);
		butPanel.add(btRemove);
		add("South", butPanel);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Commits any cell still being edited into its array before rows are added or removed;
		// with no open editor this does nothing.
		complexTable.editingStopped(null);
		if (e.getSource() == btAdd) {
			complexTypes.add(new String[]{"",""});
			// A null event makes JTable treat the whole model as changed and rebuild rows and
			// selection.
			complexTable.tableChanged(null);
		}
		if (e.getSource() == btRemove) {
			int row = complexTable.getSelectedRow();
			// -1 means no row is selected, so Remove does nothing then.
			if (row != -1) {
				complexTypes.remove(row);
				complexTable.tableChanged(null);
			}
		}
	}
}
