/*
 * Maps one row of the unitofmeasure table, keyed by a unit code, with a description and a status.
 * Each setter stores the new value and then passes the old and new values to BaseEntity's
 * firePropertyChange, so bound views can follow edits.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "unitofmeasure")
public class Unitofmeasure extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "UnitCode")
    private String unitCode;
    @Column(name = "UnitDesc")
    private String unitDesc;
    @Column(name = "Status")
    private Character status;

    public Unitofmeasure() {
    }

    /**
     * Used for new records: runs BaseEntity's init constructor and starts the status at 'A', while
     * the no-argument constructor leaves status null.
     */
    public Unitofmeasure(boolean init) {
        super(init);
        status = 'A';
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        String oldUnitCode = this.unitCode;
        this.unitCode = unitCode;
        firePropertyChange("unitCode", oldUnitCode, unitCode);
    }

    public String getUnitDesc() {
        return unitDesc;
    }

    public void setUnitDesc(String unitDesc) {
        String oldUnitDesc = this.unitDesc;
        this.unitDesc = unitDesc;
        firePropertyChange("unitDesc", oldUnitDesc, unitDesc);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    @Override
    public int hashCode() {
        return unitCode != null ? unitCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Unitofmeasure)) {
            return false;
        }
        Unitofmeasure other = (Unitofmeasure) object;
        // Two records are equal when they share a non-null unit code, and a record without a code
        // equals only itself.
        return this == other || (unitCode != null && unitCode.equals(other.unitCode));
    }

    @Override
    public String toString() {
        // Shows as code and description joined by " - ", for example "KG - Kilogram"; a null part
        // prints as "null".
        return unitCode + " - " + unitDesc;
    }
}
