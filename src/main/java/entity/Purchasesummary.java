/*
 * Maps a purchase header to the purchasesummary table, keyed by a String PurchaseNo that nothing
 * here generates, so it must be set before saving. It links to a Site, a Supplier and to two User
 * records for who prepared and who approved it, and it owns its Purchase lines. The init
 * constructor fills in defaults from the current login, setters report changes through the
 * inherited firePropertyChange, and getTotalAmount adds up the lines on each call.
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
@Table(name = "purchasesummary")
public class Purchasesummary extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "PurchaseNo")
    private String purchaseNo;
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode")
    @ManyToOne
    private Site siteCode;
    @JoinColumn(name = "SupplierCode", referencedColumnName = "SupplierCode")
    @ManyToOne
    private Supplier supplierCode;
    /**
     * Stored as a date only, while approvedDate keeps the time as well.
     */
    @Column(name = "PurchaseDate")
    @Temporal(TemporalType.DATE)
    private Date purchaseDate;
    @Column(name = "Status")
    private Character status;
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
     * Mapped by Purchase.purchaseNo, so each line holds the foreign key. With cascade ALL,
     * persisting, merging or removing the header does the same to every line in this list.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "purchaseNo")
    private List<Purchase> purchaseList;

    public Purchasesummary() {
    }

    /**
     * The defaults below are set whatever init is. The no-argument constructor leaves every field
     * null for the persistence provider to fill.
     */
    public Purchasesummary(boolean init) {
        super(init);
        // A new header starts with status 'N', is dated now, and takes the site and user that
        // LoginInfo returns at construction time.
        status = 'N';
        purchaseDate = new Date();
        siteCode = LoginInfo.getSite();
        preparedBy = LoginInfo.getUser();
        // Starting with an empty list lets lines be added at once; a loaded header gets its list
        // from the mapping instead.
        purchaseList = new ArrayList<>();
    }

    public String getPurchaseNo() {
        return purchaseNo;
    }

    public void setPurchaseNo(String purchaseNo) {
        String oldPurchaseNo = this.purchaseNo;
        this.purchaseNo = purchaseNo;
        firePropertyChange("purchaseNo", oldPurchaseNo, purchaseNo);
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

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        Date oldPurchaseDate = this.purchaseDate;
        this.purchaseDate = purchaseDate;
        firePropertyChange("purchaseDate", oldPurchaseDate, purchaseDate);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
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

    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    /**
     * Unlike the other setters, this one fires no property change, so listeners are not told when
     * the whole list is replaced.
     */
    public void setPurchaseList(List<Purchase> purchaseList) {
        this.purchaseList = purchaseList;
    }

    /**
     * Sums getAmount over the lines, where a null price or quantity counts as zero. A null or
     * empty list gives 0.0, and lines of 10.0 and 5.0 give 15.0.
     */
    public Double getTotalAmount() {
        double total = 0;
        if (purchaseList != null) {
            for (Purchase line : purchaseList) {
                total += line.getAmount();
            }
        }
        return total;
    }

    @Override
    public int hashCode() {
        // Falls back to the inherited hash while purchaseNo is null.
        return purchaseNo != null ? purchaseNo.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Purchasesummary)) {
            return false;
        }
        Purchasesummary other = (Purchasesummary) object;
        // Headers are equal by purchaseNo; one with a null number equals only itself.
        return this == other || (purchaseNo != null && purchaseNo.equals(other.purchaseNo));
    }

    @Override
    public String toString() {
        return String.valueOf(purchaseNo);
    }
}
