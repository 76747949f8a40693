package renderer;

/**
 * A site's stock of an item, in red where it is below the item's minimum.
 */
public class InventoryAllQuantityRenderer extends BelowMinimumRenderer {

    public InventoryAllQuantityRenderer(int minimumColumn, int column) {
        super(minimumColumn, column, "#,##0.##");
    }
}
