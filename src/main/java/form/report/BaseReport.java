package form.report;

import form.BaseForm;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A form that shows the result of native SQL in a table, narrowed by the text of its filter field.
 */
public class BaseReport extends BaseForm {

    protected JTextField baseFilterField;
    /**
     * Built on the table's model at the first filter; set it to null after loading a new model.
     */
    protected TableRowSorter<TableModel> baseSorter;

    public void setBaseFilterField(JTextField baseFilterField) {
        this.baseFilterField = baseFilterField;
    }

    /**
     * Runs the query on the base entity manager's connection, with the values bound to its
     * parameters in order.
     */
    protected ResultSet getResultSet(String sql, Object... values) {
        boolean close = !baseEntityManager.getTransaction().isActive();
        if (close) {
            baseEntityManager.getTransaction().begin();
        }
        try {
            PreparedStatement statement = baseEntityManager.unwrap(Connection.class).prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeQuery();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (close) {
                baseEntityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Keeps the rows where any column holds the filter field's text.
     */
    @Override
    protected void performFilter(ActionEvent evt) {
        if (baseSorter == null) {
            baseSorter = new TableRowSorter<>(baseTable.getModel());
            baseTable.setRowSorter(baseSorter);
        }
        String text = baseFilterField == null ? "" : baseFilterField.getText();
        baseSorter.setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text)));
    }

    /**
     * Copies the shown rows, with the column names first, tab-separated.
     */
    protected void copyToClipboard() {
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < baseTable.getColumnCount(); c++) {
            sb.append(c > 0 ? "\t" : "").append(baseTable.getColumnName(c));
        }
        for (int r = 0; r < baseTable.getRowCount(); r++) {
            sb.append("\n");
            for (int c = 0; c < baseTable.getColumnCount(); c++) {
                Object value = baseTable.getValueAt(r, c);
                sb.append(c > 0 ? "\t" : "").append(value == null ? "" : value);
            }
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
    }
}
