package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program as a user would: runs an action on the event thread and answers, in order,
 * each modal dialog that it opens.
 */
public final class Gui {

    private static final Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<>());

    private Gui() {
    }

    /**
     * Runs the action on the event thread, answering each dialog it opens with the next answer,
     * and returns once the action has ended. Fails when a dialog is missing or one is left open.
     */
    @SafeVarargs
    public static void run(Runnable action, Consumer<JDialog>... answers) {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        for (Consumer<JDialog> answer : answers) {
            JDialog dialog = waitForDialog(done, failure);
            onEdt(() -> answer.accept(dialog));
        }
        try {
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("action did not end; open dialog: " + describe(openDialog()));
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    /**
     * Runs the code on the event thread and waits for it.
     */
    public static void onEdt(Runnable code) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                code.run();
            } else {
                SwingUtilities.invokeAndWait(code);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JDialog openDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && !handled.contains(window)) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static JDialog waitForDialog(CountDownLatch done, AtomicReference<Throwable> failure) {
        for (int i = 0; i < 600; i++) {
            JDialog[] dialog = new JDialog[1];
            onEdt(() -> dialog[0] = openDialog());
            if (dialog[0] != null) {
                handled.add(dialog[0]);
                return dialog[0];
            }
            if (done.getCount() == 0) {
                throw new AssertionError("the action ended without opening the expected dialog", failure.get());
            }
            sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The message of a JOptionPane dialog, its texts joined by spaces.
     */
    public static String describe(JDialog dialog) {
        if (dialog == null) {
            return "none";
        }
        JOptionPane pane = find(dialog, JOptionPane.class, 0);
        Object message = pane == null ? dialog.getTitle() : pane.getMessage();
        return message instanceof Object[] ? java.util.Arrays.toString((Object[]) message) : String.valueOf(message);
    }

    /**
     * Presses the dialog's button with this text.
     */
    public static Consumer<JDialog> press(String text) {
        return dialog -> button(dialog, text).doClick();
    }

    public static Consumer<JDialog> ok() {
        return press("OK");
    }

    /**
     * Adds the dialog's message to the list, then presses OK.
     */
    public static Consumer<JDialog> message(List<String> messages) {
        return dialog -> {
            messages.add(describe(dialog));
            button(dialog, "OK").doClick();
        };
    }

    /**
     * Types the texts into the dialog's text fields in order, then presses OK.
     */
    public static Consumer<JDialog> type(String... texts) {
        return dialog -> {
            for (int i = 0; i < texts.length; i++) {
                find(dialog, JTextComponent.class, i).setText(texts[i]);
            }
            button(dialog, "OK").doClick();
        };
    }

    public static AbstractButton button(Container container, String text) {
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * The menu item whose text, after its "[n] " number, is the given one.
     */
    public static JMenuItem menu(JMenuBar menuBar, String text) {
        for (JMenuItem item : menuItems(menuBar)) {
            if (item.getText().replaceFirst("^\\[\\d+\\] ", "").equals(text)) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    public static List<JMenuItem> menuItems(JMenuBar menuBar) {
        List<JMenuItem> items = new ArrayList<>();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            collect(menuBar.getMenu(i), items);
        }
        return items;
    }

    private static void collect(JMenu menu, List<JMenuItem> items) {
        for (Component component : menu.getMenuComponents()) {
            if (component instanceof JMenu) {
                collect((JMenu) component, items);
            } else if (component instanceof JMenuItem) {
                items.add((JMenuItem) component);
            }
        }
    }

    /**
     * The index-th component of the type inside the container, depth first.
     */
    public static <T> T find(Container container, Class<T> type, int index) {
        List<T> list = all(container, type);
        return index < list.size() ? list.get(index) : null;
    }

    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                list.add(type.cast(component));
            }
            if (component instanceof Container) {
                list.addAll(all((Container) component, type));
            }
        }
        return list;
    }

    /**
     * A private field of the object, read by reflection.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
