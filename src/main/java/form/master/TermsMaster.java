/*
 * Builds the payment terms form from MasterForm helpers: code, description and status.
 */
package form.master;

import entity.Terms;

/**
 * Payment terms.
 */
public class TermsMaster extends MasterForm {

    public TermsMaster() {
        super(Terms.class, "termCode", "termDesc");
        text("Code", "termCode");
        text("Description", "termDesc");
        status();
        build();
    }
}
