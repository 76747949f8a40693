/*
 * Drives the User Account form end to end. App.start runs once, fields are filled and buttons
 * pressed by their field names through the support helpers, and dialogs are answered by scripted
 * callbacks. Results are checked straight in the store database over JDBC. UsergroupMasterTest
 * imports these static helpers, so a change to their signatures affects both classes. The steps of
 * the single test depend on their order, since the edit, delete and login checks all rely on the
 * two users saved first.
 */
package form.master;

import common.LoginInfo;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import lookup.BaseLookup;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;

public class UserMasterTest {

    @BeforeClass
    public static void start() {
        App.start();
    }

    static <T> T open(String menu, Class<T> type) {
        return type.cast(App.open(menu));
    }

    static void press(Object f, String button, Consumer<JDialog>... answers) {
        Gui.run(((JButton) Gui.field(f, button))::doClick, answers);
    }

    /**
     * The dialog that the press raises is answered by Gui.message over App.messages, and the
     * newest entry of that list is returned, so the caller gets the text this press produced.
     */
    static String said(Object f, String button) {
        press(f, button, Gui.message(App.messages));
        return App.messages.get(App.messages.size() - 1);
    }

    /**
     * Runs on the event thread. A BaseLookup gets the first choice whose toString starts with
     * value, so "ADMIN" picks the first group listed that way; with no match, get throws and the
     * step fails. Any other component must be a text component, and it gets the text as given.
     */
    static void set(Object f, String field, String value) {
        Gui.onEdt(() -> {
            Object c = Gui.field(f, field);
            if (c instanceof BaseLookup) {
                ((BaseLookup) c).setEntity(((BaseLookup) c).getChoices().stream().filter(e -> e.toString().startsWith(value)).findFirst().get());
            } else {
                ((JTextComponent) c).setText(value);
            }
        });
    }

    static void edit(Object f, String table, String value) {
        JTable t = Gui.field(f, table);
        Gui.onEdt(() -> {
            for (int i = 0; i < t.getRowCount(); i++) {
                if (value.equals(t.getValueAt(i, 0))) {
                    t.setRowSelectionInterval(i, i);
                }
            }
        });
        press(f, "editButton");
    }

    /**
     * Returns column 1 of the first row, or null when the query yields no rows. Any connection or
     * SQL error becomes an AssertionError, so it fails the test.
     */
    static String sql(String db, String query) {
        try (ResultSet rs = DriverManager.getConnection("jdbc:mariadb://localhost/" + db, "store", "store").createStatement().executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void login(String user, String password) {
        App.click("Logout", Gui.type(user, password));
        assertEquals(user, LoginInfo.getUser().getUserCode());
    }

    @Test
    public void usersAreKeptAndANewUserLogsIn() {
        UserMaster f = open("User Account", UserMaster.class);
        for (String code : new String[]{"USER1", "USER2"}) {
            press(f, "addButton");
            set(f, "userCodeField", code);
            set(f, "userNameField", "Clerk");
            set(f, "groupCodeField", "ADMIN");
            set(f, "passwordField", "abc");
            // "abc" has three characters, so the save is refused and the record stays open for the
            // corrected password below.
            assertEquals("Password must be at least 6 characters.", said(f, "saveButton"));
            set(f, "passwordField", "secret1");
            press(f, "saveButton");
        }
        String name = "SELECT UserName FROM user WHERE UserCode = 'USER2'";
        String hash = sql("store", "SELECT Password FROM user WHERE UserCode = 'USER2'");
        assertNotEquals("secret1", hash);
        edit(f, "userTable", "USER2");
        set(f, "userNameField", "Other");
        press(f, "cancelButton");
        assertEquals("Clerk", sql("store", name));
        edit(f, "userTable", "USER2");
        set(f, "userNameField", "Second");
        press(f, "saveButton");
        assertEquals("Second", sql("store", name));
        // Saving an edit that leaves the password field alone keeps the same stored value.
        assertEquals(hash, sql("store", "SELECT Password FROM user WHERE UserCode = 'USER2'"));
        press(f, "deleteButton", Gui.press("Yes"), Gui.ok());
        assertNull(sql("store", name));
        login("USER1", "secret1");
        login("ADMIN", "admin123");
    }
}
