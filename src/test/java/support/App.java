package support;

import form.MainMDI;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import java.util.function.Consumer;

/**
 * The program started on fresh databases and logged in as the seed's ADMIN.
 */
public final class App {

    public static MainMDI main;
    public static final List<String> messages = new ArrayList<>();

    private App() {
    }

    public static MainMDI start() {
        TestDb.reset();
        messages.clear();
        MainMDI[] started = new MainMDI[1];
        Gui.run(() -> {
            started[0] = new MainMDI();
            started[0].setVisible(true);
        }, Gui.message(messages), Gui.type("ADMIN", "admin123"));
        main = started[0];
        return main;
    }

    /**
     * Clicks the menu item, answering the dialogs it opens.
     */
    @SafeVarargs
    public static void click(String menuText, Consumer<JDialog>... answers) {
        JMenuItem item = Gui.menu(main.getJMenuBar(), menuText);
        Gui.run(item::doClick, answers);
    }

    /**
     * Clicks the menu item and returns the form it opened, the frame titled with the menu text.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JInternalFrame> T open(String menuText) {
        click(menuText);
        for (JInternalFrame frame : ((JDesktopPane) Gui.field(main, "desktopPane")).getAllFrames()) {
            if (menuText.equals(frame.getTitle())) {
                return (T) frame;
            }
        }
        throw new AssertionError("form not open: " + menuText);
    }

    public static JMenuBar menuBar() {
        return main.getJMenuBar();
    }
}
