/*
 * Turns a JDBC result set into a read-only Swing table model, and can copy the rows a filter
 * leaves into a new model. loadResultSet reads the labels and every remaining row, widens numbers
 * to Double and keeps each column's class from its first non-null value. getFilteredModel later
 * walks the visible rows through the sorter's index mapping.
 */
package control;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table that shows a result set: its column labels and values, numbers as Double.
 */
public class ResultSetTable extends JTable {

    /**
     * The cursor is read from where it stands to its end and is not closed here. A result set with
     * no rows still gives a model with all its columns.
     */
    public void loadResultSet(ResultSet rs) {
        try {
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            Vector<String> names = new Vector<>();
            Class<?>[] classes = new Class<?>[count];
            for (int i = 1; i <= count; i++) {
                // Labels rather than names, so an SQL alias such as SUM(x) AS Total heads the
                // column as Total.
                names.add(meta.getColumnLabel(i));
            }
            Vector<Vector<Object>> rows = new Vector<>();
            while (rs.next()) {
                Vector<Object> row = new Vector<>();
                for (int i = 1; i <= count; i++) {
                    Object value = rs.getObject(i);
                    if (value instanceof Number) {
                        // A DECIMAL 12.50 and an INTEGER 3 both arrive as Double, 12.5 and 3.0, so
                        // each numeric column has one class for rendering and sorting.
                        value = ((Number) value).doubleValue();
                    }
                    // Only the first non-null value sets the class; a column whose values are all
                    // null reports Object.
                    if (value != null && classes[i - 1] == null) {
                        classes[i - 1] = value.getClass();
                    }
                    row.add(value);
                }
                rows.add(row);
            }
            setModel(new DefaultTableModel(rows, names) {
                @Override
                public Class<?> getColumnClass(int column) {
                    return classes[column] == null ? Object.class : classes[column];
                }

                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            });
        } catch (SQLException e) {
            // setModel has not run yet, so the old model stays in place and the failure surfaces
            // unchecked with its message.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * A model of only the rows that the table's filter leaves, in the order shown.
     */
    public TableModel getFilteredModel() {
        Vector<String> names = new Vector<>();
        for (int c = 0; c < getModel().getColumnCount(); c++) {
            names.add(getModel().getColumnName(c));
        }
        // The copy is a plain DefaultTableModel, so it reports Object for every column and lets
        // cells be edited.
        DefaultTableModel model = new DefaultTableModel(names, 0);
        for (int r = 0; r < getRowCount(); r++) {
            Vector<Object> row = new Vector<>();
            // View row r maps to its model row: with a filter keeping model rows 3 and 7, view
            // rows 0 and 1 read from 3 and 7.
            int index = convertRowIndexToModel(r);
            for (int c = 0; c < getModel().getColumnCount(); c++) {
                row.add(getModel().getValueAt(index, c));
            }
            model.addRow(row);
        }
        return model;
    }
}
