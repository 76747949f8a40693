package form.master;

import entity.Accesscode;
import entity.Usergroup;
import entity.Usergroupaccess;
import form.BaseForm;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Access groups: code, description, status, and for every access code whether the group holds it
 * (its usergroupaccess row with status A) or not.
 */
public class UsergroupMaster extends BaseForm {

    private EntityManager entityManager;
    private List<Usergroup> usergroupList;
    /**
     * Rows of the rights table: the selected group's own Usergroupaccess objects, plus new ones
     * for codes it lacks; rebuilt in full by loadRights.
     */
    private List<Usergroupaccess> rightsList;
    private JTable usergroupTable;
    private JTable rightsTable;
    private JTextField groupCodeField;
    private JTextField groupDescField;
    private JComboBox<Character> statusField;
    private JButton addButton;
    private JButton editButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private BindingGroup bindingGroup;

    public UsergroupMaster() {
        initComponents();
        setBaseTable(usergroupTable);
        setBaseList(usergroupList);
        setBaseClass(Usergroup.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        setBaseAddButton(addButton);
        setBaseEditButton(editButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        addBaseEditableOnAdd(groupCodeField);
        addBaseEditableAlways(groupDescField);
        addBaseEditableAlways(statusField);
        // The rights table can be changed only while the group itself is being added or edited.
        addBaseEditableAlways(rightsTable);
        performFilter(null);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        bindingGroup = new BindingGroup();
        // At design time no persistence unit is opened.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        usergroupList = ObservableCollections.observableList(new ArrayList<Usergroup>());
        rightsList = ObservableCollections.observableList(new ArrayList<Usergroupaccess>());
        usergroupTable = new JTable();
        rightsTable = new JTable();
        groupCodeField = new JTextField(10);
        groupDescField = new JTextField(20);
        // Status can only be A or I.
        statusField = new JComboBox<>(new Character[]{'A', 'I'});
        addButton = new JButton("Add");
        editButton = new JButton("Edit");
        saveButton = new JButton("Save");
        cancelButton = new JButton("Cancel");
        deleteButton = new JButton("Delete");

        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, usergroupList, usergroupTable);
        tableBinding.addColumnBinding(ELProperty.create("${groupCode}")).setColumnName("Group Code").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${groupDesc}")).setColumnName("Description").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${status}")).setColumnName("Status").setColumnClass(Character.class);
        tableBinding.setEditable(false);
        bindingGroup.addBinding(tableBinding);
        // The same variable now builds the rights table's binding.
        tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, rightsList, rightsTable);
        // The access code column is read-only, so Granted is the only column that can change.
        tableBinding.addColumnBinding(ELProperty.create("${accessCode.accessCode}")).setColumnName("Access").setColumnClass(String.class).setEditable(false);
        // Declared Boolean so the table shows the column as a checkbox.
        JTableBinding.ColumnBinding granted = tableBinding.addColumnBinding(ELProperty.create("${status}")).setColumnName("Granted").setColumnClass(Boolean.class);
        granted.setConverter(new Converter<Character, Boolean>() {
            @Override
            public Boolean convertForward(Character status) {
                // Null or any status other than A shows as unchecked.
                return status != null && status == 'A';
            }

            @Override
            public Character convertReverse(Boolean granted) {
                return granted ? 'A' : 'I';
            }
        });
        bindingGroup.addBinding(tableBinding);
        bind("groupCode", groupCodeField, "text");
        bind("groupDesc", groupDescField, "text");
        bind("status", statusField, "selectedItem");
        bindingGroup.bind();

        JScrollPane groupPane = new JScrollPane(usergroupTable);
        JScrollPane rightsPane = new JScrollPane(rightsTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        UserMaster.row(layout, horizontal, vertical, addButton, editButton, saveButton, cancelButton, deleteButton);
        UserMaster.row(layout, horizontal, vertical, new JLabel("Group Code:"), groupCodeField, new JLabel("Description:"), groupDescField, new JLabel("Status:"), statusField);
        // Both tables sit side by side in the last line of the layout.
        UserMaster.row(layout, horizontal, vertical, groupPane, rightsPane);
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        setResizable(true);
        pack();
    }

    private void bind(String property, Object field, String target) {
        // Same path form as in UserMaster, but on the group table; for example "groupDesc" gives
        // ${selectedElement.groupDesc}.
        bindingGroup.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, usergroupTable, ELProperty.create("${selectedElement." + property + "}"), field, BeanProperty.create(target)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        usergroupList.clear();
        // The list is emptied first and refilled sorted by group code.
        usergroupList.addAll(entityManager.createQuery("SELECT u FROM Usergroup u ORDER BY u.groupCode").getResultList());
    }

    /**
     * Lists every access code with the group's row for it. While adding or editing, a code the
     * group has no row for gets a new row with status I in the group's list, saved with it.
     */
    @SuppressWarnings("unchecked")
    private void loadRights() {
        // Any edit still open in the rights table is ended before its rows are replaced.
        endEditComponent(rightsTable);
        rightsList.clear();
        Usergroup usergroup = (Usergroup) fetchEntityFromList();
        // With no group selected the rights table stays empty.
        if (usergroup == null) {
            return;
        }
        // One row per access code, in access code order, whether or not the group holds it.
        for (Accesscode accesscode : (List<Accesscode>) entityManager.createQuery("SELECT a FROM Accesscode a ORDER BY a.accessCode").getResultList()) {
            Usergroupaccess right = null;
            // Every held row is scanned; if two match the same code, the later one is shown.
            for (Usergroupaccess held : usergroup.getUsergroupaccessList()) {
                if (accesscode.equals(held.getAccessCode())) {
                    right = held;
                }
            }
            if (right == null) {
                // A code the group lacks is shown as an ungranted row linked to that code and
                // group.
                right = new Usergroupaccess(true);
                right.setStatus('I');
                right.setAccessCode(accesscode);
                right.setGroupCode(usergroup);
                // In NORMAL state the new row is only shown and belongs to no list; while adding
                // or editing it joins the group's list so its Granted choice is saved with the
                // group. For example, a group holding only code X, when viewed, shows every other
                // code as an unchecked row that nothing keeps.
                if (formState != FormState.NORMAL) {
                    usergroup.getUsergroupaccessList().add(right);
                }
            }
            rightsList.add(right);
        }
    }

    @Override
    protected void rowSelectionChanged() {
        // The rights are rebuilt before the base class handles the new selection.
        loadRights();
        super.rowSelectionChanged();
    }

    @Override
    protected Object performAdd(ActionEvent evt) {
        Object usergroup = super.performAdd(evt);
        // Runs after the base add, so it sees the new group and the adding state and attaches
        // every missing-code row to it.
        loadRights();
        return usergroup;
    }

    @Override
    protected void performEdit(ActionEvent evt) {
        super.performEdit(evt);
        // Runs after the base edit has left NORMAL state, so rows for missing codes are attached
        // to the group's list.
        loadRights();
    }

    @Override
    protected void save() {
        // Ends an open checkbox edit first, so a click not yet committed reaches the entity before
        // the base save.
        endEditComponent(rightsTable);
        super.save();
    }

    @Override
    protected boolean canSave() {
        Usergroup usergroup = (Usergroup) fetchEntityFromList();
        // Only the group code is required; the description and the rights may be left as they are.
        if (usergroup.getGroupCode() == null || usergroup.getGroupCode().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, usergroup.msgValueRequired("Group Code"));
            return false;
        }
        return true;
    }
}
