/*
 * Supplies the shared behavior of the record forms. A subclass hands over its table, list, entity
 * class, EntityManager, binding group and buttons through the setBase methods, and the buttons
 * then drive a cycle of NORMAL, ADD and EDIT states. Add and Edit open a transaction and Save
 * commits it, while Cancel or a failed save rolls it back, clears the EntityManager and reloads
 * through performFilter. setFormState is where fields, the table and buttons are enabled, and it
 * reads the user's rights from LoginInfo each time. Subclasses hook in through formLoad,
 * performFilter, canSave, customSave and canDelete.
 */
package form;

import com.toedter.calendar.JDateChooser;
import common.LoginInfo;
import converter.TransactionStatusConverter;
import entity.BaseEntity;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.JTableBinding;
import renderer.AmountRenderer;
import renderer.DateTimeRenderer;

/**
 * The frame every menu form extends: a table of records of baseClass held in baseList, and the
 * Add, Edit, Save, Cancel, Delete and Filter buttons that work on them through baseEntityManager.
 * The rights a form checks are its title followed by " - Add", " - Edit", " - Delete" and so on.
 */
public class BaseForm extends JInternalFrame {

    /**
     * NORMAL browses the table, while ADD and EDIT mean an open transaction with the fields
     * unlocked.
     */
    public enum FormState {

        NORMAL, ADD, EDIT
    }
    protected FormState formState = FormState.NORMAL;
    protected String baseTitle;
    protected JTable baseTable;
    protected List baseList;
    protected Class baseClass;
    protected EntityManager baseEntityManager;
    protected BindingGroup baseBindingGroup;
    protected JButton baseAddButton;
    protected JButton baseSaveButton;
    protected JButton baseCancelButton;
    protected JButton baseEditButton;
    protected JButton baseDeleteButton;
    protected JButton baseFilterButton;
    /**
     * Filled through addBaseEditableAlways and addBaseEditableOnAdd, and walked by setFormState on
     * every state change.
     */
    private final List<Component> editableAlways = new ArrayList<>();
    private final List<Component> editableOnAdd = new ArrayList<>();
    protected String dateFormat = "MM/dd/yyyy";
    /**
     * Built from dateFormat when the form is constructed, so changing dateFormat later does not
     * change this renderer.
     */
    protected TableCellRenderer dateRenderer = new DateTimeRenderer(dateFormat);
    protected TableCellRenderer amountRenderer = new AmountRenderer();
    protected TableCellRenderer statusRenderer = new DefaultTableCellRenderer() {
        @Override
        protected void setValue(Object value) {
            // Character cells are shown through TransactionStatusConverter, and any other value is
            // shown as it is.
            super.setValue(value instanceof Character ? new TransactionStatusConverter().convertForward((Character) value) : value);
        }
    };

    public BaseForm() {
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameOpened(InternalFrameEvent e) {
                formLoad();
            }
        });
    }

    /**
     * Called once, when the frame is first shown.
     */
    protected void formLoad() {
    }

    public void setBaseTitle(String baseTitle) {
        this.baseTitle = baseTitle;
        setTitle(baseTitle);
        // Rights names include the title, so the button states are worked out again once the title
        // is known.
        setFormState(formState);
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    public void setBaseTable(JTable baseTable) {
        this.baseTable = baseTable;
        baseTable.getSelectionModel().addListSelectionListener(e -> {
            // Waits until the selection settles, so one click gives one refresh.
            if (!e.getValueIsAdjusting()) {
                rowSelectionChanged();
            }
        });
    }

    public void setBaseList(List baseList) {
        this.baseList = baseList;
    }

    public void setBaseClass(Class baseClass) {
        this.baseClass = baseClass;
    }

    public void setBaseEntityManager(EntityManager baseEntityManager) {
        this.baseEntityManager = baseEntityManager;
    }

    public EntityManager getBaseEntityManager() {
        return baseEntityManager;
    }

    public void setBaseBindingGroup(BindingGroup baseBindingGroup) {
        this.baseBindingGroup = baseBindingGroup;
    }

    public void setBaseFilterButton(JButton button) {
        baseFilterButton = button;
        // Each setBase...Button call adds a listener, so wiring the same button twice runs its
        // action twice.
        button.addActionListener(this::performFilter);
    }

    public void setBaseAddButton(JButton button) {
        baseAddButton = button;
        button.addActionListener(this::performAdd);
    }

    public void setBaseSaveButton(JButton button) {
        baseSaveButton = button;
        button.addActionListener(e -> save());
    }

    public void setBaseCancelButton(JButton button) {
        baseCancelButton = button;
        button.addActionListener(this::performCancel);
    }

    public void setBaseEditButton(JButton button) {
        baseEditButton = button;
        button.addActionListener(this::performEdit);
    }

    public void setBaseDeleteButton(JButton button) {
        baseDeleteButton = button;
        button.addActionListener(this::performDelete);
    }

    /**
     * The component is enabled while adding or editing.
     */
    public void addBaseEditableAlways(Component component) {
        editableAlways.add(component);
        // Set at once to match the current state, since setFormState only runs on later changes.
        component.setEnabled(formState != FormState.NORMAL);
    }

    /**
     * The component is enabled while adding only.
     */
    public void addBaseEditableOnAdd(Component component) {
        editableOnAdd.add(component);
        component.setEnabled(formState == FormState.ADD);
    }

    protected void setFormState(FormState formState) {
        this.formState = formState;
        boolean normal = formState == FormState.NORMAL;
        for (Component component : editableAlways) {
            component.setEnabled(!normal);
        }
        for (Component component : editableOnAdd) {
            component.setEnabled(formState == FormState.ADD);
        }
        // Edit and Delete need a selected row, while Add and Filter do not.
        boolean selected = baseTable != null && baseTable.getSelectedRow() != -1;
        if (baseTable != null) {
            // The table is disabled while adding or editing, so the user cannot move to another
            // row while a record is open.
            baseTable.setEnabled(normal);
        }
        enable(baseFilterButton, normal);
        // For a form titled "Customers", this checks the right "Customers - Add".
        enable(baseAddButton, normal && LoginInfo.hasRights(baseTitle + " - Add"));
        enable(baseEditButton, normal && selected && LoginInfo.hasRights(baseTitle + " - Edit"));
        enable(baseDeleteButton, normal && selected && LoginInfo.hasRights(baseTitle + " - Delete"));
        enable(baseSaveButton, !normal);
        enable(baseCancelButton, !normal);
    }

    private static void enable(JButton button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    protected void rowSelectionChanged() {
        setFormState(formState);
    }

    /**
     * The entity of the selected row, or null when no row is selected.
     */
    protected Object fetchEntityFromList() {
        if (baseTable == null || baseList == null || baseTable.getSelectedRow() == -1) {
            return null;
        }
        // The view index is turned into a model index, so a sorted or filtered table still finds
        // the right list entry.
        int index = baseTable.convertRowIndexToModel(baseTable.getSelectedRow());
        // An index beyond the end of the list gives null instead of an exception.
        return index < baseList.size() ? baseList.get(index) : null;
    }

    /**
     * Creates a new baseClass record through its boolean constructor, adds and selects it.
     */
    @SuppressWarnings("unchecked")
    protected Object performAdd(ActionEvent evt) {
        Object entity;
        try {
            // baseClass needs a public constructor taking a boolean; passing true is what the
            // entities shown use to set defaults for a new record.
            entity = baseClass.getConstructor(boolean.class).newInstance(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The record is only added to the list here, and persist waits for save inside this
        // transaction.
        if (!baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
        }
        baseList.add(entity);
        // The new record is last in the model, so its index is the size minus one.
        selectRow(baseTable, baseList.size() - 1);
        setFormState(FormState.ADD);
        return entity;
    }

    protected void performEdit(ActionEvent evt) {
        // The state changes only when the row was found and locked.
        if (performEdit(baseEntityManager, baseTable, baseList)) {
            setFormState(FormState.EDIT);
        }
    }

    /**
     * Begins the transaction and locks and refreshes the selected row. False, with a message, when
     * no row is selected or another user holds the row.
     */
    protected boolean performEdit(EntityManager entityManager, JTable table, List list) {
        // Without a selected row, nothing is locked and no transaction is opened.
        if (table.getSelectedRow() == -1) {
            return false;
        }
        int index = table.convertRowIndexToModel(table.getSelectedRow());
        Object entity = list.get(index);
        try {
            if (!entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().begin();
            }
            if (!entityManager.contains(entity)) {
                // a rolled-back read (such as common.Inventory's) detaches the whole context
                entity = entityManager.find(entity.getClass(), entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity));
                list.set(index, entity);
                // selected again, so that the fields bound to the selection follow the new copy
                table.clearSelection();
                selectRow(table, index);
            }
            // Reloads the row from the database and takes a write lock. A timeout of 0 makes a
            // lock held by another session fail at once instead of waiting.
            entityManager.refresh(entity, LockModeType.PESSIMISTIC_WRITE, Collections.singletonMap("javax.persistence.lock.timeout", 0));
            return true;
        } catch (Exception e) {
            // Any failure in finding, refreshing or locking ends here: the transaction is rolled
            // back and the edit refused.
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            JOptionPane.showMessageDialog(this, "Record is currently being used by another user.");
            return false;
        }
    }

    protected boolean canSave() {
        return true;
    }

    protected void customSave() {
    }

    protected boolean canDelete() {
        return true;
    }

    /**
     * canSave, then customSave, then commit. On an error the whole change is rolled back.
     */
    protected void save() {
        // A cell still being edited is committed first, so its value reaches the entity before
        // canSave sees it.
        endEditComponent(baseTable);
        Object entity = fetchEntityFromList();
        if (entity == null || !canSave()) {
            return;
        }
        try {
            // customSave runs before persist or update, so a subclass can fill in values that the
            // commit then writes.
            customSave();
            if (formState == FormState.ADD) {
                // Only a new record is persisted; an edited one stays managed from performEdit and
                // goes through BaseEntity's update.
                baseEntityManager.persist(entity);
            } else {
                ((BaseEntity) entity).update();
            }
            baseEntityManager.getTransaction().commit();
            setFormState(FormState.NORMAL);
            // Called after NORMAL is set, so a subclass that overrides it sees the saved state.
            rowSelectionChanged();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Cannot save: " + rootMessage(e));
            // Cancel rolls back the whole transaction and reloads, so nothing of the failed change
            // stays in the form.
            performCancel(null);
        }
    }

    private static String rootMessage(Throwable e) {
        // Walks to the deepest cause: for an exception wrapping a second that wraps a third, the
        // third's message is shown.
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e.getMessage();
    }

    /**
     * Asks for confirmation, then removes the selected record.
     */
    protected void performDelete(ActionEvent evt) {
        Object entity = fetchEntityFromList();
        if (entity == null || !canDelete()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            if (!baseEntityManager.getTransaction().isActive()) {
                baseEntityManager.getTransaction().begin();
            }
            // Remove and commit come before removing from the list, so the row leaves the table
            // only once the database delete succeeded.
            baseEntityManager.remove(entity);
            baseEntityManager.getTransaction().commit();
            baseList.remove(entity);
            JOptionPane.showMessageDialog(this, "Record deleted.");
        } catch (Exception e) {
            if (baseEntityManager.getTransaction().isActive()) {
                baseEntityManager.getTransaction().rollback();
            }
            JOptionPane.showMessageDialog(this, "Cannot delete: " + rootMessage(e));
            // After a failed delete the list is reloaded, so the table shows what the database
            // holds.
            performFilter(null);
        }
        // Runs in every case past the confirmation, including after a failure.
        setFormState(FormState.NORMAL);
    }

    /**
     * Rolls back, reloads and returns to NORMAL.
     */
    protected void performCancel(ActionEvent evt) {
        endEditComponent(baseTable);
        if (baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().rollback();
        }
        // Clearing detaches every loaded entity, so the reload in performFilter reads fresh rows
        // instead of the rolled-back copies.
        baseEntityManager.clear();
        // Set directly before the reload because selection changes during performFilter call
        // rowSelectionChanged, which would otherwise reapply ADD or EDIT.
        formState = FormState.NORMAL;
        performFilter(null);
        setFormState(FormState.NORMAL);
    }

    /**
     * Does nothing here; performCancel and a failed delete rely on an override to reload baseList.
     */
    protected void performFilter(ActionEvent evt) {
    }

    /**
     * Makes the named column of a bound table editable or not; a name the table lacks is ignored.
     */
    protected void enableColumn(JTable table, String columnName, boolean enabled) {
        if (baseBindingGroup == null) {
            return;
        }
        for (Binding binding : baseBindingGroup.getBindings()) {
            // Only the column bindings of the JTableBinding whose target is this table are
            // changed.
            if (binding instanceof JTableBinding && ((JTableBinding) binding).getTargetObject() == table) {
                for (Object column : ((JTableBinding) binding).getColumnBindings()) {
                    JTableBinding.ColumnBinding columnBinding = (JTableBinding.ColumnBinding) column;
                    if (columnName.equals(columnBinding.getColumnName())) {
                        columnBinding.setEditable(enabled);
                    }
                }
            }
        }
    }

    /**
     * Selects the row of the given model index and scrolls to it.
     */
    protected void selectRow(JTable table, int index) {
        // An index outside the model is ignored, so selecting in an empty table does nothing.
        if (index < 0 || index >= table.getModel().getRowCount()) {
            return;
        }
        // The model index becomes a view index, the reverse of fetchEntityFromList, so the right
        // row is picked in a sorted table.
        int row = table.convertRowIndexToView(index);
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    protected void endEditComponent(JTable table) {
        if (table != null && table.isEditing()) {
            // stopCellEditing hands the editor's value to the model; until then the value typed in
            // the open cell is not in the entity.
            table.getCellEditor().stopCellEditing();
        }
    }

    public MainMDI getMainMDI() {
        // Null when the frame is not inside a MainMDI.
        return (MainMDI) SwingUtilities.getAncestorOfClass(MainMDI.class, this);
    }

    public static void setFieldProperties(JDateChooser dateChooser) {
        // Uses the same pattern as the default dateFormat.
        dateChooser.setDateFormatString("MM/dd/yyyy");
    }
}
