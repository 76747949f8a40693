/*
 * Runs the shared document sequence of PurchaseEntryTest against the Repack form, whose first line
 * table holds the produced item and whose second holds the used items. The second test checks that
 * a repack with no used items and one with short stock are both refused. It then checks that
 * saving moves stock at site 02, with A down by the 3 used and C up by the 2 produced. Last,
 * DataSync.assembly must write the document to central as a receiving and a withdrawal under the
 * same number, and mark it sent.
 */
package form.transaction;

import common.DataSync;
import entity.Receivingsummary;
import entity.Withdrawalsummary;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import static form.transaction.PurchaseEntryTest.*;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.Gui;

public class AssemblyEntryTest {

    @BeforeClass
    public static void start() {
        open("Repack");
    }

    @Test
    public void repackJobs() {
        jobs("AS-", new String[]{"C"}, new String[]{"A", "B"});
    }

    @Test
    public void refusesShortStockMovesStockAndIsSynced() {
        double a = available("A");
        double c = available("C");
        click("addButton");
        click(lines(0).addButton, pick("C"));
        click("saveButton", msg());
        assertEquals("[Please add at least one item to Used.]", messages.toString());
        click(lines(1).addButton, pick("A"));
        Gui.onEdt(() -> {
            lines(0).table.setValueAt(2d, 0, 1);
            // a + 1 is one more than the available quantity of A, so the save must be refused.
            lines(1).table.setValueAt(a + 1, 0, 1);
        });
        click("saveButton", msg());
        assertTrue(messages.toString(), messages.get(0).startsWith("Not enough quantity for item A - Apple"));
        Gui.onEdt(() -> lines(1).table.setValueAt(3d, 0, 1));
        click("saveButton");
        String number = number();
        assertEquals(a - 3, available("A"), 0);
        assertEquals(c + 2, available("C"), 0);

        DataSync.assembly();
        EntityManager central = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        assertEquals(2.0, central.find(Receivingsummary.class, number).getReceivingList().get(0).getReceivedQuantity(), 0);
        assertEquals(3.0, central.find(Withdrawalsummary.class, number).getWithdrawalList().get(0).getReceivedQuantity(), 0);
        assertEquals("1", sql("SELECT CONCAT(Sent) FROM receivingsummary WHERE ReceivingNo = ?1", number));
    }
}
