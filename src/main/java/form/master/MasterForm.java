/*
 * Provides a generic master screen for one entity class. A subclass constructor calls this
 * constructor, declares each field with text, check, number, lookup or status, and finally calls
 * build. Each declaration records one Row, which build turns into a read-only table column and a
 * field bound to the selected record before laying out the search bar, table, fields and buttons.
 * formLoad fills the list through performFilter, which matches the search text with LIKE against
 * the code property, and against the name property when one is given. canSave accepts a record
 * only when its code property is not blank.
 */
package form.master;

import converter.DoubleConverter;
import entity.BaseEntity;
import form.BaseForm;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import lookup.BaseLookup;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * The shape the simple masters share: a table of the records of one entity with a Load button and
 * a search on code or name, and below it a field for each column bound to the selected record. A
 * master declares its fields in its constructor and then calls build.
 */
abstract class MasterForm extends BaseForm {

    /**
     * Keyed by property name, in declaration order, and visible to other classes in the package.
     * Declaring the same property twice replaces its entry here, but rows keeps both.
     */
    final Map<String, JComponent> fields = new LinkedHashMap<>();
    /**
     * performFilter trims this text and wraps it in % signs, so an empty search matches every
     * non-null code.
     */
    final JTextField searchField = new JTextField(15);
    /**
     * Filled by the declaration methods before build. build walks it for the columns, the
     * bindings, the editable registration and the layout, each time in declaration order.
     */
    private final List<Row> rows = new ArrayList<>();
    private final List<Object> list = ObservableCollections.observableList(new ArrayList<>());
    /**
     * Created when the form is constructed, one factory per form, and shared with every lookup
     * field.
     */
    private final EntityManager entityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
    private final BindingGroup bindingGroup = new BindingGroup();
    private final JTable table = new JTable();
    /**
     * Name of the key property. It drives the search, the sort order, the field editable only on
     * add, and the check in canSave.
     */
    private final String code;
    private final String name;

    /**
     * A master of type whose key property is code; the search also looks in name unless it is null.
     */
    MasterForm(Class<?> type, String code, String name) {
        // Only the base setup happens here. The table, bindings and buttons wait for build, which
        // runs after the subclass has declared its rows.
        this.code = code;
        this.name = name;
        setBaseClass(type);
        setBaseList(list);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
    }

    void text(String label, String property) {
        row(label, property, new JTextField(), "text", null, String.class);
    }

    void check(String label, String property) {
        row(label, property, new JCheckBox(), "selected", null, Boolean.class);
    }

    /**
     * The pattern groups thousands and shows up to two decimals, so 1234.5 shows as 1,234.5.
     * setValueClass makes the parsed value an instance of the given type. Only Double gets
     * DoubleConverter; other types, such as the Float in CustomerMaster, bind with no converter.
     */
    void number(String label, String property, Class<? extends Number> type) {
        NumberFormatter formatter = new NumberFormatter(new DecimalFormat("#,##0.##"));
        formatter.setValueClass(type);
        row(label, property, new JFormattedTextField(new DefaultFormatterFactory(formatter)), "value",
                type == Double.class ? new DoubleConverter() : null, type);
    }

    /**
     * The lookup uses the form's entity manager and binds through its entity property. Its column
     * class is Object, so the table shows the entity as text.
     */
    void lookup(String label, String property, BaseLookup.LookupType type) {
        BaseLookup lookup = new BaseLookup();
        lookup.setLookupType(type);
        lookup.setEntityManager(entityManager);
        row(label, property, lookup, "entity", null, Object.class);
    }

    void status() {
        row("Status", "status", new JComboBox<>(new Character[]{'A', 'I'}), "selectedItem", null, Character.class);
    }

    /**
     * Every declaration ends here, which keeps fields and rows in step.
     */
    private void row(String label, String property, JComponent field, String fieldProperty, Converter converter, Class<?> columnClass) {
        fields.put(property, field);
        rows.add(new Row(new JLabel(label), property, field, fieldProperty, converter, columnClass));
    }

    /**
     * Holds everything build needs for one field: the label, whose text also names the table
     * column; the entity property; the widget and the widget property to bind; an optional
     * converter; and the column class.
     */
    private record Row(JLabel label, String property, JComponent field, String fieldProperty, Converter converter, Class<?> columnClass) {
    }

    @SuppressWarnings("unchecked")
    void build() {
        // Columns are added in row order, so column i shows the property of row i.
        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, list, table);
        for (Row row : rows) {
            tableBinding.addColumnBinding(ELProperty.create("${" + row.property() + "}")).setColumnName(row.label().getText())
                    .setColumnClass(row.columnClass()).setEditable(false);
        }
        bindingGroup.addBinding(tableBinding);
        tableBinding.bind();
        for (Row row : rows) {
            Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, table,
                    ELProperty.create("${selectedElement." + row.property() + "}"), row.field(), BeanProperty.create(row.fieldProperty()));
            // A check box cannot show null, so for it a null or unreadable source, such as when no
            // row is selected, becomes false. For every other widget it stays null.
            Object blank = row.field() instanceof JCheckBox ? false : null;
            binding.setSourceNullValue(blank);
            binding.setSourceUnreadableValue(blank);
            // A null converter leaves the value unconverted.
            binding.setConverter(row.converter());
            bindingGroup.addBinding(binding);
        }
        bindingGroup.bind();
        // Clicking a column header sorts the table view.
        table.setAutoCreateRowSorter(true);
        setBaseTable(table);
        JButton load = new JButton("Load");
        JButton add = new JButton("Add");
        JButton edit = new JButton("Edit");
        JButton save = new JButton("Save");
        JButton cancel = new JButton("Cancel");
        JButton delete = new JButton("Delete");
        // The Load button is registered as the base filter button.
        setBaseFilterButton(load);
        setBaseAddButton(add);
        setBaseEditButton(edit);
        setBaseSaveButton(save);
        setBaseCancelButton(cancel);
        setBaseDeleteButton(delete);
        for (Row row : rows) {
            // Only the field of the key property is registered with addBaseEditableOnAdd; every
            // other field goes to addBaseEditableAlways.
            if (row.property().equals(code)) {
                addBaseEditableOnAdd(row.field());
            } else {
                addBaseEditableAlways(row.field());
            }
        }

        JScrollPane scrollPane = new JScrollPane(table);
        JLabel searchLabel = new JLabel("Search");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup labels = layout.createParallelGroup();
        GroupLayout.ParallelGroup values = layout.createParallelGroup();
        GroupLayout.SequentialGroup lines = layout.createSequentialGroup();
        // labels and values form two columns across, and lines stacks one centered label-field
        // pair per row, which keeps the grid aligned.
        for (Row row : rows) {
            labels.addComponent(row.label());
            // Each field starts 250 wide and may stretch across, while keeping its preferred
            // height.
            values.addComponent(row.field(), GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE);
            lines.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(row.label())
                    .addComponent(row.field(), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup().addComponent(searchLabel)
                        .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(load))
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addGroup(labels).addGroup(values))
                .addGroup(layout.createSequentialGroup().addComponent(add).addComponent(edit).addComponent(save)
                        .addComponent(cancel).addComponent(delete)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(searchLabel)
                        .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(load))
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addGroup(lines)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(add).addComponent(edit)
                        .addComponent(save).addComponent(cancel).addComponent(delete)));
        setResizable(true);
        pack();
    }

    @Override
    protected void formLoad() {
        performFilter(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        // The entity name comes from the class's simple name and the property names from the
        // constructor, joined into the JPQL text; the search text is passed as a parameter. For
        // ItemMaster this gives: SELECT e FROM Item e WHERE e.itemCode LIKE :search OR e.itemDesc
        // LIKE :search ORDER BY e.itemCode.
        String jpql = "SELECT e FROM " + baseClass.getSimpleName() + " e WHERE e." + code + " LIKE :search"
                + (name == null ? "" : " OR e." + name + " LIKE :search") + " ORDER BY e." + code;
        list.clear();
        // A search of "ab " becomes %ab%, which matches any code or name that contains ab
        // anywhere.
        list.addAll(entityManager.createQuery(jpql).setParameter("search", "%" + searchField.getText().trim() + "%").getResultList());
    }

    /**
     * Refuses a record without a code.
     */
    @Override
    protected boolean canSave() {
        BaseEntity entity = (BaseEntity) fetchEntityFromList();
        // Reads the key property by name through BeanProperty, so the same check works for every
        // entity class.
        Object value = BeanProperty.create(code).getValue(entity);
        // A value made only of spaces counts as missing.
        if (value == null || value.toString().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, entity.msgValueRequired("Code"));
            return false;
        }
        return true;
    }
}
