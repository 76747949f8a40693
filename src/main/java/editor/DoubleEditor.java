/*
 * Lets a table cell hold a Double typed in a fixed DecimalFormat pattern. The editor shows the
 * value formatted and selected, won't stop while the text can't be parsed, and hands back the
 * parsed Double, or null for empty text.
 */
package editor;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.ParseException;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edits a Double cell in the given number pattern; text that is no number keeps the editor open.
 */
public class DoubleEditor extends DefaultCellEditor {

    private final DecimalFormat format;

    public DoubleEditor(String pattern) {
        super(new JTextField());
        format = new DecimalFormat(pattern);
        ((JTextField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Replaces the plain toString text the superclass set; with pattern #,##0.00, 1234.5 shows
        // as 1,234.50.
        field.setText(value == null ? "" : format.format(value));
        field.selectAll();
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        String text = ((JTextField) getComponent()).getText().trim();
        try {
            return text.isEmpty() ? null : format.parse(text).doubleValue();
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public boolean stopCellEditing() {
        String text = ((JTextField) getComponent()).getText().trim();
        try {
            if (!text.isEmpty()) {
                // DecimalFormat.parse reads from the start of the text, so 12abc passes as 12 and
                // only text that doesn't begin with a number is refused.
                format.parse(text);
            }
        } catch (ParseException e) {
            return false;
        }
        return super.stopCellEditing();
    }
}
