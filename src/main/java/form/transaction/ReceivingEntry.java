package form.transaction;

import entity.Item;
import entity.Receiving;
import entity.Receivingsummary;
import java.util.List;

/**
 * Stock received, numbered RC-&lt;site&gt;- (central's RR- ones come in through DataSync): lines of
 * item, received quantity and price. A receiving that is not cancelled adds to the site's stock.
 */
public class ReceivingEntry extends DocumentEntry {

    public enum FormFunction {

        WITHOUTPO
    }

    public ReceivingEntry(FormFunction formFunction) {
        super(Receivingsummary.class, "RC-", "AND h.receivingNo NOT LIKE 'AS-%'", true, true);
        initComponents(receivingLines(""));
    }

    /**
     * The received lines of a receivingsummary.
     */
    static Lines receivingLines(String title) {
        return new Lines(title, "receivedQuantity", false) {
            @Override
            protected List lines(Object header) {
                return ((Receivingsummary) header).getReceivingList();
            }

            @Override
            protected Object newLine(Object header, Item item) {
                Receiving receiving = new Receiving(true);
                receiving.setReceivingNo((Receivingsummary) header);
                receiving.setItemCode(item);
                return receiving;
            }
        };
    }
}
