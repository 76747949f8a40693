/*
 * Seeds the same four items into the store and central databases, with stock documents in each,
 * then drives two forms. Inventory lists stock at site 02 from the store and is checked for
 * quantities, cost rendering, the category, with-quantity and below-safety toggles, the text
 * filter with its totals, Copy and the stock card. Inventory - All shows stock per site from
 * central, with a total. A toggle is turned on by one click and off by the next, so the order of
 * clicks in the first test matters.
 */
package form.report;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

public class InventoryTest {

    @BeforeClass
    public static void start() {
        App.start();
        String items = "INSERT INTO item (ItemCode, ItemDesc, ItemSpecs, ItemGroupCode, BuyUnit, Cost, SellingPrice, CardPrice, MinimumQty, Status) VALUES"
                + " ('I-001','Vitamin A','VA','GEN','PC',10,15,14,50,'A'), ('I-002','Vitamin B','VB','GEN','PC',8,12,11,100,'A'),"
                + " ('I-003','Vitamin C','VC','GEN','PC',5,9,8,NULL,'A'), ('X-001','Other Thing','OT','GEN','PC',2,3,3,0,'A');";
        // RC-0 and WD-2 have status C, so the 100 of I-001 and the 3 of X-001 they carry must be
        // left out of the quantities below.
        TestDb.sql("store", items
                + "INSERT INTO receivingsummary (ReceivingNo, SiteCode, ReceivingDate, Status) VALUES ('RC-0','02','2026-01-04','C'), ('RC-1','02','2026-01-05','A');"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('RC-0','I-001',100,9), ('RC-1','I-001',20,10), ('RC-1','I-002',5,7), ('RC-1','X-001',3,2);"
                + "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, CustomerCode, TermCode, DeliveryDate, Status, Sent) VALUES ('WD-1','02','C-0001','CASH','2026-01-07','A', 1), ('WD-2','02','C-0001','CASH','2026-01-07','C', 1);"
                + "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, ReceivedQuantity, Price) VALUES ('WD-1','I-001',0,4,NULL,15), ('WD-2','X-001',0,3,0,3);");
        TestDb.sql("central", items
                + "INSERT INTO site (SiteCode, SiteName, Status) VALUES ('03', 'GDP', 'A');"
                + "INSERT INTO receivingsummary (ReceivingNo, SiteCode, ReceivingDate, Status) VALUES ('RC-1','02','2026-01-05','A'), ('RC-2','03','2026-01-05','A');"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('RC-1','I-001',20,10), ('RC-2','I-001',7,10), ('RC-2','X-001',1,2);"
                + "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, Status) VALUES ('WD-1','02','A');"
                + "INSERT INTO withdrawal (WithdrawalNo, ItemCode, ReleasedQuantity) VALUES ('WD-1','I-001',4);");
    }

    private static double number(JInternalFrame form, String field) {
        return ((Number) ((JFormattedTextField) Gui.field(form, field)).getValue()).doubleValue();
    }

    private static List<Object> column(JTable table, int column) {
        List<Object> values = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            values.add(table.getValueAt(r, column));
        }
        return values;
    }

    private static void click(JInternalFrame form, String button) {
        Gui.run(((AbstractButton) Gui.field(form, button))::doClick);
    }

    @Test
    public void inventoryLoadsForTheSiteAndFiltersTotalsCopiesAndShowsTheStockCard() throws Exception {
        JInternalFrame form = App.open("Inventory");
        JTable table = Gui.field(form, "resultTable");
        assertEquals(List.of("I-001", "I-002", "I-003"), column(table, 1));
        assertEquals(List.of("Main Store", "Main Store", "Main Store"), column(table, 0));
        // In column 5, I-001 is the 20 received in RC-1 less the 4 in WD-1, giving 16. I-002 is 5,
        // and I-003 has no documents, so 0. X-001 is not in this default view.
        assertEquals(List.of(16.0, 5.0, 0.0), column(table, 5));

        Component cost = table.getCellRenderer(0, 7).getTableCellRendererComponent(table, table.getValueAt(0, 7), false, false, 0, 7);
        // The cost cell is rendered with two decimals.
        assertEquals("10.00", ((JLabel) cost).getText());

        click(form, "suppliesField");
        assertEquals(List.of("X-001"), column(table, 1));
        // The supplies toggle shows X-001 only, with 3 on hand because WD-2 is cancelled.
        assertEquals(List.of(3.0), column(table, 5));
        click(form, "withQuantityOnlyField");
        assertEquals(List.of("X-001"), column(table, 1));
        click(form, "withQuantityOnlyField");
        click(form, "belowSafetyCheckbox");
        // X-001 has a MinimumQty of 0 and 3 on hand, so it is not below safety and the list is
        // empty.
        assertEquals(List.of(), column(table, 1));
        click(form, "belowSafetyCheckbox");
        click(form, "supplementsField");
        click(form, "belowSafetyCheckbox");
        // Below safety shows I-001 (16 < 50) and I-002 (5 < 100). I-003, which has no minimum, is
        // not listed.
        assertEquals(List.of("I-001", "I-002"), column(table, 1));
        click(form, "belowSafetyCheckbox");
        click(form, "withQuantityOnlyField");
        // With quantity only drops I-003, which has 0.
        assertEquals(List.of("I-001", "I-002"), column(table, 1));
        click(form, "withQuantityOnlyField");

        JTextField filter = Gui.field(form, "filterField");
        Gui.onEdt(() -> filter.setText("vitamin b"));
        click(form, "filterButton");
        assertEquals(List.of("I-002"), column(table, 1));
        assertEquals(5.0, number(form, "quantityField"), 0);
        // The cost total of 35 is 5 × 7, the RC-1 price of I-002, not its item Cost of 8. The
        // lower-case text above matched "Vitamin B".
        assertEquals(35.0, number(form, "costField"), 0);
        Gui.onEdt(() -> filter.setText("Vitamin"));
        click(form, "filterButton");
        assertEquals(21.0, number(form, "quantityField"), 0);
        // For "Vitamin" the quantity is 16 + 5 + 0 = 21, and the cost is 16 × 10 + 5 × 7 = 195.
        assertEquals(195.0, number(form, "costField"), 0);

        click(form, "copyButton");
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copied, copied.startsWith("Site\tCode\tDescription"));
        // The header line plus the three Vitamin rows.
        assertEquals(4, copied.split("\n").length);

        Gui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        List<Object> card = new ArrayList<>();
        Gui.run(((AbstractButton) Gui.field(form, "viewStockCardButton"))::doClick, dialog -> {
            JTable stock = Gui.field(dialog, "stockCardTable");
            card.addAll(column(stock, 1));
            card.addAll(column(stock, 4));
            Gui.press("Close").accept(dialog);
        });
        // Stock card of I-001, the first row: the document numbers from column 1 come first, then
        // the column 4 values. RC-1 shows 20 and WD-1 shows 16, which is 20 less 4. The cancelled
        // RC-0 does not appear.
        assertEquals(List.of("RC-1", "WD-1", 20.0, 16.0), card);
        Gui.onEdt(form::dispose);
    }

    @Test
    public void inventoryAllLoadsStockPerSiteFromCentral() {
        JInternalFrame form = App.open("Inventory - All");
        JTable table = Gui.field(form, "resultTable");
        Gui.onEdt(() -> ((JTextField) Gui.field(form, "filterField")).setText("Vitamin A"));
        click(form, "filterButton");
        assertEquals(List.of("Vitamin A"), column(table, 1));
        // Read from central: 20 − 4 = 16 at site 02, 7 from RC-2 at site 03, and a Total of 23.
        // The Total column is found by its header name.
        assertEquals(16.0, table.getValueAt(0, 2));
        assertEquals(7.0, table.getValueAt(0, 3));
        assertEquals(23.0, table.getValueAt(0, table.getColumnModel().getColumnIndex("Total")));
        Gui.onEdt(form::dispose);
    }
}
