/*
 * Formats numeric cells with a DecimalFormat and aligns them right. Subclasses pass their own
 * pattern through the protected constructor.
 */
package renderer;

import java.text.DecimalFormat;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a number right-aligned in its pattern, "#,##0.00" for amounts.
 */
public class AmountRenderer extends DefaultTableCellRenderer {

    private final DecimalFormat format;

    public AmountRenderer() {
        this("#,##0.00");
    }

    protected AmountRenderer(String pattern) {
        format = new DecimalFormat(pattern);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        // Values that are not numbers, null included, are shown unformatted.
        super.setValue(value instanceof Number ? format.format(value) : value);
    }
}
