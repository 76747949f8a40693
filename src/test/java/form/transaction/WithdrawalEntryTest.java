/*
 * Drives the Withdrawal form, seeded once for all tests. The store holds stock of I-001 and I-002
 * at site 02 and three withdrawals; central holds GC booklets. All tests share one form and one
 * messages list, and backToBrowsing cancels any add or edit left open, so each test starts from
 * browsing. The helpers read form members by name, set lookups on the event thread, and check
 * results in the form or over JDBC. The tests cover filtered loading, pricing by terms and
 * customer, stock checks, numbering, edit, approve and delete, scanning, promos, one-time pins, GC
 * links and payment by points.
 */
package form.transaction;

import entity.Customer;
import entity.Terms;
import entity.Withdrawal;
import entity.Withdrawalsummary;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import lookup.BaseLookup;
import static org.junit.Assert.*;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

public class WithdrawalEntryTest {

    static WithdrawalEntry form;
    static final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void start() {
        App.start();
        // Seeded into both databases. W-0001 is wholesale, the Discount of 100 on C-0002 is what
        // the points test spends, and the PROMOS item carries the order-wide promo.
        String common = "INSERT INTO item (ItemCode, ItemDesc, ItemSpecs, ItemGroupCode, BuyUnit, Cost, SellingPrice, CardPrice, Status) VALUES"
                + " ('I-001','Vitamin A','VA','GEN','PC',10,15,14,'A'), ('I-002','Vitamin B','VB','GEN','PC',8,12,11,'A'), ('PROMOS','Promos','PR','GEN','PC',0,0,0,'A');"
                + "INSERT INTO customer (CustomerCode, CustomerName, Wholesale, Discount, Status) VALUES ('W-0001','Wholesaler',1,0,'A'), ('C-0002','Member',0,100,'A');";
        // Stock is 20 of I-001 and 10 of I-002 at site 02. WD-02-000090 is new, dated today, with
        // document number DOC-7 and lines of 2 I-001 and 1 I-002. WD-02-000091 is approved for the
        // wholesaler, and WD-03-000092 is new at site 03.
        TestDb.sql("store", common
                + "INSERT INTO site (SiteCode, SiteName, Status) VALUES ('03','Branch','A');"
                + "INSERT INTO receivingsummary (ReceivingNo, SiteCode, ReceivingDate, Status) VALUES ('RC-1','02','2026-01-05','A');"
                + "INSERT INTO receiving (ReceivingNo, ItemCode, ReceivedQuantity, Price) VALUES ('RC-1','I-001',20,10), ('RC-1','I-002',10,8);"
                + "INSERT INTO promo (PromoCode, ItemCode, Percent, Status) VALUES ('ORDER10','PROMOS',0.1,'A'), ('ITEM5','I-002',0.05,'A');"
                + "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, CustomerCode, TermCode, DeliveryDate, DocumentNo, Status, Sent) VALUES"
                + " ('WD-02-000090','02','C-0001','CASH',CURDATE(),'DOC-7','N',1), ('WD-02-000091','02','W-0001','CASH','2026-01-10',NULL,'A',1),"
                + " ('WD-03-000092','03','C-0001','CASH','2026-01-20',NULL,'N',1);"
                + "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, ReceivedQuantity, Price) VALUES"
                + " ('WD-02-000090','I-001',0,2,2,15), ('WD-02-000090','I-002',1,1,1,12), ('WD-02-000091','I-002',0,1,1,8), ('WD-03-000092','I-001',0,1,1,15);");
        // Booklet B1 has a far expiry and GC numbers 1001 to 1005, with 1002 already tied to
        // WD-99. B2 is past expiry and holds 2001. Both booklets have a value of 50.
        TestDb.sql("central", common
                + "INSERT INTO booklet (BookletNo, DocumentType, Value, ExpiryDate, Status) VALUES ('B1','G',50,'2099-01-01','A'), ('B2','G',50,'2020-01-01','A');"
                + "INSERT INTO bookletdetail (BookletNo, GcNo, WithdrawalNo) VALUES ('B1',1001,NULL), ('B1',1002,'WD-99'), ('B1',1003,NULL), ('B1',1004,NULL), ('B1',1005,NULL), ('B2',2001,NULL);");
        form = App.open("Withdrawal");
    }

    @After
    public void backToBrowsing() {
        messages.clear();
        // An enabled cancel button means an add or edit is still open.
        if (((AbstractButton) Gui.field(form, "cancelButton")).isEnabled()) {
            click("cancelButton");
        }
    }

    static void click(String button, Consumer<JDialog>... answers) {
        // Unlike the PurchaseEntryTest version, this click does not clear messages. Tests clear
        // the list where needed, and backToBrowsing clears it after each test.
        Gui.run(((AbstractButton) Gui.field(form, button))::doClick, answers);
    }

    static Consumer<JDialog> msg() {
        return Gui.message(messages);
    }

    static Object find(Class type, Object key) {
        // Uses the form's own EntityManager, so the entities set into its lookups come from the
        // same manager the form uses.
        return ((EntityManager) Gui.field(form, "entityManager")).find(type, key);
    }

    static void set(String lookup, Object entity) {
        Gui.onEdt(() -> ((BaseLookup) Gui.field(form, lookup)).setEntity(entity));
    }

    static Withdrawalsummary header() {
        JTable table = Gui.field(form, "summaryTable");
        List<Withdrawalsummary> list = Gui.field(form, "withdrawalsummaryList");
        // Converts the selected view row to a model index, since the view order need not match the
        // list. With no selection the index is -1 and the lookup fails.
        return list.get(table.convertRowIndexToModel(table.getSelectedRow()));
    }

    static List<Withdrawal> lines() {
        return Gui.field(form, "withdrawalList");
    }

    static List<Object> column(String table, int column) {
        JTable t = Gui.field(form, table);
        List<Object> values = new ArrayList<>();
        for (int r = 0; r < t.getRowCount(); r++) {
            values.add(t.getValueAt(r, column));
        }
        return values;
    }

    /** Picks the items with these codes in the item dialog. */
    static Consumer<JDialog> pick(String... codes) {
        return dialog -> {
            JTable table = Gui.field(dialog, "itemTable");
            for (int r = 0; r < table.getRowCount(); r++) {
                if (Arrays.asList(codes).contains(table.getValueAt(r, 0))) {
                    table.addRowSelectionInterval(r, r);
                }
            }
            Gui.press("OK").accept(dialog);
        };
    }

    static void quantity(int line, double quantity) {
        Gui.onEdt(() -> lines().get(line).setReleasedQuantity(quantity));
    }

    static void load(String status) {
        Gui.onEdt(() -> ((JComboBox) Gui.field(form, "statusFilter")).setSelectedItem(status));
        click("filterButton");
    }

    static List<Object> seeded() {
        List<Object> numbers = column("summaryTable", 0);
        // Keeps only the seeded numbers, in table order, so documents saved by other tests do not
        // change the expected lists.
        numbers.retainAll(List.of("WD-03-000092", "WD-02-000091", "WD-02-000090"));
        return numbers;
    }

    static void select(String withdrawalNo) {
        Gui.onEdt(() -> {
            JTable table = Gui.field(form, "summaryTable");
            for (int r = 0; r < table.getRowCount(); r++) {
                if (withdrawalNo.equals(table.getValueAt(r, 0))) {
                    table.setRowSelectionInterval(r, r);
                }
            }
        });
        assertEquals(withdrawalNo, header().getWithdrawalNo());
    }

    /**
     * Rows are joined by ";" and columns by ",". A SQL null appears as "null", and an empty result
     * gives an empty string.
     */
    static String query(String database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + database, "store", "store");
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(String.join(",", row));
            }
            return String.join(";", rows);
        }
    }

    /** Adds a withdrawal with terms and the two items, the first with the quantity given. */
    static void addWithItems(String terms, double quantity) {
        // The customer stays the default C-0001 that a new withdrawal starts with.
        click("addButton");
        set("termsField", find(Terms.class, terms));
        click("addDetailButton", pick("I-001", "I-002"));
        quantity(0, quantity);
        quantity(1, 1);
    }

    @Test
    public void loadFiltersByStatusCustomerItemSiteTextAndDate() {
        load("All");
        assertEquals(List.of("WD-03-000092", "WD-02-000091", "WD-02-000090"), seeded());
        load("Approved");
        assertEquals(List.of("WD-02-000091"), seeded());
        load("New");
        assertEquals(List.of("WD-03-000092", "WD-02-000090"), seeded());
        set("siteCodeFilter", find(entity.Site.class, "03"));
        load("All");
        // With site 03 set, only WD-03-000092 remains. Each filter is cleared before the next one,
        // so the filters never combine.
        assertEquals(List.of("WD-03-000092"), seeded());
        set("siteCodeFilter", null);
        set("customerCodeFilter", find(Customer.class, "W-0001"));
        load("All");
        assertEquals(List.of("WD-02-000091"), seeded());
        set("customerCodeFilter", null);
        set("itemCodeFilter", find(entity.Item.class, "I-001"));
        load("All");
        // I-001 appears in 000090 and 000092.
        assertEquals(List.of("WD-03-000092", "WD-02-000090"), seeded());
        set("itemCodeFilter", null);
        Gui.onEdt(() -> ((javax.swing.JTextField) Gui.field(form, "documentNoFilter")).setText("DOC-7"));
        load("All");
        assertEquals(List.of("WD-02-000090"), seeded());
        Gui.onEdt(() -> ((javax.swing.JTextField) Gui.field(form, "documentNoFilter")).setText(""));
        Gui.onEdt(() -> ((com.toedter.calendar.JDateChooser) Gui.field(form, "fromDateFilter")).setDate(new java.util.Date(126, 0, 15)));
        Gui.onEdt(() -> ((com.toedter.calendar.JDateChooser) Gui.field(form, "toDateFilter")).setDate(new java.util.Date(126, 0, 25)));
        load("All");
        // Date takes years since 1900 and a zero-based month, so the range runs from 15 to 25
        // January 2026. Only 000092, dated the 20th, falls inside it.
        assertEquals(List.of("WD-03-000092"), seeded());
        Gui.onEdt(() -> ((com.toedter.calendar.JDateChooser) Gui.field(form, "fromDateFilter")).setDate(null));
        Gui.onEdt(() -> ((com.toedter.calendar.JDateChooser) Gui.field(form, "toDateFilter")).setDate(null));
    }

    @Test
    public void addPricesItemsAndSavesNumberedWhenStockSuffices() throws Exception {
        click("addButton");
        assertEquals("C-0001", header().getCustomerCode().getCustomerCode());
        click("addDetailButton", msg());
        set("customerCodeField", null);
        set("termsField", find(Terms.class, "CASH"));
        click("addDetailButton", msg());
        set("customerCodeField", find(Customer.class, "C-0001"));
        Gui.onEdt(() -> header().setSiteCode(null));
        click("addDetailButton", msg());
        // A new withdrawal starts without terms, so the first attempt names terms. Once terms are
        // set, clearing the customer and then the site brings the other two messages, in that
        // order.
        assertEquals(List.of("Please select terms first.", "Please select customer first.", "Please select site first."), messages);
        Gui.onEdt(() -> header().setSiteCode((entity.Site) find(entity.Site.class, "02")));
        click("addDetailButton", pick("I-001", "I-002"));
        assertEquals(List.of("Vitamin A", "Vitamin B"), column("withdrawalTable", 1));
        // The cash prices for C-0001 are the SellingPrice values 15 and 12. Column 6 must show
        // each item's available quantity at site 02.
        assertEquals(List.of(15.0, 12.0), column("withdrawalTable", 3));
        EntityManager em = Gui.field(form, "entityManager");
        assertEquals(List.of(common.Inventory.getAvailableQuantity("I-001", "02", em), common.Inventory.getAvailableQuantity("I-002", "02", em)), column("withdrawalTable", 6));
        quantity(0, 3);
        // 11 of I-002 exceeds the 10 on hand, so the save is refused; 2 is accepted.
        quantity(1, 11);
        messages.clear();
        click("saveButton", msg());
        assertTrue(messages.get(0), messages.get(0).startsWith("Not enough quantity for item"));
        quantity(1, 2);
        click("saveButton");
        // The new number is the WD-02- prefix plus the series LastNumber, padded to six digits.
        assertEquals("WD-02-" + query("store", "SELECT LPAD(LastNumber, 6, '0') FROM series WHERE Prefix = 'WD-02-'"), header().getWithdrawalNo());
        assertEquals("I-001,0,3,15,N;I-002,1,2,12,N", query("store", "SELECT ItemCode, Seq, ReleasedQuantity, Price, Status FROM withdrawal"
                + " JOIN withdrawalsummary USING (WithdrawalNo) WHERE WithdrawalNo = '" + header().getWithdrawalNo() + "' ORDER BY Seq"));

        click("addButton");
        set("customerCodeField", find(Customer.class, "W-0001"));
        set("termsField", find(Terms.class, "CARD"));
        click("addDetailButton", pick("I-001"));
        set("customerCodeField", find(Customer.class, "C-0001"));
        click("addDetailButton", pick("I-002"));
        // I-001, added for the wholesaler, gets 10, while I-002, added for C-0001 on CARD, gets
        // its CardPrice of 11. Changing the customer did not reprice the first line.
        assertEquals(List.of(10.0, 11.0), column("withdrawalTable", 3));
        click("cancelButton");
    }

    @Test
    public void editRepricesOnTermsRemovesItemsApprovesAndDeletes() throws Exception {
        load("New");
        select("WD-02-000090");
        click("editButton");
        set("termsField", find(Terms.class, "CARD"));
        assertEquals(List.of(14.0, 11.0), column("withdrawalTable", 3));
        click("saveButton");
        // CARD reprices the lines to the CardPrice values 14 and 11, so the saved total is 2 × 14
        // + 1 × 11 = 39.
        assertEquals(39.0, ((Number) ((javax.swing.JFormattedTextField) Gui.field(form, "totalAmountField")).getValue()).doubleValue(), 1e-6);
        click("editButton");
        set("termsField", find(Terms.class, "CASH"));
        assertEquals(List.of(15.0, 12.0), column("withdrawalTable", 3));
        Gui.onEdt(() -> ((JTable) Gui.field(form, "withdrawalTable")).setRowSelectionInterval(0, 0));
        click("deleteDetailButton");
        assertEquals(List.of("Vitamin B"), column("withdrawalTable", 1));
        click("deleteDetailButton", msg());
        assertEquals(List.of("Cannot delete the last remaining detail. You may delete the header instead."), messages);
        click("cancelButton");
        // Cancel drops the switch back to CASH and the line removal, so the database keeps CARD
        // and the prices 14 and 11 from the earlier save.
        assertEquals("CARD;14;11", query("store", "SELECT TermCode FROM withdrawalsummary WHERE WithdrawalNo = 'WD-02-000090'") + ";"
                + query("store", "SELECT Price FROM withdrawal WHERE WithdrawalNo = 'WD-02-000090' ORDER BY Seq"));

        select("WD-02-000090");
        messages.clear();
        click("approveButton", msg());
        assertNotNull(((BaseLookup) Gui.field(form, "approvedByField")).getEntity());
        click("deleteButton", Gui.press("No"));
        // Answering No leaves the approved lines and their received quantities of 2 and 1 in
        // place.
        assertEquals("A,2;A,1", query("store", "SELECT Status, ReceivedQuantity FROM withdrawal JOIN withdrawalsummary USING (WithdrawalNo) WHERE WithdrawalNo = 'WD-02-000090' ORDER BY Seq"));
        // Approved documents no longer show under New, so All is loaded to select this one again.
        load("All");
        select("WD-02-000090");
        click("deleteButton", Gui.press("Yes"), msg());
        assertEquals(List.of("WD-02-000090 has been approved.", "Record deleted."), messages);
        // The approval message stays in the list because nothing cleared it in between. Deleting
        // gives status C and received quantities of 0.
        assertEquals("C,0;C,0", query("store", "SELECT Status, ReceivedQuantity FROM withdrawal JOIN withdrawalsummary USING (WithdrawalNo) WHERE WithdrawalNo = 'WD-02-000090' ORDER BY Seq"));
    }

    @Test
    public void scanAddsItemsByCodeOrSpecsAndSetsTheCustomer() {
        click("addButton");
        set("termsField", find(Terms.class, "CASH"));
        // Each typed answer feeds one scan: I-001 by code, "vb" matching I-002's specs VB,
        // "*I-001*" adding a second I-001, W-0001 setting the customer, and NOPE, which is
        // refused.
        click("scanButton", Gui.type("I-001"), Gui.type("vb"), Gui.type("*I-001*"), Gui.type("W-0001"), Gui.type("NOPE"), msg());
        assertEquals(List.of("Item does not exist."), messages);
        assertEquals(List.of("Vitamin A", "Vitamin B"), column("withdrawalTable", 1));
        assertEquals(List.of(2.0, 1.0), column("withdrawalTable", 2));
        // The prices 10 and 8 match the items' Cost values.
        assertEquals(List.of(10.0, 8.0), column("withdrawalTable", 3));
        assertEquals("W-0001", header().getCustomerCode().getCustomerCode());
        click("cancelButton");
    }

    @Test
    public void promoAppliesOrderWideOrPerItem() {
        addWithItems("CASH", 1);
        click("promoButton", Gui.type("BAD"), msg());
        assertEquals(List.of("Invalid Promo!"), messages);
        click("promoButton", Gui.type("ITEM5"));
        assertEquals(Arrays.asList(null, "ITEM5"), column("withdrawalTable", 7));
        click("promoButton", Gui.type("ORDER10"));
        assertEquals(List.of("ORDER10", "ORDER10"), column("withdrawalTable", 7));
        // ORDER10, carried by the PROMOS item, replaces ITEM5 on every line. 15 + 12 = 27, less
        // 10%, gives 24.3.
        assertEquals(24.3, header().getTotalAmount(), 1e-6);
        click("cancelButton");
    }

    @Test
    public void otpUnlocksPriceAndDiscountAndReplacesThePin() throws Exception {
        addWithItems("CASH", 1);
        click("oneTimePinButton", Gui.type("1111"), msg());
        assertEquals(List.of("Invalid OTP"), messages);
        JTable table = Gui.field(form, "withdrawalTable");
        assertFalse(table.isCellEditable(0, 4));
        click("oneTimePinButton", Gui.type("1234"));
        // A valid pin makes column 3 and column 4 editable and sets Ewt.
        assertTrue(table.isCellEditable(0, 3));
        assertTrue(header().getEwt());
        assertTrue(table.isCellEditable(0, 4));
        // Once used, the accepted pin is no longer the OtpID stored in central.
        assertNotEquals("1234", query("central", "SELECT OtpID FROM otp"));
        click("cancelButton");
    }

    @Test
    public void gcIsLinkedOnSaveRolledBackOnCancelAndRefusedWhenUnusable() throws Exception {
        addWithItems("CASH", 1);
        click("gcButton", Gui.type("abc"), msg());
        click("gcButton", Gui.type("2001"), msg());
        click("gcButton", Gui.type("1002"), msg());
        // "abc" is not a number, 2001 is in the expired booklet B2, and 1002 is already tied to
        // WD-99.
        assertEquals(List.of("Invalid Gc #.", "Gc No. 2001 is expired.", "Gc No. 1002 is already used or is not available."), messages);
        click("gcButton", Gui.type("1001"));
        // The GC amount is B1's value of 50.
        assertEquals(50.0, header().getGcAmount(), 0);
        click("saveButton");
        String number = header().getWithdrawalNo();
        assertEquals(number, query("central", "SELECT WithdrawalNo FROM bookletdetail WHERE GcNo = 1001"));
        click("editButton");
        click("gcButton", Gui.type("1003"));
        click("cancelButton");
        // 1003, added during an edit that was cancelled, stays unlinked.
        assertEquals(number + ";null", query("central", "SELECT WithdrawalNo FROM bookletdetail WHERE GcNo IN (1001, 1003) ORDER BY GcNo"));
        // a refused GC number in an edit, cancelled, leaves the sale's GC linked after later saves
        select(number);
        click("editButton");
        click("gcButton", Gui.type("1002"), msg());
        click("cancelButton");
        addWithItems("CASH", 1);
        click("gcButton", Gui.type("1003"));
        click("saveButton");
        assertEquals(number, query("central", "SELECT WithdrawalNo FROM bookletdetail WHERE GcNo = 1001"));
        number = header().getWithdrawalNo();
        addWithItems("CASH", 1);
        click("saveButton");
        addWithItems("CASH", 1);
        click("gcButton", Gui.type("1004"));
        click("saveButton");
        // Later saves, with and without a GC, leave each earlier link on its own sale: 1001 on the
        // first sale and 1003 on the second.
        assertEquals(number, query("central", "SELECT WithdrawalNo FROM bookletdetail WHERE GcNo = 1003"));
    }

    @Test
    public void pointsAreCheckedAndDeductedInBothDatabases() throws Exception {
        addWithItems("POINTS", 8);
        set("customerCodeField", find(Customer.class, "C-0002"));
        click("saveButton", msg());
        // Eight of I-001 at 15 plus one I-002 at 12 comes to 132, more than C-0002's 100 points.
        assertEquals(List.of("Not enough points to use as payment."), messages);
        quantity(0, 4);
        click("saveButton");
        // With four of I-001 the sale comes to 60 + 12 = 72, leaving 100 − 72 = 28 in both
        // databases.
        assertEquals("28", query("central", "SELECT Discount FROM customer WHERE CustomerCode = 'C-0002'"));
        assertEquals("28", query("store", "SELECT Discount FROM customer WHERE CustomerCode = 'C-0002'"));
        // points with a GC claimed on the same sale
        addWithItems("POINTS", 1);
        set("customerCodeField", find(Customer.class, "C-0002"));
        click("gcButton", Gui.type("1005"));
        click("saveButton");
        // This sale totals 15 + 12 = 27, taking the balance from 28 to 1, while GC 1005 is linked
        // to the same sale.
        assertEquals("1", query("central", "SELECT Discount FROM customer WHERE CustomerCode = 'C-0002'"));
        assertEquals(header().getWithdrawalNo(), query("central", "SELECT WithdrawalNo FROM bookletdetail WHERE GcNo = 1005"));
    }
}
