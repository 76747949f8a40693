/*
 * Tests DataSync against two live databases named "store" and "central", which are reset and
 * seeded with the same items before each test. Push tests write rows into the store, call a
 * DataSync method and count what reached central and what the store marked as sent. Pull tests do
 * the reverse for receiving and the master tables. Each test starts from the site-02 login set in
 * reset, and every seeded row uses SiteCode '02'.
 */
package common;

import entity.Site;
import javax.persistence.Persistence;
import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;
import support.TestDb;

/**
 * The sync between the two real databases.
 */
public class DataSyncTest {

    /**
     * Seeds both databases alike: a group SVC with Inventory 0, IT-1 under GEN and IT-2 under SVC;
     * the receiving test expects IT-2's lines to stay behind on a pull.
     */
    private static final String ITEMS = "INSERT INTO itemgroup (ItemGroupCode, ItemGroupDesc, Inventory, Status) VALUES ('SVC', 'Service', 0, 'A');"
            + "INSERT INTO item (ItemCode, ItemDesc, ItemGroupCode, BuyUnit, Cost, SellingPrice, CardPrice, Status) VALUES"
            + " ('IT-1', 'Soap', 'GEN', 'PC', 10, 15, 16, 'A'), ('IT-2', 'Delivery', 'SVC', 'PC', 0, 5, 5, 'A');";

    @Before
    public void reset() {
        // The wipe runs first so the inserts below do not collide with rows left by an earlier
        // test.
        TestDb.reset();
        TestDb.sql("store", ITEMS);
        TestDb.sql("central", ITEMS);
        // Reads site 02 through a fresh EntityManager on the "PU" unit and makes it the logged-in
        // site.
        LoginInfo.setSite(Persistence.createEntityManagerFactory("PU").createEntityManager().find(Site.class, "02"));
    }

    /**
     * Adds one unsent withdrawal with two lines, IT-1 (2 at 15) and IT-2 (1 at 5), so two
     * withdrawals give the 4 lines counted at central.
     */
    private static void withdrawal(String number, char status) {
        TestDb.sql("store", "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, CustomerCode, TermCode, DeliveryDate, Status, Sent, PreparedBy)"
                + " VALUES ('" + number + "', '02', 'C-0001', 'CASH', CURDATE(), '" + status + "', 0, 'ADMIN');"
                + "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, ReceivedQuantity, Price) VALUES"
                + " ('" + number + "', 'IT-1', 0, 2, 2, 15), ('" + number + "', 'IT-2', 1, 1, 1, 5);");
    }

    @Test
    public void salesPushesUnsentWithdrawalsWithTheirLinesAndMarksThemSent() {
        withdrawal("WD-02-000001", 'N');
        withdrawal("WD-02-000002", 'A');
        // The undated push takes both withdrawals whatever their status, 'N' or 'A'.
        DataSync.sales();
        assertEquals(2L, TestDb.value("central", "SELECT COUNT(*) FROM withdrawalsummary"));
        assertEquals(4L, TestDb.value("central", "SELECT COUNT(*) FROM withdrawal"));
        assertEquals(0L, TestDb.value("store", "SELECT COUNT(*) FROM withdrawalsummary WHERE Sent = 0"));
        // a second push replaces the remote copy rather than adding to it
        TestDb.sql("store", "UPDATE withdrawalsummary SET Sent = 0");
        // After every row is reset to unsent, a second push still leaves 4 lines, not 8.
        DataSync.sales();
        assertEquals(4L, TestDb.value("central", "SELECT COUNT(*) FROM withdrawal"));
    }

    @Test
    public void salesOfADateSendsOnlyThatDaysApprovedWithdrawals() {
        withdrawal("WD-02-000001", 'N');
        withdrawal("WD-02-000002", 'A');
        // With today's date, only the 'A' withdrawal goes; GROUP_CONCAT returns just its number,
        // so the 'N' one was not sent.
        DataSync.sales(new java.util.Date());
        assertEquals("WD-02-000002", TestDb.value("central", "SELECT GROUP_CONCAT(WithdrawalNo) FROM withdrawalsummary"));
        assertEquals(true, TestDb.value("store", "SELECT Sent FROM withdrawalsummary WHERE WithdrawalNo = 'WD-02-000002'"));
    }

    @Test
    public void assemblyPushesBothHalvesOfARepack() {
        // An assembly shares one number, AS-02-000001, between a one-line receiving and a two-line
        // withdrawal.
        TestDb.sql("store", "INSERT INTO receivingsummary (ReceivingNo, SiteCode, ReceivingDate, Status, Sent) VALUES ('AS-02-000001', '02', CURDATE(), 'N', 0);"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('AS-02-000001', 'IT-1', 3, 10);");
        withdrawal("AS-02-000001", 'N');
        DataSync.assembly();
        assertEquals(1L, TestDb.value("central", "SELECT COUNT(*) FROM receiving WHERE ReceivingNo = 'AS-02-000001'"));
        assertEquals(2L, TestDb.value("central", "SELECT COUNT(*) FROM withdrawal WHERE WithdrawalNo = 'AS-02-000001'"));
        // UNION ALL counts the Sent flags of both tables together, so 2 means both halves were
        // marked.
        assertEquals(2L, TestDb.value("store", "SELECT COUNT(*) FROM (SELECT Sent FROM receivingsummary UNION ALL SELECT Sent FROM withdrawalsummary) s WHERE Sent = 1"));
    }

    @Test
    public void receivingPullsTheSitesStockLinesOnly() {
        // Central holds an approved receiving for site 02 with a line for each item.
        TestDb.sql("central", "INSERT INTO receivingsummary (ReceivingNo, SiteCode, ReceivingDate, Status, Sent) VALUES ('RR-02-000001', '02', CURDATE(), 'A', 0);"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('RR-02-000001', 'IT-1', 5, 10), ('RR-02-000001', 'IT-2', 1, 1);");
        DataSync.receiving();
        assertEquals("IT-1", TestDb.value("store", "SELECT GROUP_CONCAT(ItemCode) FROM receiving WHERE ReceivingNo = 'RR-02-000001'"));
        assertEquals(true, TestDb.value("store", "SELECT Sent FROM receivingsummary"));
        assertEquals(true, TestDb.value("central", "SELECT Sent FROM receivingsummary"));
        // Central still has both lines after the pull, and its header is marked sent as well as
        // the store's copy.
        assertEquals(2L, TestDb.value("central", "SELECT COUNT(*) FROM receiving"));
    }

    @Test
    public void mastersArePulledFromTheCentralDatabase() {
        // IT-1's change stamps UpdatedDate and IT-2's does not, so the two item pulls can be told
        // apart.
        TestDb.sql("central", "UPDATE item SET SellingPrice = 20, UpdatedDate = NOW() WHERE ItemCode = 'IT-1';"
                + "UPDATE item SET SellingPrice = 7 WHERE ItemCode = 'IT-2';"
                + "INSERT INTO customer (CustomerCode, CustomerName, Wholesale, Discount, Status) VALUES ('C-0002', 'Ana', 1, 50, 'A');"
                + "INSERT INTO supplier (SupplierCode, SupplierName, Status) VALUES ('S-1', 'Acme', 'A');"
                + "INSERT INTO terms (TermCode, TermDesc, Status) VALUES ('GCERT', 'Gift', 'A');"
                + "INSERT INTO promo (PromoCode, ItemCode, Percent, Status) VALUES ('SALE', 'IT-1', 0.1, 'A');"
                + "UPDATE site SET SiteName = 'Renamed', EditPrice = 1;");
        // With false only IT-1 picks up the new price; IT-2 stays at 5 until item(true) brings it
        // to 7.
        DataSync.item(false);
        assertEquals(20.0, TestDb.value("store", "SELECT SellingPrice FROM item WHERE ItemCode = 'IT-1'"));
        assertEquals(5.0, TestDb.value("store", "SELECT SellingPrice FROM item WHERE ItemCode = 'IT-2'"));
        DataSync.item(true);
        assertEquals(7.0, TestDb.value("store", "SELECT SellingPrice FROM item WHERE ItemCode = 'IT-2'"));
        DataSync.customer();
        DataSync.supplier();
        DataSync.terms();
        DataSync.promo();
        DataSync.site();
        assertEquals(50.0f, ((Number) TestDb.value("store", "SELECT Discount FROM customer WHERE CustomerCode = 'C-0002'")).floatValue(), 0.001);
        assertEquals("Acme", TestDb.value("store", "SELECT SupplierName FROM supplier"));
        // 4 terms rows on the store after the pull, GCERT among them.
        assertEquals(4L, TestDb.value("store", "SELECT COUNT(*) FROM terms"));
        assertEquals("SALE", TestDb.value("store", "SELECT PromoCode FROM promo"));
        assertEquals("Renamed", TestDb.value("store", "SELECT SiteName FROM site"));
        // The site pull also refreshes the site held in LoginInfo, so the EditPrice set at central
        // shows there.
        assertTrue(LoginInfo.getSite().isEditPrice());
    }
}
