/*
 * Tests the issued-receipts form, which lists withdrawals that have a receipt number and lets the
 * number be corrected. It checks the list against seeded rows, the required-field check, Cancel
 * and Save, and the from-date filter.
 */
package form.master;

import com.toedter.calendar.JDateChooser;
import java.util.Date;
import javax.swing.JTable;
import static form.master.UserMasterTest.*;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

public class DeclaredSalesMaster1Test {

    @BeforeClass
    public static void start() {
        App.start();
    }

    @Test
    public void receiptsAreListedByDateAndCorrected() {
        // WD-3 has no receipt number or date, so only WD-1 and WD-2 are listed.
        TestDb.sql("store", "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, CustomerCode, TermCode, DocumentNo, DocumentDate, Ewt, Status) VALUES "
                + "('WD-1', '02', 'C-0001', 'CASH', 'OR-1', '2024-01-05', 1, 'N'), ('WD-2', '02', 'C-0001', 'CASH', 'OR-2', '2024-02-10', 0, 'N'), ('WD-3', '02', 'C-0001', 'CASH', NULL, NULL, 0, 'N')");
        DeclaredSalesMaster1 f = open("Issued Receipts", DeclaredSalesMaster1.class);
        JTable table = Gui.field(f, "receiptTable");
        assertEquals(2, table.getRowCount());
        String no = "SELECT DocumentNo FROM withdrawalsummary WHERE WithdrawalNo = 'WD-1'";
        edit(f, "receiptTable", "OR-1");
        set(f, "documentNoField", "");
        // A blank receipt number is refused; the Cancel that follows leaves OR-1 stored.
        assertEquals("Receipt No is required.", said(f, "saveButton"));
        press(f, "cancelButton");
        assertEquals("OR-1", sql("store", no));
        edit(f, "receiptTable", "OR-1");
        set(f, "documentNoField", "OR-11");
        press(f, "saveButton");
        assertEquals("OR-11", sql("store", no));
        // The deprecated Date constructor counts years from 1900 and months from 0, so this is 10
        // February 2024 at 15:00. WD-2, dated that day, still passes the filter, and WD-1 from
        // January does not.
        Gui.onEdt(() -> ((JDateChooser) Gui.field(f, "fromDateFilter")).setDate(new Date(124, 1, 10, 15, 0)));
        press(f, "filterButton");
        assertEquals(1, table.getRowCount());
        assertEquals("WD-2", table.getValueAt(0, 2));
    }
}
