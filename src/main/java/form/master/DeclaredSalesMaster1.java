/*
 * Lists the withdrawals that carry a non-blank receipt number (documentNo) and lets the user
 * correct the receipt number and date of the selected one. The constructor builds the widgets and
 * bindings, registers them and the Filter, Edit, Save and Cancel buttons with BaseForm, and then
 * loads the list. performFilter builds its JPQL from whichever date filters are set, and the two
 * edit fields follow the selected table row. No add or delete button is registered, and canSave
 * requires both receipt fields.
 */
package form.master;

import com.toedter.calendar.JDateChooser;
import entity.Customer;
import entity.Withdrawalsummary;
import form.BaseForm;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Issued receipts: the withdrawals that carry a receipt number (documentNo), by receipt date
 * range. The receipt number and date can be corrected.
 */
public class DeclaredSalesMaster1 extends BaseForm {

    /**
     * Opened from the PU persistence unit, and left null when Beans reports design time.
     */
    private EntityManager entityManager;
    /**
     * This observable list is shared with the table binding and BaseForm, and performFilter
     * refills it in place.
     */
    private List<Withdrawalsummary> receiptList;
    private JTable receiptTable;
    /**
     * Either date filter may be empty; an empty one drops that bound from the query.
     */
    private JDateChooser fromDateFilter;
    private JDateChooser toDateFilter;
    private JTextField documentNoField;
    private JDateChooser documentDateField;
    private JButton filterButton;
    private JButton editButton;
    private JButton saveButton;
    private JButton cancelButton;
    private BindingGroup bindingGroup;

    public DeclaredSalesMaster1() {
        initComponents();
        setBaseTable(receiptTable);
        setBaseList(receiptList);
        setBaseClass(Withdrawalsummary.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        setBaseFilterButton(filterButton);
        setBaseEditButton(editButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        // Only the receipt number and the receipt date are registered as editable. The other
        // columns are for display only.
        addBaseEditableAlways(documentNoField);
        addBaseEditableAlways(documentDateField);
        setFieldProperties(fromDateFilter);
        setFieldProperties(toDateFilter);
        setFieldProperties(documentDateField);
        performFilter(null);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        bindingGroup = new BindingGroup();
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        receiptList = ObservableCollections.observableList(new ArrayList<Withdrawalsummary>());
        receiptTable = new JTable();
        fromDateFilter = new JDateChooser();
        toDateFilter = new JDateChooser();
        documentNoField = new JTextField(12);
        documentDateField = new JDateChooser();
        filterButton = new JButton("Filter");
        editButton = new JButton("Edit");
        saveButton = new JButton("Save");
        cancelButton = new JButton("Cancel");

        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, receiptList, receiptTable);
        tableBinding.addColumnBinding(ELProperty.create("${documentNo}")).setColumnName("Receipt No").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${documentDate}")).setColumnName("Receipt Date").setColumnClass(Date.class);
        tableBinding.addColumnBinding(ELProperty.create("${withdrawalNo}")).setColumnName("Withdrawal No").setColumnClass(String.class);
        // The column holds the Customer entity itself. Since no renderer is set for that class,
        // the cell shows the entity's toString.
        tableBinding.addColumnBinding(ELProperty.create("${customerCode}")).setColumnName("Customer").setColumnClass(Customer.class);
        tableBinding.addColumnBinding(ELProperty.create("${totalAmount}")).setColumnName("Total Amount").setColumnClass(Double.class);
        tableBinding.addColumnBinding(ELProperty.create("${ewt}")).setColumnName("EWT").setColumnClass(Boolean.class);
        tableBinding.setEditable(false);
        bindingGroup.addBinding(tableBinding);
        bind("documentNo", documentNoField, "text");
        bind("documentDate", documentDateField, "date");
        bindingGroup.bind();
        // These indexes follow the order of the column bindings above: 1 is Receipt Date and 4 is
        // Total Amount. If the bindings are reordered, these indexes must change too. Both
        // renderers are inherited from BaseForm.
        receiptTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
        receiptTable.getColumnModel().getColumn(4).setCellRenderer(amountRenderer);

        JScrollPane scrollPane = new JScrollPane(receiptTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        UserMaster.row(layout, horizontal, vertical, new JLabel("Receipt Date from:"), fromDateFilter, new JLabel("to:"), toDateFilter, filterButton);
        UserMaster.row(layout, horizontal, vertical, editButton, saveButton, cancelButton);
        UserMaster.row(layout, horizontal, vertical, new JLabel("Receipt No:"), documentNoField, new JLabel("Receipt Date:"), documentDateField);
        // The table is added directly to the outer groups rather than through a row, with a
        // preferred size of 700 by 300 that can grow.
        layout.setHorizontalGroup(horizontal.addComponent(scrollPane, 0, 700, Short.MAX_VALUE));
        layout.setVerticalGroup(vertical.addComponent(scrollPane, 0, 300, Short.MAX_VALUE));
        setResizable(true);
        pack();
    }

    /**
     * Ties one property of the row selected in receiptTable to one property of a widget.
     */
    private void bind(String property, Object field, String target) {
        bindingGroup.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, receiptTable, ELProperty.create("${selectedElement." + property + "}"), field, BeanProperty.create(target)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        receiptList.clear();
        // Each date clause is appended only when its chooser has a date, and the matching
        // parameter is set below under the same test, so the query text and its named parameters
        // stay in step. With only a from date, the text ends "AND w.documentDate >= :fromDate
        // ORDER BY w.documentDate, w.documentNo".
        Query query = entityManager.createQuery("SELECT w FROM Withdrawalsummary w WHERE w.documentNo IS NOT NULL AND w.documentNo <> ''"
                + (fromDateFilter.getDate() == null ? "" : " AND w.documentDate >= :fromDate")
                + (toDateFilter.getDate() == null ? "" : " AND w.documentDate <= :toDate") + " ORDER BY w.documentDate, w.documentNo");
        if (fromDateFilter.getDate() != null) {
            // Binds the chooser's value as a date, without its time of day.
            query.setParameter("fromDate", fromDateFilter.getDate(), TemporalType.DATE);
        }
        if (toDateFilter.getDate() != null) {
            query.setParameter("toDate", toDateFilter.getDate(), TemporalType.DATE);
        }
        receiptList.addAll(query.getResultList());
    }

    @Override
    protected boolean canSave() {
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary) fetchEntityFromList();
        // The receipt number is checked first, and a blank or spaces-only number fails. The date
        // is checked only when the number is present.
        String message = withdrawalsummary.getDocumentNo() == null || withdrawalsummary.getDocumentNo().trim().isEmpty() ? withdrawalsummary.msgValueRequired("Receipt No")
                : withdrawalsummary.getDocumentDate() == null ? withdrawalsummary.msgValueRequired("Receipt Date") : null;
        if (message != null) {
            JOptionPane.showMessageDialog(this, message);
        }
        return message == null;
    }
}
