/*
 * Maps a customer row keyed by its customer code, with name, wholesale flag, discount and status,
 * and raises a property change from each setter for the bindings.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "customer")
public class Customer extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "CustomerCode")
    private String customerCode;
    @Column(name = "CustomerName")
    private String customerName;
    /**
     * Wholesale is a nullable Boolean; only the init constructor sets it to false.
     */
    @Column(name = "Wholesale")
    private Boolean wholesale;
    @Column(name = "Discount")
    private Float discount;
    @Column(name = "Status")
    private Character status;

    public Customer() {
    }

    /**
     * A new customer starts with status 'A', not wholesale, and a discount of 0. The no-argument
     * constructor leaves all three null until the row fills them.
     */
    public Customer(boolean init) {
        super(init);
        status = 'A';
        wholesale = false;
        discount = 0f;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        String oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        firePropertyChange("customerCode", oldCustomerCode, customerCode);
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        String oldCustomerName = this.customerName;
        this.customerName = customerName;
        firePropertyChange("customerName", oldCustomerName, customerName);
    }

    public Boolean getWholesale() {
        return wholesale;
    }

    public void setWholesale(Boolean wholesale) {
        Boolean oldWholesale = this.wholesale;
        this.wholesale = wholesale;
        firePropertyChange("wholesale", oldWholesale, wholesale);
    }

    public Float getDiscount() {
        return discount;
    }

    public void setDiscount(Float discount) {
        Float oldDiscount = this.discount;
        this.discount = discount;
        firePropertyChange("discount", oldDiscount, discount);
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
        // Hash and equality follow the customer code, with identity as the fallback while the code
        // is null.
        return customerCode != null ? customerCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Customer)) {
            return false;
        }
        Customer other = (Customer) object;
        return this == other || (customerCode != null && customerCode.equals(other.customerCode));
    }

    @Override
    public String toString() {
        // Reads like C001 - Corner Shop; an unset part prints as null.
        return customerCode + " - " + customerName;
    }
}
