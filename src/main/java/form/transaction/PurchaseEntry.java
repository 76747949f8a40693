/*
 * Sets up the purchase-order form on the shared DocumentEntry base, with a line table whose rows
 * are the header's purchase list. Each item the user adds becomes a new Purchase bound to the
 * current Purchasesummary header and to that item.
 */
package form.transaction;

import entity.Item;
import entity.Purchase;
import entity.Purchasesummary;
import java.util.List;

/**
 * Purchase orders to suppliers, numbered PO-&lt;site&gt;-: lines of item, quantity and price.
 */
public class PurchaseEntry extends DocumentEntry {

    public PurchaseEntry() {
        super(Purchasesummary.class, "PO-", "", true, false);
        initComponents(new Lines("", "quantity", false) {
            @Override
            protected List lines(Object header) {
                return ((Purchasesummary) header).getPurchaseList();
            }

            @Override
            protected Object newLine(Object header, Item item) {
                // The new line points back to its header through setPurchaseNo. This method itself
                // does not put the line into getPurchaseList.
                Purchase purchase = new Purchase(true);
                purchase.setPurchaseNo((Purchasesummary) header);
                purchase.setItemCode(item);
                return purchase;
            }
        });
    }
}
