/*
 * Uses the UserMasterTest helpers to create the access groups CLERK and TEMP, each with Item -
 * View and Customer - View granted. It then checks the stored rights and the delete. Finally it
 * checks that a user of CLERK sees the Item menu only while the group holds that right.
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

public class UsergroupMasterTest {

    @BeforeClass
    public static void start() {
        App.start();
    }

    /**
     * Sets the check in column 1 of each row whose column 0 matches access; an unmatched label
     * changes nothing.
     */
    static void grant(UsergroupMaster f, String access, boolean granted) {
        JTable table = Gui.field(f, "rightsTable");
        Gui.onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                if (access.equals(table.getValueAt(i, 0))) {
                    table.setValueAt(granted, i, 1);
                }
            }
        });
    }

    /**
     * Logs in as CLERK1 to read its menus, then back as ADMIN, so the form steps that follow run
     * as the administrator.
     */
    static void clerkSees(boolean item) {
        login("CLERK1", "secret1");
        assertEquals(item, Gui.menu(App.menuBar(), "Item").isEnabled());
        assertTrue(Gui.menu(App.menuBar(), "Customer").isEnabled());
        login("ADMIN", "admin123");
    }

    @Test
    public void groupRightsDecideTheMenusAtLogin() {
        UsergroupMaster f = open("Access Group", UsergroupMaster.class);
        for (String code : new String[]{"CLERK", "TEMP"}) {
            press(f, "addButton");
            assertEquals("Group Code is required.", said(f, "saveButton"));
            set(f, "groupCodeField", code);
            set(f, "groupDescField", "Clerks");
            grant(f, "Item - View", true);
            grant(f, "Customer - View", true);
            press(f, "saveButton");
        }
        // Two rows with status A: the two rights granted before the save.
        assertEquals("2", sql("store", "SELECT COUNT(*) FROM usergroupaccess WHERE GroupCode = 'CLERK' AND Status = 'A'"));
        press(f, "deleteButton", Gui.press("Yes"), Gui.ok());
        assertEquals("0", sql("store", "SELECT COUNT(*) FROM usergroupaccess WHERE GroupCode = 'TEMP'"));
        TestDb.sql("store", "INSERT INTO user (UserCode, UserName, Password, GroupCode, Status) VALUES ('CLERK1', 'Clerk', 'secret1', 'CLERK', 'A')");
        clerkSees(true);
        edit(f, "usergroupTable", "CLERK");
        set(f, "groupDescField", "Changed");
        press(f, "cancelButton");
        assertEquals("Clerks", sql("store", "SELECT GroupDesc FROM usergroup WHERE GroupCode = 'CLERK'"));
        edit(f, "usergroupTable", "CLERK");
        grant(f, "Item - View", false);
        press(f, "saveButton");
        clerkSees(false);
    }
}
