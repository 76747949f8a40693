/*
 * Builds the supplier form from MasterForm helpers: code and name text fields and a status
 * control.
 */
package form.master;

import entity.Supplier;

/**
 * Suppliers.
 */
public class SupplierMaster extends MasterForm {

    public SupplierMaster() {
        super(Supplier.class, "supplierCode", "supplierName");
        text("Code", "supplierCode");
        text("Name", "supplierName");
        status();
        build();
    }
}
