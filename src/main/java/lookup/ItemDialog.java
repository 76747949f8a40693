/*
 * Shows a modal, searchable table of active items with each one's available stock at the given
 * site. The caller must run loadData after construction. loadData queries the rows through the
 * entity manager's JDBC connection, then installs the row sorter that search uses to filter as the
 * user types. OK copies the selected rows' codes and quantities into two parallel lists and closes
 * the dialog. Those lists stay null if the dialog is closed any other way.
 */
package lookup;

import control.ResultSetTable;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import javax.persistence.EntityManager;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import renderer.QuantityRenderer;

/**
 * Modal list of the active items with their available quantity at one site, from which the user
 * picks one item or, when multiple, several.
 */
public class ItemDialog extends JDialog {

    private final String siteCode;
    private final EntityManager entityManager;
    /**
     * Stays null until OK is pressed, which is how a cancelled dialog can be told apart.
     */
    private List primaryKeyList;
    private List secondaryKeyList;
    /**
     * Stays null until loadData runs, so search does nothing before the table holds data.
     */
    private TableRowSorter<TableModel> sorter;
    private JTextField searchField;
    private ResultSetTable itemTable;
    private JButton okButton;
    private JButton cancelButton;

    public ItemDialog(Frame owner, String siteCode, boolean multiple, EntityManager entityManager) {
        super(owner, true);
        this.siteCode = siteCode;
        this.entityManager = entityManager;
        initComponents();
        // Set after initComponents, because that is where itemTable is created.
        itemTable.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    }

    private void initComponents() {
        JLabel searchLabel = new JLabel("Search:");
        searchField = new JTextField();
        itemTable = new ResultSetTable();
        JScrollPane scrollPane = new JScrollPane(itemTable);
        okButton = new JButton("OK");
        cancelButton = new JButton("Cancel");

        setTitle("Items");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        searchField.setName("searchField"); // NOI18N
        // Every insert or delete in the search text filters the table again at once.
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                search();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                search();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                search();
            }
        });
        itemTable.setName("itemTable"); // NOI18N
        okButton.addActionListener(e -> okButtonActionPerformed());
        cancelButton.addActionListener(e -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(searchLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(searchField))
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(okButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cancelButton)))
                .addContainerGap());
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(searchLabel)
                        .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(okButton)
                        .addComponent(cancelButton))
                .addContainerGap());
        layout.linkSize(okButton, cancelButton);
        pack();
    }

    /**
     * Loads the active items; the available quantity is received less released at the site,
     * documents with status 'C' left out, as common.Inventory counts it.
     */
    public void loadData() {
        // Both placeholders take the site code. IFNULL turns an item with no documents into 0
        // instead of null. The LEFT JOIN keeps items that have no group, leaving Group null.
        // Example, with receivings of 10 and 5, a cancelled 100, and releases of 4 and a cancelled
        // 3 at the site: 15 - 4 gives 11.
        String sql = "SELECT item.ItemCode 'Code', ItemDesc 'Description', ItemGroupDesc 'Group'"
                + ", IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo"
                + " WHERE ItemCode = item.ItemCode AND SiteCode = ? AND Status <> 'C'), 0)"
                + " - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo"
                + " WHERE ItemCode = item.ItemCode AND SiteCode = ? AND Status <> 'C'), 0) 'Available'"
                + " FROM item LEFT JOIN itemgroup ON itemgroup.ItemGroupCode = item.ItemGroupCode"
                + " WHERE item.Status = 'A' ORDER BY ItemDesc";
        // Opens a transaction only when none is active and rolls back only the one it opened, so a
        // caller's transaction is left untouched. The query only reads, so the rollback discards
        // nothing.
        boolean close = !entityManager.getTransaction().isActive();
        if (close) {
            entityManager.getTransaction().begin();
        }
        try (PreparedStatement stmt = entityManager.unwrap(Connection.class).prepareStatement(sql)) {
            stmt.setString(1, siteCode);
            stmt.setString(2, siteCode);
            itemTable.loadResultSet(stmt.executeQuery());
        } catch (Exception e) {
            // Checked SQL errors are rethrown unchecked, so loadData declares no exceptions.
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (close) {
                entityManager.getTransaction().rollback();
            }
        }
        // Column indexes follow the SELECT order: 0 Code, 1 Description, 2 Group, 3 Available.
        itemTable.getColumnModel().getColumn(1).setPreferredWidth(250);
        itemTable.getColumnModel().getColumn(3).setCellRenderer(new QuantityRenderer());
        // A fresh sorter is built for each load, because the table model is replaced. The current
        // search text is then applied to it.
        sorter = new TableRowSorter<>(itemTable.getModel());
        itemTable.setRowSorter(sorter);
        search();
    }

    private void search() {
        if (sorter != null) {
            String text = searchField.getText();
            // Pattern.quote makes the typed text literal, so characters such as "." or "(" match
            // themselves. (?i) ignores case. Only Code, Description and Group are searched, not
            // Available. For example, "so" keeps Soap.
            sorter.setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text), 0, 1, 2));
        }
    }

    @SuppressWarnings("unchecked")
    private void okButtonActionPerformed() {
        primaryKeyList = new ArrayList();
        secondaryKeyList = new ArrayList();
        // getSelectedRows returns view indexes, which differ from model rows once the table is
        // sorted or filtered. Each one is therefore converted before it is read.
        for (int row : itemTable.getSelectedRows()) {
            int index = itemTable.convertRowIndexToModel(row);
            primaryKeyList.add(itemTable.getModel().getValueAt(index, 0));
            secondaryKeyList.add(itemTable.getModel().getValueAt(index, 3));
        }
        // OK with nothing selected leaves two empty lists rather than null.
        dispose();
    }

    /**
     * The codes of the items picked, or null when the dialog was cancelled.
     */
    public List getPrimaryKeyList() {
        return primaryKeyList;
    }

    /**
     * The available quantities (Double) of the items picked, in the order of getPrimaryKeyList.
     */
    public List getSecondaryKeyList() {
        return secondaryKeyList;
    }
}
