/*
 * Provides a read-only text field with a "..." button for choosing one record of a configured
 * entity type. The button runs pick, which asks getChoices for the active records and offers them
 * in a combo box. Choosing one goes through setEntity, which updates the text and notifies
 * listeners. setLookupType must be called before the button is used, because getChoices reads the
 * type's entity and key names. An optional entity manager and JPQL filter narrow where and what is
 * queried.
 */
package lookup;

import common.LoginInfo;
import java.awt.BorderLayout;
import java.util.List;
import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A field that shows one entity and lets the user pick another of its type from a list of the
 * active records. Changing it fires property "entity".
 */
public class BaseLookup extends JPanel {

    /**
     * entityName is placed after FROM in the JPQL, so it must be the mapped entity name. key is
     * the property the choices are ordered by.
     */
    public enum LookupType {

        Customer("Customer", "customerCode"), Item("Item", "itemCode"), Site("Site", "siteCode"),
        Terms("Terms", "termCode"), User("User", "userCode"), Supplier("Supplier", "supplierCode"),
        Itemgroup("Itemgroup", "itemGroupCode"), Unitofmeasure("Unitofmeasure", "unitCode"),
        Usergroup("Usergroup", "groupCode");
        final String entityName;
        final String key;

        LookupType(String entityName, String key) {
            this.entityName = entityName;
            this.key = key;
        }
    }
    private LookupType lookupType;
    private EntityManager entityManager;
    private Object entity;
    private String filter = "";
    private final JTextField textField = new JTextField();
    private final JButton button = new JButton("...");

    public BaseLookup() {
        super(new BorderLayout());
        textField.setEditable(false);
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.addActionListener(e -> pick());
    }

    public void setLookupType(LookupType lookupType) {
        this.lookupType = lookupType;
    }

    public LookupType getLookupType() {
        return lookupType;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * An extra JPQL condition on the records offered, with e standing for the record.
     */
    public void setFilter(String filter) {
        // Null is stored as "" so that getChoices only has to test isEmpty.
        this.filter = filter == null ? "" : filter;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        Object old = this.entity;
        this.entity = entity;
        textField.setText(entity == null ? "" : entity.toString());
        // Swing sends no event when old and new are equal and non-null, so re-selecting the same
        // record notifies no one.
        firePropertyChange("entity", old, entity);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // JPanel.setEnabled does not reach child components, so the button is switched separately.
        // The text field is never editable anyway.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    /**
     * The active records of the type that the filter leaves, by key.
     */
    public List<?> getChoices() {
        // Falls back to the login's entity manager when none was set on this lookup.
        EntityManager em = entityManager != null ? entityManager : LoginInfo.getEntityManager();
        // The filter is pasted into the query text as it stands, and must use the alias e. For
        // example, type Site with no filter gives "SELECT e FROM Site e WHERE e.status = 'A' ORDER
        // BY e.siteCode".
        return em.createQuery("SELECT e FROM " + lookupType.entityName + " e WHERE e.status = 'A' "
                + (filter.isEmpty() ? "" : "AND " + filter + " ") + "ORDER BY e." + lookupType.key).getResultList();
    }

    private void pick() {
        List<?> choices = getChoices();
        JComboBox<Object> comboBox = new JComboBox<>(choices.toArray());
        // The null entry at the top lets the user clear the lookup.
        comboBox.insertItemAt(null, 0);
        comboBox.setSelectedItem(entity);
        // Cancel leaves the entity as it was. OK on the blank entry sets it to null and fires the
        // change.
        if (JOptionPane.showConfirmDialog(this, comboBox, "Select " + lookupType, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            setEntity(comboBox.getSelectedItem());
        }
    }
}
