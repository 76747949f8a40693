/*
 * Seeds a site, a supplier and two items, with purchase and delivery documents, into the store
 * database. It then runs check on both the Purchases and the Deliveries report. Each must list
 * only the two expected rows at site 02, newest first. The filter must narrow the table and then
 * empty it. Copy must put the header and the visible rows on the clipboard.
 */
package form.report;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import javax.swing.JTable;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

public class DeliveriesReceivingTest {

    @BeforeClass
    public static void start() {
        App.start();
        // per kind: two documents at the login site, one cancelled, one at another site
        TestDb.sql("store", "INSERT INTO site (SiteCode, SiteName, Status) VALUES ('03', 'Branch', 'A');"
                + "INSERT INTO supplier (SupplierCode, SupplierName, Status) VALUES ('S1', 'Acme Supply', 'A');"
                + "INSERT INTO item (ItemCode, ItemDesc, ItemGroupCode, Status) VALUES ('I-1', 'Widget', 'GEN', 'A'), ('I-2', 'Gadget', 'GEN', 'A');"
                + "INSERT INTO receivingsummary (ReceivingNo, SiteCode, SupplierCode, ReceivingDate, Status) VALUES"
                + " ('RR-1', '02', 'S1', '2024-03-01', 'A'), ('RR-2', '02', 'S1', '2024-03-02', 'N'), ('RR-3', '02', 'S1', '2024-03-03', 'C'), ('RR-4', '03', 'S1', '2024-03-04', 'A'), ('AS-5', '02', NULL, '2024-03-05', 'A');"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('RR-1', 'I-1', 2, 5), ('RR-2', 'I-2', 3, 10), ('RR-3', 'I-1', 1, 1), ('RR-4', 'I-1', 1, 1), ('AS-5', 'I-2', 4, 1);"
                + "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, CustomerCode, DeliveryDate, Status, Sent) VALUES"
                + " ('WD-1', '02', 'C-0001', '2024-03-01', 'A', 1), ('WD-2', '02', 'C-0001', '2024-03-02', 'N', 1), ('WD-3', '02', 'C-0001', '2024-03-03', 'C', 1), ('WD-4', '03', 'C-0001', '2024-03-04', 'A', 1);"
                + "INSERT INTO withdrawal (WithdrawalNo, ItemCode, ReleasedQuantity, Price) VALUES ('WD-1', 'I-1', 2, 5), ('WD-2', 'I-2', 3, 10), ('WD-3', 'I-1', 1, 1), ('WD-4', 'I-1', 1, 1);");
    }

    @Test
    public void purchasesListFilterAndCopy() throws Exception {
        // Amount is quantity times price: 3 × 10 = 30 and 2 × 5 = 10. RR-3 (status C), RR-4 (site
        // 03) and AS-5 must not appear, since only two rows are expected.
        check("Purchases", Receiving.class, "Date\tReceiving No\tSupplier\tSite\tCode\tDescription\tQuantity\tPrice\tAmount",
                "2024-03-02\tRR-2\tAcme Supply\tMain Store\tI-2\tGadget\t3.0\t10.0\t30.0", "2024-03-01\tRR-1\tAcme Supply\tMain Store\tI-1\tWidget\t2.0\t5.0\t10.0");
    }

    @Test
    public void deliveriesListFilterAndCopy() throws Exception {
        check("Deliveries", Deliveries.class, "Delivery Date\tWithdrawal No\tCustomer\tSite\tCode\tDescription\tReleased\tPrice\tAmount",
                "2024-03-02\tWD-2\tWalk-in Customer\tMain Store\tI-2\tGadget\t3.0\t10.0\t30.0", "2024-03-01\tWD-1\tWalk-in Customer\tMain Store\tI-1\tWidget\t2.0\t5.0\t10.0");
    }

    /**
     * The table assertions run inside Gui.run together with the clicks. The filter text is the
     * older row's document number in lower case, for example "rr-1", and one row must remain, so
     * the filter ignores case.
     */
    private static void check(String menu, Class<? extends BaseReport> type, String header, String newest, String older) throws Exception {
        App.click(menu);
        BaseReport form = Gui.find(App.main, type, 0);
        JTable table = Gui.find(form, JTable.class, 0);
        Gui.run(() -> {
            assertEquals(2, table.getRowCount());
            assertEquals(newest, row(table, 0));
            assertEquals(older, row(table, 1));
            form.baseFilterField.setText(older.split("\t")[1].toLowerCase());
            Gui.button(form, "Filter").doClick();
            assertEquals(1, table.getRowCount());
            Gui.button(form, "Copy").doClick();
        });
        // The clipboard is read after Gui.run returns. The copy must hold exactly the header and
        // the single filtered row, joined by one newline, with no trailing newline.
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(header + "\n" + older, copied);
        Gui.run(() -> {
            form.baseFilterField.setText("nothing like this");
            Gui.button(form, "Filter").doClick();
            assertEquals(0, table.getRowCount());
        });
    }

    /**
     * Joins one row's cell values with tabs through their toString, which is why numbers compare
     * as "3.0".
     */
    private static String row(JTable table, int row) {
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < table.getColumnCount(); c++) {
            sb.append(c > 0 ? "\t" : "").append(table.getValueAt(row, c));
        }
        return sb.toString();
    }
}
