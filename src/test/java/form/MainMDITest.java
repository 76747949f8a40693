/*
 * Drives the running main window through its menus and checks the dialogs, the database and the
 * login state that follow. A SecurityManager turns each System.exit into a SecurityException, so
 * exits can be asserted without ending the JVM. All tests share one App started once for the
 * class. Tests that change the version, the login or the ADMIN password restore them so later
 * tests still find version 1.08 and ADMIN/admin123.
 */
package form;

import common.LoginInfo;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JDialog;
import javax.swing.UIManager;
import static org.junit.Assert.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;
import support.TestDb;

/**
 * The main window's own jobs: start, login, logout, password, settings, help and sync.
 */
public class MainMDITest {

    /**
     * Turns the program's System.exit into an exception the test can see.
     */
    static class NoExit extends SecurityManager {

        /**
         * Grants every permission; without this override, installing a security manager would
         * refuse the program's ordinary operations.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // checkExit is also consulted on paths other than exit, such as Runtime.halt; only a
            // call passing through Runtime.exit throws.
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                if (element.getClassName().equals("java.lang.Runtime") && element.getMethodName().equals("exit")) {
                    throw new SecurityException("exit");
                }
            }
        }
    }

    @BeforeClass
    public static void start() {
        // Installed before App.start, so an exit during start-up is also caught.
        System.setSecurityManager(new NoExit());
        App.start();
    }

    @AfterClass
    public static void allowExit() {
        // Removing it lets the test JVM exit normally once the class is done.
        System.setSecurityManager(null);
    }

    @SafeVarargs
    private static void assertExits(Runnable action, Consumer<JDialog>... answers) {
        try {
            Gui.run(action, answers);
            fail("the program did not exit");
        } catch (AssertionError e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SecurityException);
        }
    }

    @Test
    public void startUpgradesTheDatabaseAndLogsIn() {
        // The first message recorded by App at start is the upgrade notice, and the stored version
        // is now 1.08.
        assertEquals("Successfully updated to version 1.08", App.messages.get(0));
        assertEquals("1.08", TestDb.value("store", "SELECT Version FROM `system`"));
        assertEquals("ADMIN", LoginInfo.getUser().getUserCode());
        assertEquals("02", LoginInfo.getSite().getSiteCode());
        assertTrue(Gui.menu(App.menuBar(), "Withdrawal").isEnabled());
    }

    @Test
    public void aNewerDatabaseSendsTheUserToTheWebsiteAndExits() {
        // A stored version above the program's own makes start-up show two messages and then exit.
        TestDb.sql("store", "UPDATE `system` SET Version = '9.99'");
        List<String> messages = new ArrayList<>();
        try {
            assertExits(MainMDI::new, Gui.message(messages), Gui.message(messages));
        } finally {
            // Runs even when the assertion fails, so the other tests see version 1.08 again.
            TestDb.sql("store", "UPDATE `system` SET Version = '1.08'");
        }
        assertTrue(messages.get(0), messages.get(0).startsWith("Current installed version is 1.08. Newer version is required"));
    }

    @Test
    public void loginRefusesUnknownUsersAndWrongPasswordsAndEnablesTheGroupsMenus() {
        // CLERK's group has Withdrawal - View active and Item - View inactive ('I'), and no
        // Inventory access at all.
        TestDb.sql("store", "INSERT INTO usergroup (GroupCode, GroupDesc, Status) VALUES ('CLERK', 'Clerks', 'A');"
                + "INSERT INTO usergroupaccess (GroupCode, AccessCode, Status) VALUES ('CLERK', 'Withdrawal - View', 'A'), ('CLERK', 'Item - View', 'I');"
                + "INSERT INTO `user` (UserCode, UserName, Password, GroupCode, Status) VALUES ('CLERK', 'Clerk', 'clerk123', 'CLERK', 'A');");
        List<String> messages = new ArrayList<>();
        // The login dialog comes back after each refusal: NOBODY gives "Invalid User.", CLERK with
        // "wrong" gives "Invalid Password.", and the third try succeeds.
        App.click("Logout", Gui.type("NOBODY", "x"), Gui.message(messages), Gui.type("CLERK", "wrong"), Gui.message(messages), Gui.type("CLERK", "clerk123"));
        assertEquals("[Invalid User., Invalid Password.]", messages.toString());
        assertEquals("CLERK", LoginInfo.getUser().getUserCode());
        // a password stored before hashing still logs in, and is stored hashed from then on
        assertNotEquals("clerk123", TestDb.value("store", "SELECT Password FROM `user` WHERE UserCode = 'CLERK'"));
        assertTrue(Gui.menu(App.menuBar(), "Withdrawal").isEnabled());
        // An inactive access row leaves its menu disabled, the same as having no row at all.
        assertFalse(Gui.menu(App.menuBar(), "Item").isEnabled());
        assertFalse(Gui.menu(App.menuBar(), "Inventory").isEnabled());
        assertTrue(Gui.menu(App.menuBar(), "Change Password").isEnabled());
        // a login with no fixed site
        LoginInfo.setSite(null);
        form.transaction.WithdrawalEntry withdrawal = App.open("Withdrawal");
        // With no site set, the withdrawal form's add button is disabled.
        assertFalse(Gui.<javax.swing.JButton>field(withdrawal, "addButton").isEnabled());
        Gui.onEdt(withdrawal::dispose);
        // Logging back in as ADMIN restores full menus for the tests that follow.
        App.click("Logout", Gui.type("ADMIN", "admin123"));
        assertTrue(Gui.menu(App.menuBar(), "Item").isEnabled());
    }

    @Test
    public void changePasswordChecksTheOldOneTheLengthAndTheRepeat() {
        List<String> messages = new ArrayList<>();
        // Each attempt answers the dialog's three fields: old password, new password and repeat.
        App.click("Change Password", Gui.type("wrong", "newpass1", "newpass1"), Gui.message(messages));
        App.click("Change Password", Gui.type("admin123", "abc", "abc"), Gui.message(messages));
        App.click("Change Password", Gui.type("admin123", "newpass1", "newpass2"), Gui.message(messages));
        App.click("Change Password", Gui.type("admin123", "newpass1", "newpass1"), Gui.message(messages));
        // The checks come in this order: wrong old password, new password under 6 characters,
        // repeat not matching, then success.
        assertEquals("[Invalid Password., New Password must be at least 6 characters., Passwords did not match., Password successfully changed.]", messages.toString());
        assertNotEquals("newpass1", TestDb.value("store", "SELECT Password FROM `user` WHERE UserCode = 'ADMIN'"));
        // Changes the password back to admin123, which the login test types; its message is the
        // fifth collected, index 4.
        App.click("Change Password", Gui.type("newpass1", "admin123", "admin123"), Gui.message(messages));
        assertEquals("Password successfully changed.", messages.get(4));
    }

    @Test
    public void settingsAndHelpMenus() throws Exception {
        App.click("Metal");
        assertEquals("Metal", UIManager.getLookAndFeel().getName());
        // Switches back to Nimbus after testing Metal, so later tests do not run under Metal.
        App.click("Nimbus");
        App.click("Always on Top");
        assertTrue(App.main.isAlwaysOnTop());
        // The second click turns the setting off again.
        App.click("Always on Top");
        assertFalse(App.main.isAlwaysOnTop());
        List<String> messages = new ArrayList<>();
        App.click("About", Gui.message(messages));
        assertTrue(messages.get(0), messages.get(0).contains("Version 1.08"));
        App.click("Website", Gui.message(messages));
        // Website shows one dialog, the second message collected.
        assertEquals(2, messages.size());
        assertExits(Gui.menu(App.menuBar(), "Exit")::doClick);
    }

    @Test
    public void manualSyncAndClosingTheWindowPushSales() {
        // WD-02-000101 is approved and already marked sent; WD-02-000102 is 'N' and unsent.
        TestDb.sql("store", "INSERT INTO withdrawalsummary (WithdrawalNo, SiteCode, CustomerCode, TermCode, DeliveryDate, Status, Sent) VALUES"
                + " ('WD-02-000101', '02', 'C-0001', 'CASH', CURDATE(), 'A', 1), ('WD-02-000102', '02', 'C-0001', 'CASH', CURDATE(), 'N', 0)");
        // Cancelling the sync prompt sends nothing.
        App.click("Manual Sync", Gui.press("Cancel"));
        assertEquals(0L, TestDb.value("central", "SELECT COUNT(*) FROM withdrawalsummary WHERE WithdrawalNo = 'WD-02-000101'"));
        App.click("Manual Sync", Gui.ok());
        // After OK, the approved withdrawal reaches central even though it was already marked
        // sent.
        assertEquals(1L, TestDb.value("central", "SELECT COUNT(*) FROM withdrawalsummary WHERE WithdrawalNo = 'WD-02-000101'"));
        // Closing the window pushes sales before exiting; the LIKE pattern then matches both
        // withdrawals at central.
        assertExits(() -> App.main.dispatchEvent(new WindowEvent(App.main, WindowEvent.WINDOW_CLOSING)));
        assertEquals(2L, TestDb.value("central", "SELECT COUNT(*) FROM withdrawalsummary WHERE WithdrawalNo LIKE 'WD-02-0001%'"));
    }
}
