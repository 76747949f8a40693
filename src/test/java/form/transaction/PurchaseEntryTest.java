/*
 * Shared driver for the document-entry forms. open seeds both databases and opens a form into the
 * static form field; click and the dialog answers act on that form. jobs runs one fixed add, edit,
 * approve, cancel, delete and load sequence and checks it through saved. AssemblyEntryTest and
 * ReceivingEntryTest import these members statically, so each class's open replaces the form and
 * the data the previous class used. Here they are applied to the Purchase Order form.
 */
package form.transaction;

import common.Inventory;
import entity.Supplier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import lookup.BaseLookup;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

public class PurchaseEntryTest {

    static DocumentEntry form;
    /**
     * Holds the texts recorded by the msg answer. click empties it first, so it holds only the
     * messages of the last click.
     */
    static final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void start() {
        open("Purchase Order");
    }

    /**
     * Fresh databases with supplier S1, items A, B, C (also central) and 10 each of A and B at site 02 (costs 5
     * and 4), and the menu's form opened.
     */
    static void open(String menu) {
        App.start();
        // Item Cost is 1, so the price of 5 checked for A later comes from the X-1 receipt, not
        // from the item record.
        String items = "INSERT INTO item (ItemCode, ItemDesc, ItemGroupCode, BuyUnit, Cost, Status) VALUES ('A','Apple','GEN','PC',1,'A'), ('B','Bean','GEN','PC',1,'A'), ('C','Corn','GEN','PC',1,'A');";
        TestDb.sql("central", items);
        TestDb.sql("store", items + "INSERT INTO supplier (SupplierCode, SupplierName, Status) VALUES ('S1','Acme','A');"
                + "INSERT INTO receivingsummary (ReceivingNo, SiteCode, Status, Sent) VALUES ('X-1','02','A',1);"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('X-1','A',10,5), ('X-1','B',10,4);");
        form = App.open(menu);
    }

    static void click(Object button, Consumer<JDialog>... answers) {
        messages.clear();
        // A button is given either by its field name or as the component itself.
        Gui.run(((AbstractButton) (button instanceof String ? Gui.field(form, (String) button) : button))::doClick, answers);
    }

    static Consumer<JDialog> msg() {
        return Gui.message(messages);
    }

    /**
     * Picks the items in the item dialog.
     */
    static Consumer<JDialog> pick(String... codes) {
        return dialog -> {
            java.awt.Rectangle bounds = dialog.getBounds();
            JTable table = Gui.find(dialog, JTable.class, 0);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (List.of(codes).contains(table.getValueAt(row, 0))) {
                    table.addRowSelectionInterval(row, row);
                }
            }
            Gui.button(dialog, "OK").doClick();
            // After OK, the dialog's bounds must lie inside the bounds of its screen.
            assertTrue(bounds.toString(), dialog.getGraphicsConfiguration().getBounds().contains(bounds));
        };
    }

    static DocumentEntry.Lines lines(int index) {
        return ((DocumentEntry.Lines[]) Gui.field(form, "lines"))[index];
    }

    static String number() {
        return ((JTextField) Gui.field(form, "noField")).getText();
    }

    static void setSupplier(String code) {
        Gui.onEdt(() -> ((BaseLookup) Gui.field(form, "supplierCodeField")).setEntity(code == null ? null : form.getBaseEntityManager().find(Supplier.class, code)));
    }

    static int load(String status, String text) {
        Gui.onEdt(() -> {
            ((JComboBox) Gui.field(form, "statusFilter")).setSelectedItem(status);
            ((JTextField) Gui.field(form, "searchFilter")).setText(text);
        });
        click("filterButton");
        return ((JTable) Gui.field(form, "summaryTable")).getRowCount();
    }

    static double available(String item) {
        return Inventory.getAvailableQuantity(item, "02", Persistence.createEntityManagerFactory("PU").createEntityManager());
    }

    /**
     * The first column of the first row of the native query, its ?1 being the number.
     */
    static Object sql(String query, String number) {
        EntityManager em = Persistence.createEntityManagerFactory("PU").createEntityManager();
        Query q = em.createNativeQuery(query).setParameter(1, number);
        Object result = q.getSingleResult();
        em.close();
        // getSingleResult throws when the query has no row. When the query returns several
        // columns, only the first is kept.
        return result instanceof Object[] ? ((Object[]) result)[0] : result;
    }

    /**
     * The count and sum of quantities of the document's lines, and its statuses, in the database.
     */
    static String saved(String number) {
        // Gives "lines sum statuses", where the statuses come from the matching purchase,
        // receiving and withdrawal headers joined by commas. A purchase of A and B at quantity 1
        // reads "2 2 N". A repack of C, A and B is stored as both a receiving and a withdrawal, so
        // it reads "3 3 N,N".
        return sql("SELECT CONCAT(COUNT(*), ' ', IFNULL(SUM(q), 0), ' ', IFNULL((SELECT GROUP_CONCAT(Status) FROM (SELECT Status FROM purchasesummary WHERE PurchaseNo = ?1"
                + " UNION ALL SELECT Status FROM receivingsummary WHERE ReceivingNo = ?1 UNION ALL SELECT Status FROM withdrawalsummary WHERE WithdrawalNo = ?1) s), '')) FROM"
                + " (SELECT Quantity q FROM purchase WHERE PurchaseNo = ?1 UNION ALL SELECT ReceivedQuantity FROM receiving WHERE ReceivingNo = ?1"
                + " UNION ALL SELECT ReleasedQuantity FROM withdrawal WHERE WithdrawalNo = ?1) t", number).toString();
    }

    /**
     * Add with Add Item and Save, Edit with a quantity and Remove Item (the last refused), Approve,
     * Add and Cancel, Delete, and Load with status and search filters. items: codes per table.
     */
    static void jobs(String prefix, String[]... items) {
        click("addButton");
        if (Gui.<Boolean>field(form, "withSupplier")) {
            setSupplier("S1");
        }
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            click(lines(i).addButton, pick(items[i]));
            // Each picked item starts at quantity 1, so the line count also equals the sum of the
            // quantities.
            count += items[i].length;
        }
        click("saveButton");
        String number = number();
        assertTrue(number, number.startsWith(prefix + "02-"));
        assertEquals(count + " " + count + " N" + (items.length > 1 ? ",N" : ""), saved(number));

        click("editButton");
        DocumentEntry.Lines last = lines(items.length - 1);
        Gui.onEdt(() -> {
            lines(0).table.setValueAt(3d, 0, 1);
            last.table.setRowSelectionInterval(1, 1);
        });
        click(last.removeButton);
        // The total field must equal the sum of the first table's line amounts after the removal.
        assertEquals(lines(0).list.stream().mapToDouble(line -> (Double) DocumentEntry.get(line, "amount")).sum(), ((Number) Gui.<JFormattedTextField>field(form, "totalAmountField").getValue()).doubleValue(), 1e-6);
        Gui.onEdt(() -> last.table.setRowSelectionInterval(0, 0));
        // The last table now has one row, and its removal is refused.
        click(last.removeButton, msg());
        assertEquals("[Cannot delete the last remaining detail. You may delete the header instead.]", messages.toString());
        click("saveButton");
        // For the purchase, A goes to 3 and B is removed, leaving 1 line that sums to 3. For the
        // repack, C goes to 3 and B leaves the used table, leaving 2 lines that sum to 4. Both
        // give count − 1 lines and a sum of count + 1.
        assertEquals((count - 1) + " " + (count + 1) + " N" + (items.length > 1 ? ",N" : ""), saved(number));

        click("approveButton", msg());
        assertEquals("[" + number + " has been approved.]", messages.toString());
        assertTrue(saved(number).endsWith(" A" + (items.length > 1 ? ",A" : "")));
        assertNotNull(Gui.<BaseLookup>field(form, "approvedByField").getEntity());

        int all = load("All", "");
        click("addButton");
        click(lines(0).addButton, pick(items[0]));
        click("cancelButton");
        // Adding and then cancelling leaves the row count unchanged, so cancel stores nothing.
        assertEquals(all, load("All", ""));

        assertEquals(1, load("All", number));
        Gui.onEdt(() -> ((JTable) Gui.field(form, "summaryTable")).setRowSelectionInterval(0, 0));
        click("deleteButton", Gui.press("Yes"), msg());
        assertEquals("[Record deleted.]", messages.toString());
        assertTrue(saved(number).endsWith(" C" + (items.length > 1 ? ",C" : "")));
        assertEquals(0, load("New", number));
        assertEquals(1, load("Cancelled", number));
        // Delete marks the headers C instead of removing them. As a result New no longer finds the
        // number, Cancelled does, and the number with an extra digit finds nothing.
        assertEquals(0, load("All", number + "9"));
    }

    @Test
    public void purchaseOrderJobs() {
        jobs("PO-", new String[]{"A", "B"});
    }

    @Test
    public void refusedWithoutSupplierAndPricedAtLatestCost() {
        click("addButton");
        click(lines(0).addButton, pick("A"));
        // The price of 5.0 is A's cost in the X-1 receipt.
        assertEquals(5.0, DocumentEntry.get(lines(0).list.get(0), "price"));
        click("saveButton", msg());
        assertEquals("[Please select supplier first.]", messages.toString());
        click("cancelButton");
    }
}
