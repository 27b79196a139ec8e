/*
 * Renders a table cell, used with the header's table-cell border, by placing one shared checkbox,
 * centred, in a fresh panel; the cell value is ignored, so what is drawn is whatever state that
 * checkbox holds when painting happens.
 */
package app2date;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class CheckBoxRenderer extends DefaultTableCellRenderer {

	private JCheckBox cbox;

	public CheckBoxRenderer(JCheckBox cbox) {
		this.cbox = cbox;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The superclass call only supplies the size to copy; the same checkbox instance is added
		// to each new panel, so every paint shows its current selection.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.setBackground(cbox.getBackground());
		panel.setSize(comp.getSize());
		panel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		panel.add(cbox);
		return panel;
	}
}
