/*
 * Runs the shared master form through each master table, checking its grid against the database.
 * For every master it adds, searches, edits, cancels, refuses an empty code and deletes. fill
 * types values into the form's fields in the order of form.fields. row reads results back through
 * one native-query EntityManager. Further tests check each master's own columns, that the
 * withdrawal lookups offer new records, and that a series number feeds the next withdrawal number.
 */
package form.master;

import form.transaction.BaseTransaction;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import lookup.BaseLookup;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;

public class MasterFormTest {

    /**
     * Each row holds the menu label, the table, the code column and the column fill's second value
     * lands in. For Series that column is the numeric LastNumber.
     */
    private static final String[][] MASTERS = {
        {"Item", "item", "ItemCode", "ItemDesc"}, {"Item Group", "itemgroup", "ItemGroupCode", "ItemGroupDesc"},
        {"Unit of Measure", "unitofmeasure", "UnitCode", "UnitDesc"}, {"Supplier", "supplier", "SupplierCode", "SupplierName"},
        {"Customer", "customer", "CustomerCode", "CustomerName"}, {"Terms", "terms", "TermCode", "TermDesc"},
        {"Site", "site", "SiteCode", "SiteName"}, {"Series", "series", "Prefix", "LastNumber"}};
    /**
     * One EntityManager serves the whole class for native reads.
     */
    private static EntityManager db;

    @BeforeClass
    public static void start() {
        App.start();
        db = Persistence.createEntityManagerFactory("PU").createEntityManager();
    }

    @Test
    public void eachMasterLoadsSearchesAddsEditsCancelsRefusesAnEmptyCodeAndDeletes() {
        for (String[] m : MASTERS) {
            MasterForm form = open(m[0]);
            JTable table = Gui.find(form, JTable.class, 0);
            // The ? is a positional parameter filled by row.
            String nameSql = "SELECT " + m[3] + " FROM " + m[1] + " WHERE " + m[2] + " = ?";
            String countSql = "SELECT COUNT(*) FROM " + m[1];
            int rows = table.getRowCount();
            assertEquals(m[0], rows, ((Number) row(countSql)).intValue());
            // Names are numeric strings so the same values also suit Series' LastNumber.
            add(form, "T1", "11");
            add(form, "T2", "12");
            // String.valueOf makes the numeric LastNumber compare equal to "12".
            assertEquals(m[0], "12", String.valueOf(row(nameSql, "T2")));

            search(form, "T2");
            assertEquals(m[0], 1, table.getRowCount());
            search(form, "");
            // An empty search lists every row again: the starting count plus the two added.
            assertEquals(m[0], rows + 2, table.getRowCount());

            search(form, "T1");
            Gui.onEdt(() -> table.setRowSelectionInterval(0, 0));
            press(form, "Edit");
            // The null leaves the code field untouched and only the name changes.
            fill(form, null, "13");
            press(form, "Save");
            assertEquals(m[0], "13", String.valueOf(row(nameSql, "T1")));
            press(form, "Edit");
            // While editing, the code field, first in the map, is disabled.
            assertFalse(form.fields.values().iterator().next().isEnabled());
            fill(form, null, "14");
            press(form, "Cancel");
            assertEquals(m[0], "13", String.valueOf(row(nameSql, "T1")));
            search(form, "T1");
            assertEquals(m[0], "13", String.valueOf(table.getValueAt(0, 1)));

            List<String> messages = new ArrayList<>();
            press(form, "Add");
            // Add and then Save with no code gives "Code is required." and keeps Save enabled.
            Gui.run(() -> Gui.button(form, "Save").doClick(), Gui.message(messages));
            assertEquals(m[0], "[Code is required.]", messages.toString());
            assertTrue(Gui.button(form, "Save").isEnabled());
            press(form, "Cancel");
            // The refused add and the Cancel leave the row count at its starting value plus 2.
            assertEquals(m[0], rows + 2, ((Number) row(countSql)).intValue());

            search(form, "T2");
            Gui.onEdt(() -> table.setRowSelectionInterval(0, 0));
            // messages keeps the earlier entry, so the expected list now has two messages.
            Gui.run(() -> Gui.button(form, "Delete").doClick(), Gui.press("Yes"), Gui.message(messages));
            assertEquals(m[0], "[Code is required., Record deleted.]", messages.toString());
            // row returns null when the deleted code no longer matches any row.
            assertNull(m[0], row(nameSql, "T2"));
            assertEquals(0, table.getRowCount());
            Gui.onEdt(form::dispose);
        }
    }

    @Test
    public void itemCustomerTermsAndSiteSaveTheirFieldsAndTheWithdrawalFormOffersThem() {
        // Values follow the item form's field order. GEN and PC go through lookups, and 'A' is
        // passed as a Character to the status combo.
        add(open("Item"), "I-VITC", "Vitamin C", "4800123", "GEN", "PC", "10", "15", "16", "1", "2.5", 'A');
        assertEquals("[Vitamin C, 4800123, GEN, PC, 10.0, 15.0, 16.0, 1.0, 2.5, A]", row("SELECT ItemDesc, ItemSpecs, ItemGroupCode,"
                + " BuyUnit, Cost, SellingPrice, CardPrice, Discount, MinimumQty, Status FROM item WHERE ItemCode = ?", "I-VITC"));
        add(open("Customer"), "C-0002", "Juan", true, "25.5", 'A');
        assertEquals("[Juan, true, 25.5, A]", row("SELECT CustomerName, Wholesale, Discount, Status FROM customer WHERE CustomerCode = ?", "C-0002"));
        add(open("Terms"), "GCASH", "GCash", 'A');
        add(open("Site"), "03", "Branch", true, 'A');
        assertEquals("[Branch, true, A]", row("SELECT SiteName, EditPrice, Status FROM site WHERE SiteCode = ?", "03"));
        // Closes the master forms before the withdrawal form is opened.
        for (JInternalFrame frame : desktop().getAllFrames()) {
            Gui.onEdt(frame::dispose);
        }

        App.click("Withdrawal");
        JInternalFrame withdrawal = desktop().getSelectedFrame();
        // Lookup choices read "code - name", as choices formats them.
        assertTrue(choices(withdrawal, "itemCodeFilter").contains("I-VITC - Vitamin C"));
        assertTrue(choices(withdrawal, "customerCodeField").contains("C-0002 - Juan"));
        assertTrue(choices(withdrawal, "termsField").contains("GCASH - GCash"));
        assertTrue(choices(withdrawal, "siteCodeField").contains("03 - Branch"));
        Gui.onEdt(withdrawal::dispose);
    }

    @Test
    public void itemGroupUnitAndSupplierSaveTheirFields() {
        add(open("Item Group"), "SUP", "Supplies", false, 'I');
        assertEquals("[Supplies, false, I]", row("SELECT ItemGroupDesc, Inventory, Status FROM itemgroup WHERE ItemGroupCode = ?", "SUP"));
        add(open("Unit of Measure"), "BOX", "Box", 'I');
        assertEquals("[Box, I]", row("SELECT UnitDesc, Status FROM unitofmeasure WHERE UnitCode = ?", "BOX"));
        add(open("Supplier"), "S-01", "Acme", 'I');
        assertEquals("[Acme, I]", row("SELECT SupplierName, Status FROM supplier WHERE SupplierCode = ?", "S-01"));
        for (JInternalFrame frame : desktop().getAllFrames()) {
            Gui.onEdt(frame::dispose);
        }
    }

    @Test
    public void aSeriesNumberSetHereIsTheBaseOfTheNextWithdrawalNumber() throws Exception {
        MasterForm series = open("Series");
        // A last number of 41 makes the next number 42, padded to six digits: WD-02-000042.
        add(series, "WD-02-", "41");
        App.click("Withdrawal");
        BaseTransaction withdrawal = (BaseTransaction) desktop().getSelectedFrame();
        assertEquals("WD-02-000042", generate(withdrawal, "WD-02-"));
        search(series, "WD-02-");
        Gui.onEdt(() -> Gui.find(series, JTable.class, 0).setRowSelectionInterval(0, 0));
        press(series, "Edit");
        fill(series, null, "99");
        press(series, "Save");
        // After the edit to 99 the next number is WD-02-000100.
        assertEquals("WD-02-000100", generate(withdrawal, "WD-02-"));
        // generate rolls back, so producing numbers leaves the stored LastNumber at 99.
        assertEquals(99, ((Number) row("SELECT LastNumber FROM series WHERE Prefix = ?", "WD-02-")).intValue());
        Gui.onEdt(withdrawal::dispose);
        Gui.onEdt(series::dispose);
    }

    private static JDesktopPane desktop() {
        return Gui.find(App.main.getContentPane(), JDesktopPane.class, 0);
    }

    private static MasterForm open(String menu) {
        return App.open(menu);
    }

    private static void press(MasterForm form, String button) {
        Gui.run(() -> Gui.button(form, button).doClick());
    }

    private static void search(MasterForm form, String text) {
        Gui.onEdt(() -> form.searchField.setText(text));
        press(form, "Load");
    }

    private static void add(MasterForm form, Object... values) {
        press(form, "Add");
        fill(form, values);
        press(form, "Save");
    }

    /**
     * Enters the values into the form's fields in order, skipping the nulls; a lookup picks the
     * choice starting with its value.
     */
    private static void fill(MasterForm form, Object... values) {
        // Positions in values map to form.fields in its iteration order; more values than fields
        // throws IndexOutOfBoundsException.
        List<JComponent> fields = new ArrayList<>(form.fields.values());
        for (int i = 0; i < values.length; i++) {
            JComponent field = fields.get(i);
            Object value = values[i];
            if (field instanceof BaseLookup) {
                // A lookup opens its dialog even for a null value. Null looks for "null ", which
                // normally matches nothing, and OK then keeps the current choice.
                Gui.run(() -> Gui.button(field, "...").doClick(), (JDialog dialog) -> {
                    JComboBox<?> box = Gui.find(dialog, JComboBox.class, 0);
                    for (int j = 0; j < box.getItemCount(); j++) {
                        // The trailing space stops "GEN" from matching a choice such as "GENX -
                        // ...". The loop does not stop at a match, so the last match wins.
                        if (String.valueOf(box.getItemAt(j)).startsWith(value + " ")) {
                            box.setSelectedIndex(j);
                        }
                    }
                    Gui.ok().accept(dialog);
                });
            } else if (value != null) {
                Gui.onEdt(() -> {
                    if (field instanceof JCheckBox) {
                        ((JCheckBox) field).setSelected((Boolean) value);
                    } else if (field instanceof JComboBox) {
                        ((JComboBox<?>) field).setSelectedItem(value);
                    } else {
                        ((JTextField) field).setText((String) value);
                        if (field instanceof JFormattedTextField) {
                            // commitEdit turns the typed text into the field's value; a
                            // ParseException fails the test as an AssertionError.
                            try {
                                ((JFormattedTextField) field).commitEdit();
                            } catch (java.text.ParseException e) {
                                throw new AssertionError(e);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The first row of the query, its columns as a list when it has several; null when no row.
     */
    private static Object row(String sql, Object... parameters) {
        javax.persistence.Query query = db.createNativeQuery(sql);
        for (int i = 0; i < parameters.length; i++) {
            // Native query parameters are numbered from 1.
            query.setParameter(i + 1, parameters[i]);
        }
        List<?> result = query.getResultList();
        Object first = result.isEmpty() ? null : result.get(0);
        // A multi-column row arrives as Object[] and becomes text like "[Box, I]", the form the
        // tests expect; a single column is returned as it is.
        return first instanceof Object[] ? java.util.Arrays.toString((Object[]) first) : first;
    }

    private static List<String> choices(JInternalFrame form, String lookup) {
        return ((BaseLookup) Gui.field(form, lookup)).getChoices().stream().map(String::valueOf).collect(Collectors.toList());
    }

    private static String generate(BaseTransaction form, String prefix) throws Exception {
        // generateSeries is not public, so it is reached by reflection.
        Method method = BaseTransaction.class.getDeclaredMethod("generateSeries", String.class);
        method.setAccessible(true);
        // A one-element array carries the result out of the lambda, which cannot assign a local.
        String[] number = new String[1];
        Gui.onEdt(() -> {
            // The call runs in the form's own transaction, which is always rolled back, so any
            // series update it makes is not kept.
            form.getBaseEntityManager().getTransaction().begin();
            try {
                number[0] = (String) method.invoke(form, prefix);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            } finally {
                form.getBaseEntityManager().getTransaction().rollback();
            }
        });
        return number[0];
    }
}
