/*
 * Maps one received line to the receiving table: a generated integer key, many-to-one links to its
 * Receivingsummary header and to an Item, and a nullable received quantity and price. Setters pass
 * old and new values to the inherited firePropertyChange. Changing either the received quantity or
 * the price also announces a fresh amount, so bound totals follow edits to either factor.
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
@Table(name = "receiving")
public class Receiving extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ReceivingID")
    private Integer receivingID;
    @JoinColumn(name = "ReceivingNo", referencedColumnName = "ReceivingNo")
    @ManyToOne
    private Receivingsummary receivingNo;
    @JoinColumn(name = "ItemCode", referencedColumnName = "ItemCode")
    @ManyToOne
    private Item itemCode;
    @Column(name = "ReceivedQuantity")
    private Double receivedQuantity;
    @Column(name = "Price")
    private Double price;

    public Receiving() {
    }

    public Receiving(boolean init) {
        super(init);
    }

    public Integer getReceivingID() {
        return receivingID;
    }

    public void setReceivingID(Integer receivingID) {
        Integer oldReceivingID = this.receivingID;
        this.receivingID = receivingID;
        firePropertyChange("receivingID", oldReceivingID, receivingID);
    }

    public Receivingsummary getReceivingNo() {
        return receivingNo;
    }

    public void setReceivingNo(Receivingsummary receivingNo) {
        Receivingsummary oldReceivingNo = this.receivingNo;
        this.receivingNo = receivingNo;
        firePropertyChange("receivingNo", oldReceivingNo, receivingNo);
    }

    public Item getItemCode() {
        return itemCode;
    }

    public void setItemCode(Item itemCode) {
        Item oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        firePropertyChange("itemCode", oldItemCode, itemCode);
    }

    public Double getReceivedQuantity() {
        return receivedQuantity;
    }

    public void setReceivedQuantity(Double receivedQuantity) {
        Double oldReceivedQuantity = this.receivedQuantity;
        this.receivedQuantity = receivedQuantity;
        firePropertyChange("receivedQuantity", oldReceivedQuantity, receivedQuantity);
        // There is no stored amount to report as the old value, so null is passed and the new
        // amount comes from getAmount.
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
        // A null factor counts as zero. For example, price 3.0 and received quantity 2 give 6.0,
        // and a null quantity gives 0.0, so the result is never null.
        return (price == null ? 0 : price) * (receivedQuantity == null ? 0 : receivedQuantity);
    }

    @Override
    public int hashCode() {
        // The inherited hash is used until the database assigns receivingID, so the hash depends
        // on whether the key exists yet.
        return receivingID != null ? receivingID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Receiving)) {
            return false;
        }
        Receiving other = (Receiving) object;
        // Two distinct lines that both have a null ID are never equal.
        return this == other || (receivingID != null && receivingID.equals(other.receivingID));
    }

    @Override
    public String toString() {
        // Prints only the ID, or "null" before it is assigned.
        return String.valueOf(receivingID);
    }
}
