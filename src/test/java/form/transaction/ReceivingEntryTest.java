/*
 * Runs the shared document sequence on the Receiving form. It then checks that a receipt without
 * lines is refused, and that a saved receipt of 5 C raises C's stock at site 02 by 5 until
 * deleting it brings the stock back.
 */
package form.transaction;

import static form.transaction.PurchaseEntryTest.*;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.Gui;

public class ReceivingEntryTest {

    @BeforeClass
    public static void start() {
        open("Receiving");
    }

    @Test
    public void receivingJobs() {
        jobs("RC-", new String[]{"A", "B"});
    }

    @Test
    public void refusedWithoutLinesAndRaisesStockUntilCancelled() {
        click("addButton");
        setSupplier("S1");
        click("saveButton", msg());
        assertEquals("[Please add at least one item.]", messages.toString());
        double before = available("C");
        click(lines(0).addButton, pick("C"));
        Gui.onEdt(() -> lines(0).table.setValueAt(5d, 0, 1));
        click("saveButton");
        assertEquals(before + 5, available("C"), 0);
        click("deleteButton", Gui.press("Yes"), msg());
        assertEquals(before, available("C"), 0);
    }
}
