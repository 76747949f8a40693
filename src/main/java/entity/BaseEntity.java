package entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.eclipse.persistence.annotations.ExistenceChecking;
import org.eclipse.persistence.annotations.ExistenceType;

/**
 * Common base of every entity: property change support for the bindings, the created and updated
 * stamps, and the validation messages the forms show. References to records that another
 * persistence unit loaded are looked up in the database, so a record read through one unit can be
 * persisted into the other.
 */
@MappedSuperclass
@ExistenceChecking(ExistenceType.CHECK_DATABASE)
public abstract class BaseEntity implements Serializable {

    private transient PropertyChangeSupport changeSupport;
    @Column(name = "CreatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    public BaseEntity() {
    }

    /**
     * A new record: init stamps its creation date; subclasses fill their own defaults.
     */
    public BaseEntity(boolean init) {
        if (init) {
            createdDate = new Date();
        }
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        Date oldCreatedDate = this.createdDate;
        this.createdDate = createdDate;
        firePropertyChange("createdDate", oldCreatedDate, createdDate);
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        Date oldUpdatedDate = this.updatedDate;
        this.updatedDate = updatedDate;
        firePropertyChange("updatedDate", oldUpdatedDate, updatedDate);
    }

    /**
     * Stamps the record as changed now.
     */
    public void update() {
        setUpdatedDate(new Date());
    }

    public String msgValueRequired(String field) {
        return field + " is required.";
    }

    public String msgStringMustBeAtLeast(String field, String length) {
        return field + " must be at least " + length + " characters.";
    }

    private PropertyChangeSupport getChangeSupport() {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }
}
