/*
 * Checks the stock and login helpers against a fixed database. The class-level setup resets the
 * store database and inserts one item, receivings and withdrawals at sites 02 and 03, and a clerk
 * group whose rights differ in status. The tests share one entity manager and expect no
 * transaction to be left open.
 */
package common;

import entity.User;
import java.text.SimpleDateFormat;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.TestDb;

/**
 * The stock figures and the login state that every form relies on.
 */
public class CommonTest {

    private static EntityManager em;

    @BeforeClass
    public static void data() {
        TestDb.reset();
        // The statuses are chosen to test counting. RR-3 and WD-2 are cancelled ('C'), while RR-2
        // with 'N' still counts. RR-4 is at another site. 'Item - Add' is inactive ('I').
        TestDb.sql("store", "INSERT INTO item (ItemCode, ItemDesc, ItemGroupCode, Status) VALUES ('IT-1', 'Soap', 'GEN', 'A');"
                + "INSERT INTO receivingsummary (ReceivingNo, SiteCode, Status, Sent) VALUES ('RR-1', '02', 'A', 0), ('RR-2', '02', 'N', 0), ('RR-3', '02', 'C', 0), ('RR-4', '03', 'A', 0);"
                + "INSERT INTO receiving (ReceivingID, ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES"
                + " (1, 'RR-1', 'IT-1', 10, 7), (2, 'RR-2', 'IT-1', 5, 8), (3, 'RR-3', 'IT-1', 100, 1), (4, 'RR-4', 'IT-1', 50, 9);"
                + "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, Status, Sent) VALUES ('WD-1', '02', 'A', 1), ('WD-2', '02', 'C', 1);"
                + "INSERT INTO withdrawal (WithdrawalNo, ItemCode, ReleasedQuantity, ReceivedQuantity) VALUES ('WD-1', 'IT-1', 4, 4), ('WD-2', 'IT-1', 3, 3);"
                + "INSERT INTO usergroup (GroupCode, Status) VALUES ('CLERK', 'A');"
                + "INSERT INTO usergroupaccess (GroupCode, AccessCode, Status) VALUES ('CLERK', 'Item - View', 'A'), ('CLERK', 'Item - Add', 'I');"
                + "INSERT INTO `user` (UserCode, Password, GroupCode, Status) VALUES ('CLERK', 'clerk123', 'CLERK', 'A');");
        em = Persistence.createEntityManagerFactory("PU").createEntityManager();
    }

    @Test
    public void availableQuantityIsReceivedLessReleasedAtTheSiteLeavingOutCancelledDocuments() {
        // Site 02: receivings 10 + 5 (RR-3 left out) less the release of 4 (WD-2 left out) gives
        // 11. Site 03 has only RR-4's 50. An unknown item gives 0.
        assertEquals(11.0, Inventory.getAvailableQuantity("IT-1", "02", em), 0);
        assertEquals(50.0, Inventory.getAvailableQuantity("IT-1", "03", em), 0);
        assertEquals(0.0, Inventory.getAvailableQuantity("NONE", "02", em), 0);
        assertFalse(em.getTransaction().isActive());
        // a database error is the caller's to see, not a stock of 0, and leaves no transaction open
        TestDb.sql("store", "RENAME TABLE withdrawal TO withdrawal_away");
        try {
            Inventory.getAvailableQuantity("IT-1", "02", em);
            fail("no error");
        } catch (javax.persistence.PersistenceException e) {
            assertFalse(em.getTransaction().isActive());
        } finally {
            TestDb.sql("store", "RENAME TABLE withdrawal_away TO withdrawal");
        }
    }

    @Test
    public void latestCostIsThePriceOfTheNewestReceivingLine() {
        assertEquals(9.0, Inventory.getLatestCost("IT-1", em), 0);
        assertEquals(0.0, Inventory.getLatestCost("NONE", em), 0);
    }

    @Test
    public void minusDayGoesBackToMidnight() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The result always lands on midnight. Going two days back from 15:30 gives 00:00 two days
        // earlier, and a negative count moves forward a day.
        assertEquals("2026-03-08 00:00", format.format(Inventory.minusDay(format.parse("2026-03-10 15:30"), 2)));
        assertEquals("2026-03-11 00:00", format.format(Inventory.minusDay(format.parse("2026-03-10 09:30"), -1)));
    }

    @Test
    public void loginInfoHoldsTheGroupsActiveRightsAndTheServerDate() {
        LoginInfo.setUser(em.find(User.class, "CLERK"), em);
        // The group's 'Item - Add' row has status 'I', so only the active 'Item - View' row grants
        // a right.
        assertTrue(LoginInfo.hasRights("Item - View"));
        assertFalse(LoginInfo.hasRights("Item - Add"));
        assertSame(em, LoginInfo.getEntityManager());
        LoginInfo.setRemoteEntityManager(Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager());
        // With a remote manager set, the server date only has to be within a minute of the local
        // clock. After clearing it, the date must be within a second.
        assertEquals(System.currentTimeMillis(), LoginInfo.getServerDate().getTime(), 60000);
        LoginInfo.setRemoteEntityManager(null);
        assertEquals(System.currentTimeMillis(), LoginInfo.getServerDate().getTime(), 1000);
    }
}
