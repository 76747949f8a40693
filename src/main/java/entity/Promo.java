/*
 * Maps a promotion row, identified by a database-generated ID, that applies to one Item with a
 * promo code, a percent, a price, an end date and a status. Several promos can point at the same
 * item. The promo code is a plain column rather than the key, so codes may repeat as far as this
 * mapping goes. Each setter raises a property change for the bindings.
 */
package entity;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "promo")
public class Promo extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "PromoID")
    private Integer promoID;
    @Column(name = "PromoCode")
    private String promoCode;
    /**
     * Holds the whole Item, joined on ItemCode, so the row stores that item's code.
     */
    @JoinColumn(name = "ItemCode", referencedColumnName = "ItemCode")
    @ManyToOne
    private Item itemCode;
    /**
     * Percent is a Float while price is a Double; this class does not relate one to the other.
     */
    @Column(name = "Percent")
    private Float percent;
    @Column(name = "Price")
    private Double price;
    /**
     * Temporal DATE stores only the day of the end date.
     */
    @Column(name = "EndDate")
    @Temporal(TemporalType.DATE)
    private Date endDate;
    @Column(name = "Status")
    private Character status;

    public Promo() {
    }

    public Promo(boolean init) {
        super(init);
        // A new promo starts with status 'A'; code, item, percent, price and end date stay null.
        status = 'A';
    }

    public Integer getPromoID() {
        return promoID;
    }

    public void setPromoID(Integer promoID) {
        Integer oldPromoID = this.promoID;
        this.promoID = promoID;
        firePropertyChange("promoID", oldPromoID, promoID);
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        String oldPromoCode = this.promoCode;
        this.promoCode = promoCode;
        firePropertyChange("promoCode", oldPromoCode, promoCode);
    }

    public Item getItemCode() {
        return itemCode;
    }

    public void setItemCode(Item itemCode) {
        Item oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        firePropertyChange("itemCode", oldItemCode, itemCode);
    }

    public Float getPercent() {
        return percent;
    }

    public void setPercent(Float percent) {
        Float oldPercent = this.percent;
        this.percent = percent;
        firePropertyChange("percent", oldPercent, percent);
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        Double oldPrice = this.price;
        this.price = price;
        firePropertyChange("price", oldPrice, price);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        Date oldEndDate = this.endDate;
        this.endDate = endDate;
        firePropertyChange("endDate", oldEndDate, endDate);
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
        // Identity hash and same-object equality until the ID exists, then both follow it.
        return promoID != null ? promoID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Promo)) {
            return false;
        }
        Promo other = (Promo) object;
        return this == other || (promoID != null && promoID.equals(other.promoID));
    }

    @Override
    public String toString() {
        return String.valueOf(promoID);
    }
}
