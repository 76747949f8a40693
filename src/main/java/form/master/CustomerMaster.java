package form.master;

import entity.Customer;

/**
 * Customers: the code is what Scan matches on a card; the discount holds the points balance.
 */
public class CustomerMaster extends MasterForm {

    public CustomerMaster() {
        super(Customer.class, "customerCode", "customerName");
        text("Code", "customerCode");
        text("Name", "customerName");
        check("Wholesale", "wholesale");
        number("Points Balance", "discount", Float.class);
        status();
        build();
    }
}
