/*
 * Runs a header-and-lines document form. A subclass passes the header class, number prefix, scope
 * condition and two flags to the constructor, then calls initComponents with its Lines.
 * initComponents binds the header list to the summary table, the selected header to the fields,
 * and each Lines.list to its own table. performFilter loads headerList from a JPQL query built
 * from the filters, and rowSelectionChanged copies the selected header's lines into each
 * Lines.list, so adding and removing must change both lists together. Add and Edit record held
 * quantities, canSave checks them against stock, customSave numbers a new header before the
 * changed hook, and Approve and Delete commit or roll back on the one shared entity manager.
 */
package form.transaction;

import com.toedter.calendar.JDateChooser;
import common.Inventory;
import common.LoginInfo;
import converter.TransactionStatusConverter;
import editor.DoubleEditor;
import entity.BaseEntity;
import entity.Item;
import entity.Site;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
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

/**
 * The form shared by Purchase Order, Receiving and Repack: a list of headers (purchasesummary or
 * receivingsummary) with its filters, the selected header's fields and its tables of lines with
 * Add Item and Remove Item, and Approve; Delete marks the header cancelled. The header's number,
 * date and lines are named after its class: Purchasesummary has purchaseNo, purchaseDate.
 */
public abstract class DocumentEntry extends BaseTransaction {

    /**
     * One table of the header's lines. Quantities of a stock-checked table must be covered by the
     * site's stock, less what the record held when adding or editing began.
     */
    protected abstract static class Lines {

        /**
         * The rows the line table shows, refilled from the header's own list on each selection.
         * addLines and removeItem change both lists so they stay equal.
         */
        final List<Object> list = ObservableCollections.observableList(new ArrayList<>());
        final JTable table = new JTable();
        final JButton addButton = new JButton("Add Item");
        final JButton removeButton = new JButton("Remove Item");
        final String title;
        /**
         * Bean property name of the line's quantity, such as "releasedQuantity". It feeds the
         * Quantity column, addLines, holdQuantities and the stock check.
         */
        final String quantity;
        /**
         * When true, canSave compares the quantities of inventory items with the site's available
         * stock.
         */
        final boolean checkStock;
        /**
         * Item code to the summed quantity the loaded lines held when Edit began. It is empty
         * during Add, so a new record gets no allowance.
         */
        final Map<String, Double> held = new HashMap<>();

        protected Lines(String title, String quantity, boolean checkStock) {
            this.title = title;
            this.quantity = quantity;
            this.checkStock = checkStock;
        }

        /**
         * The header's own list of these lines.
         */
        protected abstract List lines(Object header);

        /**
         * A new line of the item, linked to the header.
         */
        protected abstract Object newLine(Object header, Item item);
    }

    /**
     * Simple class name of the header entity, used as the FROM entity in performFilter's JPQL.
     */
    private final String entityName;
    private final String no;
    private final String date;
    private final String prefix;
    /**
     * Appended after "WHERE 1 = 1 " in every header query, so it must begin with AND.
     */
    private final String scope;
    private final boolean withSupplier;
    private final boolean withDocumentNo;
    /**
     * Set by initComponents. setFormState checks it for null before touching the line tables.
     */
    private Lines[] lines;
    /**
     * One manager is shared by the lookups, the stock and cost queries in Inventory, and the
     * transactions of Save, Approve and Delete. Subclasses use it too.
     */
    protected EntityManager entityManager;
    /**
     * Observable, so that clearing and refilling it in performFilter refreshes the summary table
     * through its binding.
     */
    private List<Object> headerList;
    private BindingGroup bindingGroup;
    private final JTable summaryTable = new JTable();
    private final JComboBox<Object> statusFilter = new JComboBox<>();
    private final BaseLookup siteCodeFilter = new BaseLookup();
    private final JTextField searchFilter = new JTextField(12);
    private final JDateChooser fromDateFilter = new JDateChooser();
    private final JDateChooser toDateFilter = new JDateChooser();
    private final JTextField noField = new JTextField();
    private final BaseLookup siteCodeField = new BaseLookup();
    private final BaseLookup supplierCodeField = new BaseLookup();
    private final JDateChooser dateField = new JDateChooser();
    private final JTextField documentNoField = new JTextField();
    private final BaseLookup preparedByField = new BaseLookup();
    private final BaseLookup approvedByField = new BaseLookup();
    private final JDateChooser approvedDateField = new JDateChooser();
    private final JFormattedTextField totalAmountField = new JFormattedTextField();
    private final JButton filterButton = new JButton("Load");
    private final JButton addButton = new JButton("Add");
    private final JButton editButton = new JButton("Edit");
    private final JButton saveButton = new JButton("Save");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton deleteButton = new JButton("Delete");
    private final JButton approveButton = new JButton("Approve");

    /**
     * scope is a fixed JPQL condition on header h that keeps this form's documents.
     */
    protected DocumentEntry(Class headerClass, String prefix, String scope, boolean withSupplier, boolean withDocumentNo) {
        // The property names come from the class name. Receivingsummary gives stem "receiving", so
        // the properties are receivingNo and receivingDate; Purchasesummary gives purchaseNo and
        // purchaseDate.
        entityName = headerClass.getSimpleName();
        String stem = entityName.replace("summary", "").toLowerCase();
        no = stem + "No";
        date = stem + "Date";
        this.prefix = prefix;
        this.scope = scope;
        this.withSupplier = withSupplier;
        this.withDocumentNo = withDocumentNo;
        setBaseClass(headerClass);
    }

    @SuppressWarnings("unchecked")
    protected final void initComponents(Lines... lines) {
        // Kept for the later loops of setFormState, canSave, holdQuantities and
        // rowSelectionChanged.
        this.lines = lines;
        bindingGroup = new BindingGroup();
        entityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
        headerList = ObservableCollections.observableList(new ArrayList<>());
        setPreferredSize(new Dimension(1100, 600));

        // Columns are added in this order: Number, Site, Supplier when withSupplier, Date, Status.
        // The renderer indices below depend on that order.
        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, headerList, summaryTable);
        column(tableBinding, no, "Number", String.class);
        column(tableBinding, "siteCode.siteName", "Site", String.class);
        if (withSupplier) {
            column(tableBinding, "supplierCode.supplierName", "Supplier", String.class);
        }
        column(tableBinding, date, "Date", Date.class);
        column(tableBinding, "status", "Status", Character.class);
        bindingGroup.addBinding(tableBinding);
        summaryTable.setAutoCreateRowSorter(true);
        // Each field follows whichever header is selected in the summary table and writes edits
        // back to it.
        bind(no, noField, "text");
        bind("siteCode", siteCodeField, "entity");
        if (withSupplier) {
            bind("supplierCode", supplierCodeField, "entity");
        }
        bind(date, dateField, "date");
        if (withDocumentNo) {
            bind("documentNo", documentNoField, "text");
        }
        bind("preparedBy", preparedByField, "entity");
        bind("approvedBy", approvedByField, "entity");
        bind("approvedDate", approvedDateField, "date");
        siteCodeField.setLookupType(BaseLookup.LookupType.Site);
        siteCodeFilter.setLookupType(BaseLookup.LookupType.Site);
        supplierCodeField.setLookupType(BaseLookup.LookupType.Supplier);
        preparedByField.setLookupType(BaseLookup.LookupType.User);
        approvedByField.setLookupType(BaseLookup.LookupType.User);
        // Only these three lookups get the entity manager. The user lookups are only disabled or
        // bound.
        for (BaseLookup lookup : new BaseLookup[]{siteCodeField, siteCodeFilter, supplierCodeField}) {
            lookup.setEntityManager(entityManager);
        }
        // These values are set by code, by numbering, approval and the line totals, never typed.
        for (JComponent field : new JComponent[]{noField, preparedByField, approvedByField, approvedDateField, totalAmountField}) {
            field.setEnabled(false);
        }
        totalAmountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        // The converter's status names plus an "All" entry, with "New" selected so the first load
        // shows only status 'N'.
        statusFilter.setModel(new TransactionStatusConverter().getModel());
        statusFilter.addItem("All");
        statusFilter.setSelectedItem("New");
        for (JDateChooser chooser : new JDateChooser[]{fromDateFilter, toDateFilter, dateField, approvedDateField}) {
            setFieldProperties(chooser);
        }

        // Label and component pairs in display order. grid(4) puts two pairs per row, so the
        // optional Supplier and Document No pairs shift the later ones.
        List<Object> header = new ArrayList<>(List.of("Number:", noField, "Site:", siteCodeField));
        if (withSupplier) {
            header.addAll(List.of("Supplier:", supplierCodeField));
        }
        header.addAll(List.of("Date:", dateField));
        if (withDocumentNo) {
            header.addAll(List.of("Document No:", documentNoField));
        }
        header.addAll(List.of("Prepared By:", preparedByField, "Approved By:", approvedByField, "Approved Date:", approvedDateField, "Total:", totalAmountField));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Twelve cells in rows of four give three rows. The empty label keeps Load in the
        // component column.
        JPanel filters = grid(4, "Status:", statusFilter, "Site:", siteCodeFilter, "From:", fromDateFilter, "To:", toDateFilter, "Search:", searchFilter, "", filterButton);
        JScrollPane summaryPane = new JScrollPane(summaryTable);
        JPanel fields = grid(4, header.toArray());
        GroupLayout.ParallelGroup right = layout.createParallelGroup().addComponent(fields);
        GroupLayout.SequentialGroup rightRows = layout.createSequentialGroup().addComponent(fields, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        // Each Lines gets its title and buttons row with its table under it, stacked under the
        // header fields on the right.
        for (Lines line : lines) {
            lineTable(line);
            JScrollPane pane = new JScrollPane(line.table);
            JPanel buttons = grid(3, line.title, line.addButton, line.removeButton);
            right.addComponent(buttons).addComponent(pane);
            rightRows.addComponent(buttons, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(pane);
            addBaseEditableAlways(line.addButton);
            addBaseEditableAlways(line.removeButton);
            // Any edit, addition or removal in a line table reloads the header's totalAmount into
            // the Total field.
            line.table.getModel().addTableModelListener(e -> updateTotal());
        }
        JPanel buttons = grid(6, addButton, editButton, saveButton, cancelButton, deleteButton, approveButton);
        right.addComponent(buttons);
        rightRows.addComponent(buttons);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup().addComponent(filters).addComponent(summaryPane, 0, 400, Short.MAX_VALUE))
                .addGroup(right));
        layout.setVerticalGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup().addComponent(filters, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(summaryPane))
                .addGroup(rightRows));
        // Bound only after every binding, line tables included, has joined the group.
        bindingGroup.bind();
        // Date sits second to last and Status last: with a supplier column that is indices 3 and
        // 4, without it 2 and 3. The count check skips the renderers if the binding made a
        // different number of columns.
        int columns = withSupplier ? 5 : 4;
        if (summaryTable.getColumnModel().getColumnCount() == columns) {
            summaryTable.getColumnModel().getColumn(columns - 2).setCellRenderer(dateRenderer);
            summaryTable.getColumnModel().getColumn(columns - 1).setCellRenderer(statusRenderer);
        }
        approveButton.addActionListener(e -> approve());
        pack();

        setBaseFilterButton(filterButton);
        setBaseTable(summaryTable);
        setBaseList(headerList);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);
        setBaseDeleteButton(deleteButton);
        addBaseEditableAlways(supplierCodeField);
        addBaseEditableAlways(dateField);
        addBaseEditableAlways(documentNoField);
        // A user with no login site can pick the site only while adding, while a user tied to a
        // site never edits it.
        if (LoginInfo.getSite() == null) {
            addBaseEditableOnAdd(siteCodeField);
        } else {
            siteCodeField.setEnabled(false);
        }
        // Loads the headers matching the default filters, status New, as soon as the form is
        // built.
        performFilter(null);
    }

    /**
     * Builds an EL path such as ${siteCode.siteName}. The column starts read-only, and
     * setFormState turns editing on for Quantity and Price by name.
     */
    private static void column(JTableBinding tableBinding, String property, String name, Class type) {
        JTableBinding.ColumnBinding column = tableBinding.addColumnBinding(ELProperty.create("${" + property + "}"));
        column.setColumnName(name);
        column.setColumnClass(type);
        column.setEditable(false);
    }

    /**
     * The source is the summary table's selectedElement, so with no selection the path cannot be
     * read. Text fields then show "" and the other components null.
     */
    private void bind(String property, JComponent field, String fieldProperty) {
        Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement." + property + "}"), field, BeanProperty.create(fieldProperty));
        Object empty = fieldProperty.equals("text") ? "" : null;
        binding.setSourceNullValue(empty);
        binding.setSourceUnreadableValue(empty);
        bindingGroup.addBinding(binding);
    }

    @SuppressWarnings("unchecked")
    private void lineTable(Lines line) {
        // The columns are Item, Quantity, Price and Amount at indices 0 to 3, the positions the
        // loop below relies on.
        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, line.list, line.table);
        column(tableBinding, "itemCode", "Item", Object.class);
        column(tableBinding, line.quantity, "Quantity", Double.class);
        column(tableBinding, "price", "Price", Double.class);
        column(tableBinding, "amount", "Amount", Double.class);
        bindingGroup.addBinding(tableBinding);
        tableBinding.bind();
        line.table.getColumnModel().getColumn(0).setPreferredWidth(250);
        // Indices 1 to 3 get the money renderer. Only Quantity and Price, where i is below 3, get
        // a DoubleEditor.
        for (int i = 1; i < 4; i++) {
            line.table.getColumnModel().getColumn(i).setCellRenderer(amountRenderer);
            line.table.getColumnModel().getColumn(i).setCellEditor(i < 3 ? new DoubleEditor("#,##0.00") : null);
        }
        line.addButton.addActionListener(e -> addItem(line));
        line.removeButton.addActionListener(e -> removeItem(line));
    }

    /**
     * Rows of label and component pairs, cells per row; a String cell is a label.
     */
    private static JPanel grid(int cells, Object... components) {
        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        GroupLayout.SequentialGroup horizontal = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        // Component i goes to column i % cells, and a new row starts at each multiple of cells.
        // For grid(4) with twelve components, indices 0, 4 and 8 open three rows, and columns are
        // made only for the first four components.
        GroupLayout.ParallelGroup[] columns = new GroupLayout.ParallelGroup[cells];
        GroupLayout.ParallelGroup row = null;
        for (int i = 0; i < components.length; i++) {
            Component component = components[i] instanceof String ? new JLabel((String) components[i]) : (Component) components[i];
            if (i < cells) {
                horizontal.addGroup(columns[i] = layout.createParallelGroup());
            }
            if (i % cells == 0) {
                vertical.addGroup(row = layout.createParallelGroup(GroupLayout.Alignment.CENTER));
            }
            columns[i % cells].addComponent(component);
            row.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        return panel;
    }

    /**
     * Reads a property by name, so the same code serves headers and lines of different entity
     * classes.
     */
    protected static Object get(Object bean, String property) {
        return BeanProperty.create(property).getValue(bean);
    }

    @SuppressWarnings("unchecked")
    protected static void set(Object bean, String property, Object value) {
        BeanProperty.create(property).setValue(bean, value);
    }

    /**
     * Called before the header's changes are committed by Save, Approve or Delete.
     */
    protected void changed(Object header) {
    }

    /**
     * Null clears the Total field when no header is selected.
     */
    private void updateTotal() {
        Object header = fetchEntityFromList();
        totalAmountField.setValue(header == null ? null : get(header, "totalAmount"));
    }

    private void message(String text) {
        JOptionPane.showMessageDialog(this, text);
    }

    private void addItem(Lines line) {
        // Ends any open cell edit first so a typed value is not lost when lines are added.
        endEditComponent(line.table);
        // A site is required first because ItemDialog is opened for the header's site code.
        Site site = (Site) get(fetchEntityFromList(), "siteCode");
        if (site == null) {
            message("Please select site first.");
            return;
        }
        ItemDialog itemDialog = new ItemDialog(getMainMDI(), site.getSiteCode(), true, getBaseEntityManager());
        Point p = line.addButton.getLocationOnScreen();
        // above the button, kept wholly on the screen where there is no room above or to the left
        Rectangle screen = line.addButton.getGraphicsConfiguration().getBounds();
        // The right edges of dialog and button line up, and the dialog sits 5 pixels above the
        // button, clamped to the screen's top-left. For a button at x 100 and 80 wide with a
        // 500-wide dialog, x is max(screen.x, -320), so screen.x.
        p.move(Math.max(screen.x, p.x - itemDialog.getWidth() + line.addButton.getWidth()), Math.max(screen.y, p.y - itemDialog.getHeight() - 5));
        itemDialog.setLocation(p);
        itemDialog.loadData();
        itemDialog.setVisible(true);
        // Lines are added only when the dialog returns a list of keys.
        if (itemDialog.getPrimaryKeyList() != null) {
            addLines(line, itemDialog.getPrimaryKeyList());
        }
    }

    /**
     * Adds a line of quantity 1 at the item's latest cost for each item code.
     */
    void addLines(Lines line, List<?> itemCodes) {
        // New lines go both to the header's own list, which links them to the header, and to the
        // display list. The last added row is then selected.
        Object header = fetchEntityFromList();
        for (Object itemCode : itemCodes) {
            Item item = entityManager.find(Item.class, itemCode);
            Object detail = line.newLine(header, item);
            set(detail, line.quantity, 1d);
            set(detail, "price", Inventory.getLatestCost(item.getItemCode(), entityManager));
            line.lines(header).add(detail);
            line.list.add(detail);
        }
        selectRow(line.table, line.list.size() - 1);
    }

    /**
     * Selected lines are collected first, through convertRowIndexToModel since the table may be
     * sorted, because removing while reading row indices would shift them.
     */
    private void removeItem(Lines line) {
        endEditComponent(line.table);
        List<Object> selected = new ArrayList<>();
        for (int row : line.table.getSelectedRows()) {
            selected.add(line.list.get(line.table.convertRowIndexToModel(row)));
        }
        for (Object detail : selected) {
            // At least one line must remain. With three lines all selected, two are removed and
            // the third is refused with the message.
            if (line.list.size() <= 1) {
                message("Cannot delete the last remaining detail. You may delete the header instead.");
                return;
            }
            line.lines(fetchEntityFromList()).remove(detail);
            line.list.remove(detail);
            // Only lines already in the persistence context are removed there. Lines added since
            // the last save just leave both lists.
            if (entityManager.contains(detail)) {
                entityManager.remove(detail);
            }
        }
    }

    private void approve() {
        // The transaction that performEdit leaves open is either committed or rolled back below.
        if (performEdit(entityManager, summaryTable, headerList)) {
            Object header = fetchEntityFromList();
            // Status is read again after performEdit, so a header no longer 'N' is rolled back
            // rather than approved twice.
            if (Character.valueOf('N').equals(get(header, "status"))) {
                set(header, "status", 'A');
                set(header, "approvedBy", entityManager.merge(LoginInfo.getUser()));
                set(header, "approvedDate", new Date());
                // The hook runs before the commit so changes it makes to other records go out in
                // the same commit.
                changed(header);
                entityManager.getTransaction().commit();
                message(get(header, no) + " has been approved.");
            } else {
                entityManager.getTransaction().rollback();
                message("This record is already approved.");
            }
            // Reloads the lines and resets the buttons for the approved or unchanged header.
            rowSelectionChanged();
        }
    }

    /**
     * Sums each item's quantity over the lines loaded at Edit. Two lines of one item with 2 and 3
     * give a held value of 5, which canSave adds to the available stock.
     */
    private void holdQuantities() {
        for (Lines line : lines) {
            line.held.clear();
            if (formState == FormState.EDIT) {
                for (Object detail : line.list) {
                    line.held.merge(((Item) get(detail, "itemCode")).getItemCode(), (Double) get(detail, line.quantity), Double::sum);
                }
            }
        }
    }

    @Override
    protected Object performAdd(ActionEvent evt) {
        Object header = super.performAdd(evt);
        // Run after the base add, so held is cleared for the new header.
        holdQuantities();
        return header;
    }

    @Override
    protected void performEdit(ActionEvent evt) {
        super.performEdit(evt);
        // The lines are reloaded from the header before holdQuantities sums them, so held reflects
        // the record as stored.
        rowSelectionChanged();
        holdQuantities();
    }

    @Override
    protected void performCancel(ActionEvent evt) {
        // Open cell editors are stopped before the base cancel.
        for (Lines line : lines) {
            endEditComponent(line.table);
        }
        super.performCancel(evt);
    }

    @Override
    protected boolean canSave() {
        Object header = fetchEntityFromList();
        Site site = (Site) get(header, "siteCode");
        for (Lines line : lines) {
            endEditComponent(line.table);
            if (line.list.isEmpty()) {
                // With several tables the title is named. "Used:" becomes "Please add at least one
                // item to Used."
                message("Please add at least one item" + (lines.length > 1 ? " to " + line.title.replace(":", "") : "") + ".");
                return false;
            }
        }
        if (site == null) {
            message("Please select site first.");
            return false;
        }
        if (withSupplier && get(header, "supplierCode") == null) {
            message("Please select supplier first.");
            return false;
        }
        for (Lines line : lines) {
            for (Object detail : line.list) {
                Item item = (Item) get(detail, "itemCode");
                // Only tables with checkStock set, and only items whose group is an inventory
                // group, are checked.
                if (line.checkStock && item.getItemGroupCode().isInventory()) {
                    double held = line.held.getOrDefault(item.getItemCode(), 0d);
                    double available = Inventory.getAvailableQuantity(item.getItemCode(), site.getSiteCode(), entityManager);
                    Double quantity = (Double) get(detail, line.quantity);
                    // The held amount is allowed on top of the available stock. With held 5 and 2
                    // available, a quantity of 6 passes because 1 is at most 2, while 8 fails and
                    // the message shows 7. A null quantity counts as 0.
                    if ((quantity == null ? 0 : quantity) - held > available) {
                        message("Not enough quantity for item " + item + "\r\nCurrent stock is only " + new DecimalFormat("#,##0.00").format(available + held));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void customSave() {
        Object header = fetchEntityFromList();
        // Only a new header is numbered, with the prefix plus the site code and a dash. Prefix
        // "AS-" and site 02 call generateSeries("AS-02-"), giving "AS-02-000001" the first time.
        if (formState == FormState.ADD) {
            set(header, no, generateSeries(prefix + ((Site) get(header, "siteCode")).getSiteCode() + "-"));
        }
        // Runs after numbering, so the hook sees the header's new number.
        changed(header);
    }

    @Override
    protected void performDelete(ActionEvent evt) {
        // The check runs before performEdit, so no transaction is opened for an empty selection.
        if (fetchEntityFromList() == null) {
            message("No record selected to delete.");
            return;
        }
        if (performEdit(entityManager, summaryTable, headerList)) {
            Object header = fetchEntityFromList();
            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                ((BaseEntity) header).update();
                set(header, "status", 'C');
                changed(header);
                entityManager.getTransaction().commit();
                message("Record deleted.");
            } else {
                entityManager.getTransaction().rollback();
            }
        }
        // Runs whether the delete was committed, declined or refused, so the display always
        // reloads.
        rowSelectionChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        Map<String, Object> parameters = new HashMap<>();
        // The LEFT JOIN to the supplier keeps headers that have no supplier. "1 = 1" lets the
        // scope and each filter below start with AND.
        StringBuilder query = new StringBuilder("SELECT h FROM " + entityName + " h LEFT JOIN h.supplierCode s WHERE 1 = 1 " + scope);
        // Any status but "All" is turned back into the stored status value by the converter.
        if (!"All".equals(statusFilter.getSelectedItem())) {
            query.append(" AND h.status = :status");
            parameters.put("status", new TransactionStatusConverter().convertReverse(statusFilter.getSelectedItem()));
        }
        if (siteCodeFilter.getEntity() != null) {
            query.append(" AND h.siteCode = :site");
            parameters.put("site", siteCodeFilter.getEntity());
        }
        // The search text becomes "%text%". For "12", it is matched against the number, the
        // supplier name and the document number when withDocumentNo is set.
        if (!searchFilter.getText().isEmpty()) {
            query.append(" AND (h.").append(no).append(" LIKE :text OR s.supplierName LIKE :text").append(withDocumentNo ? " OR h.documentNo LIKE :text)" : ")");
            parameters.put("text", "%" + searchFilter.getText() + "%");
        }
        if (fromDateFilter.getDate() != null) {
            query.append(" AND h.").append(date).append(" >= :fromDate");
            parameters.put("fromDate", fromDateFilter.getDate());
        }
        if (toDateFilter.getDate() != null) {
            query.append(" AND h.").append(date).append(" <= :toDate");
            parameters.put("toDate", toDateFilter.getDate());
        }
        // Headers come newest number first.
        Query headerQuery = entityManager.createQuery(query.append(" ORDER BY h.").append(no).append(" DESC").toString());
        parameters.forEach(headerQuery::setParameter);
        // Replacing the list's contents refreshes the bound table, and the reload below refills
        // the lines of the selection.
        headerList.clear();
        headerList.addAll(headerQuery.getResultList());
        rowSelectionChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void rowSelectionChanged() {
        // Each line list is refilled from the selected header's own list, or left empty when
        // nothing is selected.
        Object header = fetchEntityFromList();
        for (Lines line : lines) {
            line.list.clear();
            if (header != null) {
                line.list.addAll(line.lines(header));
            }
        }
        updateTotal();
        super.rowSelectionChanged();
    }

    @Override
    protected void setFormState(FormState formState) {
        super.setFormState(formState);
        Object header = fetchEntityFromList();
        Object status = header == null ? null : get(header, "status");
        boolean normal = formState == FormState.NORMAL;
        // Approve needs a New header and the "<title> - Approve" right. Edit needs a New header
        // with the Edit right, or an approved header with "Edit Approved". Delete needs a status
        // other than 'C', and all three work only in the NORMAL state.
        approveButton.setEnabled(normal && Character.valueOf('N').equals(status) && LoginInfo.hasRights(baseTitle + " - Approve"));
        editButton.setEnabled(normal && (Character.valueOf('N').equals(status) && LoginInfo.hasRights(baseTitle + " - Edit")
                || Character.valueOf('A').equals(status) && LoginInfo.hasRights(baseTitle + " - Edit Approved")));
        deleteButton.setEnabled(normal && status != null && !status.equals('C') && LoginInfo.hasRights(baseTitle + " - Delete"));
        // Null until initComponents has run.
        if (lines != null) {
            for (Lines line : lines) {
                // Quantity and Price can be edited only while adding or editing.
                enableColumn(line.table, "Quantity", !normal);
                enableColumn(line.table, "Price", !normal);
            }
        }
    }
}
