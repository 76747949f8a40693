/*
 * Maps a return header to the returnsummary table with a String ReturnNo key and a date-only
 * ReturnDate. Setters report changes through the inherited firePropertyChange. Unlike the purchase
 * and receiving headers, the init constructor sets no defaults, so returnNo must be assigned
 * before saving.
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
@Table(name = "returnsummary")
public class Returnsummary extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "ReturnNo")
    private String returnNo;
    @Column(name = "ReturnDate")
    @Temporal(TemporalType.DATE)
    private Date returnDate;

    public Returnsummary() {
    }

    public Returnsummary(boolean init) {
        super(init);
    }

    public String getReturnNo() {
        return returnNo;
    }

    public void setReturnNo(String returnNo) {
        String oldReturnNo = this.returnNo;
        this.returnNo = returnNo;
        firePropertyChange("returnNo", oldReturnNo, returnNo);
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        Date oldReturnDate = this.returnDate;
        this.returnDate = returnDate;
        firePropertyChange("returnDate", oldReturnDate, returnDate);
    }

    @Override
    public int hashCode() {
        // Uses the inherited hash until returnNo is set. The equals below matches only on a
        // non-null returnNo or on the same instance.
        return returnNo != null ? returnNo.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Returnsummary)) {
            return false;
        }
        Returnsummary other = (Returnsummary) object;
        return this == other || (returnNo != null && returnNo.equals(other.returnNo));
    }

    @Override
    public String toString() {
        // Prints the number, or "null" when unset.
        return String.valueOf(returnNo);
    }
}
