/*
 * Maps a booklet row keyed by its booklet number, with its document type, value, expiry date,
 * status and detail rows. The details own the link through their bookletNo reference, and every
 * operation cascades from the booklet to them. Each setter except the one for the list raises a
 * property change for the bindings.
 */
package entity;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "booklet")
public class Booklet extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "BookletNo")
    private String bookletNo;
    @Column(name = "DocumentType")
    private Character documentType;
    @Column(name = "Value")
    private Double value;
    @Column(name = "ExpiryDate")
    @Temporal(TemporalType.DATE)
    private Date expiryDate;
    @Column(name = "Status")
    private Character status;
    /**
     * The foreign key is written from each detail's bookletNo, so adding a detail to this list
     * alone doesn't link it; both sides need setting.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "bookletNo")
    private List<Bookletdetail> bookletdetailList;

    public Booklet() {
    }

    /**
     * A new booklet starts with status 'A', document type 'G' and an empty detail list. The
     * no-argument constructor leaves these null until the provider fills them.
     */
    public Booklet(boolean init) {
        super(init);
        status = 'A';
        documentType = 'G';
        bookletdetailList = new ArrayList<>();
    }

    public String getBookletNo() {
        return bookletNo;
    }

    public void setBookletNo(String bookletNo) {
        String oldBookletNo = this.bookletNo;
        this.bookletNo = bookletNo;
        firePropertyChange("bookletNo", oldBookletNo, bookletNo);
    }

    public Character getDocumentType() {
        return documentType;
    }

    public void setDocumentType(Character documentType) {
        Character oldDocumentType = this.documentType;
        this.documentType = documentType;
        firePropertyChange("documentType", oldDocumentType, documentType);
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        Double oldValue = this.value;
        this.value = value;
        firePropertyChange("value", oldValue, value);
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        Date oldExpiryDate = this.expiryDate;
        this.expiryDate = expiryDate;
        firePropertyChange("expiryDate", oldExpiryDate, expiryDate);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    public List<Bookletdetail> getBookletdetailList() {
        return bookletdetailList;
    }

    /**
     * Replaces the list without a property change, so bindings on bookletdetailList won't see it.
     */
    public void setBookletdetailList(List<Bookletdetail> bookletdetailList) {
        this.bookletdetailList = bookletdetailList;
    }

    @Override
    public int hashCode() {
        // Hash and equality follow the booklet number, falling back to identity while it is null.
        return bookletNo != null ? bookletNo.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Booklet)) {
            return false;
        }
        Booklet other = (Booklet) object;
        return this == other || (bookletNo != null && bookletNo.equals(other.bookletNo));
    }

    @Override
    public String toString() {
        return String.valueOf(bookletNo);
    }
}
