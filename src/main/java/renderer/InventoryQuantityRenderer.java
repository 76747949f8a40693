package renderer;

/**
 * An inventory quantity, in red where the row's quantity is below its minimum.
 */
public class InventoryQuantityRenderer extends BelowMinimumRenderer {

    public InventoryQuantityRenderer(int minimumColumn, int quantityColumn) {
        super(minimumColumn, quantityColumn, "#,##0.##");
    }
}
