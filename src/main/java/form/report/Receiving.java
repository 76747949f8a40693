/*
 * Feeds LineReport a native query over receiving lines whose status is not 'C' and whose number
 * does not start with 'AS-', optionally limited to one site.
 */
package form.report;

/**
 * Purchases: every line of the receivings not cancelled, repacks left out, newest first.
 */
public class Receiving extends LineReport {

    public Receiving() {
        // Column positions match Deliveries, with the date at 0 and Price and Amount at 7 and 8,
        // so LineReport's renderers fit. A null parameter keeps every site with a SiteCode.
        super("SELECT h.ReceivingDate 'Date', h.ReceivingNo 'Receiving No', supplier.SupplierName 'Supplier', site.SiteName 'Site'"
                + ", d.ItemCode 'Code', item.ItemDesc 'Description', d.ReceivedQuantity 'Quantity', d.Price 'Price', d.ReceivedQuantity * d.Price 'Amount'"
                + " FROM receiving d JOIN receivingsummary h ON h.ReceivingNo = d.ReceivingNo"
                + " LEFT JOIN supplier ON supplier.SupplierCode = h.SupplierCode LEFT JOIN site ON site.SiteCode = h.SiteCode"
                + " LEFT JOIN item ON item.ItemCode = d.ItemCode"
                + " WHERE h.Status <> 'C' AND h.ReceivingNo NOT LIKE 'AS-%' AND h.SiteCode = IFNULL(?, h.SiteCode)"
                + " ORDER BY h.ReceivingDate DESC, h.ReceivingNo DESC, d.ReceivingID");
    }
}
