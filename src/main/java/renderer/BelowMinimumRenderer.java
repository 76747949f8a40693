/*
 * Colours a whole row red in any column that uses this renderer, when the row's quantity column
 * holds less than its minimum column. Both column indexes are model columns. A pattern, if one is
 * given, formats numbers and aligns them right.
 */
package renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Marks in red the rows whose quantity is below their minimum quantity.
 */
public class BelowMinimumRenderer extends DefaultTableCellRenderer {

    private final int minimumColumn;
    private final int quantityColumn;
    private final DecimalFormat format;

    public BelowMinimumRenderer(int minimumColumn, int quantityColumn) {
        // With no pattern, numbers are shown as the default renderer shows them, aligned left.
        this(minimumColumn, quantityColumn, null);
    }

    protected BelowMinimumRenderer(int minimumColumn, int quantityColumn, String pattern) {
        this.minimumColumn = minimumColumn;
        this.quantityColumn = quantityColumn;
        format = pattern == null ? null : new DecimalFormat(pattern);
        if (pattern != null) {
            setHorizontalAlignment(RIGHT);
        }
    }

    /**
     * Whether the model row's quantity is below its minimum.
     */
    public boolean isBelowMinimum(JTable table, int row) {
        // The view row is converted first, because the table may be sorted or filtered.
        int index = table.convertRowIndexToModel(row);
        Object minimum = table.getModel().getValueAt(index, minimumColumn);
        Object quantity = table.getModel().getValueAt(index, quantityColumn);
        // Null or non-numeric values never count as below. Example: a minimum of 5 with a quantity
        // of 4.5 is below.
        return minimum instanceof Number && quantity instanceof Number && ((Number) quantity).doubleValue() < ((Number) minimum).doubleValue();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (isBelowMinimum(table, row)) {
            // Red overrides the selection colour too, so a selected row below its minimum stays
            // red.
            component.setForeground(Color.RED);
        } else {
            // DefaultTableCellRenderer keeps whatever setForeground was given as its colour for
            // unselected cells. Without this reset, the red from one row would carry over to later
            // rows.
            component.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        return component;
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(format != null && value instanceof Number ? format.format(value) : value);
    }
}
