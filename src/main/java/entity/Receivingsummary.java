/*
 * Maps a receiving header to the receivingsummary table, keyed by a String ReceivingNo that must
 * be set before saving. It links to a Site, a Supplier and to two User records for who prepared
 * and who approved it, keeps a document number and a sent flag, and owns its Receiving lines. The
 * init constructor takes defaults from the current login, setters report changes through the
 * inherited firePropertyChange, and getTotalAmount sums the line amounts on each call.
 */
package entity;

import common.LoginInfo;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "receivingsummary")
public class Receivingsummary extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "ReceivingNo")
    private String receivingNo;
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode")
    @ManyToOne
    private Site siteCode;
    @JoinColumn(name = "SupplierCode", referencedColumnName = "SupplierCode")
    @ManyToOne
    private Supplier supplierCode;
    /**
     * Stored as a date only, while approvedDate keeps the time as well.
     */
    @Column(name = "ReceivingDate")
    @Temporal(TemporalType.DATE)
    private Date receivingDate;
    @Column(name = "DocumentNo")
    private String documentNo;
    @Column(name = "Status")
    private Character status;
    /**
     * Primitive, so a new header starts with false until set.
     */
    @Column(name = "Sent")
    private boolean sent;
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User preparedBy;
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    /**
     * Mapped by Receiving.receivingNo, so each line holds the foreign key. With cascade ALL,
     * persisting, merging or removing the header does the same to every line in this list.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "receivingNo")
    private List<Receiving> receivingList;

    public Receivingsummary() {
    }

    /**
     * The defaults below are set whatever init is; the no-argument constructor leaves the fields
     * for the persistence provider.
     */
    public Receivingsummary(boolean init) {
        super(init);
        // A new header starts with status 'N', is dated now, and takes the site and user that
        // LoginInfo returns at construction time.
        status = 'N';
        receivingDate = new Date();
        siteCode = LoginInfo.getSite();
        preparedBy = LoginInfo.getUser();
        // An empty list lets lines be added at once; a loaded header gets its list from the
        // mapping instead.
        receivingList = new ArrayList<>();
    }

    public String getReceivingNo() {
        return receivingNo;
    }

    public void setReceivingNo(String receivingNo) {
        String oldReceivingNo = this.receivingNo;
        this.receivingNo = receivingNo;
        firePropertyChange("receivingNo", oldReceivingNo, receivingNo);
    }

    public Site getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Site siteCode) {
        Site oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    public Supplier getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(Supplier supplierCode) {
        Supplier oldSupplierCode = this.supplierCode;
        this.supplierCode = supplierCode;
        firePropertyChange("supplierCode", oldSupplierCode, supplierCode);
    }

    public Date getReceivingDate() {
        return receivingDate;
    }

    public void setReceivingDate(Date receivingDate) {
        Date oldReceivingDate = this.receivingDate;
        this.receivingDate = receivingDate;
        firePropertyChange("receivingDate", oldReceivingDate, receivingDate);
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        String oldDocumentNo = this.documentNo;
        this.documentNo = documentNo;
        firePropertyChange("documentNo", oldDocumentNo, documentNo);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        boolean oldSent = this.sent;
        this.sent = sent;
        // The boolean values are boxed to pass as objects, old value first.
        firePropertyChange("sent", oldSent, sent);
    }

    public User getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(User preparedBy) {
        User oldPreparedBy = this.preparedBy;
        this.preparedBy = preparedBy;
        firePropertyChange("preparedBy", oldPreparedBy, preparedBy);
    }

    public User getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(User approvedBy) {
        User oldApprovedBy = this.approvedBy;
        this.approvedBy = approvedBy;
        firePropertyChange("approvedBy", oldApprovedBy, approvedBy);
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }

    public List<Receiving> getReceivingList() {
        return receivingList;
    }

    /**
     * Unlike the other setters, this one fires no property change, so replacing the list is not
     * announced.
     */
    public void setReceivingList(List<Receiving> receivingList) {
        this.receivingList = receivingList;
    }

    /**
     * Adds each line's getAmount, where a null price or received quantity counts as zero. A null
     * or empty list gives 0.0, and lines of 6.0 and 4.5 give 10.5.
     */
    public Double getTotalAmount() {
        double total = 0;
        if (receivingList != null) {
            for (Receiving line : receivingList) {
                total += line.getAmount();
            }
        }
        return total;
    }

    @Override
    public int hashCode() {
        // Falls back to the inherited hash while receivingNo is null.
        return receivingNo != null ? receivingNo.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Receivingsummary)) {
            return false;
        }
        Receivingsummary other = (Receivingsummary) object;
        // Headers are equal by receivingNo; one with a null number equals only itself.
        return this == other || (receivingNo != null && receivingNo.equals(other.receivingNo));
    }

    @Override
    public String toString() {
        // Prints the number alone, or "null" when unset.
        return String.valueOf(receivingNo);
    }
}
