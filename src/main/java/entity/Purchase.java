/*
 * Maps one purchase line to the purchase table: a generated integer key, many-to-one links to its
 * Purchasesummary header and to an Item, and a nullable quantity and price. Each setter stores the
 * new value and passes old and new values to the inherited firePropertyChange. Setting quantity or
 * price also announces a recomputed amount, so anything bound to the amount follows edits to
 * either factor.
 */
package entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "purchase")
public class Purchase extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "PurchaseID")
    private Integer purchaseID;
    @JoinColumn(name = "PurchaseNo", referencedColumnName = "PurchaseNo")
    @ManyToOne
    private Purchasesummary purchaseNo;
    @JoinColumn(name = "ItemCode", referencedColumnName = "ItemCode")
    @ManyToOne
    private Item itemCode;
    @Column(name = "Quantity")
    private Double quantity;
    @Column(name = "Price")
    private Double price;

    public Purchase() {
    }

    public Purchase(boolean init) {
        super(init);
    }

    public Integer getPurchaseID() {
        return purchaseID;
    }

    public void setPurchaseID(Integer purchaseID) {
        Integer oldPurchaseID = this.purchaseID;
        this.purchaseID = purchaseID;
        firePropertyChange("purchaseID", oldPurchaseID, purchaseID);
    }

    public Purchasesummary getPurchaseNo() {
        return purchaseNo;
    }

    public void setPurchaseNo(Purchasesummary purchaseNo) {
        Purchasesummary oldPurchaseNo = this.purchaseNo;
        this.purchaseNo = purchaseNo;
        firePropertyChange("purchaseNo", oldPurchaseNo, purchaseNo);
    }

    public Item getItemCode() {
        return itemCode;
    }

    public void setItemCode(Item itemCode) {
        Item oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        firePropertyChange("itemCode", oldItemCode, itemCode);
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        Double oldQuantity = this.quantity;
        this.quantity = quantity;
        firePropertyChange("quantity", oldQuantity, quantity);
        // No earlier amount is kept, so null is passed as the previous value; the amount is worked
        // out again by getAmount on each call.
        firePropertyChange("amount", null, getAmount());
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        Double oldPrice = this.price;
        this.price = price;
        firePropertyChange("price", oldPrice, price);
        firePropertyChange("amount", null, getAmount());
    }

    public Double getAmount() {
        // A null factor counts as zero. For example, price 2.5 and quantity 4 give 10.0, and a
        // null price gives 0.0, so the result is never null.
        return (price == null ? 0 : price) * (quantity == null ? 0 : quantity);
    }

    @Override
    public int hashCode() {
        // Uses the inherited hash until the database assigns purchaseID, so the hash depends on
        // whether the key exists yet.
        return purchaseID != null ? purchaseID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Purchase)) {
            return false;
        }
        Purchase other = (Purchase) object;
        // Two distinct lines that both have a null ID are never equal.
        return this == other || (purchaseID != null && purchaseID.equals(other.purchaseID));
    }

    @Override
    public String toString() {
        return String.valueOf(purchaseID);
    }
}
