/*
 * Keeps user accounts through BaseForm. The constructor hands BaseForm the table, list, entity
 * manager, bindings and buttons. Each edit field is bound to the same property of the table's
 * selected User, so typing changes that User in the list directly. The user code can be entered
 * only when adding; the other fields can be changed while adding or editing. Before saving,
 * canSave checks the required values and customSave replaces a newly typed password with its hash.
 * The static row helper lays out one line of controls and is also used by other forms.
 */
package form.master;

import entity.User;
import form.BaseForm;
import java.awt.Component;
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
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import lookup.BaseLookup;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * User accounts: the login name, name, password, access group and status of each user.
 */
public class UserMaster extends BaseForm {

    private EntityManager entityManager;
    private List<User> userList;
    private JTable userTable;
    private JTextField userCodeField;
    private JTextField userNameField;
    private JPasswordField passwordField;
    private BaseLookup groupCodeField;
    private JComboBox<Character> statusField;
    private JButton addButton;
    private JButton editButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private BindingGroup bindingGroup;

    public UserMaster() {
        initComponents();
        setBaseTable(userTable);
        setBaseList(userList);
        setBaseClass(User.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        setBaseAddButton(addButton);
        setBaseEditButton(editButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        // Editable only on add, so an existing user's code stays fixed.
        addBaseEditableOnAdd(userCodeField);
        addBaseEditableAlways(userNameField);
        addBaseEditableAlways(passwordField);
        addBaseEditableAlways(groupCodeField);
        addBaseEditableAlways(statusField);
        performFilter(null);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        bindingGroup = new BindingGroup();
        // At design time no persistence unit is opened.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        userList = ObservableCollections.observableList(new ArrayList<User>());
        userTable = new JTable();
        userCodeField = new JTextField(10);
        userNameField = new JTextField(20);
        passwordField = new JPasswordField(10);
        groupCodeField = new BaseLookup();
        groupCodeField.setLookupType(BaseLookup.LookupType.Usergroup);
        groupCodeField.setEntityManager(entityManager);
        // Status can only be A or I.
        statusField = new JComboBox<>(new Character[]{'A', 'I'});
        addButton = new JButton("Add");
        editButton = new JButton("Edit");
        saveButton = new JButton("Save");
        cancelButton = new JButton("Cancel");
        deleteButton = new JButton("Delete");

        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, userList, userTable);
        tableBinding.addColumnBinding(ELProperty.create("${userCode}")).setColumnName("User Code").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${userName}")).setColumnName("Name").setColumnClass(String.class);
        // The group column holds the Usergroup object itself, so the table shows that object's
        // toString.
        tableBinding.addColumnBinding(ELProperty.create("${groupCode}")).setColumnName("Group").setColumnClass(Object.class);
        tableBinding.addColumnBinding(ELProperty.create("${status}")).setColumnName("Status").setColumnClass(Character.class);
        tableBinding.setEditable(false);
        bindingGroup.addBinding(tableBinding);
        // Each field is bound both ways to the selected row's property, so no separate copy-back
        // step exists.
        bind("userCode", userCodeField, "text");
        bind("userName", userNameField, "text");
        // For a loaded user this shows the stored hash, which customSave then recognises and
        // leaves alone.
        bind("password", passwordField, "text");
        // The lookup's entity property carries the Usergroup object, not its code.
        bind("groupCode", groupCodeField, "entity");
        bind("status", statusField, "selectedItem");
        // Bound only after every binding is added, so the group starts all of them together.
        bindingGroup.bind();

        JScrollPane scrollPane = new JScrollPane(userTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        // Rows stack in call order: buttons, then user fields, then group and status, then the
        // table.
        row(layout, horizontal, vertical, addButton, editButton, saveButton, cancelButton, deleteButton);
        row(layout, horizontal, vertical, new JLabel("User Code:"), userCodeField, new JLabel("Name:"), userNameField, new JLabel("Password:"), passwordField);
        row(layout, horizontal, vertical, new JLabel("Group:"), groupCodeField, new JLabel("Status:"), statusField);
        layout.setHorizontalGroup(horizontal.addComponent(scrollPane, 0, 640, Short.MAX_VALUE));
        layout.setVerticalGroup(vertical.addComponent(scrollPane, 0, 300, Short.MAX_VALUE));
        setResizable(true);
        pack();
    }

    private void bind(String property, Object field, String target) {
        // Builds the path from the property name; for example "userName" gives
        // ${selectedElement.userName} on the user table.
        bindingGroup.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, userTable, ELProperty.create("${selectedElement." + property + "}"), field, BeanProperty.create(target)));
    }

    /**
     * Each call adds one line: the components are placed left to right in a new sequential group
     * and baseline-aligned in a new parallel group, and the line is stacked under the ones added
     * before.
     */
    static void row(GroupLayout layout, GroupLayout.ParallelGroup horizontal, GroupLayout.SequentialGroup vertical, Component... components) {
        GroupLayout.SequentialGroup across = layout.createSequentialGroup();
        GroupLayout.ParallelGroup line = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        for (Component component : components) {
            across.addComponent(component);
            line.addComponent(component);
        }
        horizontal.addGroup(across);
        vertical.addGroup(line);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(java.awt.event.ActionEvent evt) {
        userList.clear();
        // The list is emptied first and refilled sorted by user code, so repeated filters don't
        // duplicate rows.
        userList.addAll(entityManager.createQuery("SELECT u FROM User u ORDER BY u.userCode").getResultList());
    }

    /**
     * A password typed in the form is stored hashed; one left as it was loaded is already hashed.
     */
    @Override
    protected void customSave() {
        User user = (User) fetchEntityFromList();
        // Without this test, saving a user whose password was not retyped would hash the stored
        // hash a second time.
        if (!User.isHashed(user.getPassword())) {
            user.setPassword(User.hashPassword(user.getPassword()));
        }
    }

    @Override
    protected boolean canSave() {
        User user = (User) fetchEntityFromList();
        // Checks run in order and only the first failure is shown: blank user code, then a
        // password shorter than 6 characters (null counts as too short), then no group. The length
        // is taken from the string held in the User, which for an unchanged user is the stored
        // hash.
        String message = user.getUserCode() == null || user.getUserCode().trim().isEmpty() ? user.msgValueRequired("User Code")
                : user.getPassword() == null || user.getPassword().length() < 6 ? user.msgStringMustBeAtLeast("Password", "6")
                : user.getGroupCode() == null ? user.msgValueRequired("Group") : null;
        if (message != null) {
            JOptionPane.showMessageDialog(this, message);
        }
        // Save goes ahead only when every check passed.
        return message == null;
    }
}
