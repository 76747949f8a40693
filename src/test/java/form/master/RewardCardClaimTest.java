/*
 * Tests reward-card claims, where each claimed card adds its booklet's value to the customer's
 * points, held in customer.Discount at central. Claims need a customer and a card that is active,
 * unexpired and not yet claimed. The claimed-cards table lists each accepted card.
 */
package form.master;

import javax.swing.JTable;
import static form.master.UserMasterTest.*;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

public class RewardCardClaimTest {

    @BeforeClass
    public static void start() {
        App.start();
    }

    /**
     * Types the card number and returns the message shown when Claim is pressed.
     */
    static String claim(RewardCardClaim f, String card) {
        set(f, "cardNoField", card);
        return said(f, "claimButton");
    }

    @Test
    public void claimedCardsRaiseThePoints() {
        // R1 (150, expires in 2099) owns cards 7001 to 7003; R2 (50, expired in 2000) owns 7101.
        TestDb.sql("central", "INSERT INTO booklet (BookletNo, DocumentType, Value, ExpiryDate, Status) VALUES ('R1', 'R', 150, '2099-12-31', 'A'), ('R2', 'R', 50, '2000-01-01', 'A');"
                + "INSERT INTO bookletdetail (BookletNo, GcNo) VALUES ('R1', 7001), ('R1', 7002), ('R1', 7003), ('R2', 7101)");
        RewardCardClaim f = open("Reward Card Claim", RewardCardClaim.class);
        assertEquals("Customer is required.", claim(f, "7001"));
        set(f, "customerField", "C-0001");
        assertTrue(claim(f, "7001").startsWith("Card No 7001 claimed"));
        // Each claim adds 150 from a starting 0: 150 after 7001, 300 after 7002.
        assertTrue(claim(f, "7002").endsWith("now has 300.0 points."));
        assertEquals("300", sql("central", "SELECT Discount FROM customer WHERE CustomerCode = 'C-0001'"));
        assertEquals("Card No 7001 was already claimed by C-0001.", claim(f, "7001"));
        assertEquals("Card No 7101 is expired.", claim(f, "7101"));
        assertEquals("Card No 9999 is not an active reward card.", claim(f, "9999"));
        // The three refusals above leave the points at 300.
        assertEquals("300", sql("central", "SELECT Discount FROM customer WHERE CustomerCode = 'C-0001'"));
        // 7003 brings the total to 450, and the table lists the three accepted cards.
        assertTrue(claim(f, "7003").endsWith("now has 450.0 points."));
        assertEquals(3, ((JTable) Gui.field(f, "claimedTable")).getRowCount());
    }
}
