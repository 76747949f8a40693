/*
 * Runs the withdrawal entry screen, where item withdrawals are recorded with pricing and payment.
 * performFilter loads headers into withdrawalsummaryList, which fills the summary table. Choosing
 * a header calls rowSelectionChanged, which copies its detail rows into withdrawalList, and
 * updateButtonState then sets the buttons and column locks from the header's status and the user's
 * rights. While the base form is in add or edit state, the add-item, scan, promo, OTP and GC
 * actions change the selected header and its details. canSave checks stock against the quantities
 * held in map, and customSave numbers the record and settles GC and points through a second,
 * lazily created entity manager. Between the start of an edit and its save or cancel, the two
 * entity managers, map and bookletdetail are the state these methods share.
 */
package form.transaction;

import com.toedter.calendar.JDateChooser;

import common.Inventory;
import common.LoginInfo;

import converter.DoubleConverter;
import converter.TransactionStatusConverter;

import editor.DoubleEditor;

import entity.Bookletdetail;
import entity.Customer;
import entity.Item;
import entity.Promo;
import entity.Terms;
import entity.User;
import entity.Withdrawal;
import entity.Withdrawalsummary;

import form.BaseForm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import lookup.BaseLookup;
import lookup.ItemDialog;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import renderer.DateTimeRenderer;
import renderer.QuantityRenderer;

import report.ReportLoader;

/**
 * The base class supplies formState, fetchEntityFromList, selectRow, enableColumn and the render
 * and format helpers used here. This class registers its widgets with it in the constructor and
 * fills in the hooks marked with Override.
 */
public class WithdrawalEntry extends BaseTransaction {

    /**
     * Maps each item code to the released quantity summed over its detail rows, as they stood when
     * editing began. performAdd resets it to empty. canSave subtracts it, so stock this record
     * already holds is not counted twice. It stays null until the first add or edit, so canSave
     * needs one of those to have run first.
     */
    HashMap map;
    /**
     * Entity manager for the second persistence unit, used by the OTP, GC and points paths.
     * Whichever of them runs first creates it, and every later call reuses it for the life of the
     * form.
     */
    EntityManager remoteEntityManager = null;
    /**
     * Booklet detail claimed by the GC action, held until the withdrawal number exists. customSave
     * writes the number into it, and both save and cancel set the field back to null.
     */
    private Bookletdetail bookletdetail = null;
    private JButton addButton;
    private JButton addDetailButton;
    private JButton approveButton;
    private BaseLookup approvedByField;
    private JDateChooser approvedDateField;
    private JButton cancelButton;
    private JFormattedTextField cashField;
    private BaseLookup customerCodeField;
    private BaseLookup customerCodeFilter;
    private JButton deleteButton;
    private JButton deleteDetailButton;
    private JDateChooser deliveryDateField;
    private JFormattedTextField discountField;
    private JDateChooser documentDateField;
    private JTextField documentNoField;
    private JTextField documentNoFilter;
    private JButton editButton;
    private EntityManager entityManager;
    private JButton filterButton;
    private JDateChooser fromDateFilter;
    private JFormattedTextField gcAmountField;
    private JButton gcButton;
    private BaseLookup itemCodeFilter;
    private JFormattedTextField changeField;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JButton oneTimePinButton;
    private BaseLookup preparedByField;
    private JButton previewButton;
    private JButton printButton;
    private JButton promoButton;
    private JButton saveButton;
    private JButton scanButton;
    private BaseLookup siteCodeField;
    private BaseLookup siteCodeFilter;
    private JComboBox statusFilter;
    private JTable summaryTable;
    private BaseLookup termsField;
    private JDateChooser toDateFilter;
    private JFormattedTextField totalAmountField;
    private JCheckBox wholesaleField;
    /**
     * Working copy of the selected header's detail rows, bound to withdrawalTable.
     * rowSelectionChanged rebuilds it, so every add or remove must also change the header's own
     * withdrawal list to keep the two in step.
     */
    private List<entity.Withdrawal> withdrawalList;
    private JTextField withdrawalNoField;
    private JLabel withdrawalNoLabel;
    private JLabel paymentLabel;
    /**
     * Starts as an empty query; it is only used to seed withdrawalList in initComponents.
     */
    private Query withdrawalQuery;
    /**
     * Detail grid; its column indices, 0 to 7, are fixed by the column bindings in initComponents.
     */
    private JTable withdrawalTable;
    /**
     * Observable list behind summaryTable. performFilter clears it and refills it in place, so the
     * table binding keeps pointing at the same list object.
     */
    private List<Withdrawalsummary> withdrawalsummaryList;
    /**
     * Replaced with a freshly built query on every performFilter call.
     */
    private Query withdrawalsummaryQuery;
    /**
     * Holds every binding created in initComponents and is handed to the base form in the
     * constructor.
     */
    private BindingGroup bindingGroup;

    /**
     * Registers the filter button, tables, list, entity manager, binding group and main buttons
     * with the base form. It then marks which widgets stay editable in every editing state and
     * which only on add, and runs the first load.
     */
    public WithdrawalEntry() {
        initComponents();
        setBaseFilterButton(filterButton);
        setBaseTable(summaryTable);
        setBaseList(withdrawalsummaryList);
        setBaseClass(Withdrawalsummary.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);
        setBaseDeleteButton(deleteButton);
        addBaseEditableAlways(termsField);
        addBaseEditableAlways(documentNoField);
        // Only users in the ADMIN group may change the delivery date while editing. The null check
        // keeps this line from failing when no user is logged in.
        if (LoginInfo.getUser() != null && LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")) {
            addBaseEditableAlways(deliveryDateField);
        }
        addBaseEditableAlways(addDetailButton);
        addBaseEditableAlways(deleteDetailButton);
        addBaseEditableAlways(scanButton);
        addBaseEditableAlways(cashField);
        addBaseEditableAlways(oneTimePinButton);
        addBaseEditableAlways(gcButton);
        // When the login carries a fixed site, the site field is never made editable. Only logins
        // without a site may choose one, and only while adding.
        if (LoginInfo.getSite() == null) {
            addBaseEditableOnAdd(siteCodeField);
        }
        setFieldProperties(fromDateFilter);
        setFieldProperties(toDateFilter);
        // All is added on top of the converter's status model and New is selected, so the first
        // load shows only new records.
        statusFilter.addItem("All");
        statusFilter.setSelectedItem("New");
        // First load with the default filters; null is passed because no button was pressed.
        performFilter(null);
        // Reprices the detail rows when the terms change during add or edit. Both the old and the
        // new value must be non-null, so the first time terms are set nothing is repriced. Outside
        // wholesale, only a move into or out of CARD reprices: CASH to CARD sets card prices, CARD
        // to CASH sets selling prices, and CASH to another non-CARD term leaves prices unchanged.
        termsField.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("entity") && evt.getOldValue() != null && evt.getNewValue() != null && formState != BaseForm.FormState.NORMAL) {
                    Terms previous = (Terms) evt.getOldValue();
                    Terms current = (Terms) evt.getNewValue();
                    boolean card = false;
                    if (previous.getTermCode().equals("CARD")) {
                        card = true;
                    }
                    Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
                    // For wholesale customers, every row goes to item cost whatever the old and
                    // new terms are.
                    if (withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale()) {
                        for (Withdrawal withdrawal : withdrawalList) {
                            withdrawal.setPrice(withdrawal.getItemCode().getCost());
                        }
                    } else if (current.getTermCode().equals("CARD") && !card) {
                        for (Withdrawal withdrawal : withdrawalList) {
                            withdrawal.setPrice(withdrawal.getItemCode().getCardPrice());
                        }
                    } else if (!current.getTermCode().equals("CARD") && card) {
                        for (Withdrawal withdrawal : withdrawalList) {
                            withdrawal.setPrice(withdrawal.getItemCode().getSellingPrice());
                        }
                    }
                }
            }
        });
        // Like the fields above, the promo button stays usable in every editing state.
        addBaseEditableAlways(promoButton);
    }

    /**
     * Builds the entity manager, the empty bound lists, the widgets, the bindings to the selected
     * summary row and the three layouts, then binds the group and packs the window. The
     * Beans.isDesignTime guards keep a GUI builder from opening the database.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // Entity manager for the local persistence unit. The base form gets the same instance, and
        // every local query, lock, commit and rollback in this class runs through it.
        entityManager = java.beans.Beans.isDesignTime()
                ? null
                : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        // The 0 = 1 condition returns no rows, so the list starts empty until performFilter runs.
        // JOIN FETCH loads each header's customer together with the header.
        withdrawalsummaryQuery = java.beans.Beans.isDesignTime()
                ? null
                : entityManager.createQuery("SELECT w FROM Withdrawalsummary w JOIN FETCH w.customerCode WHERE 0 = 1");
        // Wrapped as an observable list so that adds, removes and sets on it refresh the bound
        // table.
        withdrawalsummaryList = java.beans.Beans.isDesignTime()
                ? Collections.<Withdrawalsummary>emptyList()
                : ObservableCollections.observableList(withdrawalsummaryQuery.getResultList());
        // Also returns no rows; rowSelectionChanged fills the detail list whenever a header is
        // chosen.
        withdrawalQuery = java.beans.Beans.isDesignTime()
                ? null
                : entityManager.createQuery("SELECT w FROM Withdrawal w Where 0 = 1");
        withdrawalList = java.beans.Beans.isDesignTime()
                ? Collections.<entity.Withdrawal>emptyList()
                : ObservableCollections.observableList(withdrawalQuery.getResultList());

        jScrollPane1 = new JScrollPane();
        summaryTable = new JTable();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        saveButton = new JButton();
        jLabel5 = new JLabel();
        preparedByField = new BaseLookup();
        addDetailButton = new JButton();
        withdrawalNoField = new JTextField();
        documentDateField = new JDateChooser();
        approvedDateField = new JDateChooser();
        editButton = new JButton();
        addButton = new JButton();
        withdrawalNoLabel = new JLabel();
        jScrollPane2 = new JScrollPane();
        withdrawalTable = new JTable();
        deleteDetailButton = new JButton();
        jLabel4 = new JLabel();
        approveButton = new JButton();
        approvedByField = new BaseLookup();
        jLabel11 = new JLabel();
        jSeparator1 = new JSeparator();
        customerCodeField = new BaseLookup();
        jLabel12 = new JLabel();
        printButton = new JButton();
        deliveryDateField = new JDateChooser();
        jLabel13 = new JLabel();
        totalAmountField = new JFormattedTextField();
        jLabel9 = new JLabel();
        cancelButton = new JButton();
        documentNoField = new JTextField();
        jLabel1 = new JLabel();
        deleteButton = new JButton();
        previewButton = new JButton();
        scanButton = new JButton();
        termsField = new BaseLookup();
        paymentLabel = new JLabel();
        cashField = new JFormattedTextField();
        jLabel15 = new JLabel();
        changeField = new JFormattedTextField();
        jLabel18 = new JLabel();
        siteCodeField = new BaseLookup();
        jLabel14 = new JLabel();
        wholesaleField = new JCheckBox();
        discountField = new JFormattedTextField();
        promoButton = new JButton();
        oneTimePinButton = new JButton();
        gcButton = new JButton();
        gcAmountField = new JFormattedTextField();
        jLabel8 = new JLabel();
        jPanel2 = new JPanel();
        toDateFilter = new JDateChooser();
        customerCodeFilter = new BaseLookup();
        jLabel16 = new JLabel();
        jLabel10 = new JLabel();
        itemCodeFilter = new BaseLookup();
        fromDateFilter = new JDateChooser();
        jLabel6 = new JLabel();
        filterButton = new JButton();
        jLabel17 = new JLabel();
        documentNoFilter = new JTextField();
        statusFilter = new JComboBox<>();
        jLabel3 = new JLabel();
        jLabel7 = new JLabel();
        siteCodeFilter = new BaseLookup();
        jLabel19 = new JLabel();

        setPreferredSize(new Dimension(1100, 600));

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        summaryTable.setAutoCreateRowSorter(true);
        summaryTable.setName("summaryTable"); // NOI18N

        // Read-write binding of the header list to the summary table, with each column read-only.
        // The order of the column bindings fixes the indices used below: 0 number, 1 site, 2
        // customer, 3 delivery date, 4 status, 5 created, 6 updated.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, withdrawalsummaryList, summaryTable, "summaryTableElements");
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${withdrawalNo}"));
        columnBinding.setColumnName("Withdrawal No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${siteCode.siteName}"));
        columnBinding.setColumnName("Site");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${customerCode}"));
        columnBinding.setColumnName("Customer Code");
        columnBinding.setColumnClass(Customer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${deliveryDate}"));
        columnBinding.setColumnName("Delivery Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${createdDate}"));
        columnBinding.setColumnName("Created");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${updatedDate}"));
        columnBinding.setColumnName("Updated");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(summaryTable);
        // The widths and renderers are applied only once the binding has created the columns.
        // dateRenderer and statusRenderer come from the base form.
        if (summaryTable.getColumnModel().getColumnCount() > 0) {
            summaryTable.getColumnModel().getColumn(0).setPreferredWidth(10);
            summaryTable.getColumnModel().getColumn(3).setPreferredWidth(10);
            summaryTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
            summaryTable.getColumnModel().getColumn(4).setMaxWidth(80);
            summaryTable.getColumnModel().getColumn(4).setCellRenderer(statusRenderer);
            summaryTable.getColumnModel().getColumn(5).setCellRenderer(new DateTimeRenderer());
            summaryTable.getColumnModel().getColumn(6).setCellRenderer(new DateTimeRenderer());
        }

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setPreferredSize(new Dimension(723, 500));

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Customer:");
        jLabel2.setName("jLabel2"); // NOI18N

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText("Approved Date:");
        jLabel5.setName("jLabel5"); // NOI18N

        preparedByField.setEnabled(false);
        preparedByField.setLookupType(BaseLookup.LookupType.User);
        preparedByField.setName("preparedByField"); // NOI18N

        // Each detail field is bound to summaryTable's selectedElement, so choosing a row fills
        // the field. In a READ_WRITE binding, edits flow back into that header entity. A null or
        // unreadable source, as when no row is selected, clears the field.
        Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.preparedBy}"), preparedByField, BeanProperty.create("entity"), "preparedByFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        addDetailButton.setMnemonic('t');
        addDetailButton.setText("Add Item");
        addDetailButton.setName("addDetailButton"); // NOI18N
        addDetailButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addDetailButtonActionPerformed(evt);
            }
        });

        withdrawalNoField.setEnabled(false);
        withdrawalNoField.setName("withdrawalNoField"); // NOI18N

        // Text fields get an empty string rather than null when no header is selected.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.withdrawalNo}"), withdrawalNoField, BeanProperty.create("text"), "withdrawalNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        documentDateField.setDateFormatString(dateFormat);
        documentDateField.setEnabled(false);
        documentDateField.setName("documentDateField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.documentDate}"), documentDateField, BeanProperty.create("date"), "documentDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        approvedDateField.setDateFormatString(dateFormat);
        approvedDateField.setEnabled(false);
        approvedDateField.setName("approvedDateField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.approvedDate}"), approvedDateField, BeanProperty.create("date"), "approvedDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        withdrawalNoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        withdrawalNoLabel.setText("Withdrawal No:");
        withdrawalNoLabel.setName("withdrawalNoLabel"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        withdrawalTable.setAutoCreateRowSorter(true);
        withdrawalTable.setName("withdrawalTable"); // NOI18N

        // Binds the detail table to withdrawalList. Column indices used later are 0 group, 1
        // description, 2 Dispatch (released quantity), 3 Price, 4 Discount, 5 Amount, 6 Available
        // and 7 Promo. Every column starts read-only here, and enableColumn is later called with a
        // column name to change that.
        jTableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, withdrawalList, withdrawalTable, "receivingTableElements");
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemGroupCode.itemGroupDesc}"));
        columnBinding.setColumnName("Group");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${releasedQuantity}"));
        columnBinding.setColumnName("Dispatch");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${price}"));
        columnBinding.setColumnName("Price");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${totalDiscount}"));
        columnBinding.setColumnName("Discount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${amount}"));
        columnBinding.setColumnName("Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.available}"));
        columnBinding.setColumnName("Available");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        // The Promo column shows receiptNo, the property where promoButtonActionPerformed writes
        // an accepted promo code.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${receiptNo}"));
        columnBinding.setColumnName("Promo");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Clicks go to withdrawalTableMouseClicked, which can open a one-off price edit on certain
        // items.
        withdrawalTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                withdrawalTableMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(withdrawalTable);
        // Column 2 gets a whole-number editor for quantities, while columns 3 and 5 get
        // two-decimal editors. Column 6 shows stock with QuantityRenderer.
        if (withdrawalTable.getColumnModel().getColumnCount() > 0) {
            withdrawalTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            withdrawalTable.getColumnModel().getColumn(2).setPreferredWidth(50);
            withdrawalTable.getColumnModel().getColumn(2).setCellEditor(new DoubleEditor("#,##0"));
            withdrawalTable.getColumnModel().getColumn(2).setCellRenderer(amountRenderer);
            withdrawalTable.getColumnModel().getColumn(3).setPreferredWidth(50);
            withdrawalTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            withdrawalTable.getColumnModel().getColumn(3).setCellRenderer(amountRenderer);
            withdrawalTable.getColumnModel().getColumn(5).setPreferredWidth(50);
            withdrawalTable.getColumnModel().getColumn(5).setCellEditor(new DoubleEditor("#,##0.00"));
            withdrawalTable.getColumnModel().getColumn(5).setCellRenderer(amountRenderer);
            withdrawalTable.getColumnModel().getColumn(6).setPreferredWidth(30);
            withdrawalTable.getColumnModel().getColumn(6).setCellRenderer(new QuantityRenderer());
            withdrawalTable.getColumnModel().getColumn(7).setPreferredWidth(10);
        }

        deleteDetailButton.setText("Remove Item");
        deleteDetailButton.setName("deleteDetailButton"); // NOI18N
        deleteDetailButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteDetailButtonActionPerformed(evt);
            }
        });

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Approved By:");
        jLabel4.setName("jLabel4"); // NOI18N

        approveButton.setMnemonic('v');
        approveButton.setText("Approve");
        approveButton.setName("approveButton"); // NOI18N
        approveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                approveButtonActionPerformed(evt);
            }
        });

        approvedByField.setEnabled(false);
        approvedByField.setLookupType(BaseLookup.LookupType.User);
        approvedByField.setName("approvedByField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.approvedBy}"), approvedByField, BeanProperty.create("entity"), "approvedByFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText("Delivery Date:");
        jLabel11.setName("jLabel11"); // NOI18N

        jSeparator1.setName("jSeparator1"); // NOI18N

        customerCodeField.setFilter("");
        customerCodeField.setEnabled(false);
        customerCodeField.setLookupType(BaseLookup.LookupType.Customer);
        customerCodeField.setName("customerCodeField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.customerCode}"), customerCodeField, BeanProperty.create("entity"), "customerCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel12.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel12.setText("Document Date:");
        jLabel12.setName("jLabel12"); // NOI18N

        printButton.setMnemonic('P');
        printButton.setText("Print");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        deliveryDateField.setDateFormatString(dateFormat);
        deliveryDateField.setEnabled(false);
        deliveryDateField.setName("deliveryDateField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.deliveryDate}"), deliveryDateField, BeanProperty.create("date"), "deliveryDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel13.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel13.setText("Prepared By:");
        jLabel13.setName("jLabel13"); // NOI18N

        // Total amount is bound with READ only. The field shows the header's value, and typing
        // into it never writes back.
        totalAmountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        totalAmountField.setEnabled(false);
        totalAmountField.setName("totalAmountField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ, summaryTable, ELProperty.create("${selectedElement.totalAmount}"), totalAmountField, BeanProperty.create("value"), "totalAmountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText("Total Amount:");
        jLabel9.setName("jLabel9"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        documentNoField.setEnabled(false);
        documentNoField.setName("documentNoField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.documentNo}"), documentNoField, BeanProperty.create("text"), "documentNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Document No:");
        jLabel1.setName("jLabel1"); // NOI18N

        deleteButton.setText("Delete");
        deleteButton.setName("deleteButton"); // NOI18N

        previewButton.setText("Preview");
        previewButton.setName("previewButton"); // NOI18N
        previewButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                previewButtonActionPerformed(evt);
            }
        });

        scanButton.setMnemonic('c');
        scanButton.setText("Scan");
        scanButton.setName("scanButton"); // NOI18N
        scanButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                scanButtonActionPerformed(evt);
            }
        });

        customerCodeField.setFilter("");

        termsField.setEnabled(false);
        termsField.setLookupType(BaseLookup.LookupType.Terms);
        termsField.setName("termsField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.termCode}"), termsField, BeanProperty.create("entity"), "termsFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        paymentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        paymentLabel.setText("Payment:");
        paymentLabel.setName("paymentLabel"); // NOI18N

        cashField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        cashField.setEnabled(false);
        cashField.setName("cashField"); // NOI18N

        // Cash passes through DoubleConverter between the field's number value and the header's
        // cash property.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.cash}"), cashField, BeanProperty.create("value"), "cashFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel15.setText("Cash:");
        jLabel15.setName("jLabel15"); // NOI18N

        changeField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        changeField.setEnabled(false);
        changeField.setName("changeField"); // NOI18N

        // Change is an EL expression over three header properties and is recomputed when they
        // change. For example, total 1,000.00 minus cash 800.00 minus GC 100.00 shows 100.00.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.totalAmount - selectedElement.cash - selectedElement.gcAmount}"), changeField, BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        jLabel18.setText("Change:");
        jLabel18.setName("jLabel18"); // NOI18N

        siteCodeField.setEnabled(false);
        siteCodeField.setLookupType(BaseLookup.LookupType.Site);
        siteCodeField.setName("siteCodeField"); // NOI18N

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.siteCode}"), siteCodeField, BeanProperty.create("entity"), "siteCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel14.setText("Site:");
        jLabel14.setName("jLabel14"); // NOI18N

        wholesaleField.setText("WS");
        wholesaleField.setEnabled(false);
        wholesaleField.setName("wholesaleField"); // NOI18N

        // The WS box and the discount field show the selected customer's wholesale flag and
        // discount. With no customer, the box is shown unticked.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.customerCode.wholesale}"), wholesaleField, BeanProperty.create("selected"), "wholesaleFieldSelected");
        binding.setSourceNullValue(false);
        binding.setSourceUnreadableValue(false);
        bindingGroup.addBinding(binding);

        discountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0"))));
        discountField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        discountField.setEnabled(false);
        discountField.setName("discountField"); // NOI18N

        // The discount field is shown without decimals. When the terms are POINTS, canSave and
        // customSave treat this same customer value as the points balance.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.customerCode.discount}"), discountField, BeanProperty.create("value"), "discountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        promoButton.setText("Enter Promo");
        promoButton.setName("promoButton"); // NOI18N
        promoButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                promoButtonActionPerformed(evt);
            }
        });

        oneTimePinButton.setText("OTP");
        oneTimePinButton.setName("oneTimePinButton"); // NOI18N
        oneTimePinButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                oneTimePinButtonActionPerformed(evt);
            }
        });

        gcButton.setText("GC");
        gcButton.setName("gcButton"); // NOI18N
        gcButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                gcButtonActionPerformed(evt);
            }
        });

        gcAmountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        gcAmountField.setEnabled(false);
        gcAmountField.setName("gcAmountField"); // NOI18N

        // gcButtonActionPerformed fills this amount from the claimed booklet's value.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.gcAmount}"), gcAmountField, BeanProperty.create("value"), "gcAmountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel8.setText("GC:");
        jLabel8.setName("jLabel8"); // NOI18N

        // Lays out the right-hand panel. Header fields sit in two label and field column pairs,
        // followed by the totals row, the detail table, the row with promo and item buttons, and
        // the row with OTP, GC and the record buttons.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(withdrawalNoLabel, GroupLayout.Alignment.TRAILING)
                                            .addComponent(jLabel2, GroupLayout.Alignment.TRAILING)
                                            .addComponent(paymentLabel, GroupLayout.Alignment.TRAILING)))
                                    .addComponent(jLabel9, GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel13, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(totalAmountField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel15)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cashField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(approvedByField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(preparedByField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(termsField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(withdrawalNoField)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(customerCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(wholesaleField)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(discountField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addGap(2, 2, 2)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel12)
                                    .addComponent(jLabel1)
                                    .addComponent(jLabel11)
                                    .addComponent(jLabel5)
                                    .addComponent(jLabel14)
                                    .addComponent(jLabel8))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(documentDateField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(documentNoField, GroupLayout.Alignment.TRAILING)
                                    .addComponent(approvedDateField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(deliveryDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(gcAmountField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel18)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(changeField, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))))
                            .addComponent(jSeparator1)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(promoButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(scanButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addDetailButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteDetailButton))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(oneTimePinButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(gcButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(approveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(previewButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printButton)))
                .addContainerGap())
        );
        // From top to bottom: the number and customer rows beside the site and date rows, then
        // terms, prepared and approval rows, totals, the main buttons and the separator. Below
        // them come the detail table, which takes the spare height, and the detail buttons at the
        // bottom.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(withdrawalNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(withdrawalNoLabel))
                                .addGap(7, 7, 7)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(customerCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel14)
                                    .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(documentDateField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel12)
                                        .addComponent(discountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(wholesaleField)))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(termsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(documentNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1)))
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(deliveryDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(7, 7, 7)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jLabel11)
                                            .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))))
                            .addComponent(paymentLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel5)
                            .addComponent(approvedDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(approvedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(totalAmountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9)
                    .addComponent(cashField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15)
                    .addComponent(changeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel18)
                    .addComponent(gcAmountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton)
                    .addComponent(editButton)
                    .addComponent(approveButton)
                    .addComponent(printButton)
                    .addComponent(deleteButton)
                    .addComponent(previewButton)
                    .addComponent(oneTimePinButton)
                    .addComponent(gcButton))
                .addGap(7, 7, 7)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deleteDetailButton)
                    .addComponent(addDetailButton)
                    .addComponent(scanButton)
                    .addComponent(promoButton))
                .addContainerGap())
        );

        // Linked sizes give each label and its field the same height so that rows line up.
        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {documentDateField, withdrawalNoField, withdrawalNoLabel});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {approvedDateField, jLabel4});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel11, jLabel5, preparedByField});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {customerCodeField, jLabel12});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel9, totalAmountField});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {termsField, paymentLabel});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel14, siteCodeField});

        jPanel2.setName("jPanel2"); // NOI18N

        toDateFilter.setDateFormatString(dateFormat);
        toDateFilter.setName("toDateFilter"); // NOI18N

        customerCodeFilter.setLookupType(BaseLookup.LookupType.Customer);
        customerCodeFilter.setName("customerCodeFilter"); // NOI18N

        jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel16.setText("To:");
        jLabel16.setName("jLabel16"); // NOI18N

        jLabel10.setText("Item:");
        jLabel10.setName("jLabel10"); // NOI18N

        itemCodeFilter.setLookupType(BaseLookup.LookupType.Item);
        itemCodeFilter.setName("itemCodeFilter"); // NOI18N

        fromDateFilter.setDateFormatString(dateFormat);
        fromDateFilter.setName("fromDateFilter"); // NOI18N

        jLabel6.setText("Customer:");
        jLabel6.setName("jLabel6"); // NOI18N

        filterButton.setMnemonic('L');
        filterButton.setText("Load");
        filterButton.setName("filterButton"); // NOI18N

        jLabel17.setText("Search:");
        jLabel17.setName("jLabel17"); // NOI18N

        documentNoFilter.setName("documentNoFilter"); // NOI18N

        statusFilter.setModel(new TransactionStatusConverter().getModel());
        statusFilter.setName("statusFilter"); // NOI18N

        jLabel3.setText("Status:");
        jLabel3.setName("jLabel3"); // NOI18N

        jLabel7.setText("Date:");
        jLabel7.setName("jLabel7"); // NOI18N

        siteCodeFilter.setEnabled(false);
        siteCodeFilter.setLookupType(BaseLookup.LookupType.Site);
        siteCodeFilter.setName("siteCodeFilter"); // NOI18N

        jLabel19.setText("Site:");
        jLabel19.setName("jLabel19"); // NOI18N

        // Filter panel: item, customer, search and site in the left pair of columns, and status,
        // from date, to date and the Load button in the right pair.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel10)
                            .addComponent(jLabel17)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel6))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel19)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(itemCodeFilter, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(customerCodeFilter, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(documentNoFilter, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(siteCodeFilter, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3, GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel7, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(fromDateFilter, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusFilter, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toDateFilter, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(statusFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3))
                    .addComponent(siteCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel19))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(fromDateFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel7))
                    .addComponent(customerCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toDateFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel16)
                    .addComponent(itemCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(documentNoFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel17, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2))
        );

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {customerCodeFilter, jLabel6});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {itemCodeFilter, jLabel10});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel16, toDateFilter});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {fromDateFilter, jLabel7});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel19, siteCodeFilter});

        // Content pane: the filter panel stacked over the summary table on the left, and the
        // detail panel filling the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 652, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
        );

        // The group is bound only after every binding has been added, so all of them start
        // together.
        bindingGroup.bind();

        pack();
    }

    /**
     * Opens the item picker for the selected header and adds one detail row for each picked item,
     * priced by customer and terms. The customer, terms and site checks run before the dialog
     * because the picker needs the site and pricing needs the other two.
     */
    private void addDetailButtonActionPerformed(ActionEvent evt) {
        // Commits any cell still being edited, so its value is in withdrawalList before new rows
        // are added.
        endEditComponent(withdrawalTable);
        StringBuilder filter = new StringBuilder();

        for (int i = 0; i < withdrawalList.size(); i++) {
            filter.append("AND item.ItemCode <> '").append(withdrawalList.get(i).getItemCode().getItemCode()).append("' ");
        }

        // The header being changed is the one selected in the summary table.
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();

        if (withdrawalsummary.getCustomerCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select customer first.");
            return;
        }
        if (withdrawalsummary.getTermCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select terms first.");
            return;
        }
        if (withdrawalsummary.getTermCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select terms first.");
            return;
        }
        if (withdrawalsummary.getSiteCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select site first.");
            return;
        }
        // The picker gets the header's site code and the shared entity manager.
        ItemDialog itemDialog = new ItemDialog(getMainMDI(), withdrawalsummary.getSiteCode().getSiteCode(), true, getBaseEntityManager());
        Point p = addDetailButton.getLocationOnScreen();
        // Lines the dialog's right edge up with the button's right edge and puts its bottom 5
        // pixels above the button. A 100-wide button at (900, 700) with a 400 by 300 dialog places
        // the dialog at (600, 395).
        p.move(p.x - itemDialog.getWidth() + addDetailButton.getWidth(), p.y - itemDialog.getHeight() - 5);
        itemDialog.setLocation(p);
        itemDialog.loadData();
        itemDialog.setVisible(true);

        // A null key list means nothing was picked. The primary list holds item keys, and the
        // secondary list, read at the same index k, holds each item's available quantity.
        if (itemDialog.getPrimaryKeyList() != null) {
            for (int k = 0; k < itemDialog.getPrimaryKeyList().size(); k++) {
                try {
                    // Each item is read under a pessimistic read lock. If that fails, the catch
                    // below tells the user and resets the transaction.
                    Item item = entityManager.find(Item.class, itemDialog.getPrimaryKeyList().get(k), LockModeType.PESSIMISTIC_READ);
                    Withdrawal withdrawal = new Withdrawal();
                    withdrawal.setWithdrawalNo(withdrawalsummary);
                    // The count is read before and after the add so that listeners bound to
                    // numberOfItems receive the old and new values.
                    int oldNumberOfItems = withdrawalsummary.getNumberOfItems();
                    withdrawalsummary.getWithdrawalList().add(withdrawal);
                    withdrawalsummary.firePropertyChange("numberOfItems", oldNumberOfItems, withdrawalsummary.getNumberOfItems());

                    // Available stock comes from the picker rather than a new query, taken at the
                    // same index as the key.
                    item.setAvailable((Double) itemDialog.getSecondaryKeyList().get(k));
                    withdrawal.setItemCode(item);
                    // Price rule, also used by scanning and the terms listener: a wholesale
                    // customer gets cost, CARD terms get the card price, and anything else gets
                    // the selling price.
                    if (withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale()) {
                        withdrawal.setPrice(item.getCost());
                    } else if (withdrawalsummary.getTermCode().getTermCode().equals("CARD")) {
                        withdrawal.setPrice(item.getCardPrice());
                    } else {
                        withdrawal.setPrice(item.getSellingPrice());
                    }
                    // Seq is set one past the current row count; customSave renumbers every row
                    // before the save.
                    withdrawal.setSeq(withdrawalList.size() + 1);
                    withdrawalList.add(withdrawal);
                    // Selects the new row and moves focus to the Dispatch column, index 2, so the
                    // quantity can be typed next.
                    selectRow(withdrawalTable, withdrawalList.size() - 1);
                    withdrawalTable.editingStopped(null);
                    withdrawalTable.requestFocusInWindow();
                    withdrawalTable.setColumnSelectionInterval(2, 2);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, "Record is currently being used by another user.");
                    // A rollback detaches managed entities, so a new transaction is begun. The
                    // header and every detail row are then merged back, and the managed copies
                    // replace the old objects in both lists.
                    entityManager.getTransaction().rollback();
                    entityManager.getTransaction().begin();
                    withdrawalsummaryList.set(withdrawalsummaryList.indexOf(fetchEntityFromList()), entityManager.merge((Withdrawalsummary) fetchEntityFromList()));
                    for (int i = 0; i < withdrawalList.size(); i++) {
                        withdrawalList.set(i, entityManager.merge(withdrawalList.get(i)));
                    }
                }
            }
        }
    }

    /**
     * Locks the selected header through the base form's performEdit. On success a transaction is
     * open, and each branch below either commits or rolls it back. Only status N moves to A, which
     * stamps the approver and time and clears the sent flag; any other status is refused.
     */
    private void approveButtonActionPerformed(ActionEvent evt) {
        if (performEdit(entityManager, summaryTable, withdrawalsummaryList)) {
            Withdrawalsummary w = (Withdrawalsummary) fetchEntityFromList();
            if (w.getStatus() == 'N') {
                w.setStatus('A');
                w.setSent(false);
                // The logged-in user is merged so that a managed User is stored as the approver.
                w.setApprovedBy(entityManager.merge(LoginInfo.getUser()));
                w.setApprovedDate(new Date());
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, w.getWithdrawalNo() + " has been approved.");
            } else {
                JOptionPane.showMessageDialog(this, "This record is already approved.");
                entityManager.getTransaction().rollback();
            }
            // Reloads the details and recomputes the buttons so that Approve and Edit reflect the
            // new status.
            rowSelectionChanged();
        }
    }

    /**
     * Removes the selected detail rows, except the last remaining row and any row referenced by a
     * payment or a return. View rows are first mapped to model rows and collected, because
     * removing rows would shift the indices of later selections.
     */
    private void deleteDetailButtonActionPerformed(ActionEvent evt) {
        List<Withdrawal> list = new ArrayList<>();
        for (int i = 0; i < withdrawalTable.getSelectedRows().length; i++) {
            list.add(withdrawalList.get(withdrawalTable.convertRowIndexToModel(withdrawalTable.getSelectedRows()[i])));
        }

        for (int i = 0; i < list.size(); i++) {
            // The row count is checked on each pass. Deleting three of three rows removes two of
            // them and then refuses the last.
            if (withdrawalTable.getRowCount() <= 1) {
                JOptionPane.showMessageDialog(this, "Cannot delete the last remaining detail. You may delete the header instead.");
            } else {
                Withdrawal withdrawal = list.get(i);
                if (withdrawal.getPaymentList() != null && !withdrawal.getPaymentList().isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Cannot delete the withdrawal due to dependency of payment #: " + withdrawal.getPaymentList().get(0).getPaymentNo().getPaymentNo());
                } else if (withdrawal.getReturnNo() != null) {
                    JOptionPane.showMessageDialog(this, "Cannot delete the withdrawal due to dependency of return #: " + withdrawal.getReturnNo().getReturnNo());
                } else {
                    // Zeroes the quantity, then takes the row out of the table list, marks it
                    // removed in the entity manager and drops it from the header's own list. The
                    // item-count change is fired just as on add.
                    withdrawal.setReleasedQuantity(0d);
                    withdrawalList.remove(withdrawal);
                    entityManager.remove(withdrawal);
                    Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
                    int oldNumberOfItems = withdrawalsummary.getNumberOfItems();
                    withdrawalsummary.getWithdrawalList().remove(withdrawal);
                    withdrawalsummary.firePropertyChange("numberOfItems", oldNumberOfItems, withdrawalsummary.getNumberOfItems());
                    // Selection moves to the last remaining row, with the Dispatch column focused.
                    selectRow(withdrawalTable, withdrawalList.size() - 1);
                    withdrawalTable.requestFocusInWindow();
                    withdrawalTable.setColumnSelectionInterval(2, 2);
                }
            }
        }
    }

    /**
     * Prints the delivery receipt for the selected header's withdrawal number through
     * ReportLoader.
     */
    private void printButtonActionPerformed(ActionEvent evt) {
        Withdrawalsummary ws = (Withdrawalsummary) fetchEntityFromList();
        ReportLoader.printDeliveryReceipt(ws.getWithdrawalNo(), entityManager);
    }

    /**
     * Shows the same delivery receipt on screen instead of printing it.
     */
    private void previewButtonActionPerformed(ActionEvent evt) {
        Withdrawalsummary ws = (Withdrawalsummary) fetchEntityFromList();
        ReportLoader.showDeliveryReceipt(ws.getWithdrawalNo(), entityManager);
    }

    /**
     * Repeated barcode entry. A label with a hyphen is looked up as an item key, and any other
     * non-empty label is matched against active items' specs, taking the first match. A matched
     * item adds one to its row or creates a new one. An unmatched label is tried as a customer
     * key, and a customer found that way replaces the header's customer and reprices every row.
     * Terms must be set first because pricing reads them.
     */
    private void scanButtonActionPerformed(ActionEvent evt) {
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
        if (withdrawalsummary.getTermCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select terms first.");
            return;
        }
        Item item;
        Customer customer;
        User agent;
        // Keeps asking for labels as long as the last scan matched an item or a customer.
        do {
            item = null;
            customer = null;
            agent = null;
            // A fresh field and dialog are built on every pass of the loop.
            JTextField labelField = new JTextField();
            // Each keyTyped starts a one-second timer that appends a line break and then empties
            // the field, so text left after a pause is cleared. Each keyPressed replaces the
            // system clipboard contents with an empty string.
            labelField.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent ke) {
                    // a one-shot Swing timer: it runs on the event thread and holds no thread of its own
                    Timer timer = new Timer(1000, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            labelField.setText(labelField.getText() + "\r\n");
                            labelField.setText("");
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }

                @Override
                public void keyPressed(KeyEvent ke) {
                    StringSelection stringSelection = new StringSelection("");
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
                }

                @Override
                public void keyReleased(KeyEvent ke) {
                }
            });
            // selectInitialValue is overridden so that focus lands in the label field when the
            // dialog opens.
            JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Scan Label: "), labelField}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
                @Override
                public void selectInitialValue() {
                    labelField.requestFocusInWindow();
                }
            };
            JDialog dialog = jop.createDialog("Barcode");
            dialog.setVisible(true);
            // A null value means the dialog was closed. Either that or Cancel ends scanning without
            // touching the detail rows.
            if (jop.getValue() == null || jop.getValue().equals(JOptionPane.CANCEL_OPTION)) {
                return;
            }
            String value = labelField.getText();
            // Asterisks are removed and letters upper-cased, so *ab-12* becomes AB-12 and, because
            // it contains a hyphen, is looked up as an item key.
            value = value.replace("*", "").toUpperCase();

            if (value.contains("-")) {
                item = entityManager.find(Item.class, value);
            } else if (!value.isEmpty()) {
                Query itemQuery = entityManager.createQuery("SELECT item FROM Item item WHERE item.itemSpecs = :specs AND item.status = 'A' ");
                itemQuery.setParameter("specs", value);
                // Only items with status A are matched by specs; when several match, the first row
                // returned wins.
                List<Item> itemList = itemQuery.getResultList();
                if (!itemList.isEmpty()) {
                    item = itemList.get(0);
                }
            }

            if (item != null) {
                Withdrawal withdrawal = null;
                // Looks for an existing row for the item; if the item is on several rows, the last
                // match wins.
                for (entity.Withdrawal temp : withdrawalList) {
                    if (temp.getItemCode().equals(item)) {
                        withdrawal = temp;
                    }
                }
                // A new row starts with quantity 0 and joins both the table list and the header's
                // list. Its item's available stock is then read for the header's site, so a site
                // must already be set.
                if (withdrawal == null) {
                    withdrawal = new Withdrawal();
                    withdrawal.setReleasedQuantity(0d);
                    withdrawal.setSeq(withdrawalList.size() + 1);
                    withdrawalList.add(withdrawal);
                    selectRow(withdrawalTable, withdrawalList.size() - 1);
                    withdrawalTable.editingStopped(null);
                    withdrawalTable.requestFocusInWindow();
                    withdrawalTable.setColumnSelectionInterval(2, 2);
                    withdrawal.setWithdrawalNo(withdrawalsummary);
                    int oldNumberOfItems = withdrawalsummary.getNumberOfItems();
                    withdrawalsummary.getWithdrawalList().add(withdrawal);
                    withdrawalsummary.firePropertyChange("numberOfItems", oldNumberOfItems, withdrawalsummary.getNumberOfItems());
                    withdrawal.setItemCode(item);
                    item.setAvailable(Inventory.getAvailableQuantity(withdrawal.getItemCode().getItemCode(), withdrawalsummary.getSiteCode().getSiteCode(), entityManager));
                }
                // Price is set only when the row has none, so a price already on the row is kept
                // across repeated scans.
                if (withdrawal.getPrice() == null) {
                    if (withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale()) {
                        withdrawal.setPrice(item.getCost());
                    } else if (withdrawalsummary.getTermCode().getTermCode().equals("CARD")) {
                        withdrawal.setPrice(item.getCardPrice());
                    } else {
                        withdrawal.setPrice(item.getSellingPrice());
                    }
                }
                // Each scan adds one; scanning the same item three times gives a Dispatch of 3 on
                // one row.
                withdrawal.setReleasedQuantity(withdrawal.getReleasedQuantity() + 1);
            } else if (value != null && !value.isEmpty()) {
                // A label that matches no item is tried as a customer key instead.
                customer = entityManager.find(Customer.class, value);
                if (customer != null) {
                    withdrawalsummary.setCustomerCode(customer);
                    for (entity.Withdrawal withdrawal : withdrawalList) {
                        // Repricing follows the same order as the other paths: wholesale, then
                        // CARD, then the selling price.
                        if (withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale()) {
                            withdrawal.setPrice(withdrawal.getItemCode().getCost());
                        } else if (withdrawalsummary.getTermCode().getTermCode().equals("CARD")) {
                            withdrawal.setPrice(withdrawal.getItemCode().getCardPrice());
                        } else {
                            withdrawal.setPrice(withdrawal.getItemCode().getSellingPrice());
                        }

                        // The row discount is the item discount times the quantity, taken as a
                        // percent of the row amount. Discount 5 and quantity 2 give 10, and with
                        // an amount of 200 the row discount is 10 / 100 * 200 = 20. Rows lacking
                        // an item discount or a quantity keep their current discount.
                        if (withdrawal.getItemCode().getDiscount() != null && withdrawal.getReleasedQuantity() != null) {
                            double totalDiscount = withdrawal.getItemCode().getDiscount() * withdrawal.getReleasedQuantity();
                            double totalAmount = (totalDiscount / 100) * withdrawal.getAmount();
                            withdrawal.setDiscount(totalAmount);
                        }
                    }
                } else {
                    // With neither an item nor a customer found, the loop condition fails and
                    // scanning stops after this message. An empty label also ends the loop, but
                    // without a message.
                    JOptionPane.showMessageDialog(this, "Item does not exist.");
                }
            }
        } while (item != null || customer != null || agent != null);
    }

    /**
     * Tries an order-level promo first: an active promo with this code, attached to the item
     * PROMOS and not past its end date, which applies one rate to every row. Failing that, each
     * row's own item is checked for an active promo with the same code. A percent value is used as
     * it stands, and the code is written into each affected row's receiptNo.
     */
    private void promoButtonActionPerformed(ActionEvent evt) {
        Withdrawalsummary ws = (Withdrawalsummary) fetchEntityFromList();
        JTextField promoField = new JTextField();
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Enter Promo Code: "), promoField}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            @Override
            public void selectInitialValue() {
                promoField.requestFocusInWindow();
            }
        };
        JDialog dialog = jop.createDialog("Promo Rate");
        dialog.setVisible(true);
        // Only OK goes on; Cancel or closing the dialog changes nothing.
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
            Query orderPromoQuery = entityManager.createQuery("SELECT p FROM Promo p WHERE p.itemCode.itemCode = 'PROMOS' AND p.promoCode = :promo AND p.status = 'A' AND (p.endDate > :currentDate OR p.endDate IS NULL) ");
            orderPromoQuery.setParameter("promo", promoField.getText());
            orderPromoQuery.setParameter("currentDate", new Date());
            List<Promo> orderPromoList = orderPromoQuery.getResultList();
            if (!orderPromoList.isEmpty()) {
                Promo promo = orderPromoList.get(0);
                float tempPercent = 0f;
                if (promo.getPercent() != null) {
                    tempPercent = promo.getPercent();
                } else {
                    // Without a percent, the order promo's price is divided by the header total,
                    // so a price of 50 on a total of 500 gives 0.1.
                    tempPercent = (float) (promo.getPrice() / ws.getTotalAmount());
                }
                for (Withdrawal w : withdrawalList) {
                    w.setPromoPercentage(tempPercent);
                    w.setReceiptNo(promoField.getText());
                }
            } else {
                // No order promo matched, so every row is checked on its own and only matching
                // rows change.
                boolean found = false;
                for (Withdrawal withdrawal : withdrawalList) {
                    Query itemPromoQuery = entityManager.createQuery("SELECT p FROM Promo p WHERE p.itemCode = :item AND p.promoCode = :promo AND p.status = 'A' AND (p.endDate > :currentDate OR p.endDate IS NULL) ");
                    itemPromoQuery.setParameter("item", withdrawal.getItemCode());
                    itemPromoQuery.setParameter("currentDate", new Date());
                    itemPromoQuery.setParameter("promo", promoField.getText());
                    List<Promo> promoList = itemPromoQuery.getResultList();
                    if (!promoList.isEmpty()) {
                        Promo promo = promoList.get(0);
                        if (promo.getPercent() != null) {
                            withdrawal.setPromoPercentage(promo.getPercent());
                        } else {
                            // For item promos the divisor is the row price, so a promo price of 20
                            // on a row priced 200 gives 0.1.
                            withdrawal.setPromoPercentage((float) (promo.getPrice() / withdrawal.getPrice()));
                        }
                        withdrawal.setReceiptNo(promoField.getText());
                        found = true;
                    }
                }
                // This message appears only when no row matched the code.
                if (!found) {
                    JOptionPane.showMessageDialog(this, "Invalid Promo!");
                }
            }
        }
    }

    /**
     * Checks a typed pin against the single value stored in the remote otp table. On a match,
     * Price and Discount become editable, the header's ewt flag is set, and the stored pin is
     * replaced with a new random one. Any exception, including a non-numeric entry or a closed
     * input box, lands in the catch and shows the connection message.
     */
    private void oneTimePinButtonActionPerformed(ActionEvent evt) {
        try {
            if (remoteEntityManager == null) {
                remoteEntityManager = java.beans.Beans.isDesignTime()
                        ? null
                        : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            }
            // The typed text must parse as an int; Integer.parseInt throws on null or on
            // non-digits.
            String otp = javax.swing.JOptionPane.showInputDialog("Enter OTP");
            int num = Integer.parseInt(otp);
            String query = "SELECT OtpID FROM otp";
            remoteEntityManager.getTransaction().begin();
            // Unwraps the JDBC connection behind the remote entity manager for plain SQL. A
            // scrollable, updatable statement then runs both the read and the update.
            Connection conn = remoteEntityManager.unwrap(Connection.class);
            Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = stmt.executeQuery(query);
            rs.next();

            // Only the first row of the table is compared.
            if (rs.getInt(1) == num) {
                enableColumn(withdrawalTable, "Price", true);
                enableColumn(withdrawalTable, "Discount", true);
                // Replace the used pin so it cannot be entered again.
                SecureRandom rand = new SecureRandom();
                // nextInt(9999) returns 0 to 9998, so the new pin has at most four digits.
                int value = rand.nextInt(9999);
                query = "UPDATE otp SET OtpID = " + value;
                stmt.executeUpdate(query);
                Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
                withdrawalsummary.setEwt(true);

            } else {
                javax.swing.JOptionPane.showMessageDialog(this, "Invalid OTP");
            }
            // The commit covers the pin update; on a mismatch nothing was changed.
            remoteEntityManager.getTransaction().commit();
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(null, "Internet connection required.");
        }
    }

    /**
     * Claims a gift certificate for the selected header. The remote entity manager must exist
     * first, and whatever is typed, even an empty value or a cancel, is stored as the header's GC
     * number. Only numbers without a hyphen are looked up in the booklets.
     */
    private void gcButtonActionPerformed(ActionEvent evt) {
        try {
            if (remoteEntityManager == null) {
                remoteEntityManager = java.beans.Beans.isDesignTime()
                        ? null
                        : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            }
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(null, "Internet connection required.");
            return;
        }
        // Cancelling the input box yields null, which skips every lookup below.
        String gcNo = javax.swing.JOptionPane.showInputDialog("Enter GC Number");
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
        withdrawalsummary.setGcNo(gcNo);

        if (withdrawalsummary.getGcNo() != null && !withdrawalsummary.getGcNo().equals("")) {
            if (formState == BaseForm.FormState.EDIT) {
                // While editing, booklet details already linked to this withdrawal number are
                // unlinked first, so the record can take a different GC.
                javax.persistence.Query wipe = remoteEntityManager.createQuery("SELECT b FROM Bookletdetail b WHERE b.withdrawalNo = :withdrawalNo").setParameter("withdrawalNo", withdrawalsummary.getWithdrawalNo());
                for (Bookletdetail b : (List<Bookletdetail>) wipe.getResultList()) {
                    b.setWithdrawalNo(null);
                }
            }

            if (!withdrawalsummary.getGcNo().contains("-")) {
                // A usable GC belongs to an active booklet of document type G with this number,
                // and is either free or already linked to this withdrawal. That way, re-entering
                // the same number on an edit still matches.
                Query blank = remoteEntityManager.createQuery("SELECT b FROM Bookletdetail b WHERE b.bookletNo.status = 'A' AND b.bookletNo.documentType = :type AND b.gcNo = :gcNo AND (b.withdrawalNo IS NULL OR b.withdrawalNo = :withdrawalNo)");
                try {
                    // The typed number must parse as an int; a value such as 12A shows Invalid Gc
                    // # and stops.
                    blank.setParameter("gcNo", Integer.parseInt(withdrawalsummary.getGcNo()));
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(this, withdrawalsummary.getGcNo() != null && !withdrawalsummary.getGcNo().isEmpty() ? "Invalid Gc #." : withdrawalsummary.msgValueRequired("Gc #"));
                    return;
                }

                blank.setParameter("withdrawalNo", withdrawalsummary.getWithdrawalNo());
                blank.setParameter("type", 'G');

                List<Bookletdetail> bookletdetailList = blank.getResultList();
                if (bookletdetailList.isEmpty()) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Gc No. " + withdrawalsummary.getGcNo() + " is already used or is not available.");
                } else {
                    // An expiry date before now rejects the GC; a booklet with no expiry date
                    // never expires.
                    if (bookletdetailList.get(0).getBookletNo().getExpiryDate() != null && bookletdetailList.get(0).getBookletNo().getExpiryDate().before(new Date())) {
                        javax.swing.JOptionPane.showMessageDialog(this, "Gc No. " + withdrawalsummary.getGcNo() + " is expired.");
                        return;
                    }
                    // The remote transaction is begun only if none is active. It stays open until
                    // customSave commits it or performCancel rolls it back.
                    if (!remoteEntityManager.getTransaction().isActive()) {
                        remoteEntityManager.getTransaction().begin();
                    }
                    // The merged copy is kept in bookletdetail because on a new record the
                    // withdrawal number is assigned only in customSave, which writes it in.
                    bookletdetail = remoteEntityManager.merge(bookletdetailList.get(0));
                    bookletdetail.setWithdrawalNo(withdrawalsummary.getWithdrawalNo());
                    // The header's GC amount takes the booklet's value, which also feeds the
                    // Change field.
                    withdrawalsummary.setGcAmount(bookletdetailList.get(0).getBookletNo().getValue());
                }
            }
        }
    }

    /**
     * A double-click on view column 3, Price, while adding or editing opens a one-off price edit
     * for items whose group code is UNLOCK in any letter case. The column is enabled just long
     * enough to start the editor and is locked again straight after.
     */
    private void withdrawalTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2 && withdrawalTable.getSelectedColumn() == 3 && formState != BaseForm.FormState.NORMAL) {
            Withdrawal withdrawal = withdrawalList.get(withdrawalTable.convertRowIndexToModel(withdrawalTable.getSelectedRow()));
            if (withdrawal.getItemCode().getItemGroupCode().getItemGroupCode().toUpperCase().equals("UNLOCK")) {
                enableColumn(withdrawalTable, "Price", true);
                withdrawalTable.editCellAt(withdrawalTable.getSelectedRow(), withdrawalTable.getSelectedColumn());
                enableColumn(withdrawalTable, "Price", false);
            }
        }
    }

    /**
     * Every record passes this hook; whether Delete is offered depends on status and rights in
     * updateButtonState.
     */
    @Override
    protected boolean canDelete() {
        return true;
    }

    /**
     * Blocks the save when an inventory row asks for more than stock, or when POINTS terms exceed
     * the customer's balance. The quantity this record already holds is subtracted first. With 5
     * held, 8 now and 2 available, 8 - 5 = 3 exceeds 2, so the save stops and reports 2 + 5 = 7 as
     * current stock.
     */
    @Override
    protected boolean canSave() {
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
        for (Withdrawal withdrawal : withdrawalList) {
            Item item = withdrawal.getItemCode();
            if (item.getItemGroupCode().isInventory()) {
                double quantity = 0;
                // On a new record map is empty, so the full quantity is checked. Only items whose
                // group is flagged as inventory are checked at all.
                if (map.containsKey(item.getItemCode())) {
                    quantity = (Double) map.get(item.getItemCode());
                }
                String site = withdrawalsummary.getSiteCode().getSiteCode();
                double available = Inventory.getAvailableQuantity(item.getItemCode(), site, entityManager);
                if (withdrawal.getReleasedQuantity() - quantity > available) {
                    JOptionPane.showMessageDialog(this, "Not enough quantity for item " + item.toString() + "\r\nCurrent stock is only " + new DecimalFormat("#,##0.00").format(available + quantity));
                    return false;
                }
            }
        }

        // The points balance is the customer's discount value read from the second persistence
        // unit. A balance below the total, or any failure in reaching it, blocks the save.
        if (withdrawalsummary.getTermCode().getTermCode().equals("POINTS")) {
            try {
                if (remoteEntityManager == null) {
                    remoteEntityManager = java.beans.Beans.isDesignTime()
                            ? null
                            : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
                }
                if (remoteEntityManager.find(Customer.class, withdrawalsummary.getCustomerCode().getCustomerCode()).getDiscount() < withdrawalsummary.getTotalAmount()) {
                    JOptionPane.showMessageDialog(this, "Not enough points to use as payment.");
                    return false;
                }
            } catch (Exception ex) {
                javax.swing.JOptionPane.showMessageDialog(this, "No internet connection. Cannot use points as of this time.");
                return false;
            }
        }

        return true;
    }

    /**
     * Refreshes the details for the newly selected header. A fresh row sorter drops the old sort,
     * the list is rebuilt from the header's withdrawal list in the natural order of Withdrawal,
     * and the first row is selected. Buttons are recomputed before the base form's own handling
     * runs.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void rowSelectionChanged() {
        withdrawalTable.setRowSorter(new TableRowSorter(withdrawalTable.getModel()));
        withdrawalList.clear();
        withdrawalTable.getTableHeader().resizeAndRepaint();
        if (summaryTable.getSelectedRow() != -1) {
            Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();

            withdrawalList.addAll(withdrawalsummary.getWithdrawalList());
            Collections.sort(withdrawalList);

            if (withdrawalList.isEmpty() == false) {
                withdrawalTable.setRowSelectionInterval(0, 0);
                withdrawalTable.scrollRectToVisible(withdrawalTable.getCellRect(0, 0, true));
            }
        }
        updateButtonState();
        super.rowSelectionChanged();
    }

    /**
     * Starts with the record buttons disabled and the Dispatch column enabled. Only when a detail
     * row is selected and the form is in NORMAL state does it enable buttons by status and rights,
     * and it then locks every detail column again. It ends by refreshing each row's Available
     * stock for the header's site.
     */
    private void updateButtonState() {
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
        approveButton.setEnabled(false);
        printButton.setEnabled(false);
        previewButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        enableColumn(withdrawalTable, "Dispatch", true);
        enableColumn(withdrawalTable, "Received", true);
        // Price stays editable while adding or editing only for ADMIN users, or for logins whose
        // site has editPrice set.
        if (LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN") || (LoginInfo.getSite() != null && LoginInfo.getSite().isEditPrice())) {
            enableColumn(withdrawalTable, "Price", true);
        } else {
            enableColumn(withdrawalTable, "Price", false);
        }
        // Rights names are baseTitle plus a suffix; a title of Sales gives Sales - Approve.
        if (withdrawalTable.getSelectedRow() != -1 && formState == BaseForm.FormState.NORMAL) {
            if (withdrawalsummary.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Approve")) {
                approveButton.setEnabled(true);
            }
            if (LoginInfo.hasRights(baseTitle + " - Print")) {
                previewButton.setEnabled(true);
                printButton.setEnabled(true);
            }
            // Editing a new record is allowed within 24 hours after its delivery date, that is
            // 86,400,000 ms, or at any time for ADMIN. A delivery date 30 hours ago blocks the
            // edit for anyone else.
            if (withdrawalsummary.getStatus() == 'N' &&  LoginInfo.hasRights(baseTitle + " - Edit")
                                                    && (new Date().getTime() - withdrawalsummary.getDeliveryDate().getTime() < (3600 * 24 * 1000)
                    || LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN"))) {
                editButton.setEnabled(true);
            }
            // Approved records need the separate Edit Approved right.
            if (withdrawalsummary.getStatus() == 'A' && LoginInfo.hasRights(baseTitle + " - Edit Approved")) {
                editButton.setEnabled(true);
            }
            // Records already at status C cannot be deleted again.
            if (withdrawalsummary.getStatus() != 'C' && LoginInfo.hasRights(baseTitle + " - Delete")) {
                deleteButton.setEnabled(true);
            }
            // Headers of type S get no edit, approve, delete, print or preview, whatever the
            // user's rights.
            if (withdrawalsummary.getType() != null && withdrawalsummary.getType().equals('S')) {
                editButton.setEnabled(false);
                approveButton.setEnabled(false);
                deleteButton.setEnabled(false);
                printButton.setEnabled(false);
                previewButton.setEnabled(false);
            }
            enableColumn(withdrawalTable, "Dispatch", false);
            enableColumn(withdrawalTable, "Received", false);
            enableColumn(withdrawalTable, "Price", false);
            enableColumn(withdrawalTable, "Discount", false);
        }
        // Recomputes each row's Available value from current stock at the header's site.
        for (Withdrawal withdrawal : withdrawalList) {
            if (withdrawal.getItemCode() != null) {
                withdrawal.getItemCode().setAvailable(Inventory.getAvailableQuantity(withdrawal.getItemCode().getItemCode(), withdrawalsummary.getSiteCode().getSiteCode(), entityManager));
            }
        }
    }

    /**
     * Starts a new header with an empty map, so canSave checks the full quantities. The header's
     * customer is preset to the one stored under code C-0001.
     */
    @Override
    protected Object performAdd(ActionEvent evt) {
        map = new HashMap();
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) super.performAdd(evt);
        withdrawalsummary.setCustomerCode(entityManager.find(Customer.class, "C-0001"));
        return withdrawalsummary;
    }

    /**
     * Keeps the same detail row selected across the base form's edit start. Editing an approved
     * header re-stamps the approver and approval date with the current user and time. map is then
     * rebuilt for canSave.
     */
    @Override
    protected void performEdit(ActionEvent evt) {
        int row = withdrawalTable.getSelectedRow();
        super.performEdit(evt);
        selectRow(withdrawalTable, row);
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
        if (withdrawalsummary.getStatus() == 'A') {
            withdrawalsummary.setApprovedDate(new Date());
            withdrawalsummary.setApprovedBy(entityManager.merge(LoginInfo.getUser()));
        }
        map = new HashMap();
        for (int i = 0; i < withdrawalList.size(); i++) {
            String item = withdrawalList.get(i).getItemCode().getItemCode();
            // Each row needs a released quantity, since the value is unboxed to double. Rows of 2
            // and 3 for the same item end up as 5 in map.
            double quantity = withdrawalList.get(i).getReleasedQuantity();
            if (map.containsKey(item)) {
                quantity += (Double) map.get(item);
                map.remove(item);
            }
            map.put(item, quantity);
        }
    }

    /**
     * Runs during save. It numbers a new header, stamps a claimed GC, renumbers the rows, and for
     * POINTS deducts the total from the customer's balance in both persistence units before
     * committing the remote work.
     */
    @Override
    protected void customSave() {
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
        if (formState == BaseForm.FormState.ADD) {
            // New numbers come from generateSeries with the prefix WD-, the site code and a
            // hyphen, for example WD-MAIN- for site MAIN.
            withdrawalsummary.setWithdrawalNo(generateSeries("WD-" + withdrawalsummary.getSiteCode().getSiteCode() + "-"));
        }

        // Runs after numbering so that a GC claimed on a new record receives the real number.
        if (bookletdetail != null) {
            bookletdetail.setWithdrawalNo(withdrawalsummary.getWithdrawalNo());
        }

        // Rows are renumbered 0, 1, 2 and so on, in their current list order.
        for (int i = 0; i < withdrawalList.size(); i++) {
            withdrawalList.get(i).setSeq(i);
        }

        // Only POINTS terms touch the customer's balance.
        if (withdrawalsummary.getTermCode().getTermCode().equals("POINTS")) {
            if (remoteEntityManager == null) {
                remoteEntityManager = java.beans.Beans.isDesignTime()
                        ? null
                        : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            }
            // a GC claimed on this sale may have begun the remote transaction already
            if (!remoteEntityManager.getTransaction().isActive()) {
                remoteEntityManager.getTransaction().begin();
            }
            Customer customer = remoteEntityManager.find(Customer.class, withdrawalsummary.getCustomerCode().getCustomerCode());
            // The total is taken off both the remote and the local customer, so a balance of 1,500
            // and a total of 400 leave 1,100 in each. The Double total is unboxed and narrowed to
            // float for the subtraction.
            customer.setDiscount(customer.getDiscount() - (float) (double) withdrawalsummary.getTotalAmount());
            withdrawalsummary.getCustomerCode().setDiscount(withdrawalsummary.getCustomerCode().getDiscount() - (float) (double) withdrawalsummary.getTotalAmount());
            // The header itself is also merged into the remote persistence context.
            remoteEntityManager.merge(withdrawalsummary);
        }
        // One commit writes everything pending remotely: the points change, the GC link and any
        // unlinking done by the GC action.
        if (remoteEntityManager != null && remoteEntityManager.getTransaction().isActive()) {
            remoteEntityManager.getTransaction().commit();
        }
        // The claimed GC belongs to this sale alone, so later saves leave it as it is.
        bookletdetail = null;

    }

    /**
     * Rebuilds the header list from the filters. The query starts from detail rows joined to their
     * header and uses DISTINCT, so an item filter can test the details while each header appears
     * once. Each active filter adds one AND clause and one named parameter, and all parameters are
     * bound once the string is complete.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        withdrawalsummaryList.clear();
        HashMap param = new HashMap();
        StringBuilder query = new StringBuilder();

        query.append(" SELECT DISTINCT withdrawalsummary ");
        query.append("   FROM Withdrawal withdrawal ");
        query.append("   JOIN withdrawal.withdrawalNo withdrawalsummary ");
        query.append("  WHERE 1 = 1 ");

        // Unless All is chosen, the status label is turned back into its stored code by
        // TransactionStatusConverter.
        if (statusFilter.getSelectedItem() != "All") {
            query.append("AND withdrawalsummary.status = :status ");
            param.put("status", new TransactionStatusConverter().convertReverse(statusFilter.getSelectedItem()));
        }

        if (customerCodeFilter.getEntity() != null) {
            query.append("AND withdrawalsummary.customerCode = :customer ");
            param.put("customer", customerCodeFilter.getEntity());
        }

        if (itemCodeFilter.getEntity() != null) {
            query.append("AND withdrawal.itemCode = :item ");
            param.put("item", itemCodeFilter.getEntity());
        }

        if (siteCodeFilter.getEntity() != null) {
            query.append("AND withdrawalsummary.siteCode = :site ");
            param.put("site", siteCodeFilter.getEntity());
        }

        // The search text matches anywhere in the withdrawal number or the document number; typing
        // 12 finds WD-X-0120.
        if (!documentNoFilter.getText().isEmpty()) {
            query.append("AND (withdrawalsummary.withdrawalNo LIKE :filter OR withdrawalSummary.documentNo LIKE :filter) ");
            param.put("filter", "%" + documentNoFilter.getText() + "%");
        }

        // Both date bounds are inclusive and test the delivery date.
        if (fromDateFilter.getDate() != null) {
            query.append("AND withdrawalsummary.deliveryDate >= :fromDate ");
            param.put("fromDate", fromDateFilter.getDate());
        }

        if (toDateFilter.getDate() != null) {
            query.append("AND withdrawalsummary.deliveryDate <= :toDate ");
            param.put("toDate", toDateFilter.getDate());
        }

        // Sorted by withdrawal number as text, highest first.
        query.append("ORDER BY withdrawalsummary.withdrawalNo DESC");

        withdrawalsummaryQuery = entityManager.createQuery(query.toString());

        Iterator<String> keys = param.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            withdrawalsummaryQuery.setParameter(key, param.get(key));
        }

        // Results go into the same observable list so that the bound summary table updates.
        withdrawalsummaryList.addAll(withdrawalsummaryQuery.getResultList());
        updateButtonState();
    }

    /**
     * Buttons and column locks are recomputed after every change of state.
     */
    @Override
    protected void setFormState(BaseForm.FormState formState) {
        super.setFormState(formState);
        updateButtonState();
    }

    /**
     * Deletes by status: the header is locked through the base form's performEdit, and every
     * detail's received quantity is zeroed. On confirmation the status becomes C and the
     * transaction commits; answering No rolls all of it back.
     */
    @Override
    protected void performDelete(ActionEvent evt) {
        if (summaryTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "No record selected to delete.");
            return;
        }
        if (performEdit(entityManager, summaryTable, withdrawalsummaryList)) {
            Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
            // The detail list is refilled from the header so the zeroing reaches every row of this
            // record.
            withdrawalList.clear();
            withdrawalList.addAll(withdrawalsummary.getWithdrawalList());
            for (Withdrawal withdrawal : withdrawalList) {
                withdrawal.setReceivedQuantity(0d);
            }
            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                withdrawalsummary.update();
                withdrawalsummary.setStatus('C');
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, "Record deleted.");
            } else {
                entityManager.getTransaction().rollback();
            }
        }
        updateButtonState();
    }

    @Override
    protected void performCancel(ActionEvent evt) {
        try {
            // The remote manager is created here if needed so its state can be reset. Any failure
            // in this step is ignored, and the base cancel still runs.
            if (remoteEntityManager == null) {
                remoteEntityManager = java.beans.Beans.isDesignTime()
                        ? null
                        : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            }
            // Cancelling rolls back remote work opened by the GC action, such as a booklet link
            // that was never saved, and drops the GC unlinking an edit makes before any
            // transaction.
            if (remoteEntityManager.getTransaction().isActive()) {
                remoteEntityManager.getTransaction().rollback();
            }
            remoteEntityManager.clear();
        } catch (Exception e) {
        }
        super.performCancel(evt);
        // The GC claimed for the cancelled record is no longer this form's to link.
        bookletdetail = null;
    }
}
