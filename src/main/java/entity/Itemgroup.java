/*
 * Maps an item group row keyed by its group code, with description, an inventory flag and status,
 * and raises a property change from each setter for the bindings.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "itemgroup")
public class Itemgroup extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "ItemGroupCode")
    private String itemGroupCode;
    @Column(name = "ItemGroupDesc")
    private String itemGroupDesc;
    /**
     * A primitive boolean, so a new group reads false rather than null, and the getter is
     * isInventory rather than getInventory.
     */
    @Column(name = "Inventory")
    private boolean inventory;
    @Column(name = "Status")
    private Character status;

    public Itemgroup() {
    }

    /**
     * A new group starts with status 'A'; inventory stays false.
     */
    public Itemgroup(boolean init) {
        super(init);
        status = 'A';
    }

    public String getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(String itemGroupCode) {
        String oldItemGroupCode = this.itemGroupCode;
        this.itemGroupCode = itemGroupCode;
        firePropertyChange("itemGroupCode", oldItemGroupCode, itemGroupCode);
    }

    public String getItemGroupDesc() {
        return itemGroupDesc;
    }

    public void setItemGroupDesc(String itemGroupDesc) {
        String oldItemGroupDesc = this.itemGroupDesc;
        this.itemGroupDesc = itemGroupDesc;
        firePropertyChange("itemGroupDesc", oldItemGroupDesc, itemGroupDesc);
    }

    public boolean isInventory() {
        return inventory;
    }

    public void setInventory(boolean inventory) {
        boolean oldInventory = this.inventory;
        this.inventory = inventory;
        // Both booleans are boxed for the event, and no event goes out when the flag is set to the
        // value it already has.
        firePropertyChange("inventory", oldInventory, inventory);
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
        // Hash and equality follow the group code, with identity as the fallback while it is null.
        return itemGroupCode != null ? itemGroupCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Itemgroup)) {
            return false;
        }
        Itemgroup other = (Itemgroup) object;
        return this == other || (itemGroupCode != null && itemGroupCode.equals(other.itemGroupCode));
    }

    @Override
    public String toString() {
        // Reads like G1 - Hardware, with null for an unset part.
        return itemGroupCode + " - " + itemGroupDesc;
    }
}
