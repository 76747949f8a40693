/*
 * Maintains gift certificate booklets: a table of booklets whose documentType is 'G', fields bound
 * to the selected booklet, and a second table listing the certificate rows of that booklet. The
 * constructor builds the widgets and bindings, hands them to BaseForm through its setters, then
 * loads the list with performFilter. Selecting a booklet refills the detail list from that
 * booklet's own detail collection. At save time canSave checks the booklet number, the value and
 * the optional number range, and customSave appends one Bookletdetail for each number from first
 * to last, inclusive, to the booklet's collection.
 */
package form.master;

import com.toedter.calendar.JDateChooser;
import converter.DoubleConverter;
import entity.Booklet;
import entity.Bookletdetail;
import form.BaseForm;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Gift certificate booklets (document type G) in the remote database, where the Withdrawal form
 * looks them up. Saving with a first and a last number adds the certificate numbers between them.
 */
public class BookletMaster extends BaseForm {

    /**
     * Opened from the WisechoicePU persistence unit, and left null when Beans reports design time.
     */
    private EntityManager entityManager;
    /**
     * Observable, so the table binding sees clear and addAll. performFilter refills it in place
     * because the table binding and BaseForm both hold this same list object.
     */
    private List<Booklet> bookletList;
    /**
     * Holds the details of the selected booklet only. rowSelectionChanged copies them in, so rows
     * that customSave adds to the booklet appear here only after the selection changes again.
     */
    private List<Bookletdetail> bookletdetailList;
    private JTable bookletTable;
    private JTable detailTable;
    private JTextField bookletNoField;
    private JFormattedTextField valueField;
    private JDateChooser expiryDateField;
    /**
     * Offers the two characters 'A' and 'I', bound to the booklet's status through selectedItem.
     */
    private JComboBox<Character> statusField;
    /**
     * The two range fields are bound to no entity property. canSave and customSave read them, and
     * setFormState blanks them on every state change.
     */
    private JTextField firstNoField;
    private JTextField lastNoField;
    private JButton addButton;
    private JButton editButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private BindingGroup bindingGroup;

    public BookletMaster() {
        initComponents();
        // These setters take the widgets that initComponents created, so initComponents must run
        // first or they would receive null fields.
        setBaseTable(bookletTable);
        setBaseList(bookletList);
        setBaseClass(Booklet.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        setBaseAddButton(addButton);
        setBaseEditButton(editButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        addBaseEditableOnAdd(bookletNoField);
        addBaseEditableAlways(valueField);
        addBaseEditableAlways(expiryDateField);
        addBaseEditableAlways(statusField);
        addBaseEditableAlways(firstNoField);
        addBaseEditableAlways(lastNoField);
        setFieldProperties(expiryDateField);
        // Loads the booklets once the entity manager, list and bindings are all in place.
        performFilter(null);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        bindingGroup = new BindingGroup();
        // Each form instance creates its own factory and entity manager.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        bookletList = ObservableCollections.observableList(new ArrayList<Booklet>());
        bookletdetailList = ObservableCollections.observableList(new ArrayList<Bookletdetail>());
        bookletTable = new JTable();
        detailTable = new JTable();
        bookletNoField = new JTextField(10);
        // The pattern groups thousands and keeps two decimals, so 1234.5 shows as 1,234.50.
        valueField = new JFormattedTextField(new DecimalFormat("#,##0.00"));
        valueField.setColumns(8);
        expiryDateField = new JDateChooser();
        statusField = new JComboBox<>(new Character[]{'A', 'I'});
        firstNoField = new JTextField(8);
        lastNoField = new JTextField(8);
        addButton = new JButton("Add");
        editButton = new JButton("Edit");
        saveButton = new JButton("Save");
        cancelButton = new JButton("Cancel");
        deleteButton = new JButton("Delete");

        // READ_WRITE together with setEditable(false) means the table follows changes to the list,
        // but its cells cannot be edited.
        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, bookletList, bookletTable);
        tableBinding.addColumnBinding(ELProperty.create("${bookletNo}")).setColumnName("Booklet No").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${value}")).setColumnName("Value").setColumnClass(Double.class);
        tableBinding.addColumnBinding(ELProperty.create("${expiryDate}")).setColumnName("Expiry Date").setColumnClass(java.util.Date.class);
        tableBinding.addColumnBinding(ELProperty.create("${status}")).setColumnName("Status").setColumnClass(Character.class);
        tableBinding.setEditable(false);
        bindingGroup.addBinding(tableBinding);
        // The tableBinding variable is reused for the detail table; bindingGroup already holds the
        // first binding.
        tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, bookletdetailList, detailTable);
        tableBinding.addColumnBinding(ELProperty.create("${gcNo}")).setColumnName("GC No").setColumnClass(Integer.class);
        tableBinding.addColumnBinding(ELProperty.create("${withdrawalNo}")).setColumnName("Withdrawal No").setColumnClass(String.class);
        tableBinding.setEditable(false);
        bindingGroup.addBinding(tableBinding);
        // Each field follows the selected row of bookletTable, so picking a row shows that booklet
        // and edits flow back to the same entity.
        bind("bookletNo", bookletNoField, "text");
        bind("value", valueField, "value").setConverter(new DoubleConverter());
        bind("expiryDate", expiryDateField, "date");
        bind("status", statusField, "selectedItem");
        // Binds the two table bindings and the four field bindings at once, after all of them have
        // been added to the group.
        bindingGroup.bind();

        JScrollPane bookletPane = new JScrollPane(bookletTable);
        JScrollPane detailPane = new JScrollPane(detailTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        UserMaster.row(layout, horizontal, vertical, addButton, editButton, saveButton, cancelButton, deleteButton);
        UserMaster.row(layout, horizontal, vertical, new JLabel("Booklet No:"), bookletNoField, new JLabel("Value:"), valueField, new JLabel("Expiry:"), expiryDateField, new JLabel("Status:"), statusField);
        UserMaster.row(layout, horizontal, vertical, new JLabel("GC No from:"), firstNoField, new JLabel("to:"), lastNoField);
        UserMaster.row(layout, horizontal, vertical, bookletPane, detailPane);
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        setResizable(true);
        pack();
    }

    /**
     * Ties one property of the selected booklet to one property of a widget. For example,
     * bind("status", statusField, "selectedItem") tracks ${selectedElement.status}. The binding is
     * returned so the caller can attach a converter, as the value field does.
     */
    private Binding bind(String property, Object field, String target) {
        Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, bookletTable, ELProperty.create("${selectedElement." + property + "}"), field, BeanProperty.create(target));
        bindingGroup.addBinding(binding);
        return binding;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        // Keeps only type G booklets, sorted by booklet number. The event argument is ignored,
        // which is why the constructor can pass null.
        bookletList.clear();
        bookletList.addAll(entityManager.createQuery("SELECT b FROM Booklet b WHERE b.documentType = 'G' ORDER BY b.bookletNo").getResultList());
    }

    @Override
    protected void rowSelectionChanged() {
        // Clears the list first, so a selection with no booklet leaves the detail table empty.
        bookletdetailList.clear();
        Booklet booklet = (Booklet) fetchEntityFromList();
        if (booklet != null) {
            bookletdetailList.addAll(booklet.getBookletdetailList());
        }
        // The detail list is filled before the base handling runs.
        super.rowSelectionChanged();
    }

    @Override
    protected void setFormState(FormState formState) {
        // The range fields are cleared after the base state change, so a range typed for one
        // booklet is not carried into the next save.
        super.setFormState(formState);
        firstNoField.setText("");
        lastNoField.setText("");
    }

    @Override
    protected boolean canSave() {
        Booklet booklet = (Booklet) fetchEntityFromList();
        String message = null;
        // The checks run in order and stop at the first failure: booklet number, then value, then
        // range.
        if (booklet.getBookletNo() == null || booklet.getBookletNo().trim().isEmpty()) {
            message = booklet.msgValueRequired("Booklet No");
        } else if (booklet.getValue() == null) {
            message = booklet.msgValueRequired("Value");
        } else if (!firstNoField.getText().isEmpty() || !lastNoField.getText().isEmpty()) {
            try {
                int first = Integer.parseInt(firstNoField.getText().trim());
                int last = Integer.parseInt(lastNoField.getText().trim());
                if (first > last) {
                    message = "The first GC No must not be above the last.";
                }
            } catch (NumberFormatException e) {
                message = "Invalid GC No.";
            }
        }
        if (message != null) {
            JOptionPane.showMessageDialog(this, message);
        }
        // When this returns false, a dialog has already shown the reason.
        return message == null;
    }

    @Override
    protected void customSave() {
        // Once canSave has passed, an empty first field means both range fields were empty, so
        // there is nothing to add.
        if (firstNoField.getText().isEmpty()) {
            return;
        }
        Booklet booklet = (Booklet) fetchEntityFromList();
        // The upper bound is parsed again on every pass. For 101 to 105, the loop adds five
        // details, numbered 101 through 105.
        for (int gcNo = Integer.parseInt(firstNoField.getText().trim()); gcNo <= Integer.parseInt(lastNoField.getText().trim()); gcNo++) {
            // Each detail points back to its booklet and is added to the booklet's own list, so
            // the new rows travel with the booklet entity rather than with the form's detail list.
            Bookletdetail bookletdetail = new Bookletdetail(true);
            bookletdetail.setBookletNo(booklet);
            bookletdetail.setGcNo(gcNo);
            booklet.getBookletdetailList().add(bookletdetail);
        }
    }
}
