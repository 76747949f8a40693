/*
 * Maps an item row keyed by its item code, with description, specs, group, buying unit, cost and
 * prices, discount, minimum quantity and status. It also keeps an available quantity that lives
 * only in memory. Group and buying unit are held as entities joined on their codes, so reading an
 * item gives the whole Itemgroup and Unitofmeasure. Each setter raises a property change so bound
 * forms and tables refresh.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "item")
public class Item extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "ItemCode")
    private String itemCode;
    @Column(name = "ItemDesc")
    private String itemDesc;
    @Column(name = "ItemSpecs")
    private String itemSpecs;
    /**
     * Joined on ItemGroupCode, the Itemgroup's own key, so setting a group stores that group's
     * code in this row.
     */
    @JoinColumn(name = "ItemGroupCode", referencedColumnName = "ItemGroupCode")
    @ManyToOne
    private Itemgroup itemGroupCode;
    /**
     * The BuyUnit column stores the referenced unit's UnitCode.
     */
    @JoinColumn(name = "BuyUnit", referencedColumnName = "UnitCode")
    @ManyToOne
    private Unitofmeasure buyUnit;
    /**
     * Cost, prices, discount and minimum quantity are Doubles, matching the Double values that
     * ResultSetTable and DoubleEditor produce.
     */
    @Column(name = "Cost")
    private Double cost;
    @Column(name = "SellingPrice")
    private Double sellingPrice;
    @Column(name = "CardPrice")
    private Double cardPrice;
    @Column(name = "Discount")
    private Double discount;
    @Column(name = "MinimumQty")
    private Double minimumQty;
    @Column(name = "Status")
    private Character status;
    /**
     * Transient, so available is never read from or written to the database. It stays null until
     * code sets it, and a reloaded item has it null again.
     */
    @Transient
    private Double available;

    public Item() {
    }

    /**
     * A new item starts with status 'A'; every other field, prices included, stays null until set.
     */
    public Item(boolean init) {
        super(init);
        status = 'A';
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        String oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        firePropertyChange("itemCode", oldItemCode, itemCode);
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        String oldItemDesc = this.itemDesc;
        this.itemDesc = itemDesc;
        firePropertyChange("itemDesc", oldItemDesc, itemDesc);
    }

    public String getItemSpecs() {
        return itemSpecs;
    }

    public void setItemSpecs(String itemSpecs) {
        String oldItemSpecs = this.itemSpecs;
        this.itemSpecs = itemSpecs;
        firePropertyChange("itemSpecs", oldItemSpecs, itemSpecs);
    }

    public Itemgroup getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(Itemgroup itemGroupCode) {
        Itemgroup oldItemGroupCode = this.itemGroupCode;
        this.itemGroupCode = itemGroupCode;
        firePropertyChange("itemGroupCode", oldItemGroupCode, itemGroupCode);
    }

    public Unitofmeasure getBuyUnit() {
        return buyUnit;
    }

    public void setBuyUnit(Unitofmeasure buyUnit) {
        Unitofmeasure oldBuyUnit = this.buyUnit;
        this.buyUnit = buyUnit;
        firePropertyChange("buyUnit", oldBuyUnit, buyUnit);
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        Double oldCost = this.cost;
        this.cost = cost;
        firePropertyChange("cost", oldCost, cost);
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        Double oldSellingPrice = this.sellingPrice;
        this.sellingPrice = sellingPrice;
        firePropertyChange("sellingPrice", oldSellingPrice, sellingPrice);
    }

    public Double getCardPrice() {
        return cardPrice;
    }

    public void setCardPrice(Double cardPrice) {
        Double oldCardPrice = this.cardPrice;
        this.cardPrice = cardPrice;
        firePropertyChange("cardPrice", oldCardPrice, cardPrice);
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        Double oldDiscount = this.discount;
        this.discount = discount;
        firePropertyChange("discount", oldDiscount, discount);
    }

    public Double getMinimumQty() {
        return minimumQty;
    }

    public void setMinimumQty(Double minimumQty) {
        Double oldMinimumQty = this.minimumQty;
        this.minimumQty = minimumQty;
        firePropertyChange("minimumQty", oldMinimumQty, minimumQty);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    public Double getAvailable() {
        return available;
    }

    /**
     * The change event lets bindings show the value as soon as it is set, though nothing is
     * stored.
     */
    public void setAvailable(Double available) {
        Double oldAvailable = this.available;
        this.available = available;
        firePropertyChange("available", oldAvailable, available);
    }

    @Override
    public int hashCode() {
        // Hash and equality follow the item code, falling back to identity while it is null.
        return itemCode != null ? itemCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Item)) {
            return false;
        }
        Item other = (Item) object;
        return this == other || (itemCode != null && itemCode.equals(other.itemCode));
    }

    @Override
    public String toString() {
        // Reads like A-100 - Bolt; an item with no description prints A-100 - null.
        return itemCode + " - " + itemDesc;
    }
}
