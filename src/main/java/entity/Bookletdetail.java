/*
 * Maps one detail row of a booklet, identified by a database-generated ID. It holds its booklet,
 * its GcNo, withdrawal number, customer code and claimed timestamp. Its bookletNo reference is the
 * owning side of the link, so the BookletNo column is written from it, and the booklet's list
 * holds the reverse. Each setter raises a property change for the bindings.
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
@Table(name = "bookletdetail")
public class Bookletdetail extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "BookletDetailID")
    private Integer bookletDetailID;
    /**
     * Holds the whole Booklet, joined on its BookletNo column; a null reference stores no booklet
     * number.
     */
    @JoinColumn(name = "BookletNo", referencedColumnName = "BookletNo")
    @ManyToOne
    private Booklet bookletNo;
    @Column(name = "GcNo")
    private Integer gcNo;
    @Column(name = "WithdrawalNo")
    private String withdrawalNo;
    /**
     * Withdrawal number and customer code are stored as plain strings, not as references to other
     * entities.
     */
    @Column(name = "CustomerCode")
    private String customerCode;
    @Column(name = "ClaimedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date claimedDate;

    public Bookletdetail() {
    }

    public Bookletdetail(boolean init) {
        super(init);
    }

    public Integer getBookletDetailID() {
        return bookletDetailID;
    }

    public void setBookletDetailID(Integer bookletDetailID) {
        Integer oldBookletDetailID = this.bookletDetailID;
        this.bookletDetailID = bookletDetailID;
        firePropertyChange("bookletDetailID", oldBookletDetailID, bookletDetailID);
    }

    public Booklet getBookletNo() {
        return bookletNo;
    }

    public void setBookletNo(Booklet bookletNo) {
        Booklet oldBookletNo = this.bookletNo;
        this.bookletNo = bookletNo;
        firePropertyChange("bookletNo", oldBookletNo, bookletNo);
    }

    public Integer getGcNo() {
        return gcNo;
    }

    public void setGcNo(Integer gcNo) {
        Integer oldGcNo = this.gcNo;
        this.gcNo = gcNo;
        firePropertyChange("gcNo", oldGcNo, gcNo);
    }

    public String getWithdrawalNo() {
        return withdrawalNo;
    }

    public void setWithdrawalNo(String withdrawalNo) {
        String oldWithdrawalNo = this.withdrawalNo;
        this.withdrawalNo = withdrawalNo;
        firePropertyChange("withdrawalNo", oldWithdrawalNo, withdrawalNo);
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        String oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        firePropertyChange("customerCode", oldCustomerCode, customerCode);
    }

    public Date getClaimedDate() {
        return claimedDate;
    }

    public void setClaimedDate(Date claimedDate) {
        Date oldClaimedDate = this.claimedDate;
        this.claimedDate = claimedDate;
        firePropertyChange("claimedDate", oldClaimedDate, claimedDate);
    }

    @Override
    public int hashCode() {
        // Before the ID is assigned, the hash is the identity hash and equals matches only the
        // same object, so two new details are never equal. After insert the hash switches to the
        // ID's.
        return bookletDetailID != null ? bookletDetailID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Bookletdetail)) {
            return false;
        }
        Bookletdetail other = (Bookletdetail) object;
        return this == other || (bookletDetailID != null && bookletDetailID.equals(other.bookletDetailID));
    }

    @Override
    public String toString() {
        // Prints null for a detail not yet inserted.
        return String.valueOf(bookletDetailID);
    }
}
