package renderer;

/**
 * An inventory amount, in red where the row's quantity is below its minimum.
 */
public class InventoryAmountRenderer extends BelowMinimumRenderer {

    public InventoryAmountRenderer(int minimumColumn, int quantityColumn) {
        super(minimumColumn, quantityColumn, "#,##0.00");
    }
}
