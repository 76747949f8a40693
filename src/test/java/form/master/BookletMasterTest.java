/*
 * Tests the gift-certificate booklet form and the use of its numbers in a withdrawal. Saving a
 * booklet writes one bookletdetail row for each number from first to last at central. A withdrawal
 * can then redeem a number once, for the booklet's value. The helpers come from UserMasterTest.
 */
package form.master;

import entity.Withdrawalsummary;
import form.transaction.WithdrawalEntry;
import java.util.List;
import javax.swing.JFormattedTextField;
import static form.master.UserMasterTest.*;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;

public class BookletMasterTest {

    @BeforeClass
    public static void start() {
        App.start();
    }

    static void booklet(BookletMaster f, String no, double value, String first, String last) {
        set(f, "bookletNoField", no);
        // The value field is formatted, so its value is set on the Swing event thread rather than
        // typed as text.
        Gui.onEdt(() -> ((JFormattedTextField) Gui.field(f, "valueField")).setValue(value));
        set(f, "firstNoField", first);
        set(f, "lastNoField", last);
    }

    @Test
    public void bookletsMakeGiftCertificatesForWithdrawals() {
        BookletMaster f = open("GC", BookletMaster.class);
        press(f, "addButton");
        // The range 1001 to 1003 gives 3 detail rows.
        booklet(f, "B1", 500, "1001", "1003");
        press(f, "saveButton");
        assertEquals("3", sql("central", "SELECT COUNT(*) FROM bookletdetail WHERE BookletNo = 'B1'"));
        press(f, "addButton");
        booklet(f, "B2", 100, "2001", "1999");
        assertEquals("The first GC No must not be above the last.", said(f, "saveButton"));
        booklet(f, "B2", 100, "2001", "2001");
        press(f, "saveButton");
        press(f, "editButton");
        booklet(f, "B2", 250, "", "");
        // Cancel discards the edit, so the stored value stays 100.
        press(f, "cancelButton");
        assertEquals("100", sql("central", "SELECT Value FROM booklet WHERE BookletNo = 'B2'"));
        edit(f, "bookletTable", "B2");
        booklet(f, "B2", 250, "2002", "2002");
        press(f, "saveButton");
        // After the edit with the range 2002 to 2002, B2 has 2 detail rows.
        assertEquals("2", sql("central", "SELECT COUNT(*) FROM bookletdetail WHERE BookletNo = 'B2'"));
        // Delete asks for confirmation, then reports the result; answering Yes removes the detail
        // rows too.
        press(f, "deleteButton", Gui.press("Yes"), Gui.ok());
        assertEquals("0", sql("central", "SELECT COUNT(*) FROM bookletdetail WHERE BookletNo = 'B2'"));

        WithdrawalEntry w = open("Withdrawal", WithdrawalEntry.class);
        press(w, "addButton");
        // GC 1001 brings in booklet B1's value of 500 as the withdrawal's GC amount.
        press(w, "gcButton", Gui.type("1001"));
        List<Withdrawalsummary> list = Gui.field(w, "withdrawalsummaryList");
        assertEquals(500, list.get(list.size() - 1).getGcAmount(), 0);
        set(w, "termsField", "CASH");
        press(w, "saveButton");
        press(w, "addButton");
        // The withdrawal saved above used 1001, so a second use is refused.
        press(w, "gcButton", Gui.type("1001"), Gui.message(App.messages));
        assertEquals("Gc No. 1001 is already used or is not available.", App.messages.get(App.messages.size() - 1));
        press(w, "cancelButton");
    }
}
