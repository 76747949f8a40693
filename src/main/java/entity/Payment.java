/*
 * Maps one payment line, identified by a database-generated ID, that ties an amount to a
 * Paymentsummary by its payment number and to a Withdrawal by its withdrawal ID. Both links are
 * owned here, so the PaymentNo and WithdrawalID columns are written from these references;
 * Paymentsummary holds no list back. Each setter raises a property change for the bindings.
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
@Table(name = "payment")
public class Payment extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "PaymentID")
    private Integer paymentID;
    /**
     * Many payment lines can share one summary; the field holds the Paymentsummary entity, not its
     * number string.
     */
    @JoinColumn(name = "PaymentNo", referencedColumnName = "PaymentNo")
    @ManyToOne
    private Paymentsummary paymentNo;
    @JoinColumn(name = "WithdrawalID", referencedColumnName = "WithdrawalID")
    @ManyToOne
    private Withdrawal withdrawalID;
    @Column(name = "Amount")
    private Double amount;

    public Payment() {
    }

    public Payment(boolean init) {
        super(init);
    }

    public Integer getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(Integer paymentID) {
        Integer oldPaymentID = this.paymentID;
        this.paymentID = paymentID;
        firePropertyChange("paymentID", oldPaymentID, paymentID);
    }

    public Paymentsummary getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(Paymentsummary paymentNo) {
        Paymentsummary oldPaymentNo = this.paymentNo;
        this.paymentNo = paymentNo;
        firePropertyChange("paymentNo", oldPaymentNo, paymentNo);
    }

    public Withdrawal getWithdrawalID() {
        return withdrawalID;
    }

    public void setWithdrawalID(Withdrawal withdrawalID) {
        Withdrawal oldWithdrawalID = this.withdrawalID;
        this.withdrawalID = withdrawalID;
        firePropertyChange("withdrawalID", oldWithdrawalID, withdrawalID);
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        Double oldAmount = this.amount;
        this.amount = amount;
        firePropertyChange("amount", oldAmount, amount);
    }

    @Override
    public int hashCode() {
        // Identity hash and same-object equality until the ID exists, then both follow the ID.
        return paymentID != null ? paymentID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Payment)) {
            return false;
        }
        Payment other = (Payment) object;
        return this == other || (paymentID != null && paymentID.equals(other.paymentID));
    }

    @Override
    public String toString() {
        // Prints null before insert.
        return String.valueOf(paymentID);
    }
}
