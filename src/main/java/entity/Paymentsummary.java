/*
 * Maps a payment header row keyed by its payment number, with a payment date, which Payment lines
 * point to; each setter raises a property change for the bindings.
 */
package entity;

import java.util.Date;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "paymentsummary")
public class Paymentsummary extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "PaymentNo")
    private String paymentNo;
    /**
     * Temporal DATE keeps only the day, so a time set on paymentDate is dropped when stored,
     * unlike the created and updated timestamps.
     */
    @Column(name = "PaymentDate")
    @Temporal(TemporalType.DATE)
    private Date paymentDate;

    public Paymentsummary() {
    }

    public Paymentsummary(boolean init) {
        // Only stamps the creation date; number and payment date are left null.
        super(init);
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        String oldPaymentNo = this.paymentNo;
        this.paymentNo = paymentNo;
        firePropertyChange("paymentNo", oldPaymentNo, paymentNo);
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        Date oldPaymentDate = this.paymentDate;
        this.paymentDate = paymentDate;
        firePropertyChange("paymentDate", oldPaymentDate, paymentDate);
    }

    @Override
    public int hashCode() {
        // Hash and equality follow the payment number, with identity while it is null.
        return paymentNo != null ? paymentNo.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Paymentsummary)) {
            return false;
        }
        Paymentsummary other = (Paymentsummary) object;
        return this == other || (paymentNo != null && paymentNo.equals(other.paymentNo));
    }

    @Override
    public String toString() {
        return String.valueOf(paymentNo);
    }
}
