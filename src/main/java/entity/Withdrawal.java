/*
 * Maps one line of a withdrawal: the item, its place in the document, the released and received
 * quantities, price, discount and promo fraction, plus links to the Withdrawalsummary header, an
 * optional Returnsummary and its Payment rows. Changes to price, released quantity, discount or
 * promo go through amountChanged. amountChanged republishes the line amount and total discount and
 * asks the header to refresh its totalAmount. The value helper treats a null number as zero, so
 * the sums work on half-filled lines, and compareTo orders lines by seq.
 */
package entity;

import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "withdrawal")
public class Withdrawal extends BaseEntity implements Comparable<Withdrawal> {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "WithdrawalID")
    private Integer withdrawalID;
    /**
     * Many lines share one header, and Withdrawalsummary.withdrawalList is the inverse side, so
     * this field sets the WithdrawalNo column.
     */
    @JoinColumn(name = "WithdrawalNo", referencedColumnName = "WithdrawalNo")
    @ManyToOne
    private Withdrawalsummary withdrawalNo;
    @JoinColumn(name = "ItemCode", referencedColumnName = "ItemCode")
    @ManyToOne
    private Item itemCode;
    @Column(name = "Seq")
    private Integer seq;
    @Column(name = "ReleasedQuantity")
    private Double releasedQuantity;
    @Column(name = "ReceivedQuantity")
    private Double receivedQuantity;
    @Column(name = "Price")
    private Double price;
    @Column(name = "Discount")
    private Double discount;
    /**
     * getTotalDiscount multiplies this directly by the amount, so 0.05 takes off five percent.
     */
    @Column(name = "PromoPercentage")
    private Float promoPercentage;
    @Column(name = "ReceiptNo")
    private String receiptNo;
    @JoinColumn(name = "ReturnNo", referencedColumnName = "ReturnNo")
    @ManyToOne
    private Returnsummary returnNo;
    /**
     * Payments of this line; cascade ALL carries persist and remove on to them.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "withdrawalID")
    private List<Payment> paymentList;

    public Withdrawal() {
    }

    /**
     * Unlike the other entities shown, a new line gets no default values: quantities, price and
     * discounts stay null and count as zero in the sums.
     */
    public Withdrawal(boolean init) {
        super(init);
    }

    public Integer getWithdrawalID() {
        return withdrawalID;
    }

    public void setWithdrawalID(Integer withdrawalID) {
        Integer oldWithdrawalID = this.withdrawalID;
        this.withdrawalID = withdrawalID;
        firePropertyChange("withdrawalID", oldWithdrawalID, withdrawalID);
    }

    public Withdrawalsummary getWithdrawalNo() {
        return withdrawalNo;
    }

    public void setWithdrawalNo(Withdrawalsummary withdrawalNo) {
        Withdrawalsummary oldWithdrawalNo = this.withdrawalNo;
        this.withdrawalNo = withdrawalNo;
        firePropertyChange("withdrawalNo", oldWithdrawalNo, withdrawalNo);
    }

    public Item getItemCode() {
        return itemCode;
    }

    public void setItemCode(Item itemCode) {
        Item oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        firePropertyChange("itemCode", oldItemCode, itemCode);
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        Integer oldSeq = this.seq;
        this.seq = seq;
        firePropertyChange("seq", oldSeq, seq);
    }

    public Double getReleasedQuantity() {
        return releasedQuantity;
    }

    public void setReleasedQuantity(Double releasedQuantity) {
        Double oldReleasedQuantity = this.releasedQuantity;
        this.releasedQuantity = releasedQuantity;
        firePropertyChange("releasedQuantity", oldReleasedQuantity, releasedQuantity);
        // the received quantity follows the released one
        setReceivedQuantity(releasedQuantity);
        // Only the released quantity enters the amount, so setReceivedQuantity alone never
        // triggers this refresh.
        amountChanged();
    }

    public Double getReceivedQuantity() {
        return receivedQuantity;
    }

    public void setReceivedQuantity(Double receivedQuantity) {
        Double oldReceivedQuantity = this.receivedQuantity;
        this.receivedQuantity = receivedQuantity;
        firePropertyChange("receivedQuantity", oldReceivedQuantity, receivedQuantity);
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        Double oldPrice = this.price;
        this.price = price;
        firePropertyChange("price", oldPrice, price);
        amountChanged();
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        Double oldDiscount = this.discount;
        this.discount = discount;
        firePropertyChange("discount", oldDiscount, discount);
        // A discount changes the total discount and the header total, but not the amount.
        amountChanged();
    }

    public Float getPromoPercentage() {
        return promoPercentage;
    }

    public void setPromoPercentage(Float promoPercentage) {
        Float oldPromoPercentage = this.promoPercentage;
        this.promoPercentage = promoPercentage;
        firePropertyChange("promoPercentage", oldPromoPercentage, promoPercentage);
        amountChanged();
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        String oldReceiptNo = this.receiptNo;
        this.receiptNo = receiptNo;
        firePropertyChange("receiptNo", oldReceiptNo, receiptNo);
    }

    public Returnsummary getReturnNo() {
        return returnNo;
    }

    public void setReturnNo(Returnsummary returnNo) {
        Returnsummary oldReturnNo = this.returnNo;
        this.returnNo = returnNo;
        firePropertyChange("returnNo", oldReturnNo, returnNo);
    }

    public List<Payment> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList = paymentList;
    }

    /**
     * Price times released quantity, before discounts.
     */
    public Double getAmount() {
        // Example: price 50 and released quantity 3 give 150, and a null price or quantity gives
        // 0.
        return value(price) * value(releasedQuantity);
    }

    /**
     * The line discount plus the promo fraction of the amount.
     */
    public Double getTotalDiscount() {
        // Example: discount 10, promo 0.05 and amount 150 give 10 + 7.5 = 17.5.
        return value(discount) + value(promoPercentage) * getAmount();
    }

    /**
     * Sets the line discount so that the total discount, promo included, is the value given.
     */
    public void setTotalDiscount(Double totalDiscount) {
        // The promo part is taken off first: a total of 20 with promo 0.05 on an amount of 150
        // stores a discount of 12.5. A null total counts as 0 and here would store -7.5.
        // setDiscount then fires the refresh.
        setDiscount(value(totalDiscount) - value(promoPercentage) * getAmount());
    }

    private void amountChanged() {
        // Both derived values are sent with null as the old value, since earlier results are not
        // kept.
        firePropertyChange("amount", null, getAmount());
        firePropertyChange("totalDiscount", null, getTotalDiscount());
        // A line not yet attached to a header only refreshes its own values.
        if (withdrawalNo != null) {
            withdrawalNo.firePropertyChange("totalAmount", null, withdrawalNo.getTotalAmount());
        }
    }

    @Override
    public int compareTo(Withdrawal other) {
        // A null seq sorts as 0, so a line without seq comes before seq 1 and ties with seq 0.
        return Integer.compare(seq == null ? 0 : seq, other.seq == null ? 0 : other.seq);
    }

    private static double value(Number number) {
        return number == null ? 0 : number.doubleValue();
    }

    @Override
    public int hashCode() {
        return withdrawalID != null ? withdrawalID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Withdrawal)) {
            return false;
        }
        Withdrawal other = (Withdrawal) object;
        // Equality is by the generated ID, and unsaved lines equal only themselves.
        return this == other || (withdrawalID != null && withdrawalID.equals(other.withdrawalID));
    }

    @Override
    public String toString() {
        // Prints the ID, or "null" before insert.
        return String.valueOf(withdrawalID);
    }
}
