/*
 * Builds the application's main window, whose menu bar opens forms on a desktop pane or asks for
 * dates and launches reports, and also handles login, password change, look-and-feel switching and
 * a version check against the database. The constructor fixes the order of startup: components and
 * persistence contexts are created, menu items are numbered and collected, the stored version is
 * checked, the user logs in and the menus are enabled by access rights, and then a background
 * thread starts periodic data synchronisation. Each menu item's text gets a "[n] " prefix, and
 * later code strips exactly four characters from that text to get form titles and right names, so
 * numbering and rights lookup depend on the same text. One local entity manager, created at
 * startup, serves login, lookups, reports and the version check.
 */
package form;

import com.toedter.calendar.JDateChooser;

import common.DataSync;
import common.LoginInfo;

import entity.Site;
import entity.User;

import form.master.BookletMaster;
import form.master.CustomerMaster;
import form.master.DeclaredSalesMaster1;
import form.master.ItemMaster;
import form.master.ItemgroupMaster;
import form.master.RewardCardClaim;
import form.master.SeriesMaster;
import form.master.SiteMaster;
import form.master.SupplierMaster;
import form.master.TermsMaster;
import form.master.UnitofmeasureMaster;
import form.master.UserMaster;
import form.master.UsergroupMaster;
import form.report.Deliveries;
import form.report.Inventory;
import form.report.InventoryAll;
import form.report.Receiving;
import form.transaction.AssemblyEntry;
import form.transaction.PurchaseEntry;
import form.transaction.ReceivingEntry;
import form.transaction.WithdrawalEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import lookup.BaseLookup;

import net.sf.jasperreports.engine.JRException;

import org.jdesktop.beansbinding.BindingGroup;

import report.ReportLoader;

public class MainMDI extends JFrame {

    /**
     * Position of the last mouse press inside the frame; formMouseDragged subtracts it from each
     * drag position so the window moves by exactly as far as the pointer travelled.
     */
    private Point point = new Point();
    /**
     * Every menu, submenu and item that loadShortcuts numbered, in the order it visited them;
     * setMenuEnabled walks this list to apply access rights, so the list stays empty until
     * loadShortcuts has run.
     */
    private List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    private String title = "Sample Store App by Acme";
    /**
     * Compared with the version in the first System row by removing the dots and parsing what
     * remains as an integer, so "1.08" counts as 108.
     */
    private final String version = "1.08";
    /**
     * Opened in the default browser from the Website item and when checkVer finds that the
     * database needs a newer program; it is also shown as a label in the About dialog.
     */
    private final String website = "http://acme-software.example/sample-store";
    private JRadioButtonMenuItem CDEMotifRadioButtonMenuItem;
    private JMenuItem DeclaredSalesMenuItem;
    private JRadioButtonMenuItem GTKRadioButtonMenuItem;
    private JMenuItem aboutMenuItem;
    private JMenuItem accessGroupMenuItem;
    private JCheckBoxMenuItem alwaysOnTopMenuItem;
    private JMenuItem changePasswordMenuItem;
    private JMenuItem claimRewardCardMenuItem;
    private JMenuItem customerMenuItem;
    private JMenuItem dailySales2MenuItem;
    private JMenuItem dailySalesMenuItem;
    private JMenuItem salesMonitoringMenuItem;
    private JMenuItem deliveriesMenuItem;
    private JDesktopPane desktopPane;
    /**
     * Local persistence context from unit "PU", shared by login, password change, the version
     * check, the site lookups, the reports and checkData; those methods begin and commit their
     * transactions inline on it.
     */
    private EntityManager entityManager;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JMenuItem gcMenuItem;
    private JMenu helpMenu;
    private JMenuItem inventoryMenuItem;
    private JMenuItem itemGroupMenuItem;
    private JMenuItem itemMenuItem;
    private JMenuItem itemtrendMenuItem;
    private JMenu reportsMenu;
    private JMenuItem inventoryAllMenuItem;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator9;
    private JMenuItem logoutMenuItem;
    private JMenuItem manualSyncMenuItem;
    private JMenu mastersMenu;
    private JMenuBar menuBar;
    private JRadioButtonMenuItem metalRadioButtonMenuItem;
    private JRadioButtonMenuItem nimbusRadioButtonMenuItem;
    private JMenuItem purchaseMenuItem;
    private JMenuItem receiveMenuItem;
    private JMenuItem receivingMenuItem;
    /**
     * Context for the second persistence unit; it stays null if it could not be created, and login
     * hands it to LoginInfo in either state.
     */
    private EntityManager remoteEntityManager;
    private JMenuItem repackMenuItem;
    private JMenuItem salesCostMenuItem;
    private JMenuItem seriesMenuItem;
    private JMenu settingsMenu;
    private JMenuItem siteMenuItem;
    private ButtonGroup skinsButtonGroup;
    private JMenu skinsMenu;
    private JMenuItem supplierMenuItem;
    /**
     * Result of the System query; only the first element is read, for its version and its site
     * code, and checkVer inserts a row when the table is empty so that element exists.
     */
    private List<entity.System> systemList;
    private JMenu systemMenu;
    private javax.persistence.Query systemQuery;
    private JMenuItem termsMenuItem;
    private JMenu transactionsMenu;
    private JMenuItem unitOfMeasureMenuItem;
    private JMenuItem userAccountMenuItem;
    private JMenuItem websiteMenuItem;
    private ButtonGroup windowButtonGroup;
    private JMenuItem withdrawalMenuItem;
    /**
     * Holds the single binding that keeps the Always on Top check item and the frame's alwaysOnTop
     * property in step.
     */
    private BindingGroup bindingGroup;

    /**
     * Runs startup in a fixed order; any step that calls exitMenuItem.doClick ends the process
     * there, so none of the later steps run.
     */
    public MainMDI() {
        // These defaults are put before initComponents so that the components created there pick
        // them up.
        UIManager.put("nimbusDisabledText", Color.BLACK);
        UIManager.put("MenuItem[Disabled].textForeground", Color.decode("#8e8f91"));
        UIManager.put("\"JCalendar\".background", Color.BLACK);
        // A failure while building the window, including a local persistence unit that cannot be
        // opened, shows its message and ends the program, because every later step uses
        // entityManager and systemList.
        try {
            initComponents();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            System.exit(0);
        }
        // Must run before login, because login calls setMenuEnabled, which walks menuItems and
        // strips the "[n] " prefix this step adds.
        loadShortcuts();
        // Runs before login so that a database requiring a newer program ends the session before
        // anyone signs in.
        checkVer();
        setTitle(title + " Ver " + version);

        // Blocks on a modal dialog until a user signs in successfully or cancels, which exits.
        login();

        // LoginInfo's site is set from the first System row during login; when that site code is
        // null no synchronisation thread is started.
        if (LoginInfo.getSite() != null) {
            // upload runs on its own thread so the first synchronisation does not hold up the
            // event thread and the window can appear.
            Thread t = new Thread() {

                @Override
                public void run() {
                    upload();
                }
            };
            t.start();
        }

    }

    /**
     * Runs the DataSync steps in this order and then schedules one more run an hour later on a new
     * Timer; since that run calls upload again, the cycle repeats for as long as the process
     * lives. A step that throws ends that run before the next one is scheduled.
     */
    private void upload() {
        DataSync.customer();
        DataSync.site();
        DataSync.item(false);
        DataSync.sales();
        DataSync.assembly();
        DataSync.receiving();
        DataSync.promo();
        DataSync.terms();
        DataSync.supplier();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                upload();
            }
        }, 3600000); //hourly sync
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new BindingGroup();

        skinsButtonGroup = new javax.swing.ButtonGroup();
        // Under a GUI designer Beans.isDesignTime() is true and no database is touched; at run
        // time the "PU" unit is opened and the System rows are loaded at once, before any menu
        // exists.
        entityManager = java.beans.Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        systemQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT s FROM System s");
        // At design time this is an immutable empty list; at run time it is the query's result
        // list, which checkVer appends to.
        systemList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : systemQuery.getResultList();
        windowButtonGroup = new javax.swing.ButtonGroup();
        try {
            // A failure to open the second unit is swallowed, leaving remoteEntityManager null, so
            // the program still runs against the local database alone.
            remoteEntityManager = java.beans.Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        } catch (Exception e) {
            // remote connection unavailable; continue without it
        }
        desktopPane = new javax.swing.JDesktopPane();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        logoutMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        changePasswordMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        exitMenuItem = new javax.swing.JMenuItem();
        mastersMenu = new javax.swing.JMenu();
        itemMenuItem = new javax.swing.JMenuItem();
        itemGroupMenuItem = new javax.swing.JMenuItem();
        unitOfMeasureMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        supplierMenuItem = new javax.swing.JMenuItem();
        customerMenuItem = new javax.swing.JMenuItem();
        claimRewardCardMenuItem = new javax.swing.JMenuItem();
        termsMenuItem = new javax.swing.JMenuItem();
        gcMenuItem = new javax.swing.JMenuItem();
        DeclaredSalesMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        systemMenu = new javax.swing.JMenu();
        userAccountMenuItem = new javax.swing.JMenuItem();
        accessGroupMenuItem = new javax.swing.JMenuItem();
        seriesMenuItem = new javax.swing.JMenuItem();
        siteMenuItem = new javax.swing.JMenuItem();
        transactionsMenu = new javax.swing.JMenu();
        purchaseMenuItem = new javax.swing.JMenuItem();
        receiveMenuItem = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JPopupMenu.Separator();
        withdrawalMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        repackMenuItem = new javax.swing.JMenuItem();
        reportsMenu = new javax.swing.JMenu();
        receivingMenuItem = new javax.swing.JMenuItem();
        inventoryMenuItem = new javax.swing.JMenuItem();
        deliveriesMenuItem = new javax.swing.JMenuItem();
        salesCostMenuItem = new javax.swing.JMenuItem();
        dailySalesMenuItem = new javax.swing.JMenuItem();
        dailySales2MenuItem = new javax.swing.JMenuItem();
        inventoryAllMenuItem = new javax.swing.JMenuItem();
        itemtrendMenuItem = new javax.swing.JMenuItem();
        salesMonitoringMenuItem = new javax.swing.JMenuItem();
        settingsMenu = new javax.swing.JMenu();
        skinsMenu = new javax.swing.JMenu();
        nimbusRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        GTKRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        metalRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        CDEMotifRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        alwaysOnTopMenuItem = new javax.swing.JCheckBoxMenuItem();
        manualSyncMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();
        websiteMenuItem = new javax.swing.JMenuItem();

        // Closing the window ends the process, but the window listener below calls
        // formWindowClosing first, which can push sales before exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // The frame starts iconified; main sets it to maximised around setVisible.
        setState(javax.swing.JFrame.ICONIFIED);
        // This listener and the press listener below let the user drag the whole frame by pressing
        // on it and moving the mouse.
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        menuBar.setMinimumSize(new java.awt.Dimension(100, 40));
        menuBar.setPreferredSize(new java.awt.Dimension(40, 22));

        // Menu texts set here are reused after numbering: showMenu builds form titles from them,
        // setMenuEnabled builds right names from them, and some are matched by name so that they
        // stay enabled for every user.
        fileMenu.setText("File");

        logoutMenuItem.setText("Logout");
        logoutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoutMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(logoutMenuItem);
        // Separators are not menu items, so loadShortcuts gives them no number; the three File
        // items become "[1] Logout", "[2] Change Password" and "[3] Exit".
        fileMenu.add(jSeparator4);

        changePasswordMenuItem.setText("Change Password");
        changePasswordMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changePasswordMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(changePasswordMenuItem);
        fileMenu.add(jSeparator5);

        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        mastersMenu.setText("Masters");

        itemMenuItem.setText("Item");
        itemMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(itemMenuItem);

        itemGroupMenuItem.setText("Item Group");
        itemGroupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemGroupMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(itemGroupMenuItem);

        unitOfMeasureMenuItem.setText("Unit of Measure");
        unitOfMeasureMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unitOfMeasureMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(unitOfMeasureMenuItem);
        mastersMenu.add(jSeparator3);

        supplierMenuItem.setText("Supplier");
        supplierMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                supplierMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(supplierMenuItem);

        customerMenuItem.setText("Customer");
        customerMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customerMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(customerMenuItem);

        claimRewardCardMenuItem.setText("Reward Card Claim");
        claimRewardCardMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                claimRewardCardMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(claimRewardCardMenuItem);

        termsMenuItem.setText("Terms");
        termsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                termsMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(termsMenuItem);

        gcMenuItem.setText("GC");
        gcMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gcMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(gcMenuItem);

        DeclaredSalesMenuItem.setText("Issued Receipts");
        DeclaredSalesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DeclaredSalesMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(DeclaredSalesMenuItem);
        mastersMenu.add(jSeparator1);

        systemMenu.setText("System");

        userAccountMenuItem.setText("User Account");
        userAccountMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userAccountMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(userAccountMenuItem);

        accessGroupMenuItem.setText("Access Group");
        accessGroupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                accessGroupMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(accessGroupMenuItem);

        seriesMenuItem.setText("Series");
        seriesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seriesMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(seriesMenuItem);

        siteMenuItem.setText("Site");
        siteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                siteMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(siteMenuItem);

        // System is a submenu inside Masters, so its four items are numbered from 1 on their own
        // while System itself takes the tenth number in Masters.
        mastersMenu.add(systemMenu);

        menuBar.add(mastersMenu);

        transactionsMenu.setText("Transactions");

        purchaseMenuItem.setText("Purchase Order");
        purchaseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                purchaseMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(purchaseMenuItem);

        receiveMenuItem.setText("Receiving");
        receiveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                receiveMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(receiveMenuItem);
        transactionsMenu.add(jSeparator9);

        withdrawalMenuItem.setText("Withdrawal");
        withdrawalMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                withdrawalMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(withdrawalMenuItem);
        transactionsMenu.add(jSeparator2);

        repackMenuItem.setText("Repack");
        repackMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                repackMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(repackMenuItem);

        menuBar.add(transactionsMenu);

        reportsMenu.setText("Reports");

        receivingMenuItem.setText("Purchases");
        receivingMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                receivingMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(receivingMenuItem);

        inventoryMenuItem.setText("Inventory");
        inventoryMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inventoryMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(inventoryMenuItem);

        deliveriesMenuItem.setText("Deliveries");
        deliveriesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deliveriesMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(deliveriesMenuItem);

        salesCostMenuItem.setText("Sales - Cost");
        salesCostMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salesCostMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(salesCostMenuItem);

        dailySalesMenuItem.setText("Daily Sales");
        dailySalesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dailySalesMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(dailySalesMenuItem);

        dailySales2MenuItem.setText("Daily Sales 2");
        dailySales2MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dailySales2MenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(dailySales2MenuItem);

        inventoryAllMenuItem.setText("Inventory - All");
        inventoryAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inventoryAllMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(inventoryAllMenuItem);

        itemtrendMenuItem.setText("Item Trend");
        itemtrendMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemtrendMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(itemtrendMenuItem);

        salesMonitoringMenuItem.setText("Sales Monitoring");
        salesMonitoringMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salesMonitoringMenuItemActionPerformed(evt);
            }
        });
        reportsMenu.add(salesMonitoringMenuItem);

        menuBar.add(reportsMenu);

        settingsMenu.setText("Settings");

        skinsMenu.setText("Skins");

        // Nimbus is preselected because main installs Nimbus, when it is available, before this
        // frame is built.
        skinsButtonGroup.add(nimbusRadioButtonMenuItem);
        nimbusRadioButtonMenuItem.setSelected(true);
        nimbusRadioButtonMenuItem.setText("Nimbus");
        // All four skin items share skinChanged, which matches the item's text against the
        // installed look-and-feel names.
        nimbusRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(nimbusRadioButtonMenuItem);

        skinsButtonGroup.add(GTKRadioButtonMenuItem);
        GTKRadioButtonMenuItem.setText("GTK+");
        GTKRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(GTKRadioButtonMenuItem);

        skinsButtonGroup.add(metalRadioButtonMenuItem);
        metalRadioButtonMenuItem.setText("Metal");
        metalRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(metalRadioButtonMenuItem);

        skinsButtonGroup.add(CDEMotifRadioButtonMenuItem);
        CDEMotifRadioButtonMenuItem.setText("CDE/Motif");
        CDEMotifRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(CDEMotifRadioButtonMenuItem);

        settingsMenu.add(skinsMenu);

        alwaysOnTopMenuItem.setText("Always on Top");

// READ_WRITE keeps both sides in step: ticking the item sets the frame's alwaysOnTop, and a change
// to that property updates the tick.
org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${alwaysOnTop}"), alwaysOnTopMenuItem, org.jdesktop.beansbinding.BeanProperty.create("selected"));
bindingGroup.addBinding(binding);

settingsMenu.add(alwaysOnTopMenuItem);

manualSyncMenuItem.setText("Manual Sync");
manualSyncMenuItem.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        manualSyncMenuItemActionPerformed(evt);
    }
});
settingsMenu.add(manualSyncMenuItem);

menuBar.add(settingsMenu);

helpMenu.setText("Help");

aboutMenuItem.setText("About");
aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        aboutMenuItemActionPerformed(evt);
    }
});
helpMenu.add(aboutMenuItem);

websiteMenuItem.setText("Website");
websiteMenuItem.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        websiteMenuItemActionPerformed(evt);
    }
});
helpMenu.add(websiteMenuItem);

menuBar.add(helpMenu);

setJMenuBar(menuBar);

// The desktop pane fills the content pane and grows with the frame; 322 and 256 are only its
// preferred width and height.
GroupLayout layout = new GroupLayout(getContentPane());
getContentPane().setLayout(layout);
layout.setHorizontalGroup(
    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addComponent(desktopPane, GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
);
layout.setVerticalGroup(
    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addComponent(desktopPane, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
);

// Activates the Always on Top binding, which is why it comes after addBinding.
bindingGroup.bind();

pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Ends the JVM at once; checkVer and login also reach this through exitMenuItem.doClick.
     */
    private void exitMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        System.exit(0);
    }//GEN-LAST:event_exitMenuItemActionPerformed

    /**
     * Opens the login prompt again without closing forms already open; a successful login applies
     * the new user's rights to the menus, and cancel exits.
     */
    private void logoutMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_logoutMenuItemActionPerformed
        login();
    }//GEN-LAST:event_logoutMenuItemActionPerformed

    /**
     * Like the other form items, delegates to showMenu, which creates the form class reflectively
     * and titles it from this item's text.
     */
    private void userAccountMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_userAccountMenuItemActionPerformed
        showMenu(UserMaster.class, evt);
    }//GEN-LAST:event_userAccountMenuItemActionPerformed

    private void seriesMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_seriesMenuItemActionPerformed
        showMenu(SeriesMaster.class, evt);
    }//GEN-LAST:event_seriesMenuItemActionPerformed

    private void itemMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_itemMenuItemActionPerformed
        showMenu(ItemMaster.class, evt);
    }//GEN-LAST:event_itemMenuItemActionPerformed

    private void itemGroupMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_itemGroupMenuItemActionPerformed
        showMenu(ItemgroupMaster.class, evt);
    }//GEN-LAST:event_itemGroupMenuItemActionPerformed

    private void supplierMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_supplierMenuItemActionPerformed
        showMenu(SupplierMaster.class, evt);
    }//GEN-LAST:event_supplierMenuItemActionPerformed

    private void unitOfMeasureMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_unitOfMeasureMenuItemActionPerformed
        showMenu(UnitofmeasureMaster.class, evt);
    }//GEN-LAST:event_unitOfMeasureMenuItemActionPerformed

    private void accessGroupMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_accessGroupMenuItemActionPerformed
        showMenu(UsergroupMaster.class, evt);
    }//GEN-LAST:event_accessGroupMenuItemActionPerformed

    private void changePasswordMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changePasswordMenuItemActionPerformed
        changePassword();
    }//GEN-LAST:event_changePasswordMenuItemActionPerformed

    private void skinChanged(ActionEvent evt) {//GEN-FIRST:event_skinChanged
        // After loadShortcuts the source text is, for example, "[3] Metal", which is why setSkin
        // matches with contains rather than equals.
        setSkin(((JRadioButtonMenuItem) evt.getSource()).getText());
    }//GEN-LAST:event_skinChanged

    private void receiveMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_receiveMenuItemActionPerformed
        // Passes a FormFunction value, so showMenu looks for a ReceivingEntry constructor whose
        // single parameter type is that value's runtime class.
        showMenu(ReceivingEntry.class, evt, ReceivingEntry.FormFunction.WITHOUTPO);
    }//GEN-LAST:event_receiveMenuItemActionPerformed

    private void customerMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_customerMenuItemActionPerformed
        showMenu(CustomerMaster.class, evt);
    }//GEN-LAST:event_customerMenuItemActionPerformed

    private void receivingMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_receivingMenuItemActionPerformed
        showMenu(Receiving.class, evt);
    }//GEN-LAST:event_receivingMenuItemActionPerformed

    private void deliveriesMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deliveriesMenuItemActionPerformed
        showMenu(Deliveries.class, evt);
    }//GEN-LAST:event_deliveriesMenuItemActionPerformed

    private void aboutMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        showAbout();
    }//GEN-LAST:event_aboutMenuItemActionPerformed

    private void websiteMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_websiteMenuItemActionPerformed
        try {
            // Any failure, such as a platform without desktop browsing support, is shown to the
            // user and the program carries on.
            Desktop.getDesktop().browse(URI.create(website));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
}//GEN-LAST:event_websiteMenuItemActionPerformed

    private void withdrawalMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_withdrawalMenuItemActionPerformed
        showMenu(WithdrawalEntry.class, evt);
    }//GEN-LAST:event_withdrawalMenuItemActionPerformed

    private void inventoryMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_inventoryMenuItemActionPerformed
        showMenu(Inventory.class, evt);
    }//GEN-LAST:event_inventoryMenuItemActionPerformed

    private void formMousePressed(MouseEvent evt) {//GEN-FIRST:event_formMousePressed
        // Coordinates are relative to the frame, which is what formMouseDragged expects.
        point.x = evt.getX();
        point.y = evt.getY();
    }//GEN-LAST:event_formMousePressed

    private void formMouseDragged(MouseEvent evt) {//GEN-FIRST:event_formMouseDragged
        Point p = getLocation();
        // Moves the frame by the pointer's travel since the press: with the frame at (100, 100), a
        // press at (10, 5) and a drag event at (30, 8), the new location is (120, 103).
        setLocation(p.x + evt.getX() - point.x, p.y + evt.getY() - point.y);
    }//GEN-LAST:event_formMouseDragged

    /**
     * Asks for a start and an end date and runs the daily summary report; unlike Daily Sales and
     * Sales Monitoring, this report is not gated by checkData.
     */
    private void salesCostMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_salesCostMenuItemActionPerformed
        final JDateChooser dateChooser1 = new JDateChooser();
        final JDateChooser dateChooser2 = new JDateChooser();
        dateChooser1.setDateFormatString("MM/dd/yyyy");
        dateChooser2.setDateFormatString("MM/dd/yyyy");
        BaseForm.setFieldProperties(dateChooser1);
        BaseForm.setFieldProperties(dateChooser2);
        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("Start: "), dateChooser1, new JLabel("End: "), dateChooser2
                }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        // createDialog returns a modal dialog, so setVisible returns only after it closes and the
        // choosers can be read right afterwards.
        JDialog dialog = jop.createDialog("Select Date Range");
        dialog.setVisible(true);
        // getValue is null when the dialog is closed without a button and Integer OK_OPTION when
        // OK is pressed; Cancel or an empty date skips the report without a message.
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION) && dateChooser1.getDate() != null && dateChooser2.getDate() != null) {
            try {
                // JasperReports errors are shown in a message dialog; other exceptions from the
                // report are not caught here.
                ReportLoader.showDailySummary(dateChooser1.getDate(), dateChooser2.getDate(), entityManager);
            } catch (JRException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        }

}//GEN-LAST:event_salesCostMenuItemActionPerformed

    private void termsMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_termsMenuItemActionPerformed
        showMenu(TermsMaster.class, evt);
    }//GEN-LAST:event_termsMenuItemActionPerformed

    /**
     * Defaults the date to today and runs the daily sales report only if checkData finds no
     * pending withdrawals on that date.
     */
    private void dailySalesMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dailySalesMenuItemActionPerformed
        final JDateChooser dateChooser1 = new JDateChooser();
        dateChooser1.setDate(new Date());
        dateChooser1.setDateFormatString("MM/dd/yyyy");
        BaseForm.setFieldProperties(dateChooser1);

        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("Date: "), dateChooser1
                }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog = jop.createDialog("Select Date");
        dialog.setVisible(true);

        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION) && dateChooser1.getDate() != null) {
            // Passing null as the end date makes checkData test only the chosen day.
            if (checkData(dateChooser1.getDate(), null)) {
                ReportLoader.showDailySales(dateChooser1.getDate(), entityManager);
            } else {
                JOptionPane.showMessageDialog(null, "Some sales are not yet approved.");
            }
        }
    }//GEN-LAST:event_dailySalesMenuItemActionPerformed

    /**
     * Same single-date prompt as Daily Sales but without the checkData gate, so it runs even when
     * checkData would return false.
     */
    private void dailySales2MenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dailySales2MenuItemActionPerformed
        final JDateChooser dateChooser1 = new JDateChooser();
        dateChooser1.setDate(new Date());
        dateChooser1.setDateFormatString("MM/dd/yyyy");
        BaseForm.setFieldProperties(dateChooser1);

        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("Date: "), dateChooser1
                }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog = jop.createDialog("Select Date");
        dialog.setVisible(true);

        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION) && dateChooser1.getDate() != null) {
            ReportLoader.showDailySales2(dateChooser1.getDate(), entityManager);
        }
    }//GEN-LAST:event_dailySales2MenuItemActionPerformed

    private void repackMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_repackMenuItemActionPerformed
        showMenu(AssemblyEntry.class, evt);
    }//GEN-LAST:event_repackMenuItemActionPerformed

    private void siteMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_siteMenuItemActionPerformed
        showMenu(SiteMaster.class, evt);
    }//GEN-LAST:event_siteMenuItemActionPerformed

    /**
     * Before the frame closes, pushes sales and assembly data synchronously on the event thread,
     * so closing waits until both calls return; skipped when no site was set at login.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        if (LoginInfo.getSite() != null) {
            DataSync.sales();
            DataSync.assembly();
        }
    }//GEN-LAST:event_formWindowClosing

    private void inventoryAllMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_inventoryAllMenuItemActionPerformed
        showMenu(InventoryAll.class, evt);
    }//GEN-LAST:event_inventoryAllMenuItemActionPerformed

    /**
     * Resends sales for one chosen day, defaulting to today, using the dated overload of
     * DataSync.sales; it runs on the event thread and blocks the window until it returns.
     */
    private void manualSyncMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_manualSyncMenuItemActionPerformed
        final JDateChooser dateChooser1 = new JDateChooser();
        dateChooser1.setDate(new Date());
        dateChooser1.setDateFormatString("MM/dd/yyyy");
        BaseForm.setFieldProperties(dateChooser1);

        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("Date: "), dateChooser1
                }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog = jop.createDialog("Select Date");
        dialog.setVisible(true);

        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION) && dateChooser1.getDate() != null) {
            DataSync.sales(dateChooser1.getDate());
        }
    }//GEN-LAST:event_manualSyncMenuItemActionPerformed

    /**
     * Item Trend requires only a start date; an empty end date is passed on as null, and an unset
     * site becomes an empty site code.
     */
    private void itemtrendMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_itemtrendMenuItemActionPerformed
        final JDateChooser startDateField = new JDateChooser();
        final JDateChooser endDateField = new JDateChooser();
        // The site lookup reads through the shared entityManager.
        BaseLookup site = new BaseLookup();
        site.setLookupType(BaseLookup.LookupType.Site);
        site.setEntityManager(entityManager);
        startDateField.setDateFormatString("MM/dd/yyyy");
        endDateField.setDateFormatString("MM/dd/yyyy");

        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("StartDate: "), startDateField, new JLabel("EndDate: "), endDateField, new JLabel("Site: "), site
                }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        javax.swing.JDialog dialog = jop.createDialog("Item Trend Report");
        dialog.setVisible(true);
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION) && startDateField.getDate() != null) {
            ReportLoader.showItemTrend(startDateField.getDate(), endDateField.getDate(), (site.getEntity() == null ? "" : ((Site) site.getEntity()).getSiteCode()), entityManager);
        }
    }//GEN-LAST:event_itemtrendMenuItemActionPerformed

    private void gcMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gcMenuItemActionPerformed
        showMenu(BookletMaster.class, evt);
    }//GEN-LAST:event_gcMenuItemActionPerformed

    private void claimRewardCardMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_claimRewardCardMenuItemActionPerformed
        showMenu(RewardCardClaim.class, evt);
    }//GEN-LAST:event_claimRewardCardMenuItemActionPerformed

    private void DeclaredSalesMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_DeclaredSalesMenuItemActionPerformed
        showMenu(DeclaredSalesMaster1.class, evt);
}//GEN-LAST:event_DeclaredSalesMenuItemActionPerformed

    /**
     * Asks for a date range and a site, then runs the sales monitoring report when a site is set
     * and checkData finds nothing pending in the range.
     */
    private void salesMonitoringMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_salesMonitoringMenuItemActionPerformed
        final JDateChooser fromdateChooser = new JDateChooser();
        fromdateChooser.setDate(new Date());
        fromdateChooser.setDateFormatString("MM/dd/yyyy");
        BaseForm.setFieldProperties(fromdateChooser);

        final JDateChooser todateChooser = new JDateChooser();
        todateChooser.setDate(new Date());
        todateChooser.setDateFormatString("MM/dd/yyyy");
        BaseForm.setFieldProperties(todateChooser);

        BaseLookup siteField = new BaseLookup();
        siteField.setLookupType(BaseLookup.LookupType.Site);
        siteField.setEntityManager(entityManager);

        // Preselects the login site; only users whose group code is ADMIN can pick another, for
        // everyone else the lookup is disabled.
        siteField.setEntity(LoginInfo.getSite());
        if (!LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")) {
            siteField.setEnabled(false);
        }

        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("Date From : "), fromdateChooser , new JLabel("Date To : "), todateChooser, new JLabel("Site: "), siteField
                }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Monthyly Sales Performance");
        dialog.setVisible(true);

        // Cancel or closing the dialog leaves without a report or a message.
        if (jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        if (siteField.getEntity() != null) {
            if (checkData(fromdateChooser.getDate(), todateChooser.getDate())) {
                // The site is known to be set in this branch, so the empty-code alternative is not
                // taken here.
                ReportLoader.showSalesMonitoring(fromdateChooser.getDate(), todateChooser.getDate(), (siteField.getEntity() == null ? "" : ((Site) siteField.getEntity()).getSiteCode()), entityManager);
            } else {
                JOptionPane.showMessageDialog(null, "Some sales are not yet approved.");
            }
        } else {
            JOptionPane.showMessageDialog(this, "Site is required.!");
            // A missing site shows a message and reopens the same prompt by calling this handler
            // again, with fresh fields defaulted as before.
            salesMonitoringMenuItemActionPerformed(evt);
        }
    }//GEN-LAST:event_salesMonitoringMenuItemActionPerformed

    private void purchaseMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_purchaseMenuItemActionPerformed
        showMenu(PurchaseEntry.class, evt);
    }//GEN-LAST:event_purchaseMenuItemActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) throws InterruptedException, InvocationTargetException {

        // invokeAndWait installs Nimbus before any frame exists, so the whole window uses it; if
        // Nimbus is not installed or fails to load, the default look and feel stays, and return
        // only ends the search.
        SwingUtilities.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                try {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if (info.getName().contains("Nimbus")) {
                            UIManager.setLookAndFeel(info.getClassName());
                            return;
                        }
                    }
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                }
            }
        });

        // The frame is built on the event thread, and its constructor blocks on the login dialog
        // before setVisible is reached.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                MainMDI main = new MainMDI();
                main.setExtendedState(JFrame.MAXIMIZED_BOTH);
                main.setVisible(true);
                // Set both before and after showing, since initComponents left the frame
                // iconified.
                main.setExtendedState(JFrame.MAXIMIZED_BOTH);
            }
        });
    }

    /**
     * Installs the first installed look and feel whose name occurs within the given text and
     * refreshes this frame's component tree, for example "[4] CDE/Motif" matches "CDE/Motif"; with
     * no match nothing changes, and loading errors are only logged.
     */
    private void setSkin(String skin) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (skin.contains(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    SwingUtilities.updateComponentTreeUI(this);
                    return;
                }
            }

        } catch (ClassNotFoundException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void setImage() {
        URL url = ClassLoader.getSystemResource("images/icon.png");
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image img = kit.createImage(url);
        getFrames()[0].setIconImage(img);
    }

    /**
     * Makes sure a System row exists and compares its version with the program's. With stored
     * "1.00" (100) and program "1.08" (108) the row is updated and a success message shown; equal
     * values do nothing; a stored value above 108 sends the user to the download page and exits.
     */
    private void checkVer() {
        if (systemList.isEmpty()) {
            // An empty table gets a row with version "1.00" in its own transaction, and the row is
            // also appended to systemList so that get(0) below finds it.
            entityManager.getTransaction().begin();
            entity.System s = new entity.System(true);
            s.setVersion("1.00");
            systemList.add(s);
            entityManager.persist(s);
            entityManager.getTransaction().commit();
        }
        // Dots are removed and the digits parsed as one integer, so "1.08" becomes 108.
        int dbVer = Integer.parseInt(systemList.get(0).getVersion().replace(".", ""));
        int progVer = Integer.parseInt(version.replace(".", ""));

        if (progVer > dbVer) {
            // The new version is set on a managed entity, so the commit writes it without a
            // persist call.
            entityManager.getTransaction().begin();
            systemList.get(0).setVersion(version);
            entityManager.getTransaction().commit();
            JOptionPane.showMessageDialog(this, "Successfully updated to version " + version);
        } else if (dbVer != progVer) {
            JOptionPane.showMessageDialog(this, "Current installed version is " + version + ". Newer version is required to proceed. Redirecting to download site.");
            try {
                Desktop.getDesktop().browse(URI.create(website));
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
            exitMenuItem.doClick();
        }
    }

    /**
     * Walks up to three menu levels, prefixes each item's text with "[n] ", sets the first digit
     * of n as its mnemonic and adds it to menuItems. Top-level menus are numbered across the bar,
     * items within their menu, and submenu items within their submenu. For example "File" becomes
     * "[1] File", and System in Masters becomes "[10] System" with mnemonic '1' while its items
     * run "[1] User Account" to "[4] Site".
     */
    private void loadShortcuts() {
        // The prefix is four characters only for numbers 1 to 9, and showMenu and setMenuEnabled
        // strip exactly four, so menus need to keep their leaf items below ten; only the System
        // submenu reaches 10 today.
        Integer start = 1;
        Integer count3 = start;
        Integer count2 = start;
        Integer count1 = start;
        Component[] level1 = menuBar.getComponents();
        for (int i = 0; i < level1.length; i++) {
            if (level1[i] instanceof JMenu) {
                Component[] level2 = ((JMenu) level1[i]).getMenuComponents();
                for (int j = 0; j < level2.length; j++) {
                    // A submenu's own items are numbered and collected before the submenu itself,
                    // which is numbered by the level2 branch below because JMenu is a JMenuItem.
                    if (level2[j] instanceof JMenu) {
                        Component[] level3 = ((JMenu) level2[j]).getMenuComponents();
                        for (int k = 0; k < level3.length; k++) {
                            if (level3[k] instanceof JMenuItem || level3[k] instanceof JMenu) {
                                ((JMenuItem) level3[k]).setText("[" + count3 + "] " + ((JMenuItem) level3[k]).getText());
                                ((JMenuItem) level3[k]).setMnemonic(count3.toString().charAt(0));
                                menuItems.add((JMenuItem) level3[k]);
                                count3++;
                            }
                        }
                        // Each submenu starts its own numbering at 1.
                        count3 = 1;
                    }
                    if (level2[j] instanceof JMenuItem || level2[j] instanceof JMenu) {
                        ((JMenuItem) level2[j]).setText("[" + count2 + "] " + ((JMenuItem) level2[j]).getText());
                        ((JMenuItem) level2[j]).setMnemonic(count2.toString().charAt(0));
                        menuItems.add((JMenuItem) level2[j]);
                        count2++;
                    }
                }
                // Each top-level menu starts its items at 1, while count1 keeps running across the
                // bar.
                count2 = 1;
            }
            if (level1[i] instanceof JMenuItem || level1[i] instanceof JMenu) {
                ((JMenuItem) level1[i]).setText("[" + count1 + "] " + ((JMenuItem) level1[i]).getText());
                ((JMenuItem) level1[i]).setMnemonic(count1.toString().charAt(0));
                menuItems.add((JMenuItem) level1[i]);
                count1++;
            }
        }
    }

    /**
     * Opens a form through its no-argument constructor.
     */
    private void showMenu(Class x, ActionEvent evt) {
        showMenu(x, evt, null);
    }

    /**
     * Creates the form reflectively, either with its no-argument constructor or with one whose
     * single parameter type is exactly the argument's runtime class, adds it to the desktop pane
     * and makes it closable, maximisable and iconifiable. Any failure, including a class that is
     * not a BaseForm or lacks the constructor, shows the exception message and opens nothing.
     */
    private void showMenu(Class x, ActionEvent evt, Object arg) {
        try {
            // Requests a garbage collection before each new form; the JVM treats it only as a
            // hint.
            System.gc();
            BaseForm newForm = null;
            if (arg != null) {
                newForm = (BaseForm) x.getConstructor(arg.getClass()).newInstance(arg);
            } else {
                newForm = (BaseForm) x.newInstance();
            }

            desktopPane.add(newForm);
            newForm.setVisible(true);
            // The action command defaults to the item's text, so substring(4) drops the "[n] "
            // prefix: "[1] Item" gives the title "Item".
            newForm.setBaseTitle(evt.getActionCommand().substring(4));
            newForm.setMaximizable(true);
            newForm.setClosable(true);
            newForm.setIconifiable(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /**
     * Enables or disables every top-level menu. When enabling, each collected leaf item outside
     * the excluded set is enabled only if LoginInfo grants "<item text> - View", so "[4] Sales -
     * Cost" needs "Sales - Cost - View". Disabling touches only the top-level menus and leaves
     * item states as they were.
     */
    public final void setMenuEnabled(boolean val) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menuBar.getMenu(i).setEnabled(val);
        }

        if (val) {
            for (int i = 0; i < menuItems.size(); i++) {
                // Submenus, the skin radio items and the items whose text contains Logout, Exit,
                // Change Password, About, Website, Always on Top or Manual Sync are skipped, so
                // they keep whatever state they already have.
                if (!(menuItems.get(i) instanceof JMenu) && !(menuItems.get(i) instanceof JRadioButtonMenuItem) && !menuItems.get(i).getActionCommand().contains("Logout")
                        && !menuItems.get(i).getActionCommand().contains("Exit") && !menuItems.get(i).getActionCommand().contains("Change Password") && !menuItems.get(i).getActionCommand().contains("About")
                        && !menuItems.get(i).getActionCommand().contains("Website") && !menuItems.get(i).getActionCommand().contains("Always on Top") && !menuItems.get(i).getActionCommand().contains("Manual Sync")) {
                    if (LoginInfo.hasRights(menuItems.get(i).getActionCommand().substring(4) + " - View")) {
                        menuItems.get(i).setEnabled(true);
                    } else {
                        menuItems.get(i).setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Shows a modal user-name and password prompt. An unknown user or a wrong password shows a
     * message and opens the prompt again by calling itself, repeating until a login succeeds or
     * the user cancels, which exits the program through exitMenuItem.
     */
    private void login() {
        final JTextField userField = new JTextField();
        final JPasswordField passwordField = new JPasswordField();
        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("Enter User Name: "), userField, new JLabel("Enter Password: "), passwordField
                }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            // Overrides the initial focus so typing starts in the user-name field rather than on
            // the OK button.
            @Override
            public void selectInitialValue() {

                userField.requestFocusInWindow();

            }
        };
        JDialog dialog = jop.createDialog("Login");
        dialog.setVisible(true);
        final User u;
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
            // The typed user name is used as the User entity's primary key.
            u = entityManager.find(User.class, userField.getText());
            if (u == null) {
                JOptionPane.showMessageDialog(this, "Invalid User.");
                login();
            } else {
                // Reloads the user and its group from the database so changes made since this
                // context cached them are seen; the group is merged first so that refresh gets a
                // managed instance.
                entityManager.refresh(u);
                entityManager.refresh(entityManager.merge(u.getGroupCode()));
                if (u.passwordMatches(new String(passwordField.getPassword()))) {
                    // A stored password that is not yet hashed is replaced with the hash of the
                    // plain text just verified, so such accounts are converted on their first
                    // successful login.
                    if (!User.isHashed(u.getPassword())) {
                        entityManager.getTransaction().begin();
                        u.setPassword(User.hashPassword(new String(passwordField.getPassword())));
                        entityManager.getTransaction().commit();
                    }
                    // LoginInfo receives the user, the shared context and the second context,
                    // which may be null; the site code comes from the first System row, which
                    // checkVer ensured exists.
                    LoginInfo.setUser(u, entityManager);
                    LoginInfo.setRemoteEntityManager(remoteEntityManager);

                    LoginInfo.setSite(systemList.get(0).getSiteCode());
                    // Applies this user's rights to the menus; until this point after startup the
                    // menus keep their builder state.
                    setMenuEnabled(true);

                } else {
                    JOptionPane.showMessageDialog(this, "Invalid Password.");
                    login();
                }
            }
        } else {
            exitMenuItem.doClick();
        }

    }

    /**
     * Asks for the old password and the new one twice. The change is stored only if the old
     * password matches, the new one has at least 6 characters and both new entries agree;
     * otherwise a message names the first failed check, so a 5-character new password gets the
     * length message without the repeat being compared.
     */
    private void changePassword() {

        final JPasswordField jpf1 = new JPasswordField();
        final JPasswordField jpf2 = new JPasswordField();
        final JPasswordField jpf3 = new JPasswordField();
        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel("Enter Old Password: "), jpf1, new JLabel("Enter New Password: "), jpf2, new JLabel("Verify New Password: "), jpf3
                }, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Password:");
        // Focus is requested once the dialog is shown and queued with invokeLater, so it lands on
        // the old-password field after the dialog has settled.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        jpf1.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);

        String newPassword1;
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {

            // merge returns the managed copy of the logged-in user, so the changes below are
            // tracked by this context and written on commit.
            User u = entityManager.merge(LoginInfo.getUser());
            String oldPassword = new String(jpf1.getPassword());
            if (u.passwordMatches(oldPassword)) {
                newPassword1 = new String(jpf2.getPassword());

                if (newPassword1.length() >= 6) {
                    String newPassword2 = new String(jpf3.getPassword());
                    if (newPassword1.equals(newPassword2)) {
                        // The entity's update() call and the new hash are made inside one
                        // transaction, and LoginInfo is refreshed with the managed user and the
                        // site before the commit.
                        entityManager.getTransaction().begin();
                        u.update();
                        u.setPassword(User.hashPassword(newPassword1));
                        LoginInfo.setUser(u, entityManager);
                        LoginInfo.setSite(systemList.get(0).getSiteCode());
                        entityManager.getTransaction().commit();
                        JOptionPane.showMessageDialog(this, "Password successfully changed.");
                    } else if (newPassword2 != null) {
                        JOptionPane.showMessageDialog(this, "Passwords did not match.");
                    }
                } else if (newPassword1 != null) {
                    JOptionPane.showMessageDialog(this, u.msgStringMustBeAtLeast("New Password", "6"));
                }
            } else if (oldPassword != null) {
                JOptionPane.showMessageDialog(this, "Invalid Password.");
            }
        }

    }

    /**
     * Shows a modal About dialog with the program title, version, web address and contact labels
     * under two icons loaded as classpath resources.
     */
    private void showAbout() {
        Icon iconVade = new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("form/vade.png")));
        Icon iconCompany = new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("report/logo.png")));
        JOptionPane jop = new JOptionPane(new Object[]{
                    new JLabel(iconCompany), new JLabel("Sample Store Supplies"), new JLabel(title), new JLabel("Version " + version), new JLabel(website), new JLabel(" "),
                    new JLabel(iconVade), new JLabel("Acme Software"), new JLabel("John Example"), new JLabel("0900 000 0000"), new JLabel("john@acme-software.example")
                });

        JDialog dialog = jop.createDialog("About");
        dialog.setVisible(true);
    }

    /**
     * Returns true when a native query over withdrawalsummary finds no rows with status N on the
     * given delivery date, or between fromDate and toDate inclusive when toDate is given; callers
     * treat false as sales not yet approved. Dates are formatted as yyyy-MM-dd and compared with
     * DATE(deliveryDate), so the time of day is ignored.
     */
    private boolean checkData(Date fromDate, Date toDate) {
        // Both branches below replace this empty list with the query result.
        List<String> list = Collections.emptyList();
        if (toDate == null) {
            list = entityManager.createNativeQuery("select withdrawalNo from withdrawalsummary where (Status = 'N' AND status <> 'C') and DATE(deliveryDate) = '" + new SimpleDateFormat("yyyy-MM-dd").format(fromDate) + "'").getResultList();
        } else {
            list = entityManager.createNativeQuery("select withdrawalNo from withdrawalsummary where (Status = 'N' AND status <> 'C') and DATE(deliveryDate) BETWEEN '" + new SimpleDateFormat("yyyy-MM-dd").format(fromDate) + "' AND '" + new SimpleDateFormat("yyyy-MM-dd").format(toDate) + "'").getResultList();
        }
        // A first element that is null counts the same as no pending rows.
        if (!list.isEmpty() && list.get(0) != null) {
            return false;
        } else {
            return true;
        }
    }
}
