/*
 * Maps the header of a withdrawal, keyed by its withdrawal number: site, customer, terms, delivery
 * and document dates, cash, a GcNo and GcAmount pair, flags, status and type, who prepared and
 * approved it, and the list of Withdrawal lines. Setters pass each change to firePropertyChange.
 * Each line calls this header's firePropertyChange for totalAmount when its amount or discount
 * moves. getTotalAmount and getNumberOfItems are worked out from the line list on each call rather
 * than stored.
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
@Table(name = "withdrawalsummary")
public class Withdrawalsummary extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "WithdrawalNo")
    private String withdrawalNo;
    /**
     * Site, customer and terms are many-to-one links joined on their code columns.
     */
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode")
    @ManyToOne
    private Site siteCode;
    @JoinColumn(name = "CustomerCode", referencedColumnName = "CustomerCode")
    @ManyToOne
    private Customer customerCode;
    @JoinColumn(name = "TermCode", referencedColumnName = "TermCode")
    @ManyToOne
    private Terms termCode;
    /**
     * TemporalType.DATE keeps only the calendar date, so the time of day is dropped when stored.
     */
    @Column(name = "DeliveryDate")
    @Temporal(TemporalType.DATE)
    private Date deliveryDate;
    @Column(name = "DocumentNo")
    private String documentNo;
    @Column(name = "DocumentDate")
    @Temporal(TemporalType.DATE)
    private Date documentDate;
    /**
     * Cash and GcAmount are Double, and only the init constructor sets them to 0, so a row loaded
     * with empty columns holds null.
     */
    @Column(name = "Cash")
    private Double cash;
    @Column(name = "GcNo")
    private String gcNo;
    @Column(name = "GcAmount")
    private Double gcAmount;
    /**
     * A Boolean that may be null; the init constructor does not set it.
     */
    @Column(name = "Ewt")
    private Boolean ewt;
    @Column(name = "Status")
    private Character status;
    /**
     * Type has no default in either constructor.
     */
    @Column(name = "Type")
    private Character type;
    /**
     * A primitive boolean, so it is false until set and never null, unlike ewt.
     */
    @Column(name = "Sent")
    private boolean sent;
    /**
     * PreparedBy and ApprovedBy both join to the user table by UserCode.
     */
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User preparedBy;
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;
    /**
     * Unlike the other dates, this one is a TIMESTAMP, so the time is kept as well.
     */
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    /**
     * Inverse side of Withdrawal.withdrawalNo. With cascade ALL, persisting or removing a header
     * does the same to its lines, and a line added here must also point back to this header.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "withdrawalNo")
    private List<Withdrawal> withdrawalList;

    public Withdrawalsummary() {
    }

    /**
     * Used for a new document: status 'N', today as delivery date, LoginInfo's site and user as
     * site and preparer, zero cash and GcAmount, and an empty line list. The withdrawal number
     * stays null until set.
     */
    public Withdrawalsummary(boolean init) {
        super(init);
        status = 'N';
        deliveryDate = new Date();
        siteCode = LoginInfo.getSite();
        preparedBy = LoginInfo.getUser();
        cash = 0d;
        gcAmount = 0d;
        withdrawalList = new ArrayList<>();
    }

    public String getWithdrawalNo() {
        return withdrawalNo;
    }

    public void setWithdrawalNo(String withdrawalNo) {
        String oldWithdrawalNo = this.withdrawalNo;
        this.withdrawalNo = withdrawalNo;
        firePropertyChange("withdrawalNo", oldWithdrawalNo, withdrawalNo);
    }

    public Site getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Site siteCode) {
        Site oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    public Customer getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(Customer customerCode) {
        Customer oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        firePropertyChange("customerCode", oldCustomerCode, customerCode);
    }

    public Terms getTermCode() {
        return termCode;
    }

    public void setTermCode(Terms termCode) {
        Terms oldTermCode = this.termCode;
        this.termCode = termCode;
        firePropertyChange("termCode", oldTermCode, termCode);
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        Date oldDeliveryDate = this.deliveryDate;
        this.deliveryDate = deliveryDate;
        firePropertyChange("deliveryDate", oldDeliveryDate, deliveryDate);
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        String oldDocumentNo = this.documentNo;
        this.documentNo = documentNo;
        firePropertyChange("documentNo", oldDocumentNo, documentNo);
    }

    public Date getDocumentDate() {
        return documentDate;
    }

    public void setDocumentDate(Date documentDate) {
        Date oldDocumentDate = this.documentDate;
        this.documentDate = documentDate;
        firePropertyChange("documentDate", oldDocumentDate, documentDate);
    }

    public Double getCash() {
        return cash;
    }

    public void setCash(Double cash) {
        Double oldCash = this.cash;
        this.cash = cash;
        firePropertyChange("cash", oldCash, cash);
    }

    public String getGcNo() {
        return gcNo;
    }

    public void setGcNo(String gcNo) {
        String oldGcNo = this.gcNo;
        this.gcNo = gcNo;
        firePropertyChange("gcNo", oldGcNo, gcNo);
    }

    public Double getGcAmount() {
        return gcAmount;
    }

    public void setGcAmount(Double gcAmount) {
        Double oldGcAmount = this.gcAmount;
        this.gcAmount = gcAmount;
        firePropertyChange("gcAmount", oldGcAmount, gcAmount);
    }

    public Boolean getEwt() {
        return ewt;
    }

    public void setEwt(Boolean ewt) {
        Boolean oldEwt = this.ewt;
        this.ewt = ewt;
        firePropertyChange("ewt", oldEwt, ewt);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    public Character getType() {
        return type;
    }

    public void setType(Character type) {
        Character oldType = this.type;
        this.type = type;
        firePropertyChange("type", oldType, type);
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        boolean oldSent = this.sent;
        this.sent = sent;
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

    public List<Withdrawal> getWithdrawalList() {
        return withdrawalList;
    }

    public void setWithdrawalList(List<Withdrawal> withdrawalList) {
        // Replacing the list fires no event of its own, so a view bound to totalAmount is not told
        // of the new lines.
        this.withdrawalList = withdrawalList;
    }

    /**
     * Sum of the lines' amounts less their discounts.
     */
    public Double getTotalAmount() {
        // Each line adds its amount less its total discount: lines of 150 less 17.5 and 80 less 0
        // total 212.5. A null list gives 0.
        double total = 0;
        if (withdrawalList != null) {
            for (Withdrawal withdrawal : withdrawalList) {
                // getAmount and getTotalDiscount already read null numbers as zero, so an unfilled
                // line adds nothing instead of failing.
                total += withdrawal.getAmount() - withdrawal.getTotalDiscount();
            }
        }
        return total;
    }

    public int getNumberOfItems() {
        // Counts lines, not quantities: three lines of 10 units each give 3.
        return withdrawalList == null ? 0 : withdrawalList.size();
    }

    @Override
    public int hashCode() {
        return withdrawalNo != null ? withdrawalNo.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Withdrawalsummary)) {
            return false;
        }
        Withdrawalsummary other = (Withdrawalsummary) object;
        // Equal when both have the same non-null withdrawal number.
        return this == other || (withdrawalNo != null && withdrawalNo.equals(other.withdrawalNo));
    }

    @Override
    public String toString() {
        return String.valueOf(withdrawalNo);
    }
}
