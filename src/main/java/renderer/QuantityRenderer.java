package renderer;

/**
 * Shows a quantity right-aligned, with decimals only where it has them.
 */
public class QuantityRenderer extends AmountRenderer {

    public QuantityRenderer() {
        super("#,##0.##");
    }
}
