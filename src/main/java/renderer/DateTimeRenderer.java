/*
 * Formats Date cells with a SimpleDateFormat. The default pattern uses 12-hour time with AM/PM.
 */
package renderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date with its time, or in the given pattern.
 */
public class DateTimeRenderer extends DefaultTableCellRenderer {

    private final SimpleDateFormat format;

    public DateTimeRenderer() {
        this("MM/dd/yyyy hh:mm a");
    }

    public DateTimeRenderer(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    @Override
    protected void setValue(Object value) {
        // java.sql.Timestamp and java.sql.Date are Date subclasses and get formatted. Other values
        // pass through unchanged.
        super.setValue(value instanceof Date ? format.format(value) : value);
    }
}
