/*
 * Maps a supplier to the supplier table, keyed by a String SupplierCode, with a name and a
 * one-character status. The init constructor marks new suppliers 'A', and setters report each
 * change through the inherited firePropertyChange. Purchase and receiving headers point at a
 * supplier by its SupplierCode column.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "supplier")
public class Supplier extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "SupplierCode")
    private String supplierCode;
    @Column(name = "SupplierName")
    private String supplierName;
    @Column(name = "Status")
    private Character status;

    public Supplier() {
    }

    public Supplier(boolean init) {
        super(init);
        // Only this constructor sets a status; the no-argument one leaves it null.
        status = 'A';
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        String oldSupplierCode = this.supplierCode;
        this.supplierCode = supplierCode;
        firePropertyChange("supplierCode", oldSupplierCode, supplierCode);
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        String oldSupplierName = this.supplierName;
        this.supplierName = supplierName;
        firePropertyChange("supplierName", oldSupplierName, supplierName);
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
        // Uses the inherited hash while supplierCode is null.
        return supplierCode != null ? supplierCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Supplier)) {
            return false;
        }
        Supplier other = (Supplier) object;
        // Suppliers are equal by supplierCode; one with a null code equals only itself.
        return this == other || (supplierCode != null && supplierCode.equals(other.supplierCode));
    }

    @Override
    public String toString() {
        // Shows code and name, for example "V01 - Acme". A missing part prints as null.
        return supplierCode + " - " + supplierName;
    }
}
