package form;

import common.LoginInfo;
import javax.swing.JMenuItem;
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import support.App;
import support.Gui;

public class MainMDITest {

    @BeforeClass
    public static void start() {
        App.start();
    }

    @Test
    public void startUpgradesTheDatabaseAndLogsIn() {
        assertEquals("Successfully updated to version 1.08", App.messages.get(0));
        assertEquals("ADMIN", LoginInfo.getUser().getUserCode());
        assertEquals("02", LoginInfo.getSite().getSiteCode());
        JMenuItem withdrawal = Gui.menu(App.menuBar(), "Withdrawal");
        assertTrue(withdrawal.isEnabled());
    }
}
