/*
 * Checks that each report menu entry builds a JasperReports print with the expected text. It seeds
 * store rows once, after App.start has rebuilt the databases and logged in. It replaces the
 * loader's viewer so that prints are collected instead of shown. last() joins the text of the
 * newest collected print with pipes. All tests share the started program and the collected list,
 * so every assertion reads the print that its own click just produced.
 */
package report;

import com.toedter.calendar.JDateChooser;
import common.LoginInfo;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.persistence.Persistence;
import javax.print.PrintServiceLookup;
import javax.swing.JDialog;
import lookup.BaseLookup;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

public class ReportLoaderTest {

    /**
     * Prints passed to the viewer, oldest first; last() only ever reads the final entry.
     */
    private static final List<JasperPrint> shown = new ArrayList<>();

    @BeforeClass
    public static void setUp() {
        App.start();
        // The expected figures come from these rows. For example, WD2 sells 4 × 15 with a 0.25
        // promo, which gives 45, and WD1 gives 2 × 15 + (30 − 5) = 55. WD3 is status C and AS-1
        // has no customer, and neither appears in the Daily Sales text below.
        TestDb.sql("store", "INSERT INTO item (ItemCode, ItemDesc, ItemGroupCode, BuyUnit, Cost, SellingPrice, CardPrice, MinimumQty, Status) VALUES"
                + " ('I-1', 'Soap', 'GEN', 'PC', 9, 15, 16, 1, 'A'), ('I-2', 'Rice', 'GEN', 'PC', 19, 30, 31, 2, 'A');"
                + "INSERT INTO receivingsummary (ReceivingNo, SiteCode, ReceivingDate, Status) VALUES ('R1', '02', '2020-01-01', 'A');"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('R1', 'I-1', 20, 8), ('R1', 'I-2', 30, 20), ('R1', 'I-1', 5, 10);"
                + "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, CustomerCode, TermCode, DeliveryDate, Status) VALUES"
                + " ('WD1', '02', 'C-0001', 'CASH', '2020-01-05', 'A'), ('WD2', '02', 'C-0001', 'CARD', '2020-01-05', 'A'),"
                + " ('WD3', '02', 'C-0001', 'CASH', '2020-01-05', 'C'), ('WD4', '02', 'C-0001', 'CASH', '2020-01-06', 'A'),"
                + " ('WD5', '02', 'C-0001', 'CASH', '2020-01-07', 'N'), ('WD6', '03', 'C-0001', 'CASH', '2020-01-05', 'A'),"
                + " ('AS-1', '02', NULL, NULL, '2020-01-05', 'A');"
                + "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, Price, Discount, PromoPercentage) VALUES"
                + " ('WD1', 'I-1', 1, 2, 15, 0, 0), ('WD1', 'I-2', 2, 1, 30, 5, 0), ('WD2', 'I-1', 1, 4, 15, 0, 0.25), ('WD3', 'I-1', 1, 100, 15, 0, 0),"
                + " ('WD4', 'I-2', 1, 3, 30, 0, 0), ('WD5', 'I-1', 1, 1, 15, 0, 0), ('WD6', 'I-2', 1, 4, 30, 0, 0), ('AS-1', 'I-1', 1, 10, 15, 0, 0)");
        // Must be set before any report runs; otherwise prints would be displayed and last() would
        // find nothing.
        ReportLoader.viewer = shown::add;
    }

    @Test
    public void inventoryPrintsTheFilteredRows() {
        App.click("Inventory");
        form.report.Inventory inventory = Gui.find(App.main.getContentPane(), form.report.Inventory.class, 0);
        Gui.run(Gui.button(inventory, "Print 2")::doClick);
        assertTrue(last(), last().contains("|Main Store|I-2|Rice||General|"));
        assertTrue(last(), last().contains("|PC|20.00|19.00|30.00|31.00|2.00|Main Store|I-1|Soap||General|"));
        // The report total must equal the sum of column 5 of the form's own result table,
        // formatted as format() does.
        assertTrue(last(), last().endsWith("|PC|10.00|9.00|15.00|16.00|1.00|Total|" + format(inventory) + "|"));
        Gui.run(Gui.button(inventory, "Print 1")::doClick);
        assertTrue(last(), last().contains("|Main Store|I-2|Rice|"));
        assertTrue(last(), last().endsWith("|PC|Total|" + format(inventory) + "|"));
    }

    @Test
    public void salesCostShowsQuantitySalesCostAndMargin() {
        App.click("Sales - Cost", dates("2020-01-05", "2020-01-06"));
        assertTrue(last(), last().contains("|I-1|Soap|6.00|75.00|60.00|15.00|I-2|Rice|8.00|235.00|160.00|75.00|Total|14.00|310.00|220.00|90.00|"));
    }

    @Test
    public void dailySalesTotalsPerTermsAndRefusesUnapprovedDays() {
        App.click("Daily Sales", dates("2020-01-05"));
        assertTrue(last(), last().contains("|WD2|Walk-in Customer|CARD|45.00|Total CARD|45.00|WD1|Walk-in Customer|CASH|55.00|WD6|Walk-in Customer|CASH|120.00|Total CASH|175.00|Total|220.00|"));
        // On 2020-01-07 the only withdrawal, WD5, has status N. The third answer records the
        // refusal dialog's text and presses OK.
        App.click("Daily Sales", dates("2020-01-07"), Gui.message(App.messages));
        assertEquals("Some sales are not yet approved.", App.messages.get(App.messages.size() - 1));
    }

    @Test
    public void dailySales2ShowsItemsSold() {
        App.click("Daily Sales 2", dates("2020-01-05"));
        assertTrue(last(), last().contains("|I-1|Soap|6.00|75.00|I-2|Rice|5.00|145.00|Total|11.00|220.00|"));
    }

    @Test
    public void salesMonitoringShowsTheSiteSalesPerDayAndRequiresASite() {
        App.click("Sales Monitoring", dates("2020-01-05", "2020-01-06"));
        assertTrue(last(), last().contains("|01/05/2020|100.00|01/06/2020|90.00|Total|190.00|"));
        // The lookup is emptied before OK, so a message dialog follows. Cancel then closes the
        // date dialog, which is left open after the refusal.
        App.click("Sales Monitoring", d -> {
            Gui.find(d, BaseLookup.class, 0).setEntity(null);
            Gui.ok().accept(d);
        }, Gui.message(App.messages), Gui.press("Cancel"));
        assertEquals("Site is required.!", App.messages.get(App.messages.size() - 1));
    }

    @Test
    public void itemTrendShowsQuantitiesForOneOrEverySite() {
        App.click("Item Trend", dates("2020-01-05"));
        // Only the first date chooser is set. The figures include every site and WD5 on 01/07: I-1
        // is 2 + 4 + 1 = 7, and I-2 is 1 + 3 + 4 = 8.
        assertTrue(last(), last().contains("All sites, 01/05/2020 to "));
        assertTrue(last(), last().contains("|I-1|Soap|7.00|I-2|Rice|8.00|Total|15.00|"));
        App.click("Item Trend", d -> {
            Gui.find(d, BaseLookup.class, 0).setEntity(LoginInfo.getSite());
            dates("2020-01-05", "2020-01-06").accept(d);
        });
        // With the login site and 01/05 to 01/06, WD6 at site 03 drops out: I-1 is 2 + 4 = 6, and
        // I-2 is 1 + 3 = 4.
        assertTrue(last(), last().contains("|I-1|Soap|6.00|I-2|Rice|4.00|Total|10.00|"));
    }

    @Test
    public void deliveryReceiptShowsLinesAndPrints() {
        // Opens its own entity manager on unit "PU" and passes it to both loader calls.
        javax.persistence.EntityManager em = Persistence.createEntityManagerFactory("PU").createEntityManager();
        Gui.run(() -> ReportLoader.showDeliveryReceipt("WD1", em));
        assertTrue(last(), last().contains("No. WD1   Date 01/05/2020|Customer Walk-in Customer   Terms CASH   Site Main Store|"));
        assertTrue(last(), last().contains("|I-1|Soap|2.00|PC|15.00|0.00|30.00|I-2|Rice|1.00|PC|30.00|5.00|25.00|Total|55.00|"));
        // The print path is exercised only without a default printer; the test then expects a
        // non-empty message dialog instead of printing.
        if (PrintServiceLookup.lookupDefaultPrintService() == null) {
            List<String> messages = new ArrayList<>();
            Gui.run(() -> ReportLoader.printDeliveryReceipt("WD1", em), Gui.message(messages));
            assertFalse(messages.get(0).isEmpty());
        }
    }

    /**
     * Sets the i-th date chooser, counted depth first, from each yyyy-mm-dd string, then presses
     * OK. Choosers beyond the given count keep their values.
     */
    private static Consumer<JDialog> dates(String... dates) {
        return d -> {
            for (int i = 0; i < dates.length; i++) {
                Gui.find(d, JDateChooser.class, i).setDate(Date.valueOf(dates[i]));
            }
            Gui.ok().accept(d);
        };
    }

    /**
     * Sums column 5 of every row in the form's table and formats the sum with grouping and two
     * decimals, e.g. 1234.5 becomes "1,234.50".
     */
    private static String format(form.report.Inventory inventory) {
        double total = 0;
        javax.swing.JTable table = Gui.field(inventory, "resultTable");
        for (int r = 0; r < table.getRowCount(); r++) {
            total += (Double) table.getValueAt(r, 5);
        }
        return String.format("%,.2f", total);
    }

    /**
     * Starts and separates with '|' so each text is fenced on both sides, e.g. "|Total|55.00|". It
     * throws IndexOutOfBoundsException if no print has been collected yet.
     */
    private static String last() {
        StringBuilder text = new StringBuilder("|");
        for (JRPrintPage page : shown.get(shown.size() - 1).getPages()) {
            for (JRPrintElement element : page.getElements()) {
                if (element instanceof JRPrintText) {
                    text.append(((JRPrintText) element).getFullText()).append('|');
                }
            }
        }
        return text.toString();
    }
}
